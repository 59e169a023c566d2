/*
 * Runs a four-button direction picker over the treasure grid cursor. draw centers the layout node
 * on the cursor's screen position and starts each button's animation row once its effect has
 * loaded. update reads the hit id from renderFrame and acts only on a click. A finishing hit also
 * clears the grid's selected bonus.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.ui.Action;

/**
 * Shows four buttons around the pawn and waits for a tap.
 * Hit ids 8-11 set the pawn's facing; any positive hit finishes the task
 * and hands mode to the listener.
 */
public final class ModeSelectTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public LayoutNode sprite;
    public ObjectList input = null;

    public NestedEffectLayer buttonA;
    public NestedEffectLayer buttonB;
    public NestedEffectLayer buttonC;
    public NestedEffectLayer buttonD;
    public int mode; // value handed to the listener

    public ModeSelectTask() {
    }

    @Override
    public final void update() {
        if (done) return;
        // The hit id is read on every update but ignored unless a click happened this update. A
        // hit of 0 or below leaves the task running.
        int hit = sprite.renderFrame();
        if (Input.wasClicked()) {
            switch (hit) {
                case 8:
                    scene.host.treasure.grid.cursor.cursorDirection = 0;
                    break;
                case 9:
                    scene.host.treasure.grid.cursor.cursorDirection = 3;
                    break;
                case 10:
                    scene.host.treasure.grid.cursor.cursorDirection = 1;
                    break;
                case 11:
                    scene.host.treasure.grid.cursor.cursorDirection = 2;
                    break;
                // Positive ids other than 8 to 11 still finish the task, but leave the facing
                // unchanged.
                default:
                    break;
            }
            if (hit > 0) {
                scene.host.treasure.grid.selectedBonus = null;
                done = true;
                HeatList list = new HeatList();
                list.value = mode;
                listenerTarget = list;
            }
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // set actor position
        int x = scene.mapView.viewport.toScreenX(scene.host.treasure.grid.cursor.x);
        int y = scene.mapView.viewport.toScreenY(scene.host.treasure.grid.cursor.y);
        // Subtracting half the node's size centers it on the cursor; the result is cast to short
        // for posX and posY.
        sprite.posX = (short) (x - sprite.width2 / 2);
        sprite.posY = (short) (y - sprite.height2 / 2);

        // start each button's effect once it is ready
        if (!buttonA.visible && buttonA.effect.stage.isLoaded()) {
            buttonA.visible = true;
            buttonA.effect.setFrame(0, 0);
        }
        if (!buttonB.visible && buttonB.effect.stage.isLoaded()) {
            buttonB.visible = true;
            buttonB.effect.setFrame(1, 0);
        }
        if (!buttonC.visible && buttonC.effect.stage.isLoaded()) {
            buttonC.visible = true;
            buttonC.effect.setFrame(2, 0);
        }
        if (!buttonD.visible && buttonD.effect.stage.isLoaded()) {
            buttonD.visible = true;
            buttonD.effect.setFrame(3, 0);
        }

        sprite.draw(canvas);
    }
}
