/*
 * Places the scene's current pile shard into bufferC in one pass. After a short wait, the hand
 * tiles and the shard move into the order returned by SkillData.markSlotStates, the pile view is
 * removed, and bufferC takes that order. Phase 1 then clears the hand views and the first bufferB
 * entry, and phase 2 finishes after twelve more frames. The shard travels by a SlideAnimation
 * built here, so it rises, crosses and drops from the centre of main-layer rect 18 to its cell in
 * the hand row.
 */
package game.battle.anim;

import app.config.GameState;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillData;
import app.skill.SkillSlot;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillCostView;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class SummonSequence extends Action {
    public VillageShardScreen scene = (VillageShardScreen) placeholder;
    public int phase;
    public ObjectList queue = null;
    /**
     * Its default of 0 makes the first update enter phase 0. The entry switch has no cases, so
     * entering a phase only resets frameCount.
     */
    public int nextPhase;
    public int frameCount;

    public SummonSequence() {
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
            }
        }
        switch (this.phase) {
            case 2:
                // Finishes on the thirteenth update in phase 2, when frameCount reaches 12.
                if (this.frameCount >= 12) {
                    this.done = true;
                }
                break;
            case 1:
                this.scene.handLayer.adapter.clear();
                // The size check lets phase 1 run when bufferB is empty.
                if (this.scene.host.skillData.bufferB.size() > 0) {
                    this.scene.host.skillData.bufferB.remove(0);
                }
                this.nextPhase = 2;
                break;
            case 0:
                // Fires on the third update in phase 0, and scene.currentPile must be non-null at
                // that point.
                if (this.frameCount > 1) {
                    SkillSlot slot = this.scene.currentPile.skill;
                    ObjectList marked = new ObjectList();
                    marked.add(this.scene.host.skillData.bufferC);
                    marked.add(slot);
                    SkillData skillData = this.scene.host.skillData;
                    marked = SkillData.markSlotStates(marked);
                    int numSlots = this.scene.handLayer.adapter.size();
                    for (int i = 0; i < numSlots; i++) {
                        XunSkillSlotView view = (XunSkillSlotView) this.scene.handLayer.children.get(i);
                        int index;
                        // Same filter as in AttackSequence: tiles in the new order that are not
                        // tagged tier 5 move to their cell, here with a hold of 10 frames.
                        if ((view.skill.tier != 5) && ((index = marked.indexOf(view.skill)) >= 0)) {
                            int sx = Widget.toParentX(view, 0) + view.screenX / 2;
                            int sy = Widget.toParentY(view, 0) + view.screenY / 2;
                            int ex = this.scene.handLayer.left + index * view.screenX + view.screenX / 2;
                            int ey = this.scene.handLayer.top + view.screenY / 2;
                            int skillId = view.skill.getIndex();
                            MoveAnimation move = new MoveAnimation();
                            move.start(sx, sy, ex, ey, skillId, 5, 10);
                            Widget.addTask(this.scene, move);
                        }
                    }
                    // The shard's slot was read above, before currentPile is removed and set to
                    // null. Reversing this order would lose the slot.
                    Group.removeChild(this.scene, this.scene.currentPile, null);
                    this.scene.currentPile = null;
                    int shardId = slot.getIndex();
                    Rect pool = this.scene.mainLayer.computeRect(18);
                    int poolX = pool.x + pool.width / 2;
                    int poolY = pool.y + pool.height / 2;
                    XunSkillCostView discardView = (XunSkillCostView) this.scene.discardLayer.children.get(0);
                    int index = marked.indexOf(slot);
                    // The discard layer's first view sets the cell width: left 100, width 40 and
                    // index 3 give ex = 100 + 120 + 20 = 240.
                    int ex = this.scene.handLayer.left + index * discardView.screenX + discardView.screenX / 2;
                    int ey = this.scene.handLayer.top + discardView.screenY / 2;
                    SlideAnimation slide = new SlideAnimation();
                    slide.tileType = shardId;
                    slide.startX = 0;
                    slide.startY = 0;
                    slide.fromX = poolX;
                    slide.fromY = poolY;
                    slide.toX = ex;
                    slide.toY = ey;
                    GameState gs = GameState.getInstance();
                    // This setup mirrors MoveAnimation.start for a non-negative id. The effect pak
                    // comes from 9501 + shardId / 3, and text layer 26 shows shardId % 3.
                    slide.cache = gs.createUiCache();
                    slide.cache.loadScreen(165, -1);
                    slide.sprite = slide.cache.createView(165);
                    slide.sprite.resourceId = 13;
                    slide.sprite.hasPendingTasks();
                    slide.view = (NestedEffectLayer) slide.sprite.findById(19);
                    int effect = 9501 + shardId / 3;
                    if (slide.view != null) {
                        Text text = new Text("xunskill").append(effect);
                        slide.view.effect = gs.pakCache.getPakByName(text, null);
                        slide.view.visible = false;
                        int skillIndex = shardId % 3;
                        TextLayer skillName = (TextLayer) slide.sprite.findById(26);
                        skillName.setShiftedText(Text.valueOf(skillIndex), '0');
                    }
                    // This first update enters slide phase 0 and places the sprite at the pool
                    // centre before it is drawn. Counting it, the slide takes 18 updates with
                    // endFrame at 0.
                    slide.timer = 0;
                    slide.update();
                    Widget.addTask(this.scene, slide);
                    // bufferC is replaced only after every move has started. The targets come from
                    // marked, not from bufferC.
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
