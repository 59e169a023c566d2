/*
 * Flies each hand tile in turn to a row inside the main layer's rect 5, then moves the hand layer
 * there and lays out the confirm button and message panel before calling the scene's
 * chooseNextState. Phase 0 launches one tile on each entry and advances index until it reaches
 * holdNum. Phase 1 does the layout and finishes within a single update.
 */
package game.battle.anim;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Widget;

public final class ScrollSequence extends Action {
    public VillageShardScreen scene = (VillageShardScreen) placeholder;
    public int phase;
    public ObjectList queue = null;
    public int nextPhase;
    public int frameCount;
    public int index;
    public int scrollSpeed;

    public ScrollSequence() {
        this.queue = new ObjectList();
        this.scrollSpeed = 100;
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
                    // The banner is the same rect 5 that phase 1 later gives the hand layer, so
                    // the tiles land where the row will sit.
                    Rect banner = this.scene.mainLayer.computeRect(5);
                    XunSkillSlotView tile = (XunSkillSlotView) this.scene.handLayer.children.get(this.index);
                    // Tier 5 marks the tile as in flight.
                    tile.skill.tier = 5;
                    int skillId = tile.skill.getIndex();
                    MoveAnimation move = new MoveAnimation();
                    int sx = Widget.toParentX(tile, 0) + tile.screenX / 2;
                    int sy = Widget.toParentY(tile, 0) + tile.screenY / 2;
                    int ex = banner.x + tile.screenX * this.index + tile.screenX / 2;
                    int ey = banner.y + tile.screenY / 2;
                    // The hold shrinks with index, so index 0 holds 70 frames and index 4 holds
                    // 50. Tiles launched seven updates apart therefore finish only about two
                    // updates apart.
                    move.start(sx, sy, ex, ey, skillId, 5, (10 - this.index) * 5 + 20);
                    Widget.addTask(this.scene, move);
                    break;
            }
        }
        switch (this.phase) {
            case 1:
                this.scene.layoutSlot = this.scene.mainLayer.computeRect(5);
                Widget.setBounds(this.scene.handLayer, this.scene.layoutSlot.x, this.scene.layoutSlot.y, this.scene.layoutSlot.width, this.scene.layoutSlot.height);
                this.scene.confirmButton.applyLayout(this.scene.screenX, this.scene.screenY, this.scene.rightSlot.x, this.scene.rightSlot.y, this.scene.rightSlot.width, this.scene.rightSlot.height);
                this.scene.messagePanel.applyLayout(this.scene.screenX, this.scene.screenY, this.scene.leftSlot.x, this.scene.leftSlot.y, this.scene.leftSlot.width, this.scene.leftSlot.height);
                this.scene.chooseNextState();
                this.done = true;
                break;
            case 0:
                // Each tile takes seven updates. Setting nextPhase to 0 again re-runs the entry
                // step for the next index.
                if (this.frameCount > 5) {
                    this.index += 1;
                    if (this.index >= this.scene.host.skillData.holdNum) {
                        this.nextPhase = 1;
                    } else {
                        this.nextPhase = 0;
                    }
                }
                break;
        }
        this.frameCount += 1;
    }

    @Override
    public final void draw(Canvas2 c) {
    }
}
