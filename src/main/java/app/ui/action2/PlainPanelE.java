/*
 * Shows a panel from screen 0x94 with resource id 18 whose first child displays text 0x8750F with
 * the profile caption put in place of a placeholder. The constructor loads and sizes the widget
 * first, then builds this text once, so it stays fixed even if the caption changes later. Each
 * frame, draw keeps the widget at the panel's origin, alpha and size, and runTasks renders it and
 * consumes input.
 */
package app.ui.action2;

import app.config.GameState;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.GameTextLookupAlt;
import app.ui.Action;
import app.ui.Widget;

public final class PlainPanelE extends BasePanel {

    public PlainPanelE() {
        enabled = true;

        GameState state = GameState.getInstance();

        loader = state.createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 18;
        widget.hasPendingTasks();

        screenX = widget.width2;
        screenY = widget.height2;

        // The cast throws ClassCastException unless child 0 is a TiledImageLayer.
        TiledImageLayer layer = (TiledImageLayer) widget.runTasks().getChild(0);
        Text text = GameTextLookupAlt.getText(0x8750F);
        // The caption is passed to replace directly, without the Text.copy used in the
        // constructors of the other panels.
        layer.image = text.replace(state.placeholder0, state.profile.captionText);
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
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        // Size is cast to short, so values above 32767 wrap to negative.
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        widget.renderFrame();
        Input.isPressed();
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
