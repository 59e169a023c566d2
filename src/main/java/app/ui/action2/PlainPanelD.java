/*
 * Shows a panel from screen 0x94 with resource id 19 whose first child displays config text
 * 0x59C77 with the profile title name put in place of a placeholder. The substitution happens only
 * in the constructor, after the widget is loaded and sized, so the text is fixed for the panel's
 * lifetime. Each frame, draw mirrors the panel's origin, alpha and size onto the widget, and
 * runTasks renders it and consumes input.
 */
package app.ui.action2;

import app.config.GameState;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.ui.Action;
import app.ui.Widget;

public final class PlainPanelD extends BasePanel {

    public PlainPanelD() {
        enabled = true;

        GameState state = GameState.getInstance();

        loader = state.createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 19;
        widget.hasPendingTasks();

        screenX = widget.width2;
        screenY = widget.height2;

        // Throws ClassCastException if the widget's child 0 is not a TiledImageLayer.
        TiledImageLayer layer = (TiledImageLayer) widget.runTasks().getChild(0);
        Text text = ConfigLookup.getConfigItem(0x59C77);
        // The title name goes through Text.copy before it is substituted.
        Text owner = Text.copy(state.profile.titleName);
        // Each occurrence handled by replace of state.placeholder0 becomes the title name.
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
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // The selection returned here is dropped; the panel has no click action.
        widget.renderFrame();
        Input.isPressed();
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
