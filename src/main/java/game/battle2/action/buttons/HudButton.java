package game.battle2.action.buttons;

import app.ui.action2.BasePanel;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.ui.Listener;
import app.ui.Widget;

/**
 * A button of the village HUD (BattleHud): panel built from screen 148 showing the group (resource) the
 * subclass names; clicking element 29 notifies the callback.
 */
public abstract class HudButton extends BasePanel {

    protected HudButton() {
        enabled = true;
        loader = GameState.getInstance().createUiCache();
        loader.loadScreen(148, -1);
        widget = loader.createView(148);
    }

    /** Called by the subclass once it set widget.resourceId to its group. */
    protected final void showGroup() {
        widget.hasPendingTasks();
        // The layout's own size becomes this panel's size, which draw writes back to the layout
        // each frame.
        screenX = widget.width2;
        screenY = widget.height2;
    }

    @Override
    public final void update() {
        loader.clear();
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Position, alpha and size are pushed into the layout every frame, so changes to this
        // panel show on the next draw.
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // the layout reports a tapped element on the step of its release
        int frameResult = widget.renderFrame();
        if (frameResult > 0) {
            switch (frameResult) {
                case 29:
                    GameState.getInstance().sound.play(0);
                    if (callback != null) {callback.onComplete(null);}
                    break;
            }
        }
        // Input is consumed on every pass, clicked or not.
        Input.consume(134217728);
    }

    public Listener callback;
}
