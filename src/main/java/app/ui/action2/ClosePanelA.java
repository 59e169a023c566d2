/*
 * Builds a panel from screen 0x94 with resource id 27 and turns a click on element 0x20 into a
 * sound and a listener callback. The constructor loads the screen into its own UI cache and sizes
 * the panel to the widget. Each frame, draw copies the panel's origin, blended alpha and size onto
 * that widget, and runTasks reads the widget's selected element before consuming input.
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

public final class ClosePanelA extends BasePanel {

    /**
     * Optional; while null, a click on element 0x20 still plays sound 0 but notifies no one.
     */
    public Listener listener;

    public ClosePanelA() {
        enabled = true;

        loader = GameState.getInstance().createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 27;
        widget.hasPendingTasks();

        // The panel starts at the widget's size, and draw writes screenX and screenY back, so
        // resizing the panel resizes the widget.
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
        // Position and size are narrowed to short, so values outside -32768 to 32767 wrap around.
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
        if (Input.wasClicked()) {
            switch (selected) {
            case 0x20:
                GameState.getInstance().sound.play(0);
                if (listener != null) {
                    listener.onComplete(null);
                }
                break;
            }
        }
        // Runs on every frame, clicked or not, and only after the selection has been read.
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
