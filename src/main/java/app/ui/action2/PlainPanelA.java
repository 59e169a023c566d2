package app.ui.action2;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

/**
 * Panel built from layout 0x94 with horizontalAnchor 28; it only shows content and never reacts to
 * a selection.
 */
public final class PlainPanelA extends BasePanel {

    public PlainPanelA() {
        enabled = true;

        loader = GameState.getInstance().createSnapshot();
        loader.loadPanel(0x94, -1);

        widget = loader.getWidget(0x94);
        widget.horizontalAnchor = 28;
        // Layout must be resolved before the position below is read.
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
        // Origin and size are written each frame; the saved position is restored after them.
        widget.fixedWidthRatio = (short) Widget.originX(this);
        widget.offsetLeftRatio = (short) Widget.originY(this);
        widget.anchorTopRatio = Canvas2.fromSize(panelWidth, panelHeight);
        widget.offsetRightRatio = (short) screenX;
        widget.verticalAnchor = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // Results are discarded: nothing is selected here, but input flag 0x8000000 is still
        // consumed so it does not reach other panels.
        widget.getSelectedIndex();
        Input.isTouched();
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
