/*
 * Shows a newly gained shard, then looks for a completable run among bufferC and the pile's tier-2
 * slots. When a run exists, its three slots fly into a centred row and a BlendAnimation starts.
 * Phase 0 copies the shard into scene.shardData and waits, phase 1 finds the run and waits, and
 * phase 2 adds the blend and moves to phase 66, which finishes. With no run, a message is cast and
 * phase 44 finishes after clearing listener and listenerTarget.
 */
package game.battle.anim;

import app.dialog.MatchScreen;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.skill.SkillData;
import app.skill.SkillNames;
import app.skill.SkillSlot;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Widget;

public final class SpawnSequence extends Action {
    public VillageShardScreen scene = (VillageShardScreen) placeholder;
    public int phase;
    /**
     * Its default of 0 makes the first update enter phase 0.
     */
    public int nextPhase;
    public int frameCount;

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
                case 0: {
                    // Phase 0 expects newSlots to be non-empty.
                    SkillSlot shard = (SkillSlot) this.scene.host.skillData.newSlots.get(0);
                    this.scene.shardData.copyFrom(shard);
                    this.scene.shardData.tier = 2;
                    break;
                }
                case 1:
                    ObjectList marked = new ObjectList();
                    // The candidates are bufferC plus every pile slot at tier 2, ordered by
                    // SkillData.markSlotStates before runs are looked for.
                    marked.add(this.scene.host.skillData.bufferC);
                    int numSlots = this.scene.pileLayer.adapter.size();
                    for (int i = 0; i < numSlots; i++) {
                        SkillSlot slot = (SkillSlot) this.scene.pileLayer.adapter.get(i);
                        if (slot.tier == 2) {
                            marked.add(slot);
                        }
                    }
                    SkillData skillData = this.scene.host.skillData;
                    marked = SkillData.markSlotStates(marked);
                    SkillData skillData2 = this.scene.host.skillData;
                    IntList pairs = SkillData.findCompletableRuns(marked);
                    // An empty result from findCompletableRuns means there is no run. A SkillNames
                    // message is cast, and the sequence ends through phase 44.
                    if (pairs.values.length == 0) {
                        Text s = SkillNames.getSkillName(58197);
                        MatchScreen matchScreen = new MatchScreen();
                        matchScreen.castSpell(s, 6, 1, null);
                        this.nextPhase = 44;
                    } else {
                        // fly the three slots of the first run into a centred row
                        int base = pairs.values[0];
                        // values[0] is read as a start index into the ordered list.
                        int end = base + 3;
                        for (int i = base; i < end; i++) {
                            XunSkillSlotView view;
                            SkillSlot slot = (SkillSlot) marked.get(i);
                            // Slots not found in the pile adapter are looked up in the hand
                            // adapter.
                            int index = this.scene.pileLayer.adapter.indexOf(slot);
                            if (index >= 0) {
                                view = (XunSkillSlotView) this.scene.pileLayer.children.get(index);
                            } else {
                                index = this.scene.handLayer.adapter.indexOf(slot);
                                view = (XunSkillSlotView) this.scene.handLayer.children.get(index);
                            }
                            int sx = Widget.toParentX(view, 0) + view.screenX / 2;
                            int sy = Widget.toParentY(view, 0) + view.screenY / 2;
                            int skillId = slot.getIndex();
                            // The slot's column in the row is skillId % 3.
                            int column = skillId % 3;
                            XunSkillSlotView tile = (XunSkillSlotView) this.scene.handLayer.children.get(0);
                            Rect band = new Rect();
                            // The row is three hand-tile widths wide and centred on screen. A
                            // screen width of 480 and a tile width of 60 give band.x 150, and
                            // column 2 then gives ex = 150 + 120 + 30 = 300.
                            band.width = tile.screenX * 3;
                            band.height = tile.screenY;
                            band.x = ScreenMetrics.getScaledWidth();
                            band.x = (band.x - band.width) / 2;
                            band.y = ScreenMetrics.getScaledHeight();
                            band.y = (band.y - band.height) / 2;
                            int slotWidth = band.width / 3;
                            int ex = band.x + column * slotWidth + slotWidth / 2;
                            int ey = band.y + band.height / 2;
                            MoveAnimation move = new MoveAnimation();
                            // Each move takes 5 steps and holds 25 frames. Columns 0 and 2 hand
                            // their end point to a phase-0 SceneEventHandler, which launches a
                            // FlyingSpriteTask from there to the screen centre. Column 1 holds 20
                            // frames longer and launches nothing.
                            move.start(sx, sy, ex, ey, skillId, 5, 25);
                            Widget.addTask(this.scene, move);
                            if (column != 1) {
                                SceneEventHandler handler = new SceneEventHandler();
                                handler.init(this.scene, 0);
                                PositionEvent event = new PositionEvent();
                                event.posX = ex;
                                event.posY = ey;
                                event.cellIndex = skillId;
                                move.listener = handler;
                                move.listenerTarget = event;
                            } else {
                                move.holdFrames += 20;
                            }
                            // Tier 5 marks the run's slots as in flight.
                            slot.tier = 5;
                        }
                        // Selects the discard-layer page that holds the shard: skillId 9510 with
                        // pageSize 4 gives (9510 - 9501) / 4 = 2.
                        int shardIndex = (this.scene.shardData.info.skillId - 9501) / this.scene.discardLayer.pageSize;
                        this.scene.discardLayer.pageIndex = shardIndex;
                    }
                    break;
            }
        }
        switch (this.phase) {
            case 44:
                this.done = true;
                // Only this ending clears listener and listenerTarget; phase 66 finishes with them
                // still set.
                this.listener = null;
                this.listenerTarget = null;
                break;
            case 3:
                if (this.frameCount > 10) {
                    this.nextPhase = 44;
                }
                break;
            case 66:
                this.done = true;
                break;
            case 2: {
                BlendAnimation blend = new BlendAnimation();
                // Runs in the single update spent in phase 2, because that same update requests
                // phase 66.
                blend.setup(this.scene, this.scene.shardData.info.skillId);
                Widget.addTask(this.scene, blend);
                this.nextPhase = 66;
                break;
            }
            case 1:
                // Waits until frameCount reaches 50 before the blend starts.
                if (this.frameCount >= 50) {
                    this.nextPhase = 2;
                }
                break;
            case 0:
                if (this.frameCount > 10) {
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
