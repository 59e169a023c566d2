/*
 * Runs a full-screen layout (layout 166) where the player edits a name and then confirms or
 * cancels. enter stores the two listeners, builds the layout, writes the player's user name into
 * element 1 and fades the scene in. It must run before draw or runTasks, because both use engine
 * and the sprite layers it sets. Each runTasks applies any text prompt result, then asks the
 * layout which element fired: 41 opens the prompt, while 12 and 7 record state and fade out.
 * update turns state into a call to onConfirm or onCancel.
 */
package m.ar.b.ah.battle;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleScene extends Group {

    public Listener onConfirm;

    public Listener onCancel;

    public UiCache  view = game.createUiCache();

    public LayoutNode    engine;

    public TiledImageLayer playerSprite;

    public TiledImageLayer enemySprite;

    // Id of the button that closed the scene; picks the listener to notify
    public int      state;

    /**
     * Fades from 255 to 0, the reverse of the fade in enter, and passes the action to
     * DialogManager.show; both closing buttons end here.
     */
    private void openDialog() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
    }

    @Override
    public final Widget findChild(Text tag, boolean recursive) {
        return Group.findChildAt(this, tag, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return engine.computeRect(id);
    }

    @Override
    public final void update() {
        this.view.clear();
        Group.updateChildren(this);
        // Only 12 and 7 notify a listener; state stays 0 until a closing button is pressed, so an
        // earlier update calls neither.
        switch (state) {
            case 7:
                if (onCancel != null) onCancel.onComplete(null);
                break;
            case 12:
                if (onConfirm != null) onConfirm.onComplete(null);
                break;
            default:
                break;
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    public final void enter(Listener confirm, Listener cancel) {
        this.onConfirm = confirm;
        this.onCancel = cancel;

        this.view.loadScreen(166, -1);
        engine = this.view.createView(166);
        engine.resourceId = 1;
        engine.setBounds(0, 0, this.screenX, this.screenY);

        // Element 41 is both the field that opens the prompt and the layer whose image holds the
        // edited text.
        playerSprite = (TiledImageLayer) engine.findById(41);
        enemySprite = (TiledImageLayer) engine.findById(27);

        ((AnimatedLayer) engine.findById(1)).name = game.player.userName;

        FadeAction action = new FadeAction();
        FadeAction.start(action, this, false, 6, 0, 255);
        Widget.beginInteraction(this, action, 0, 0, this.screenX, this.screenY);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        engine.posX = (short) Widget.originX(this);
        engine.posY = (short) Widget.originY(this);
        engine.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // Element 27 is shown only while the edited text has length 0, so it disappears once a
        // name is entered.
        if (playerSprite.image.length() > 0) {
            enemySprite.visible = false;
        } else {
            enemySprite.visible = true;
        }

        engine.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // Result of a text prompt opened from this scene
        switch (game.eventCode) {
            // Code 8 carries the prompt's text: it is trimmed, copied into the name layer and
            // mirrored into profile.draftName. Resetting eventCode to -1 keeps the same result
            // from being applied again on the next frame.
            case 8:
                game.eventCode = -1;
                Text text = (Text) game.eventData;
                text = text.trim();
                playerSprite.image = text.copy();
                game.profile.draftName = playerSprite.image;
                break;
            // Code 9 is consumed without changing the name.
            case 9:
                game.eventCode = -1;
                break;
            default:
                break;
        }

        int layerId = engine.renderFrame();

        switch (layerId) {
            case 12:
                game.sound.play(0);
                state = layerId;
                openDialog();
                break;
            case 7:
                game.sound.play(0);
                // Cancelling drops any draft name before the scene closes.
                game.profile.draftName = null;
                state = layerId;
                openDialog();
                break;
            case 41:
                game.sound.play(0);
                // The prompt is prefilled with the current text; its answer arrives later through
                // game.eventCode, which the switch above reads.
                new TextInputPlugin(0, false, playerSprite.image);
                break;
            default:
                break;
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
