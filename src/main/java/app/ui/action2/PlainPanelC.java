/*
 * Shows a panel from screen 0x94 whose first child is filled, once at construction, with the name
 * of the server whose id is stored in the profile picture value. The constructor reads both the
 * game state and the app state singletons: it sizes the panel to the widget, then fills the layer.
 * Afterwards draw copies the panel's origin, alpha and size onto the widget, and runTasks renders
 * it and consumes input without acting on any selection.
 */
package app.ui.action2;

import app.config.AppState;
import app.config.GameState;
import app.game.session.ServerInfo;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

/**
 * Display panel with anchor 13 whose first child shows the server name of the profile's picture id.
 */
public final class PlainPanelC extends BasePanel {

    public PlainPanelC() {
        enabled = true;

        GameState state = GameState.getInstance();

        loader = state.createUiCache();
        loader.loadScreen(0x94, -1);

        widget = loader.createView(0x94);
        widget.resourceId = 13;
        widget.hasPendingTasks();

        screenX = widget.width2;
        screenY = widget.height2;

        // The cast fails with ClassCastException unless child 0 is a TiledImageLayer.
        TiledImageLayer layer = (TiledImageLayer) widget.runTasks().getChild(0);
        AppState app = AppState.getInstance();
        // Integer.parseInt throws NumberFormatException when the picture value is not a decimal
        // integer, which aborts construction; for example "12" looks up server 12.
        ServerInfo server = app.dataStore.findServer(Integer.parseInt(state.profile.picture.value));
        // When no server matches the id, the layer gets an empty Text instead of null.
        layer.image = server == null ? new Text() : server.name;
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
        // The selection is ignored; the panel only renders and then consumes input.
        widget.renderFrame();
        Input.isPressed();
        Input.consume(0x8000000);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
