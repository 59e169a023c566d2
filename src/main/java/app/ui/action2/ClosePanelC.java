/*
 * Builds a panel from screen 0x94 with resource id 50 whose only action is a press on element
 * 0x1D, which plays sound 0 and calls the listener with null. The constructor creates the UI cache
 * and the widget and takes the widget's size. Afterwards draw keeps the widget in step with the
 * panel's origin, opacity and size, while runTasks handles the selection.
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

public final class ClosePanelC extends BasePanel {

    /**
     * Public so the owner can attach it after construction; null is allowed and is checked before
     * each call.
     */
    public Listener listener;

    public ClosePanelC() {
        enabled = true;

        loader = GameState.getInstance().createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 50;
        widget.hasPendingTasks();

        // Panel size starts equal to the widget's size, and draw writes it back every frame.
        screenX = widget.width2;
        screenY = widget.height2;
    }

    @Override
    public final Widget findChild(Text text, boolean unused) { return null; }

    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final void update() {
        // Clears the cache made in the constructor; the widget field still refers to the view
        // created from it.
        loader.clear();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        int selected = widget.renderFrame();
        if (Input.isPressed()) {
            switch (selected) {
            case 0x1D:
                GameState.getInstance().sound.play(0);
                if (listener != null) {
                    listener.onComplete(null);
                }
                break;
            }
        }
        // Consumed after the switch on every frame, whether or not the press matched 0x1D.
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
