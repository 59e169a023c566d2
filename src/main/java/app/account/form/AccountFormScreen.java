/*
 * Runs an account form: setListener builds layout 142, looks up four input layers and four error
 * layers by id, and fades the screen in. Each runTasks call first stores text delivered by event 8
 * into the field chosen by pendingTarget. It then acts on the value returned by renderFrame: it
 * opens a text input or an editor for a field, checks and submits the form, or fades out. draw
 * shows each error layer whenever its field is empty, and a submit that passes its checks hands
 * the reply to FormResultListener.
 */
package app.account.form;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.editor.EditorScreen;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Canvas2;
import app.mathutil.Text;
import app.settings.TextLookup;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/** Account create/edit screen with field validation. */
public final class AccountFormScreen extends Group {

    public LayoutNode view;
    public Listener listener;
    /**
     * Which field the next event 8 text goes to: 1 name, 2 password, 3 code. It starts at 0, and
     * any value outside 1 to 3 drops the text.
     */
    public int pendingTarget;
    public TiledImageLayer nameField;
    public TiledImageLayer passwordField;
    public TiledImageLayer confirmField;
    public TiledImageLayer codeField;
    public TiledImageLayer nameError;
    public TiledImageLayer passwordError;
    public TiledImageLayer confirmError;
    public TiledImageLayer codeError;
    public UiCache resources;

    /** {@inheritDoc} */
    @Override
    public Widget findChild(Text text, boolean recurse) {
        return Group.findChildAt(this, text, recurse);
    }

    public AccountFormScreen() {
        this.resources = game.createUiCache();
    }

    /** {@inheritDoc} */
    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    /** {@inheritDoc} */
    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    /** {@inheritDoc} */
    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // Event 8 carries entered text, and setting eventCode to -1 consumes it so it is applied
        // only once. Name and password are trimmed, while the code is stored as entered.
        switch (game.eventCode) {
            case 8:
                game.eventCode = -1;
                Text fieldText = ((Text) game.eventData).copy();
                switch (this.pendingTarget) {
                    case 1:
                        this.nameField.image = fieldText.trim();
                        break;
                    case 2:
                        this.passwordField.image = fieldText.trim();
                        break;
                    case 3:
                        this.codeField.image = fieldText;
                        break;
                }
                break;
            // Event 9 is only consumed and leaves every field unchanged.
            case 9:
                game.eventCode = -1;
                break;
        }

