/*
 * Shows a panel from screen 0x94 with resource id 14 whose first child displays text 0x87502 with
 * the profile's owner name substituted in. The text is built once in the constructor after the
 * widget is created and sized, so later changes to the owner name do not show until a new panel is
 * made. After construction, draw keeps the widget in step with the panel, and runTasks renders it
 * and consumes input.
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

public final class PlainPanelB extends BasePanel {

    public PlainPanelB() {
        enabled = true;

        GameState state = GameState.getInstance();

        loader = state.createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 14;
        widget.hasPendingTasks();

        screenX = widget.width2;
        screenY = widget.height2;

        // The cast throws ClassCastException unless child 0 of the widget is a TiledImageLayer.
        TiledImageLayer layer = (TiledImageLayer) widget.runTasks().getChild(0);
        Text text = GameTextLookupAlt.getText(0x87502);
        // The owner name is passed through Text.copy before it is placed into the text.
        Text owner = Text.copy(state.profile.ownerName);
        // Replaces the game state's placeholder0 in the looked-up text with the owner name.
        layer.image = text.replace(state.placeholder0, owner);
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
        // Position and size are narrowed to short and wrap outside -32768 to 32767.
        widget.width2 = (short) screenX;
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
