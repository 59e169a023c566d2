/*
 * Builds a panel from screen 0x94 with resource id 32 that plays sound 0 and calls its listener
 * when input is pressed on element 0x1D. The constructor fetches the shared game state once,
 * creates a UI cache and widget from it, and copies the widget's size into the panel. Each frame,
 * draw mirrors the panel's origin, blended alpha and size onto the widget, and runTasks reads the
 * selection and consumes input.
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

public final class ClosePanelE extends BasePanel {

    /**
     * Optional callback; when null, the sound still plays but nothing is notified.
     */
    public Listener listener;

    public ClosePanelE() {
        enabled = true;

        GameState state = GameState.getInstance();

        loader = state.createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 32;
        widget.hasPendingTasks();

        // The panel starts at the widget's size; changing screenX or screenY resizes the widget at
        // the next draw.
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
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        // Opacity is blended with the pointer state, so the widget's alpha follows hover as well
        // as fades.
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
        // Consumed on every frame after the switch, whatever was selected.
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
