/*
 * Shows a cached UI view with resource id 11. Its child 1 shows the player's city id as text, and
 * its child 2 is a group that may be hidden at construction. Clicks are dispatched on the frame
 * result: 9 notifies the callback, while 35 or 74 plays sound 0 and opens a new FlowerLogActivity.
 * draw copies position, alpha and the stored size into the view on each frame. update clears the
 * loader.
 */
package app.ui.action2;

import app.config.GameState;
import app.layout2.GroupElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiWindow;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;
import village.flowerlog.FlowerLogActivity;

public final class SettingsButton extends BasePanel {

    public SettingsButton() {
        enabled = true;
        GameState game = GameState.getInstance();
        loader = game.createUiCache();
        loader.loadScreen(148, -1);
        widget = loader.createView(148);
        widget.resourceId = 11;
        widget.hasPendingTasks();
        screenX = widget.width2;
        // Captured after hasPendingTasks and written back by draw each frame.
        screenY = widget.height2;
        UiWindow window = widget.runTasks();
        // The window must have a TiledImageLayer at index 1 and a GroupElement at index 2, or
        // these casts throw ClassCastException.
        TiledImageLayer layer = (TiledImageLayer) window.getChild(1);
        layer.image = Text.valueOf(game.player.cityId);
        GroupElement group = (GroupElement) window.getChild(2);
        // the group stays visible only for existing players whose value 25 is set
        boolean isVisible;
        // isNewPlayer is tested first, so attribute 25 is read only for existing players; e.g. an
        // existing player with attribute 25 equal to 0 gets the group hidden.
        if (game.player.isNewPlayer()) {
            isVisible = false;
        } else {
            isVisible = game.player.attributes.get(25) != 0;
        }
        // Visibility is only ever set to false here, never to true, so a group that was already
        // hidden stays hidden.
        if (!isVisible) {group.visible = false;}
    }

    @Override
    public final Widget findChild(Text text, boolean includeChildren) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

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
        // The short casts wrap coordinates outside -32768..32767.
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        int frameResult = widget.renderFrame();
        if (Input.wasClicked()) {
            switch (frameResult) {
                // Unlike 35 and 74, result 9 plays no sound, and with no callback it does nothing.
                case 9:
                    if (callback != null) {callback.onComplete(null);}
                    break;
                case 35: case 74:
                    GameState.getInstance().sound.play(0);
                    (new FlowerLogActivity()).initLayout();
                    break;
            }
        }
        // Consumed on every call, whatever the click outcome.
        Input.consume(134217728);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Not assigned in this class; receives null when result 9 is clicked.
     */
    public Listener callback;
}
