/*
 * Runs the server-selection and role-retrieval form. initWidgets must run first: it loads layout
 * 142, binds the layer fields by element id and starts a fade. After that, draw() and runTasks()
 * run each frame. runTasks routes text-input results by the action field, then acts on
 * renderFrame's value: fetch the server list, check an SCode on the chosen server, retrieve a
 * role, open a scene or editor, or log out. Each request calls beginBatch(), then is signed and
 * sent with a ServerResponseHandler bound to this screen, which ends the batch and applies the
 * reply.
 */
package app.server;

import app.account.form.AccountFormScreen;
import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.DialogManager;
import app.dialog.MatchScreen;
import app.editor.EditorScreen;
import app.game.session.ServerInfo;
import app.json.JsonObject;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.net.ApiRequest;
import app.scene3.Scene;
import app.scene3.SceneController;
import app.velnolix.VelnoLixTask;
import app.session.GameSession;
import app.session.signing.RequestSigner;
import app.settings.TextLookup;
import app.core.TextInputPlugin;
import app.ui.profile.ProfileScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ServerSelectScreen extends Group {
    public LayoutNode layout;
    /**
     * Target of the next text-input result: 1 writes sCodeField, 6 writes userInput after a name
     * check; other values drop it.
     */
    public int action;
    public Listener callback;
    /**
     * ServerInfo list filled by the code-23 reply and searched by name in controls 26 and 40 and
     * in callback step 3; it is empty until the list is fetched.
     */
    public ObjectList serverList;
    /**
     * Element whose resourceIndex is switched to 19 by the code-24 reply and to 20 by callback
     * step 3.
     */
    public IndexedElement roleList;
    public TiledImageLayer nameInput;
    /**
     * Holds the chosen server's name, written by callback step 2 and matched against serverList
     * names.
     */
    public TiledImageLayer phoneInput;
    public TiledImageLayer userInput;
    public TiledImageLayer sCodeInput;
    public TiledImageLayer sCodeField;
    public TiledImageLayer tokenField;
    public TiledImageLayer phoneField;
    public TiledImageLayer statusField;
    /**
     * The uid from the code-24 reply, sent in the retrieveRole request; it keeps the int default 0
     * until that reply arrives.
     */
    public int userId;

    /**
     * Cache that loads layout 142 in initWidgets and is emptied on every update.
     */
    public UiCache state;

    public ServerSelectScreen() {
        this.serverList = null;
        this.state = host.createUiCache();
        // Replaced with an empty list, so serverList is non-null once construction finishes.
        this.serverList = new ObjectList();
    }

    @Override
    public final Widget findChild(Text key, boolean create) {
        return Group.findChildAt(this, key, create);
    }
    @Override
    public final Rect findById(int id) { return this.layout.computeRect(id); }
    @Override
    public final void update() {
        // Emptied before children update; the listener, if set, is called with null afterwards.
        this.state.clear();
        Group.updateChildren(this);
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
        // Origin and alpha are re-synced every frame before drawing; coordinates are truncated to
        // short.
        this.layout.posX = (short)Widget.originX(this);
        this.layout.posY = (short)Widget.originY(this);
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // each hint is hidden once its field has text
        if (this.phoneInput.image.length() > 0) {
            this.nameInput.visible = false;
        } else {
            this.nameInput.visible = true;
        }
        if (this.userInput.image.length() > 0) {
            this.sCodeInput.visible = false;
        } else {
            this.sCodeInput.visible = true;
        }
        if (this.sCodeField.image.length() > 0) {
            this.tokenField.visible = false;
        } else {
            this.tokenField.visible = true;
        }
        if (this.phoneField.image.length() > 0) {
            this.statusField.visible = false;
        } else {
            this.statusField.visible = true;
        }
        // The layout is drawn first and child widgets after it.
        this.layout.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Code 8 delivers text-input text and code 9 is consumed; both reset eventCode to -1 so
        // the event is handled once.
        switch (host.eventCode) {
        case 8:
            host.eventCode = -1;
            // eventData must hold a Text when the code is 8.
            Text text = ((Text)host.eventData).copy();
            switch (this.action) {
            case 1: {
                this.sCodeField.image = text.copy();
                break;
            }
            case 6: {
                boolean flag = true;
                // Text that fails ProfileScene.isValidName is discarded, and userInput keeps its
                // old value.
                if (flag) flag = ProfileScene.isValidName(text);
                if (flag) this.userInput.image = text;
                break;
            }
            }
            break;
        case 9:
            host.eventCode = -1;
            break;
        }
        // The value renderFrame returns picks the control action; unmatched values fall through to
        // input dispatch.
        switch (this.layout.renderFrame()) {
        case 22:
            host.sound.play(0);
            this.logout();
            break;
        case 26: {
            host.sound.play(0);
            // Checks run in order, each only if all earlier ones passed: a server name is set, a
            // user name is entered, sCodeField passes AccountFormScreen.validate, and phoneField
            // is not empty. The first failure shows its message, and sound 13 plays.
            boolean flag = true;
            if (flag && this.phoneInput.image.length() <= 0) {
                Text message = host.texts.strings.placeholderText;
                new MatchScreen().castSpell(message, 6, 1, null);
                flag = false;
            }
            if (flag && this.userInput.image.length() <= 0) {
                Text message = TextLookup.lookupText(470996);
                new MatchScreen().castSpell(message, 6, 1, null);
                flag = false;
            }
            if (flag) flag = AccountFormScreen.validate(this.sCodeField.image);
            if (flag && this.phoneField.image.length() <= 0) {
                Text message = TextLookup.lookupText(470998);
                new MatchScreen().castSpell(message, 6, 1, null);
                flag = false;
            }
            if (flag) {
                // find the selected server by name
                int count = this.serverList.size();
                ServerInfo info = null;
                // info is reset to null after each miss, so it ends null when no name matches and
                // otherwise holds the first match.
                for (int n = 0; n < count; ++n) {
                    info = (ServerInfo)this.serverList.get(n);
                    if (info.name.equals(this.phoneInput.image)) break;
                    info = null;
                }
                // Opens a batch that ServerResponseHandler ends on the reply or on error.
                host.session.beginBatch();
                ServerResponseHandler handler = new ServerResponseHandler();
                handler.screen = this;
                RequestSigner signer = host.session.signer;
                Text serverUrl = info.url;
                int id = info.serverId;
                Text userName = this.userInput.image;
                Text sCode = this.sCodeField.image;
                Text phone = this.phoneField.image;
                GameState state = GameState.getInstance();
                ApiRequest request = new ApiRequest();
                // Unlike the other two requests, this one goes to the chosen server's own url with
                // "/do.php" appended; its version, 24, is the code ServerResponseHandler uses for
                // this reply.
                request.body = serverUrl.append("/do.php");
                request.version = 24;
                request.config = handler;
                Text userKey = new Text();
                userKey.value = "user";
                Text baseKey = new Text();
                baseKey.value = "base";
                // The user and base keys are set together with a random number from
                // signer.random.nextInt(0, 0xFFFF).
                request.setParams(userKey, baseKey, Text.valueOf(signer.random.nextInt(0, 0xFFFF)));
                request.params = new JsonObject();
                Text opKey = new Text();
                opKey.value = "op";
                Text opVal = new Text("vaildateSCode");
                request.params.put(opKey, opVal);
                // opKey's value is reassigned before each put, giving the params sid, uName, sCode
                // and phone after op.
                opKey.value = "sid";
                request.params.put(opKey, id);
                opKey.value = "uName";
                request.params.put(opKey, userName);
                opKey.value = "sCode";
                request.params.put(opKey, sCode);
                opKey.value = "phone";
                request.params.put(opKey, phone);
                // The request is signed only after every param has been put, then sent on the
                // session connection.
                state.session.signRequest(request);
                state.session.connection.send(request);
            } else {
                host.sound.play(13);
            }
            break;
        }
        case 28:
            host.sound.play(0);
            // Action 1 sends the next text-input result to sCodeField, and inputDone is cleared
            // before the plugin opens.
            this.action = 1;
            host.inputDone = false;
            new TextInputPlugin(0, false, this.sCodeField.image);
            break;
        case 29:
            host.sound.play(0);
            // Action 6 sends the next text-input result through the name check into userInput.
            this.action = 6;
            Text text10 = this.userInput.image;
            new TextInputPlugin(0, false, text10);
            break;
        case 30: {
            host.sound.play(0);
            // Fetches the server list from the session action url with version 23, sending the
            // client version 24 and the channel tag; the reply rebuilds serverList and opens the
            // list page.
            host.session.beginBatch();
            ServerResponseHandler handler = new ServerResponseHandler();
            handler.screen = this;
            RequestSigner signer = host.session.signer;
            GameState state = GameState.getInstance();
            ApiRequest request = new ApiRequest();
            request.body = state.session.actionUrl;
            request.version = 23;
            request.config = handler;
            Text userKey = new Text();
            userKey.value = "user";
            Text baseKey = new Text();
            baseKey.value = "base";
            request.setParams(userKey,
                baseKey,
                Text.valueOf(signer.random.nextInt(0, 0xFFFF)));
            request.params = new JsonObject();
            Text opKey = new Text();
            opKey.value = "op";
            Text opVal = new Text("getServerList");
            request.params.put(opKey, opVal);
            opKey.value = "clientver";
            request.params.put(opKey, 24);
            opKey.value = "bp";
            Text bpVal = GameSession.getChannelTag();
            request.params.put(opKey, bpVal);
            state.session.signRequest(request);
            state.session.connection.send(request);
            break;
        }
        case 37:
            host.sound.play(0);
            ServerSelectCallback onSuccess = new ServerSelectCallback();
            onSuccess.setup(this, 3);
            ServerSelectCallback onFailure = new ServerSelectCallback();
            onFailure.setup(this, 4);
            SceneController controller = new SceneController();
            controller.successTarget = onSuccess;
            controller.failureTarget = onFailure;
            // Zone 11 uses VelnoLixTask with skipBind set. All other zones use the default scene.
            // Either way, success calls step 3 and failure calls step 4.
            switch (GameState.getInstance().zoneId) {
            case 11:
                VelnoLixTask task = new VelnoLixTask();
                task.skipBind = true;
                controller.current = task;
                break;
            default:
                controller.current = Scene.create();
            }
            // hasPendingTasks is called once on the chosen scene before the controller starts, and
            // its result is not used.
            controller.current.hasPendingTasks();
            // The controller starts with no action, covering the scaled screen size.
            Widget.beginInteraction(controller, null, 0, 0, ScreenMetrics.getScaledWidth(),
                    ScreenMetrics.getScaledHeight());
            break;
        case 40:{
            host.sound.play(0);
            // find the selected server by name
            int count = this.serverList.size();
            ServerInfo info = null;
            for (int n = 0; n < count; ++n) {
                info = (ServerInfo)this.serverList.get(n);
                if (info.name.equals(this.phoneInput.image)) break;
                info = null;
            }
            // No server matches phoneInput, so sound 13 plays and nothing is sent.
            if (info == null) {
                host.sound.play(13);
                break;
            }
            host.session.beginBatch();
            ServerResponseHandler handler = new ServerResponseHandler();
            handler.screen = this;
            RequestSigner signer = host.session.signer;
            int id = info.serverId;
            int uid = this.userId;
            GameState state = GameState.getInstance();
            ApiRequest request = new ApiRequest();
            // retrieveRole goes to the session action url with version 25; besides sid and uid it
            // sends the channel tag and the platform path.
            request.body = state.session.actionUrl;
            request.version = 25;
            request.config = handler;
            Text userKey = new Text();
            userKey.value = "user";
            Text baseKey = new Text();
            baseKey.value = "base";
            request.setParams(userKey, baseKey, Text.valueOf(signer.random.nextInt(0, 0xFFFF)));
            request.params = new JsonObject();
            Text opKey = new Text();
            opKey.value = "op";
            Text opVal = new Text("retrieveRole");
            request.params.put(opKey, opVal);
            opKey.value = "sid";
            request.params.put(opKey, id);
            opKey.value = "uid";
            request.params.put(opKey, uid);
            opKey.value = "bp";
            Text bpVal = GameSession.getChannelTag();
            request.params.put(opKey, bpVal);
            opKey.value = "bpaccount";
            Text accountVal = GameSession.getPlatformPath();
            request.params.put(opKey, accountVal);
            state.session.signRequest(request);
            state.session.connection.send(request);
            }
            break;
        case 62:
            host.sound.play(0);
            ServerSelectCallback callback3 = new ServerSelectCallback();
            // Step 1 stores the edited text in phoneField.
            callback3.setup(this, 1);
            EditorScreen editor = new EditorScreen();
            // The editor opens on the current phoneField text, using the editor mode and limit
            // from the host profile.
            editor.open(new Text("\u8f93\u5165\u624b\u673a\u53f7"), this.phoneField.image, host.profile.editorMode, host.profile.editorLimit, callback3);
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
     * Must run before draw or runTasks, because both dereference the layout and the layer fields
     * assigned here.
     */
    public final void initWidgets() {
        this.callback = null;
        // Loads layout 142 into the cache, creates its view with resource 6 and sizes it to the
        // screen.
        this.state.loadScreen(142, -1);
        this.layout = this.state.createView(142);
        this.layout.resourceId = 6;
        this.layout.setBounds(0, 0, this.screenX, this.screenY);
        // Element ids map to fields: for example, 30 is phoneInput, which holds the server name,
        // and 34 is its hint layer nameInput.
        this.roleList = (IndexedElement)this.layout.findById(25);
        this.phoneInput = (TiledImageLayer)this.layout.findById(30);
        this.nameInput = (TiledImageLayer)this.layout.findById(34);
        this.userInput = (TiledImageLayer)this.layout.findById(29);
        this.sCodeInput = (TiledImageLayer)this.layout.findById(33);
        this.sCodeField = (TiledImageLayer)this.layout.findById(28);
        this.tokenField = (TiledImageLayer)this.layout.findById(32);
        this.phoneField = (TiledImageLayer)this.layout.findById(62);
        this.statusField = (TiledImageLayer)this.layout.findById(61);
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, false, 6, 0, 255);
        // The screen begins interacting over its full size, with the fade as its action.
        Widget.beginInteraction(this, action, 0, 0, this.screenX, this.screenY);
    }

    /**
     * Starts the closing fade and hands the screen to DialogManager; the platform logout runs only
     * when host.platform.matchesAny accepts the text "Logout".
     */
    public final void logout() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
        Text text = new Text("Logout");
        if (host.platform.matchesAny(text))
            host.platform.logout();
    }
}
