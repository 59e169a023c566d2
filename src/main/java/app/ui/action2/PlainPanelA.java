/*
 * Shows a panel built from screen 0x94 with resource id 28 that has no click action. The
 * constructor loads the screen into its own UI cache and takes the widget's size. Then draw keeps
 * the widget at the panel's origin, alpha and size, and runTasks renders the widget and consumes
 * input without acting on any selection.
 */
package app.ui.action2;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class PlainPanelA extends BasePanel {

    public PlainPanelA() {
        enabled = true;

        loader = GameState.getInstance().createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 28;
        widget.hasPendingTasks();

        // Panel size starts at the widget's size and is written back by draw.
        screenX = widget.width2;
        screenY = widget.height2;
    }

    @Override
    public final Widget findChild(Text text, boolean unused) { return null; }

    @Override
    public final Rect findById(int id) { return null; }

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
        // Narrowing to short wraps values outside -32768 to 32767.
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // The selected element returned here is not used, because the panel defines no action.
        widget.renderFrame();
        Input.isPressed();
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
