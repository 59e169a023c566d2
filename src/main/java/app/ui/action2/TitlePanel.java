/*
 * Shows a cached UI view with resource id 15 whose first child displays text 554248, with its
 * placeholder replaced by the player's mentorMorality. The panel does nothing on click. runTasks
 * renders the frame, calls wasClicked, discards the result and consumes input. draw writes
 * position, alpha and the stored size into the view on each frame. update clears the loader.
 */
package app.ui.action2;

import app.config.GameState;
import app.layout2.TiledImageLayer;
import app.layout2.UiWindow;
import app.model3.GameTextLookupAlt;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class TitlePanel extends BasePanel {

    public TitlePanel() {
        enabled = true;
        GameState game = GameState.getInstance();
        loader = game.createUiCache();
        loader.loadScreen(148, -1);
        widget = loader.createView(148);
        widget.resourceId = 15;
        widget.hasPendingTasks();
        screenX = widget.width2;
        // The size is captured after hasPendingTasks and written back by draw each frame.
        screenY = widget.height2;
        // Child 0 must be a TiledImageLayer, or the cast throws ClassCastException.
        UiWindow window = widget.runTasks();
        TiledImageLayer layer = (TiledImageLayer) window.getChild(0);
        // The value is substituted once, here, so a later change to mentorMorality is not shown.
        layer.image = GameTextLookupAlt.getText(554248)
                .replace(game.placeholder0, Text.valueOf(game.player.mentorMorality));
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
        // Casting to short wraps coordinates outside -32768..32767.
        widget.posX = (short) Widget.originX(this);
        widget.posY = (short) Widget.originY(this);
        widget.alpha = Canvas2.blend(opacity, pointerState);
        widget.width2 = (short) screenX;
        widget.height2 = (short) screenY;
        widget.draw(canvas);
    }

    @Override
    public final void runTasks() {
        widget.renderFrame();
        // The result is ignored, so clicks trigger no action.
        Input.wasClicked();
        Input.consume(134217728);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
