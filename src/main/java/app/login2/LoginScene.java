/*
 * Drives the login screen as a step machine kept in the inherited width and height fields. height
 * holds the step to enter next, or -1 when none is pending, and width holds the step now running.
 * Steps send signed ApiRequests, and LoginResponseHandler turns the replies back into new height
 * values. LoginCallback does the same when a dialog or scene finishes. The flow ends by loading
 * the filter word lists and then switching scenes.
 */
package app.login2;

import engine.Actor;
import app.config.AppState;
import app.config.FilterData;
import app.config.GameState;
import app.config.GameState;
import app.device.DeviceInfo;
import app.dialog.GameDialog;
import app.game.session.view.GameView;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.Ticker;
import app.model3.SoundManager;
import app.net.ApiRequest;
import app.net.CachedResource;
import app.scene.Scene;
import app.scene3.LoadingScene;
import app.session.GameSession;
import app.session.signing.RequestSigner;
import app.text.StringTable;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class LoginScene extends Scene {
    /**
     * Set on the first runTasks call; until then view and stage are null, which is why draw
     * returns early.
     */
    public boolean started;
    public LayoutNode view;
    public UiCache stage;

    @Override
    public final Widget findChild(Text textValue, boolean includeSponsored) {
        return Group.findChildAt(this, textValue, includeSponsored);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Clears the UI cache, and popLayer balances the pak cache layer pushed by the first
        // runTasks call.
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void setContent(Actor act) {
    }

    @Override
    public final void runTasks() {
        // One-time setup: push a pak cache layer, build the UI cache and the screen-2 view sized
        // to the scene, and reset the Ticker.
        if (!started) {
            started = true;
            game.pakCache.pushLayer();
            // A width of -1 leaves the polling switch below idle until a step is entered.
            this.width = -1;
            stage = game.createUiCache();
            stage.loadScreen(2, -1);
            view = stage.createView(2);
            view.resourceId = 9;
            view.setBounds(0, 0, this.screenX, this.screenY);
            SoundManager soundManager = game.sound;
            Ticker.reset();
        }
        Group.layoutChildren(this);
        Group.dispatchInput(this);
        // Enter the pending step once, then poll the current one below.
        if (this.height >= 0) {
            // An entry action that sets height again, as step 0 does with 1, chains that step onto
            // the next call rather than this one.
            this.width = this.height;
            this.height = -1;
            switch (this.width) {
                case 0: {
                    view.resourceId = 9;
                    // Child 3 of the view is cast to TiledImageLayer and given a string-table
                    // text; requestSyncLogin sets another entry on the same layer.
                    TiledImageLayer layer = (TiledImageLayer) view.runTasks().getChildById(3);
                    layer.image = StringTable.lookup(259573);
                    game.session.beginBatch();
                    this.height = 1;
                    break;
                }
                case 1:
                    requestSyncLogin();
                    break;
                case 2: {
                    view.resourceId = 10;
                    // Step 2 asks for the player's base info with op getMyUserBaseInfo under
                    // version 15, and LoginResponseHandler's code-15 branch handles the reply.
                    LoginResponseHandler handler = new LoginResponseHandler();
                    handler.owner = this;
                    AppState.getInstance();
                    RequestSigner signer = game.session.signer;
                    AppState appConfig = AppState.getInstance();
                    GameState app = GameState.getInstance();
                    ApiRequest request = new ApiRequest();
                    // Unlike requestSyncLogin, this request's body is the locale tag rather than
                    // the session action URL.
                    request.body = appConfig.localeTag;
                    request.version = 15;
                    request.config = handler;
                    Text userKey = new Text();
                    userKey.value = "user";
                    Text baseKey = new Text();
                    baseKey.value = "base";
                    // setParams receives the keys user and base and a random number from
                    // signer.random with bounds 0 and 65535.
                    request.setParams(userKey, baseKey, Text.valueOf(signer.random.nextInt(0, 65535)));
                    request.params = new JsonObject();
                    Text uidKey = new Text();
                    uidKey.value = "uid";
                    request.params.put(uidKey, app.player.userId);
                    Text opKey = new Text();
                    opKey.value = "op";
                    request.params.put(opKey, new Text("getMyUserBaseInfo"));
                    Text sidKey = new Text();
                    sidKey.value = "sid";
                    request.params.put(sidKey, app.player.serverId);
                    // signRequest is called only once params is complete, and then the connection
                    // sends the request.
                    app.session.signRequest(request);
                    app.session.connection.send(request);
                    break;
                }
                case 3: {
                    // Step 3 builds a GameView; when it completes, the step-2 callback clears
                    // pendingDialog and enters step 2.
                    LoginCallback cb = new LoginCallback();
                    cb.bind(this, 2);
                    new GameView().setupScene(cb);
                    break;
                }
                case 4: {
                    Text title = StringTable.lookup(259592);
                    Text msg = StringTable.lookup(259585);
                    LoginCallback dialogCallback = new LoginCallback();
                    dialogCallback.bind(this, 3);
                    // Callback step 3 moves loginState from 0 or 2 to 1, requests a location and
                    // switches to scene 3.
                    new GameDialog().showWithListener(title, msg, 6, dialogCallback);
                    break;
                }
                case 5:
                    game.screens.setScene(3, 0, true);
                    break;
                case 6: {
                    FilterData filterConfig = game.filterData;
                    // Step 6 starts loading both word packs into new CachedResource objects, and
                    // the polling switch below waits for them.
                    filterConfig.badFlagSet = new CachedResource();
                    filterConfig.badFlagSet.setResource(filterConfig.badFlagsPak);
                    filterConfig.sensitiveSet = new CachedResource();
                    filterConfig.sensitiveSet.setResource(filterConfig.sensitiveWordsPak);
                    break;
                }
            }
        }
        switch (this.width) {
            case 6: {
                boolean ready = false;
                FilterData filterConfig = game.filterData;
                // Both resources must report loaded before their bytes are read; until then this
                // branch runs again on each call.
                if (filterConfig.badFlagSet.isLoaded()) {
                    if (filterConfig.sensitiveSet.isLoaded()) {
                        ready = true;
                    }
                }
                if (ready) {
                    filterConfig = game.filterData;
                    // The bad-flag data is decoded as UTF-8 and stored one Text per position after
                    // a leading empty Text, so a 3-character pack gives a list of 4 entries.
                    Text badData = new Text(new String(filterConfig.badFlagSet.store.data, java.nio.charset.StandardCharsets.UTF_8));
                    int len = badData.length();
                    filterConfig.badFlagList = new ObjectList();
                    Text empty = new Text("");
                    filterConfig.badFlagList.add(empty);
                    for (int i = 0; i < len; i++) {
                        Text ch = badData.substring(i, i + 1);
                        filterConfig.badFlagList.add(ch);
                    }
                    Text sensData = new Text(new String(filterConfig.sensitiveSet.store.data, java.nio.charset.StandardCharsets.UTF_8));
                    // The sensitive-word data is split on backquotes, so "ab`cd" gives ab and cd.
                    filterConfig.sensitiveList = sensData.split('`');
                    // Step 5 then switches to scene 3.
                    this.height = 5;
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (!started) {
            return;
        }
        // The view is refreshed through LoadingScene.updateProgress and drawn, and then the child
        // widgets and the GameState header are drawn over it.
        LoadingScene.updateProgress(view);
        view.draw(canvas);
        Group.drawChildren(this, canvas);
        GameState.drawHeader(canvas);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final void removeChild(Widget child, Action resumeAction) {
        Group.removeChild(this, child, resumeAction);
    }

    @Override
    public final void addChild(Widget child, Action resumeAction) {
        Group.addChild(this, child, resumeAction);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canGoForward() {
        return false;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final void createCopy() {
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    /**
     * Sends the sync-login request, op syncLoginInsId under version 14. Step 1 calls it, and so
     * does the step-5 LoginCallback after the BattleScene. LoginResponseHandler's code 12/14
     * branch takes the reply: status 0 enters step 2 or 3, a positive status retries through a
     * dialog, and a negative one leaves the screen.
     */
    public final void requestSyncLogin() {
        view.resourceId = 9;
        TiledImageLayer layer = (TiledImageLayer) view.runTasks().getChildById(3);
        layer.image = StringTable.lookup(259584);
        LoginResponseHandler handler = new LoginResponseHandler();
        handler.owner = this;
        RequestSigner signer = game.session.signer;
        GameState app = GameState.getInstance();
        ApiRequest request = new ApiRequest();
        request.body = app.session.actionUrl;
        request.version = 14;
        request.config = handler;
        Text userKey = new Text();
        userKey.value = "user";
        Text baseKey = new Text();
        baseKey.value = "base";
        request.setParams(userKey, baseKey, Text.valueOf(signer.random.nextInt(0, 65535)));
        request.params = new JsonObject();
        Text opKey = new Text();
        opKey.value = "op";
        request.params.put(opKey, new Text("syncLoginInsId"));
        Text bpKey = new Text();
        bpKey.value = "bp";
        // bp and bpaccount come from GameSession's channel tag and platform path, the same pair
        // VelnoLixTask sends with getbpuser.
        request.params.put(bpKey, GameSession.getChannelTag());
        Text bpAccountKey = new Text();
        bpAccountKey.value = "bpaccount";
        request.params.put(bpAccountKey, GameSession.getPlatformPath());
        // deviceInfo0 supplies the model and the device uuid, while osName and osVersion come from
        // further getInstance calls.
        DeviceInfo deviceInfo0 = DeviceInfo.getInstance();
        Text velnoLixKey = new Text();
        velnoLixKey.value = "velnolix";
        request.params.put(velnoLixKey, AppState.getInstance().tempName);
        Text sidKey = new Text();
        sidKey.value = "sid";
        request.params.put(sidKey, app.player.serverId);
        Text modelKey = new Text();
        modelKey.value = "dModel";
        request.params.put(modelKey, deviceInfo0.model);
        Text systemKey = new Text();
        systemKey.value = "system";
        DeviceInfo deviceInfo1 = DeviceInfo.getInstance();
        request.params.put(systemKey, deviceInfo1.osName);
        Text clientVerKey = new Text();
        clientVerKey.value = "clientver";
        request.params.put(clientVerKey, 24);
        Text deviceIdKey = new Text();
        deviceIdKey.value = "dId";
        request.params.put(deviceIdKey, deviceInfo0.uuid);
        Text systemVerKey = new Text();
        systemVerKey.value = "systemVer";
        DeviceInfo deviceInfo2 = DeviceInfo.getInstance();
        request.params.put(systemVerKey, deviceInfo2.osVersion);
        Text inviteKey = new Text();
        inviteKey.value = "InviCode";
        request.params.put(inviteKey, app.inviteInfo.inviCode);
        app.session.signRequest(request);
        app.session.connection.send(request);
    }
}
