package app.ui.action2;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Close panel with anchor 21; its trigger index is 0x1E, unlike the 0x1D used by B, C and E.
 */
public final class ClosePanelD extends BasePanel {

    public Listener listener;

    public ClosePanelD() {
        enabled = true;

        loader = GameState.getInstance().createSnapshot();
        loader.loadPanel(0x94, -1);

        widget = loader.getWidget(0x94);
        widget.horizontalAnchor = 21;
        // Position is read only after resolveLayout so it reflects anchor 21.
        widget.resolveLayout();

        screenX = widget.offsetRightRatio;
        screenY = widget.verticalAnchor;
    }

    @Override
    public final Widget findChild(Text text, boolean unused) { return null; }

    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final void update() {
        loader.update();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Origin and size are pushed each frame, and the saved position is then restored.
        widget.fixedWidthRatio = (short) Widget.originX(this);
        widget.offsetLeftRatio = (short) Widget.originY(this);
        widget.anchorTopRatio = Canvas2.fromSize(panelWidth, panelHeight);
        widget.offsetRightRatio = (short) screenX;
        widget.verticalAnchor = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        int selected = widget.getSelectedIndex();
        if (Input.isTouched()) {
            switch (selected) {
            case 0x1E:
                GameState.getInstance().dialogs.open(0);
                // Listener is optional; with none set, only dialog 0 opens.
                if (listener != null) {
                    listener.onComplete(null);
                }
                break;
            }
        }
        // Consumed whether or not a touch happened.
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
