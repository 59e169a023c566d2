/*
 * Shows a cached UI view with resource id 20 and writes a looked-up text into its child 50, with
 * the placeholder replaced by the player's user name. A click whose frame result is 50 may open a
 * tip popup anchored to that child. The constructor builds the view and records its size in
 * screenX and screenY. draw copies position, alpha and that stored size into the view on each
 * frame. runTasks reads the frame result, handles the click, then consumes input. findChild and
 * findById both return null.
 */
package app.ui.action2;

import app.config.GameState;
import app.layout2.TiledImageLayer;
import app.model3.GameTextLookupAlt;
import app.model3.PlayerInfo;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class AttackButton extends BasePanel {

    public AttackButton() {
        enabled = true;
        GameState game = GameState.getInstance();
        loader = game.createUiCache();
        // The screen is loaded from the cache before the view with the same id is created from it.
        loader.loadScreen(148, -1);
        widget = loader.createView(148);
        widget.resourceId = 20;
        widget.hasPendingTasks();
        // The size is read after hasPendingTasks has been called on the view; draw writes these
        // fields back, so changing screenX or screenY later resizes the drawn view.
        screenX = widget.width2;
        screenY = widget.height2;

        // findById(50) must return a TiledImageLayer, or the cast throws ClassCastException.
        TiledImageLayer layer = (TiledImageLayer) widget.findById(50);
        Text text1 = GameTextLookupAlt.getText(554251);
        Text text2 = game.player.userName;
        layer.image = text1.replace(game.placeholder0, text2);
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

    /**
     * Each coordinate is cast to short, so values outside -32768..32767 wrap, e.g. 40000 becomes
     * -25536.
     */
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
        // renderFrame runs on every call whether or not a click happened; its result is only
        // looked at when wasClicked is true.
        int frameResult = widget.renderFrame();
        if (Input.wasClicked()) {
            switch (frameResult) {
                case 50: {
                    GameState game = GameState.getInstance();
                    // only opens the popup for a user other than the current one
                    if (game.player.userId != game.visit.player.userId) {
                        // The popup is filled with the id, name and server id taken from
                        // game.player.
                        PlayerInfo info = new PlayerInfo();
                        info.userId = game.player.userId;
                        info.userName = game.player.userName;
                        info.serverId = game.player.serverId;
                        Rect rect = widget.computeRect(50);
                        // Integer halving: a width of 81 becomes 40, while x, y and height pass
                        // through unchanged.
                        rect.width = rect.width / 2;
                        TipPopup tip = new TipPopup();
                        tip.showAt(info, rect.x, rect.y, rect.width, rect.height, 4);
                        // callback is cleared only after showAt, so the popup carries no listener.
                        tip.callback = null;
                    }
                    break;
                }
            }
        }
        // consume runs on every call, after any click handling.
        Input.consume(134217728);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
