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
 * Close panel with anchor 32; a touch on selected index 0x1D opens dialog 0 and then notifies the
 * listener.
 */
public final class ClosePanelE extends BasePanel {

    public Listener listener;

    public ClosePanelE() {
        enabled = true;

        // A single GameState reference is used for the snapshot; runTasks fetches the instance
        // again.
        GameState state = GameState.getInstance();

        loader = state.createSnapshot();
        loader.loadPanel(0x94, -1);

        widget = loader.getWidget(0x94);
        widget.horizontalAnchor = 32;
        // Resolving first makes the saved position reflect anchor 32.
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
        // Origin and size are set every frame before the saved position is restored.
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
            case 0x1D:
                GameState.getInstance().dialogs.open(0);
                // Listener is optional; the dialog opens regardless.
                if (listener != null) {
                    listener.onComplete(null);
                }
                break;
            }
        }
        // Consumed on every call, touched or not.
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
