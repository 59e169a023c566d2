/*
 * A name-editing screen run by a small state machine in runTasks. height holds a requested state
 * (-1 for none) and width the current one, so handlers elsewhere set height and the next runTasks
 * applies it. State 0 shows either the confirm button or the typed name and reacts to page
 * buttons. State 1 opens a text input and waits for its result event. State 2 stores the name on
 * the player, sets step so update calls the listener, and fades out. open must run before draw or
 * runTasks, because it creates the page and both buttons.
 */
package app.ui.profile;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.api.UserApi;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.TextLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.GameTextLookup;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class ProfileScene extends app.ui.Widget {
    public LayoutNode page;
    public Listener listener;
    public TextLayer cancelButton;
    public TextLayer confirmButton;
    public GameState game;
    public UiCache state;
    /**
     * Name typed so far; it starts as an empty Text and is replaced by each text-input result.
     */
    public Text message;
    /**
     * Stays -1 until state 2 sets it to 1. update calls the listener only when step is above 0.
     */
    public int step;

    public ProfileScene() {
        super();
        this.game = GameState.getInstance();
        this.state = this.game.createUiCache();
        this.message = new Text();
        this.step = -1;
    }

    /**
     * Maps the validator's codes -4 to -1 to messages shown with MatchScreen.castSpell and returns
     * false. Code 0 passes on to the digit check, and any other code returns false without a
     * message.
     */
    public static boolean isValidName(Text name) {
        boolean valid = false;
        switch (GameState.validateUserName(name)) {
            case -4: {
                Text text = GameTextLookup.getText(554199);
                new MatchScreen().castSpell(text, 6, 1, null);
                break;
            }
            case -3: {
                GameState game = GameState.getInstance();
                Text text = GameTextLookup.getText(554212);
                Text count = Text.valueOf(1);
                // The value 1 is put into the message at the game's placeholder before it is
                // shown; the -2 case does the same with 12.
                text = text.replace(game.placeholder0, count);
                new MatchScreen().castSpell(text, 6, 1, null);
                break;
            }
            case -2: {
                GameState game = GameState.getInstance();
                Text text = GameTextLookup.getText(554205);
                Text count = Text.valueOf(12);
                text = text.replace(game.placeholder0, count);
                new MatchScreen().castSpell(text, 6, 1, null);
                break;
            }
            case -1: {
                Text text = GameTextLookup.getText(554216);
                new MatchScreen().castSpell(text, 6, 1, null);
                break;
            }
            case 0:
                valid = true;
                break;
            default:
                break;
        }
        if (valid) {
            // A name made only of digits is rejected.
            int i = 0;
            int len = name.length();
            while (true) {
                if (i >= len) {
                    Text text = GameTextLookup.getText(554202);
                    new MatchScreen().castSpell(text, 6, 1, null);
                    valid = false;
                    break;
                }
                char c = name.charAt(i);
                if (c < 48) {
                    break;
                }
                if (c > 57) {
                    break;
                }
                ++i;
            }
        }
        return valid;
    }

    private void showDialog() {
        FadeAction fade = new FadeAction();
        // The fade runs from 255 to 0 and is handed to DialogManager.show together with this
        // widget.
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text id, boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.page.computeRect(id);
    }

    @Override
    public final void update() {
        this.state.clear();
        // The listener is only called once a name has been saved and step is 1.
        if (this.listener != null && this.step > 0) {
            this.listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    public final void open(Listener listener) {
        this.listener = listener;
        // Screen 83 is loaded and sized to this widget. Elements 7 and 5 become the cancel and
        // confirm buttons that state 0 toggles.
        this.state.loadScreen(83, -1);
        this.page = this.state.createView(83);
        this.page.resourceId = 0;
        this.page.width2 = ((short)this.screenX);
        this.page.height2 = ((short)this.screenY);
        this.cancelButton = (TextLayer) this.page.findById(7);
        this.confirmButton = (TextLayer) this.page.findById(5);
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, false, 6, 0, 255);
        // The interaction covers the whole widget from 0,0 and starts with a fade from 0 to 255.
        Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.page.posX = ((short)Widget.originX(this));
        this.page.posY = ((short)Widget.originY(this));
        this.page.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.page.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // A requested state is applied once: it is copied into width and height is reset to -1, so
        // later frames only run the per-state handling below.
        if(this.height >= 0) {
            this.width = this.height;
            this.height = -1;
            switch(this.width) {
                case 0: {
                    // With no name, only the confirm button shows. Otherwise the cancel button
                    // shows and displays the name.
                    if(GameState.isNullOrEmpty(this.message)) {
                        this.confirmButton.visible = true;
                        this.cancelButton.visible = false;
                    }
                    else {
                        this.confirmButton.visible = false;
                        this.cancelButton.visible = true;
                        this.cancelButton.text = this.message;
                    }
                    break;
                }
                case 1: {
                    // The input starts with the current name. Its result comes back through
                    // game.eventCode and is handled in state 1.
                    new TextInputPlugin(0, false, this.message);
                    break;
                }
                case 2: {
                    // The player's name is set locally before the screen closes; step 1 lets
                    // update call the listener.
                    this.game.player.userName = this.message;
                    this.step = 1;
                    this.showDialog();
                    break;
                }
                default: {
                    break;
                }
            }
        }

        switch(this.width) {
            case 0: {
                // renderFrame's result is compared with element ids. 5 and 7 are the two buttons
                // from open and switch to text input, 44 closes without saving, and 52 submits.
                switch(this.page.renderFrame()) {
                    case 5:
                    case 7:
                        this.height = 1;
                        break;
                    case 44:
                        this.game.sound.play(0);
                        this.showDialog();
                        break;
                    case 52:
                        // A valid, changed name is sent to the server and the reply goes to
                        // ProfileInfoHandler. A valid but unchanged name opens a dialog whose
                        // listener is ProfileBackHandler.
                        if(ProfileScene.isValidName(this.message)) {
                            this.game.sound.play(0);
                            if(!this.message.matches(this.game.player.userName)) {
                                ProfileInfoHandler handler = new ProfileInfoHandler();
                                handler.screen = this;
                                UserApi api = this.game.session.userApi;
                                Text name = this.message;

                                GameState current = GameState.getInstance();
                                // The payload holds uName, level and isHide (1 when the player is
                                // hidden, else 0).
                                JsonObject payload = new JsonObject();
                                Text key = new Text();
                                key.value = "uName";
                                payload.put(key, name);
                                // The payload key "level" gets getLevel(). Because the single key
                                // object is reused and its value changed between puts, this relies
                                // on put reading the key's text at the time of each call.
                                int value = current.getLevel();
                                key.value = "level";
                                payload.put(key, value);
                                value = current.player.hidden ? 1 : 0;
                                key.value = "isHide";
                                payload.put(key, value);
                                AppState appState = AppState.getInstance();
                                // Command 567 is the code ProfileInfoHandler's switch waits for.
                                value = 567;
                                current.session.send(appState.localeTag, new Text("user"), new Text("base"), new Text("updateBaseInfo"), value, payload, false, true, true, handler);
                            }
                            else {
                                ProfileBackHandler backHandler = new ProfileBackHandler();
                                backHandler.screen = this;
                                backHandler.step = 0;
                                Text title = GameTextLookup.getText(554219);
                                Text body = GameTextLookup.getText(554213);
                                new GameDialog().showWithListeners(title, body, 6, backHandler, null);
                            }
                        }
                        this.game.sound.play(0);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1: {
                switch(this.game.eventCode) {
                    case 8:
                        // Event 8 carries the input text; message becomes a copy of it.
                        this.message = (Text) this.game.eventData;
                        this.message = this.message.copy();
                        // The event code is reset to -1 so the same event is not handled on the
                        // next frame.
                        this.game.eventCode = -1;
                        ((GroupElement) this.page.findById(52)).hasStates = ProfileScene.isValidName(this.message);
                        // Element 52's hasStates follows the name's validity. Note that
                        // isValidName also shows its error messages here.
                        this.height = 0;
                        break;
                    case 9:
                        // Event 9 leaves the name unchanged and returns to state 0.
                        this.game.eventCode = -1;
                        this.height = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
