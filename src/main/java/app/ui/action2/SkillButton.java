/*
 * Shows a cached UI view with resource id 29 as a button. A click together with frame result 29
 * plays sound 0 and then calls the callback. Construction creates the view and stores its width
 * and height. draw sets position, alpha and that size on each frame. update clears the loader, and
 * findChild and findById return null.
 */
package app.ui.action2;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class SkillButton extends BasePanel {

    public SkillButton() {
        enabled = true;
        loader = GameState.getInstance().createUiCache();
        loader.loadScreen(148, -1);
        widget = loader.createView(148);
        widget.resourceId = 29;
        widget.hasPendingTasks();
        // Taken after hasPendingTasks; draw feeds them back, so changing them resizes the drawn
        // view.
        screenX = widget.width2;
        screenY = widget.height2;
    }

    @Override
    public final Widget findChild(Text text, boolean includeChildren) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        loader.clear();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Casting to short wraps large coordinates, e.g. 40000 becomes -25536.
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        int frameResult = widget.renderFrame();
        if (Input.wasClicked()) {
            switch (frameResult) {
                case 29:
                    GameState.getInstance().sound.play(0);
                    // A null callback leaves the sound as the only effect.
                    if (callback != null) {callback.onComplete(null);}
                    break;
            }
        }
        // Input is consumed on every call, clicked or not.
        Input.consume(134217728);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Not assigned in this class; called with null on each matching click.
     */
    public Listener callback;
}