        // The case labels reuse the ids setListener looks fields up by (20 name, 55 password, 16
        // confirm, 14 code). Case 1 closes the screen and case 6 submits.
        int action = this.view.renderFrame();
        switch (action) {
            case 1:
                game.sound.play(0);
                this.showLoginDialog();
                break;
            // Checks run in order and stop at the first failure, each showing its own message. The
            // name must match the password text by Text.matches, then pass validate, and then the
            // confirm field must be non-empty. Any failure plays sound 13 instead of sending.
            case 6: {
                game.sound.play(0);
                boolean valid = true;
                if (!this.nameField.image.matches(this.passwordField.image)) {
                    Text msg = TextLookup.lookupText(470997);
                    new MatchScreen().castSpell(msg, 6, 1, null);
                    valid = false;
                }
                if (valid) {
                    valid = validate(this.nameField.image);
                }
                if (valid && this.confirmField.image.length() <= 0) {
                    Text msg = TextLookup.lookupText(470998);
                    new MatchScreen().castSpell(msg, 6, 1, null);
                    valid = false;
                }
                if (valid) {
                    FormResultListener resultListener = new FormResultListener();
                    resultListener.screen = this;
                    // The request carries the empty text, name, confirm and code, in that order;
                    // the outcome arrives in FormResultListener.onResponse.
                    game.session.mapEventModule
                            .changeSCode(resultListener, game.emptyText,
                                    this.nameField.image, this.confirmField.image,
                                    this.codeField.image);
                } else {
                    game.sound.play(13);
                }
                break;
            }
            // pendingTarget is set before the plugin starts, so event 8 later writes into the code
            // field; the plugin is given the current code text.
            case 14:
                game.sound.play(0);
                this.pendingTarget = 3;
                game.inputDone = false;
                new TextInputPlugin(0, false, this.codeField.image);
                break;
            // The confirm field is edited in EditorScreen, and FormFieldHandler with index 2
            // writes the result straight into confirmField with no event 8 step.
            case 16: {
                game.sound.play(0);
                FormFieldHandler handler = new FormFieldHandler();
                handler.screen = this;
                handler.fieldIndex = 2;
                new EditorScreen().open(TextLookup.lookupText(470990),
                        this.confirmField.image, game.profile.editorMode,
                        game.profile.editorLimit, handler);
                break;
            }
            // Same flow as case 14, but it targets the name field.
            case 20:
                game.sound.play(0);
                this.pendingTarget = 1;
                game.inputDone = false;
                new TextInputPlugin(0, false, this.nameField.image);
                break;
            // Same flow again, targeting the password field.
            case 55:
                game.sound.play(0);
                this.pendingTarget = 2;
                game.inputDone = false;
                new TextInputPlugin(0, false, this.passwordField.image);
                break;
        }
        Group.dispatchInput(this);
    }

    /** {@inheritDoc} */
    @Override
    public void update() {
        // Releases the layout cache and updates the children, then reports to the listener given
        // to setListener, always with a null result.
        this.resources.clear();
        Group.updateChildren(this);
        if (this.listener != null) {
            this.listener.onComplete(null);
        }
    }

    /** Fades this screen out and removes it from its parent. */
    public final void showLoginDialog() {
        // The fade from 255 to 0 is passed to the parent's removeChild, so the removal goes with
        // that fade.
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        container.removeChild(this, action);
    }

    /** {@inheritDoc} */
    @Override
    public Rect findById(int id) {
        return this.view.computeRect(id);
    }

    public void setListener(Listener listener) {
        // Must run before runTasks, draw or findById, because the view and every field layer are
        // assigned only here. The view fills the screen, and interaction begins over that same
        // area with a fade from 0 to 255.
        this.listener = listener;
        this.resources.loadScreen(142, -1);
        this.view = this.resources.createView(142);
        this.view.resourceId = 2;
        this.view.setBounds(0, 0, this.screenX, this.screenY);
        this.nameField = (TiledImageLayer) this.view.findById(20);
        this.passwordField = (TiledImageLayer) this.view.findById(55);
        this.confirmField = (TiledImageLayer) this.view.findById(16);
        this.codeField = (TiledImageLayer) this.view.findById(14);
        this.nameError = (TiledImageLayer) this.view.findById(19);
        this.passwordError = (TiledImageLayer) this.view.findById(54);
        this.confirmError = (TiledImageLayer) this.view.findById(15);
        this.codeError = (TiledImageLayer) this.view.findById(17);
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, false, 6, 0, 255);
        Widget.beginInteraction(this, action, 0, 0, this.screenX, this.screenY);
    }

    /** {@inheritDoc} */
    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas2 canvas) {
        // Position and alpha are refreshed every frame, so moving or fading the widget moves and
        // fades the layout.
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.alpha = Canvas2.blend(opacity, pointerState);

        // Recomputed from the current text each frame, so a field's marker clears as soon as the
        // field holds one character.
        if (this.nameField.image.length() > 0) {
            this.nameError.visible = false;
        } else {
            this.nameError.visible = true;
        }

        if (this.passwordField.image.length() > 0) {
            this.passwordError.visible = false;
        } else {
            this.passwordError.visible = true;
        }

        if (this.confirmField.image.length() > 0) {
            this.confirmError.visible = false;
        } else {
            this.confirmError.visible = true;
        }

        if (this.codeField.image.length() > 0) {
            this.codeError.visible = false;
        } else {
            this.codeError.visible = true;
        }

        this.view.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    /**
     * Validate login name: rejects repeated chars, sequential runs, bad chars, length.
     */
    public static boolean validate(Text text) {
        // Rules run in order and stop at the first failure, each showing a dialog: only 0-9 and
        // a-z, then a length of 6 to 18, then not one repeated character, then not every adjacent
        // pair differing by exactly one. For example, 'abc123' passes because 'c' to '1' breaks
        // the run. 'abcdef' and 'ababab' fail the last rule, 'aaaaaa' fails the third, and
        // 'Abc123' fails the first.
        GameState state = GameState.getInstance();
        int textLen = text.length();
        boolean valid = true;

        for (int i = 0; i < textLen; i++) {
            char c = text.charAt(i);
            boolean isValid = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z');
            if (isValid) {
                continue;
            }
            valid = false;
            Text msg = TextLookup.lookupText(470991);
            // The limit 6 is put into the message through placeholder0.
            Text fallback = Text.valueOf(6);
            new MatchScreen().castSpell(msg.replace(state.placeholder0, fallback), 6, 1, null);
            break;
        }

        if (valid) {
            textLen = text.length();
            // An empty name fails here, so the later checks always have a charAt(0) to read.
            if (textLen < 6) {
                valid = false;
                Text msg = TextLookup.lookupText(470994);
                Text fallback = Text.valueOf(6);
                new MatchScreen().castSpell(msg.replace(state.placeholder0, fallback), 6, 1, null);
            } else if (textLen > 18) {
                valid = false;
                Text msg = TextLookup.lookupText(470993);
                Text fallback = Text.valueOf(18);
                new MatchScreen().castSpell(msg.replace(state.placeholder0, fallback), 6, 1, null);
            }
        }

        if (valid) {
            textLen = text.length();
            boolean allSame = true;
            // The scan stops at the first character that differs from the first; if none does, the
            // name is one repeated character.
            char first = text.charAt(0);
            for (int i = 1; i < textLen; i++) {
                if (text.charAt(i) == first) {
                    continue;
                }
                allSame = false;
                break;
            }
            if (allSame) {
                valid = false;
                state.sound.play(13);
                Text msg = TextLookup.lookupText(471002);
                new MatchScreen().castSpell(msg, 6, 1, null);
            }
        }

        if (valid) {
            textLen = text.length();
            boolean hasStraight = false;
            char prev = text.charAt(0);
            for (int i = 1; i < textLen; i++) {
                char curr = text.charAt(i);
                // Any step other than plus or minus one ends the scan and accepts the name; for
                // example, 'a' (97) to 'c' (99) is a step of 2.
                if (MathUtil.abs(curr - prev) != 1) {
                    hasStraight = true;
                    break;
                }
                prev = curr;
            }
            if (!hasStraight) {
                valid = false;
                state.sound.play(13);
                Text msg = TextLookup.lookupText(471002);
                new MatchScreen().castSpell(msg, 6, 1, null);
            }
        }

        return valid;
    }
}
