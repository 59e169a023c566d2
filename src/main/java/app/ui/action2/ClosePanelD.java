/*
 * Builds a panel from screen 0x94 with resource id 21 and reports a click on element 0x1E through
 * an optional listener. The constructor loads the screen into its own UI cache and takes the
 * widget's size as the panel size. Then draw sets the widget's position, alpha and size from the
 * panel on every frame, and runTasks reacts to the selected element before consuming input.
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

public final class ClosePanelD extends BasePanel {

    /**
     * Null is allowed; a matching click then only plays sound 0.
     */
    public Listener listener;

    public ClosePanelD() {
        enabled = true;

        loader = GameState.getInstance().createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 21;
        widget.hasPendingTasks();

        // Widget size seeds the panel size, which draw later copies back onto the widget.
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
        // Values cast to short wrap if they fall outside -32768 to 32767.
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // Any selected id other than 0x1E, or a frame without a click, leaves the switch with no
        // effect.
        int selected = widget.renderFrame();
        if (Input.wasClicked()) {
            switch (selected) {
            case 0x1E:
                GameState.getInstance().sound.play(0);
                if (listener != null) {
                    listener.onComplete(null);
                }
                break;
            }
        }
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
