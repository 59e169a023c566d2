/*
 * Drives a phone-binding form. Each frame, draw() copies the widget's position and alpha into the
 * layout and toggles the hint layers. runTasks() writes text-input results into the field chosen
 * by actionType, then acts on the value returned by layout.renderFrame(). Tapping a text field
 * stores the target in actionType before a TextInputPlugin opens, because the reply arrives later
 * as host.eventCode 8 and is routed by that stored value. The submit control validates the fields
 * and passes them to the session's SCodeChanger with a BindResponseHandler that points back to
 * this screen; the phone field is edited through EditorScreen and filled by PhoneInputCallback.
 */
package app.bind;

import app.account.form.AccountFormScreen;
import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.dialog.MatchScreen;
import app.editor.EditorScreen;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scode.SCodeChanger;
import app.settings.TextLookup;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BindPhoneScreen extends Group {
    /**
     * Layout tree that is drawn, queried by findById and polled in runTasks; it must be assigned
     * before any of these run.
     */
    public LayoutNode layout;
    /**
     * Target of the next text-input result: 2 writes statusInput, 4 serverInput, 5 codeInput; any
     * other value drops the result.
     */
    public int actionType;
    /**
     * Optional listener called with null after each update(); when null the call is skipped.
     */
    public Listener callback;
    /**
     * Hint layer shown only while phoneInput is empty; in the same way roleInput pairs with
     * serverInput, sCodeInput with codeInput and tokenInput with statusInput.
     */
    public TiledImageLayer nameInput;
    public TiledImageLayer phoneInput;
    public TiledImageLayer serverInput;
    public TiledImageLayer roleInput;
    public TiledImageLayer codeInput;
    public TiledImageLayer sCodeInput;
    public TiledImageLayer statusInput;
    public TiledImageLayer tokenInput;

    /**
     * Cache built from the host; update() empties it at the start of each cycle.
     */
    public UiCache state = host.createUiCache();

    @Override
    public final Widget findChild(Text key, boolean create) {
        return Group.findChildAt(this, key, create);
    }
    @Override
    public final Rect findById(int id) { return this.layout.computeRect(id); }
    @Override
    public final void update() {
        // Emptied before children update, so they see a cleared cache for this cycle.
        this.state.clear();
        Group.updateChildren(this);
        // Notified only after all children have updated.
        if (this.callback != null)
            this.callback.onComplete(null);
    }
    @Override
    public final void queueTask(Action task) { Widget.addTask(this, task); }
    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Widget origin is copied into the layout every frame; the short casts truncate
        // coordinates outside the short range.
        this.layout.posX = (short)Widget.originX(this);
        this.layout.posY = (short)Widget.originY(this);
        // Layout alpha is derived from the widget opacity and pointer state through Canvas2.blend.
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // each hint is hidden once its field has text
        if (this.phoneInput.image.length() > 0) {
            this.nameInput.visible = false;
        } else {
            this.nameInput.visible = true;
        }
        if (this.serverInput.image.length() > 0) {
            this.roleInput.visible = false;
        } else {
            this.roleInput.visible = true;
        }
        if (this.codeInput.image.length() > 0) {
            this.sCodeInput.visible = false;
        } else {
            this.sCodeInput.visible = true;
        }
        if (this.statusInput.image.length() > 0) {
            this.tokenInput.visible = false;
        } else {
            this.tokenInput.visible = true;
        }
        // The layout is drawn first and child widgets are drawn after it.
        this.layout.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        // Children are laid out before events and controls are handled this frame.
        Group.layoutChildren(this);
        // Code 8 carries a finished text input in eventData, and code 9 is consumed with no
        // effect; both reset eventCode to -1 so the same event is not handled on the next frame.
        switch (host.eventCode) {
        case 8:
            host.eventCode = -1;
            // When eventCode is 8, eventData must hold a Text, or this cast throws.
            Text text = ((Text)host.eventData).copy();
            // Route by the field opened last: for example, after control 48 sets actionType to 4,
            // the text lands in serverInput.
            switch (this.actionType) {
            case 2: {
                this.statusInput.image = text.copy();
                break;
            }
            case 4: {
                this.serverInput.image = text.copy();
                break;
            }
            case 5: {
                this.codeInput.image = text.copy();
                break;
            }
            }
            break;
        case 9:
            host.eventCode = -1;
            break;
        }
        // The value renderFrame returns selects the control action; values without a case go
        // straight to input dispatch.
        switch (this.layout.renderFrame()) {
        case 45:
            // Sound 0 plays on every handled control; sound 13 marks a failed submit.
            host.sound.play(0);
            showMenu();
            break;
        case 48:
            host.sound.play(0);
            // The target field is set and inputDone cleared before the plugin opens, so its later
            // event-8 reply is written to serverInput.
            this.actionType = 4;
            host.inputDone = false;
            new TextInputPlugin(0, false, this.serverInput.image);
            break;
        case 49:
            host.sound.play(0);
            // Checks run in order, and each runs only if all earlier ones passed: codeInput must
            // equal statusInput, codeInput must pass AccountFormScreen.validate, and phoneInput
            // must not be empty.
            boolean flag = true;
            if (flag && !this.codeInput.image.equals(this.statusInput.image)) {
                Text text = TextLookup.lookupText(470997);
                new MatchScreen().castSpell(text, 6, 1, null);
                flag = false;
            }
            if (flag) flag = AccountFormScreen.validate(this.codeInput.image);
            if (flag && this.phoneInput.image.length() <= 0) {
                    Text text = TextLookup.lookupText(470998);
                    new MatchScreen().castSpell(text, 6, 1, null);
                    flag = false;
            }
            // All checks passed: server, code and phone are sent, and the handler keeps this
            // screen for the reply.
            if (flag) {
                BindResponseHandler handler = new BindResponseHandler();
                handler.screen = this;
                SCodeChanger changer = host.session.mapEventModule;
                changer.changeSCode(handler, this.serverInput.image, this.codeInput.image,
                        this.phoneInput.image, null);
            } else {
                // Reached when any check failed.
                host.sound.play(13);
            }
            break;
        case 51:
            host.sound.play(0);
            this.actionType = 5;
            host.inputDone = false;
            new TextInputPlugin(0, false, this.codeInput.image);
            break;
        case 53:
            host.sound.play(0);
            this.actionType = 2;
            host.inputDone = false;
            new TextInputPlugin(0, false, this.statusInput.image);
            break;
        case 60:
            host.sound.play(0);
            PhoneInputCallback callback = new PhoneInputCallback();
            callback.screen = this;
            // Step 0 makes the callback write the edited text into phoneInput.
            callback.step = 0;
            EditorScreen editor = new EditorScreen();
            // The editor starts from the current phone text, using the mode and length limit from
            // the host profile.
            editor.open(new Text("\u8f93\u5165\u624b\u673a\u53f7"), this.phoneInput.image, host.profile.editorMode, host.profile.editorLimit, callback);
            break;
        }
        // Pointer input is dispatched after control handling.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }
    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    /**
     * Starts a FadeAction on this screen and passes it to DialogManager.show; it is called by the
     * close control (45) and by BindResponseHandler after a successful bind.
     */
    public final void showMenu() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
    }
}
