/*
 * Moves shards from bufferB into bufferC, one per pass of a looping per-frame state machine, until
 * bufferC holds holdNum entries or bufferB runs dry. Each update first applies any pending
 * nextPhase, running that phase's entry step and resetting frameCount, and then runs the current
 * phase's per-frame step. Phase 0 animates hand tiles and the incoming shard into the order
 * returned by SkillData.markSlotStates and stores that order in bufferC. Phase 1 drops the used
 * shard and clears the hand views, phase 2 waits and re-enters phase 0, and phase 3 waits and
 * finishes.
 */
package game.battle.anim;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.HeatList;
import app.skill.SkillData;
import app.skill.SkillSlot;
import app.skill2.StepTask;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillCostView;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Widget;

public final class AttackSequence extends Action {
    public VillageShardScreen scene = (VillageShardScreen) placeholder;
    public int phase;
    public ObjectList queue = null;
    /**
     * Pending phase, or -1 for none. Left at its default of 0, it makes the first update enter
     * phase 0 and run that phase's entry check.
     */
    public int nextPhase;
    public int frameCount;

    public AttackSequence() {
        this.queue = new ObjectList();
    }

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        Input.consume();
        if (this.nextPhase != -1) {
            this.phase = this.nextPhase;
            this.nextPhase = -1;
            this.frameCount = 0;
            switch (this.phase) {
                case 0:
                    // Entry check of phase 0: a full bufferC or an empty bufferB routes to phase
                    // 3, and otherwise the first waiting shard is set to tier 2. The switch to 3
                    // takes effect on the next update, so phase 0's per-frame step still runs once
                    // with frameCount 0 and does nothing.
                    if (this.scene.host.skillData.bufferC.size() >= this.scene.host.skillData.holdNum) {
                        this.nextPhase = 3;
                    } else if (this.scene.host.skillData.bufferB.size() > 0) {
                        SkillSlot slot = (SkillSlot) this.scene.host.skillData.bufferB.get(0);
                        slot.tier = 2;
                    } else {
                        this.nextPhase = 3;
                    }
                    break;
            }
        }
        switch (this.phase) {
            case 3:
                // Finishes on the seventh update in phase 3, when frameCount reaches 6.
                if (this.frameCount > 5) {
                    this.done = true;
                }
                break;
            case 2:
                if (this.frameCount > 5) {
                    // Loops back, so phase 0's entry check runs again against the shortened
                    // bufferB.
                    this.nextPhase = 0;
                }
                break;
            case 1:
                this.scene.handLayer.adapter.clear();
                // Drops the shard that phase 0 just placed, so the next pass through phase 0 reads
                // the following one.
                this.scene.host.skillData.bufferB.remove(0);
                this.scene.handView.setItem((Actor) null);
                this.scene.handView.setSelectedIndex(-1);
                this.nextPhase = 2;
                break;
            case 0:
                // Waits past frameCount 5, then builds the new order from bufferC plus the first
                // waiting shard.
                if (this.frameCount > 5) {
                    SkillSlot slot = (SkillSlot) this.scene.host.skillData.bufferB.get(0);
                    ObjectList marked = new ObjectList();
                    marked.add(this.scene.host.skillData.bufferC);
                    marked.add(slot);
                    SkillData skillData = this.scene.host.skillData;
                    marked = SkillData.markSlotStates(marked);
                    int numSlots = this.scene.handLayer.adapter.size();
                    for (int i = 0; i < numSlots; i++) {
                        XunSkillSlotView view = (XunSkillSlotView) this.scene.handLayer.children.get(i);
                        int index;
                        // Only hand tiles that appear in the new order and are not tagged tier 5,
                        // the tag the other sequences give tiles they send flying, are animated.
                        // The assignment to index inside the condition keeps each tile's target
                        // cell.
                        if ((view.skill.tier != 5) && ((index = marked.indexOf(view.skill)) >= 0)) {
                            int sx = Widget.toParentX(view, 0) + view.screenX / 2;
                            int sy = Widget.toParentY(view, 0) + view.screenY / 2;
                            // The target is the centre of cell index in the hand row: left 100,
                            // screenX 40 and index 2 give ex = 100 + 80 + 20 = 200.
                            int ex = this.scene.handLayer.left + index * view.screenX + view.screenX / 2;
                            int ey = this.scene.handLayer.top + view.screenY / 2;
                            int skillId = view.skill.getIndex();
                            MoveAnimation move = new MoveAnimation();
                            move.start(sx, sy, ex, ey, skillId, 5, 0);
                            Widget.addTask(this.scene, move);
                        }
                    }
                    int shardId = slot.getIndex();
                    int numSlots2 = this.scene.pileLayer.adapter.size();
                    int startX = 0;
                    int startY = 0;
                    // With an empty pile the shard flies from the hand view. Otherwise it leaves
                    // from the last pile tile, and that tile is removed along with the first
                    // poolSlots entry.
                    if (numSlots2 == 0) {
                        Point2 offset = this.scene.handView.getPosition();
                        startX = offset.x;
                        startY = offset.y;
                    } else {
                        int lastIndex = numSlots2 - 1;
                        XunSkillSlotView pileView = (XunSkillSlotView) this.scene.pileLayer.children.get(lastIndex);
                        startX = Widget.toParentX(pileView, 0) + pileView.screenX / 2;
                        startY = Widget.toParentY(pileView, 0) + pileView.screenY / 2;
                        this.scene.pileLayer.adapter.remove(lastIndex);
                        if (this.scene.host.skillData.poolSlots.size() > 0) {
                            this.scene.host.skillData.poolSlots.remove(0);
                        }
                    }
                    XunSkillCostView discardView = (XunSkillCostView) this.scene.discardLayer.children.get(0);
                    int index = marked.indexOf(slot);
                    // The discard layer's first view sets the cell width used for the shard's
                    // target in the hand row.
                    int ex = this.scene.handLayer.left + index * discardView.screenX + discardView.screenX / 2;
                    int ey = this.scene.handLayer.top + discardView.screenY / 2;
                    MoveAnimation move = new MoveAnimation();
                    move.start(startX, startY, ex, ey, shardId, 5, 0);
                    Widget.addTask(this.scene, move);
                    StepTask flip = new StepTask();
                    flip.setup(this.scene, 8);
                    HeatList msg = new HeatList();
                    msg.value = shardId;
                    // The move is paired with a StepTask set up with 8 as its listener and a
                    // HeatList carrying the shard id as its target.
                    move.listener = flip;
                    move.listenerTarget = msg;
                    // bufferC is replaced by the new order before phase 1, so the next entry check
                    // sees the grown count.
                    this.scene.host.skillData.bufferC.clear();
                    this.scene.host.skillData.bufferC.add(marked);
                    this.nextPhase = 1;
                }
                break;
        }
        this.frameCount += 1;
    }

    @Override
    public final void draw(Canvas2 c) {
    }
}
