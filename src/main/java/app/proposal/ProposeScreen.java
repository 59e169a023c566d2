/*
 * Screen for choosing a ring and sending a proposal. runTasks reads the layout's render frame on
 * each call and acts according to a mode held in the inherited width field. In mode 1, frames 30
 * to 32 show a ring slot's second text, 35 opens text entry and switches to mode 4, 36 opens the
 * dialog, and 37 to 39 try to propose with ring slot 0 to 2. Mode 4 waits for the input result in
 * game.eventCode, keeps the trimmed text as the message, and returns to mode 1. Mode changes are
 * written to height and take effect at the start of the next runTasks.
 */
package app.proposal;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.config.GameState;
import app.dialog.DialogManager;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.GameTextLookupAlt;
import app.model3.PlayerInfo;
import app.session2.Pair;
import app.session2.TextLookup;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ProposeScreen extends Group {
    public Listener callback;
    public UiCache context;
    /**
     * Ring slot chosen by proposeWithRing; ProposeSender sends its first value as the ring type,
     * so it must be set before the sender fires.
     */
    public Pair item;
    public AnimatedLayer panel;
    /**
     * ProposeSender sends this player's userId as uId2.
     */
    public PlayerInfo player;
    public LayoutNode state;
    /**
     * Proposal message typed by the player; when it is empty, ProposeSender uses a default message
     * instead.
     */
    public Text text;

    public ProposeScreen() {
        game.pakCache.pushLayer();
        this.context = game.createUiCache();
        this.text = new Text();
    }

    /**
     * Refuses with a dialog when the slot's required amount exceeds attribute 0 of the player, and
     * otherwise asks for confirmation with a step-1 ProposeSender as the confirm listener. Only a
     * strictly greater amount is refused: a slot requiring 50 against 30 held shows the refusal,
     * while 30 against 30 goes on to confirmation.
     */
    private void proposeWithRing(int idx) {
        this.item = (Pair) game.weddingManager.ringSlots.get(idx);
        int count = game.player.attributes.get(0);
        // required amount exceeds the player's current amount
        if (this.item.second > count) {
            GameDialog dlg = new GameDialog();
            dlg.showWithListener(game.texts.strings.titleText, NameResolver.nameOf(22050), 3, null);
            return;
        }
        GameDialog dlg2 = new GameDialog();
        ProposeSender listener = new ProposeSender();
        listener.owner = this;
        listener.step = 1;
        Text title = game.texts.strings.titleText;
        Text msg = TextLookup.lookup(340661);
        // The confirmation text gets the required amount in placeholder0 and the slot's first text
        // in placeholder1.
        Text withAmount = msg.replace(game.placeholder0, Text.valueOf(this.item.second));
        Text message = withAmount.replace(game.placeholder1, this.item.firstText);
        dlg2.showWithListeners(title, message, 3, listener, null);
    }

    /**
     * Shows the second text of ring slot row under the no-partner title; no request is sent.
     */
    private void sendInvite(int row) {
        Pair entry = (Pair) game.weddingManager.ringSlots.get(row);
        GameDialog dlg = new GameDialog();
        dlg.showWithListener(game.texts.strings.noPartnerText, entry.secondText, 3, null);
    }

    @Override
    public final Widget findChild(Text path, boolean deep) {
        return Group.findChildAt(this, path, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Pops the pak layer pushed in the constructor, then notifies the callback if one is set.
        this.context.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        Listener listener = this.callback;
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action cb) {
        Group.addChild(this, child, cb);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int flags = Canvas2.blend(this.opacity, this.pointerState);
        this.state.posX = (short) Widget.originX(this);
        this.state.posY = (short) Widget.originY(this);
        this.state.alpha = flags;
        this.state.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int frame = this.state.renderFrame();
        // apply a pending mode change
        if (this.height >= 0) {
            // A height of -1 means no change is pending; any value of 0 or above replaces the mode
            // once. For example, frame 35 sets height to 4, so the next call runs the mode-4
            // branch.
            this.width = this.height;
            this.height = -1;
        }
        switch (this.width) {
            case 1:
                switch (frame) {
                    case 30:
                        sendInvite(0);
                        break;
                    case 31:
                        sendInvite(1);
                        break;
                    case 32:
                        sendInvite(2);
                        break;
                    case 35:
                        // Mode 4 then polls game.eventCode for the outcome of this text input.
                        new TextInputPlugin(0, false, this.text);
                        this.height = 4;
                        break;
                    case 36:
                        game.sound.play(0);
                        openDialog();
                        break;
                    case 37:
                        game.sound.play(0);
                        proposeWithRing(0);
                        break;
                    case 38:
                        game.sound.play(0);
                        proposeWithRing(1);
                        break;
                    case 39:
                        game.sound.play(0);
                        proposeWithRing(2);
                        break;
                }
                break;
            case 4:
                // Event 8 delivers the entered text in game.eventData and event 9 discards it;
                // both reset eventCode to -1, so the event is handled once, and both return to
                // mode 1.
                switch (game.eventCode) {
                    case 8:
                        game.eventCode = -1;
                        this.text = (Text) game.eventData;
                        Text text = this.text;
                        Text text2 = text.trim();
                        this.text = text2;
                        // Text longer than 128 characters after trimming is dropped and a notice
                        // is shown, leaving the panel's previous name in place; 128 characters are
                        // accepted, 129 are not.
                        if (this.text.length() > 128) {
                            this.text = new Text();
                            MatchScreen dlg = new MatchScreen();
                            dlg.castSpell(GameTextLookupAlt.getText(554238), 6, 1, null);
                        } else {
                            this.panel.name = this.text;
                        }
                        this.height = 1;
                        break;
                    case 9:
                        game.eventCode = -1;
                        this.height = 1;
                        this.text = new Text();
                        break;
                }
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action cb) {
        Group.removeChild(this, child, cb);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * ProposeResponseHandler also calls this after a successful 9802 reply.
     */
    public final void openDialog() {
        FadeAction transition = new FadeAction();
        FadeAction.start(transition, this, true, 6, 255, 0);
        DialogManager.show(this, transition);
    }
}
