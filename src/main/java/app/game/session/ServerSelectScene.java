/*
 * Runs the server-selection screen as a small step machine: each runTasks first applies any
 * pendingStep once, resetting frameCount, and then handles input for currentStep. Step 0 sends a
 * signed getallmyroles request whose reply goes to LoginResponseHandler; step 1 picks a server and
 * shows its label; step 2 checks platform login and opens scene 14; steps 3 and 4 show notice
 * views with a link. ServerSelectHandler calls back into selectServer and enterGame, and
 * applyServerConfig writes the chosen server's URLs into AppState before the game is entered.
 */
package app.game.session;

import app.anim.FadeAction;
import engine.Actor;
import app.device.DeviceInfo;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.UrlOpener;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.AppInfo;
import app.mathutil.SceneHooks;
import app.mathutil.SystemId;
import app.mathutil.Text;
import app.net.ApiRequest;
import app.config.AppState;
import app.config.GameState;
import app.config.entry.ServerEntry;
import app.dialog.ListView;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.scene3.LoadingScene;
import m.ar.b.ah.battle.BattleScene;
import app.game.session.view.GameView;
import m.ar.b.ah.sprite.DepthComparator;
import m.ar.b.ah.sprite.EffectSprite;
import m.ar.b.ah.sprite.MenuScene;
import m.ar.b.ah.sprite.SelectHandler;
import m.ar.b.ah.sprite.TurnSprite;
import m.ar.b.ah.sprite.UnitSprite;
import app.text.StringTable;
import app.model3.SoundManager;
import app.scene.Scene;
import app.session.GameSession;
import app.session.signing.RequestSigner;
import app.stack.ViewSorter;
import app.stack.ViewStack;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ServerSelectScene extends Scene {
    /**
     * Set by the first runTasks, which loads the layout; draw shows nothing before that.
     */
    public boolean started;
    public LayoutNode view;
    public UiCache stage;
    public ServerInfo selectedServer;
    /**
     * Used both as the link that elements 15 and 32 open and, when empty, to hide or change those
     * elements in steps 3 and 4.
     */
    public Text pending;
    /**
     * Frames since the current step was entered; reset when a pending step is applied and
     * increased at the end of each runTasks.
     */
    public int frameCount;
    public int currentStep;
    /**
     * Step to enter on the next runTasks, -1 for none; its default 0 means the first frame enters
     * step 0 and sends the role request.
     */
    public int pendingStep;
    /**
     * Only the first entry into step 0 sets the view to resource 2; later retries keep what the
     * view is showing.
     */
    public boolean firstRun = true;

    /**
     * Builds a server's label: a fixed string when there is no server, otherwise the server name,
     * a full-width space, a `c colour token chosen by selected, then the role's title or one of
     * two fixed strings when the role is missing or its title is empty.
     */
    public static Text buildServerLabel(ServerInfo server, RoleEntry role, boolean selected) {
        Text result;

        if (server == null) {
            result = StringTable.lookup(259580);
        } else {
            Text highlightColor = selected ? new Text("ffff00") : new Text("473713");
            Text label = server.name.append("　").append("`c").append(highlightColor);
            if (role == null) {
                label = label.append(StringTable.lookup(259582));
            } else if (GameState.isNullOrEmpty(role.title)) {
                label = label.append(StringTable.lookup(259583));
            } else {
                label = label.append(role.title);
            }
            result = label;
        }
        return result;
    }

    @Override public final void draw(Canvas2 canvas) {
        // Nothing is drawn until the first runTasks has built the view; children are drawn after
        // the view and the header last, so they land on top.
        if (started) {
            LoadingScene.updateProgress(view);
            view.draw(canvas);
            Group.drawChildren(this, canvas);
            GameState.drawHeader(canvas);
        }
    }
    @Override public final Rect findById(int id) { return null; }
    @Override public final void runTasks() {
        if (!started) {
            started = true;
            // This layer is popped in update, so the two calls must stay paired.
            game.pakCache.pushLayer();
            // currentStep -1 matches no case, so no step handles input until pendingStep is
            // applied below.
            currentStep = -1;
            stage = game.createUiCache();
            stage.loadScreen(2, -1);
            view = stage.createView(2);
            view.resourceId = 2;
            view.setBounds(0, 0, screenX, screenY);
            SoundManager sound = game.sound;
            SceneHooks.onSceneStart();
        }
        Group.layoutChildren(this);
        // A step change is applied only once: pendingStep goes back to -1 and frameCount restarts,
        // so per-step timers count from entry.
        if (pendingStep >= 0) {
            currentStep = pendingStep;
            pendingStep = -1;
            frameCount = 0;
            switch (currentStep) {
                // Step 2 checks login: if the platform reports an "IsLogined" feature its answer
                // is used, otherwise the player is taken as logged in.
                case 2: {
                    Text key = new Text("IsLogined");
                    boolean loggedIn;
                    if (game.platform.matchesAny(key)) {
                        loggedIn = game.platform.isLoggedIn();
                    } else {
                        loggedIn = true;
                    }
                    if (loggedIn) {
                        game.screens.setScene(14, 0, true);
                        break;
                    }
                    Text msg = StringTable.lookup(259581);
                    MatchScreen dialog = new MatchScreen();
                    dialog.castSpell(msg, 6, 1, null);
                    // Clearing saveLoginValue stops selectServer from jumping straight to step 2
                    // on the next try; the screen then changes to scene 2.
                    game.settings.saveLoginValue = 0;
                    game.screens.setScene(2, 0, true);
                    break;
                }
                // Step 1 shows the chosen server. With no roles a server is picked at random; with
                // roles the server of the first role that findActiveServer can resolve is used.
                case 1: {
                    AppState appState = AppState.getInstance();
                    view.resourceId = 3;
                    int roleCount = appState.dataStore.items.size();
                    if (roleCount == 0) {
                        AppState app = AppState.getInstance();
                        ObjectList recommended = new ObjectList();
                        ObjectList others = new ObjectList();
                        int serverCount = app.dataStore.itemsById.views.size();
                        // Only available servers count. Status-2 servers go into both lists, so
                        // others holds every available server.
                        for (int i = 0; i < serverCount; ++i) {
                            ServerInfo server = (ServerInfo) app.dataStore.itemsById.getView(i);
                            if (server.isAvailable()) {
                                if (server.status == 2) {
                                    recommended.add(server);
                                }
                                others.add(server);
                            }
                        }
                        // Example: of three available servers, if exactly one has status 2 it is
                        // always picked; if none has, one of the three is picked at random; if
                        // none is available selectedServer becomes null, which starts the
                        // 900-frame retry below.
                        int recCount = recommended.size();
                        ServerInfo pick;
                        if (recCount > 0) {
                            int idx = game.random.nextInt(0, recCount);
                            pick = (ServerInfo) recommended.get(idx);
                        } else {
                            int otherCount = others.size();
                            if (otherCount > 0) {
                                int idx = game.random.nextInt(0, otherCount);
                                pick = (ServerInfo) others.get(idx);
                            } else {
                                pick = null;
                            }
                        }
                        selectedServer = pick;
                    } else {
                        selectedServer = findActiveServer();
                    }
                    // Finds the role on the selected server so the label can show its title.
                    RoleEntry activeRole = null;
                    if (roleCount != 0) {
                        for (int i = 0; i < roleCount; ++i) {
                            RoleEntry role = (RoleEntry) appState.dataStore.items.get(i);
                            if (selectedServer != null && selectedServer.serverId == role.width) {
                                activeRole = role;
                                break;
                            }
                        }
                    }
                    Text label = buildServerLabel(selectedServer, activeRole, true);
                    AnimatedLayer textLayer = (AnimatedLayer) view.findById(4);
                    textLayer.name = label;
                    IndexedElement spriteEl = (IndexedElement) view.findById(28);
                    // Element 28 gets resource index 47 only when the account flags are both
                    // active and linked; every other case gets 46.
                    if (game.accountFlags.active) {
                        if (game.accountFlags.linked) {
                            spriteEl.resourceIndex = 47;
                            break;
                        }
                        spriteEl.resourceIndex = 46;
                        break;
                    } else {
                        spriteEl.resourceIndex = 46;
                        break;
                    }
                }
                // Steps 3 and 4 show notice views; the same pending text decides whether their
                // link elements are shown.
                case 3: {
                    view.resourceId = 7;
                    GroupElement group = (GroupElement) view.findById(15);
                    if (GameState.isNullOrEmpty(pending)) {
                        group.visible = false;
                    } else {
                        group.visible = true;
                    }
                    break;
                }
                case 4: {
                    view.resourceId = 8;
                    if (GameState.isNullOrEmpty(pending)) {
                        GroupElement group = (GroupElement) view.findById(32);
                        group.hasStates = false;
                    }
                    break;
                }
                // Step 0 asks the server for all of this account's roles; the reply goes to
                // LoginResponseHandler, which gets this scene as its view.
                case 0: {
                    if (firstRun) {
                        view.resourceId = 2;
                        firstRun = false;
                    }
                    LoginResponseHandler cb = new LoginResponseHandler();
                    cb.view = this;
                    RequestSigner signer = game.session.signer;
                    GameState ui = GameState.getInstance();
                    AppState appState = AppState.getInstance();
                    ApiRequest req = new ApiRequest();
                    req.body = ui.session.actionUrl;
                    req.timeout = 20;
                    req.version = 20;
                    req.config = cb;
                    Text key = new Text();
                    key.value = "user";
                    Text baseKey = new Text();
                    baseKey.value = "base";
                    // The "user"/"base" parameters carry a random number from the signer's
                    // generator, bounded by 65535.
                    Text value = Text.valueOf(signer.random.nextInt(0, 65535));
                    req.setParams(key, baseKey, value);
                    req.params = new JsonObject();
                    key = new Text();
                    key.value = "op";
                    value = new Text("getallmyroles");
                    req.params.put(key, value);
                    key = new Text();
                    key.value = "bp";
                    value = GameSession.getChannelTag();
                    req.params.put(key, value);
                    key = new Text();
                    key.value = "bpaccount";
                    value = GameSession.getPlatformPath();
                    req.params.put(key, value);
                    DeviceInfo device = DeviceInfo.getInstance();
                    key = new Text();
                    key.value = "dModel";
                    req.params.put(key, device.model);
                    key = new Text();
                    key.value = "system";
                    DeviceInfo systemInfo = DeviceInfo.getInstance();
                    req.params.put(key, systemInfo.osName);
                    key = new Text();
                    key.value = "clientver";
                    // The client version sent here is the same constant 24 that
                    // ServerInfo.isAvailable compares a server's clientVer against.
                    req.params.put(key, 24);
                    key = new Text();
                    key.value = "velnolix";
                    value = appState.tempName;
                    // velnolix is sent only when a temporary name is set.
                    if (!GameState.isNullOrEmpty(value)) {
                        req.params.put(key, value);
                    }
                    key = new Text();
                    key.value = "dId";
                    value = device.uuid;
                    req.params.put(key, value);
                    key = new Text();
                    key.value = "iosbId";
                    value = SystemId.getId();
                    req.params.put(key, value);
                    // bplogin tells the server whether AppState was already initialized: 1 if so,
                    // 0 otherwise.
                    if (appState.initialized) {
                        key = new Text();
                        key.value = "bplogin";
                        req.params.put(key, 1);
                    } else {
                        key = new Text();
                        key.value = "bplogin";
                        req.params.put(key, 0);
                    }
                    // The request is signed before it is sent.
                    ui.session.signRequest(req);
                    ui.session.connection.send(req);
                    break;
                }
            }
        }
        // Second phase: per-frame handling for the step now current, including one entered just
        // above.
        switch (currentStep) {
            case 1: {
                // Without a server, the role list is requested again every 900 frames
                if (selectedServer == null) {
                    // frameCount > 0 skips the entry frame. Example: with no server, frameCount
                    // reaches 900 after 900 more frames, 900 % 900 is 0 and step 0 is queued; the
                    // break also skips this frame's renderFrame.
                    if (frameCount > 0) {
                        int elapsed = frameCount;
                        int rem = elapsed % 900;
                        if (rem == 0) {
                            pendingStep = 0;
                            break;
                        }
                    }
                }
                // renderFrame returns the id of the element the player activated this frame, which
                // picks the action below.
                int selected = view.renderFrame();
                switch (selected) {
                    // Element 5 opens the server menu; its handler runs in mode 0, which stores
                    // the picked server and rewrites the label.
                    case 5: {
                        game.sound.play(0);
                        ServerSelectHandler selectEntityCb = new ServerSelectHandler();
                        selectEntityCb.setup(this, 0);
                        MenuScene menu = new MenuScene();
                        menu.handler = selectEntityCb;
                        menu.sound = this;
                        menu.view.loadScreen(2, -1);
                        menu.sprite = menu.view.createView(2);
                        AppState.getInstance().dataStore.pending.views.size();
                        menu.sprite.resourceId = 4;
                        menu.sprite.hasPendingTasks();
                        AppState app = AppState.getInstance();
                        menu.panel = new ViewStack();
                        if (menu.pending == null) {
                            Rect pendingRect = menu.sprite.computeRect(20);
                            SelectHandler propCb = new SelectHandler();
                            propCb.attach(menu, 2);
                            // The top list shows the title of each entry in the data store's
                            // pending list.
                            ObjectList backupItems = new ObjectList();
                            int backupCount = app.dataStore.pending.views.size();
                            for (int i = 0; i < backupCount; ++i) {
                                ServerEntry role = (ServerEntry) app.dataStore.pending.getView(i);
                                backupItems.add(role.title);
                            }
                            EffectSprite propDelegate = new EffectSprite();
                            propDelegate.view = game.createUiCache();
                            propDelegate.view.loadScreen(2, -1);
                            LayoutNode propView = propDelegate.view.createView(2);
                            propDelegate.bindLayout(propView);
                            menu.pending = new ScrollList();
                            ScrollList.init(menu.pending, true, backupItems, propDelegate, propCb);
                            menu.pending.spacing = 1;
                            menu.pending.scrollPos = 0;
                            Widget.setBounds(menu.pending, pendingRect.x, pendingRect.y, pendingRect.width, pendingRect.height);
                            Group.addChild(menu, menu.pending, null);
                            menu.pending.selectedIndex = 0;
                            menu.pending.runTasks();
                        }
                        // sorted collects available servers on which the player has a role, with
                        // roleLevel copied from that role's rank; panelMap groups every available
                        // server into a list keyed by its wId.
                        ObjectList sorted = new ObjectList();
                        ViewStack panelMap = new ViewStack();
                        // An empty list is made for each pending entry id first, so those groups
                        // come first in panelMap and exist even when no server belongs to them.
                        int backupCount = app.dataStore.pending.views.size();
                        for (int i = 0; i < backupCount; ++i) {
                            ServerEntry backup = (ServerEntry) app.dataStore.pending.getView(i);
                            Text backupKey = Text.valueOf(backup.id);
                            ObjectList empty = new ObjectList();
                            panelMap.add(empty, backupKey);
                        }
                        int serverCount = app.dataStore.itemsById.views.size();
                        for (int i = 0; i < serverCount; ++i) {
                            ServerInfo server = (ServerInfo) app.dataStore.itemsById.getView(i);
                            if (server.isAvailable()) {
                                boolean found = false;
                                int roleCount = app.dataStore.items.size();
                                for (int j = 0; j < roleCount; ++j) {
                                    RoleEntry role = (RoleEntry) app.dataStore.items.get(j);
                                    if (server.serverId == role.width) {
                                        server.roleLevel = role.rank;
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    sorted.add(server);
                                }
                                Text wKey = Text.valueOf(server.wId);
                                ObjectList wList = (ObjectList) panelMap.getViewByKey(wKey);
                                // A wId that matches no pending entry gets a new group, added
                                // after the pre-made ones.
                                if (wList == null) {
                                    wList = new ObjectList();
                                    panelMap.add(wList, wKey);
                                }
                                wList.add(server);
                            }
                        }
                        ViewSorter.sort(sorted, new DepthComparator(), false);
                        Rect listRect = menu.sprite.computeRect(12);
                        SelectHandler itemCb = new SelectHandler();
                        itemCb.attach(menu, 1);
                        UnitSprite itemDelegate = new UnitSprite();
                        itemDelegate.view = game.createUiCache();
                        itemDelegate.view.loadScreen(2, -1);
                        LayoutNode itemView = itemDelegate.view.createView(2);
                        itemDelegate.bindLayout(itemView);
                        menu.cursor = new ScrollList();
                        ScrollList.init(menu.cursor, false, sorted, itemDelegate, itemCb);
                        menu.cursor.spacing = 1;
                        menu.cursor.scrollPos = 0;
                        Widget.setBounds(menu.cursor, listRect.x, listRect.y, listRect.width, listRect.height);
                        Group.addChild(menu, menu.cursor, null);
                        Rect turnRect = menu.sprite.computeRect(9);
                        SelectHandler lvCb = new SelectHandler();
                        lvCb.attach(menu, 1);
                        int panelCount = panelMap.views.size();
                        // Each group becomes one ListView, ordered with RoleOrderComparator and
                        // stored in menu.panel under its index, so panel i follows panelMap's
                        // insertion order.
                        for (int i = 0; i < panelCount; ++i) {
                            ObjectList panelContent = (ObjectList) panelMap.getView(i);
                            ViewSorter.sort(panelContent, new RoleOrderComparator(), false);
                            TurnSprite turnDelegate = new TurnSprite();
                            turnDelegate.view = game.createUiCache();
                            turnDelegate.view.loadScreen(2, -1);
                            LayoutNode turnView = turnDelegate.view.createView(2);
                            turnDelegate.bindLayout(turnView);
                            ListView listView = new ListView();
                            ListView.setup(listView, false, panelContent, turnDelegate, lvCb);
                            listView.spacingX = 0;
                            listView.spacingY = 0;
                            listView.scrollOffset = 0;
                            Widget.setBounds(listView, turnRect.x, turnRect.y, turnRect.width, turnRect.height);
                            Text panelKey = Text.valueOf(i);
                            menu.panel.add(listView, panelKey);
                        }
                        menu.refreshHighlight();
                        // The menu is centred: for example screenX 960 and a sprite width2 of 600
                        // give panelX (960 - 600) / 2 = 180.
                        int panelX = (menu.screenX - menu.sprite.width2) / 2;
                        int panelY = (menu.screenY - menu.sprite.height2) / 2;
                        FadeAction anim = new FadeAction();
                        FadeAction.start(anim, menu, false, 6, 0, 255);
                        Widget.beginInteraction(menu, anim, panelX, panelY, menu.sprite.width2, menu.sprite.height2);
                        break;
                    }
                    case 27: {
                        // Element 27 opens a battle scene whose mode-6 handler calls enterGame
                        // when it completes.
                        ServerSelectHandler bsCb = new ServerSelectHandler();
                        bsCb.setup(this, 6);
                        BattleScene battle = new BattleScene();
                        battle.enter(bsCb, null);
                        break;
                    }
                    case 6: {
                        // canEnter is computed before enterGame and matches the case in which
                        // enterGame actually enters, so the platform is only notified then.
                        boolean canEnter = selectedServer != null && selectedServer.status != 3;
                        enterGame();
                        if (canEnter) {
                            game.platform.notifyEnterGame();
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                int selected = view.renderFrame();
                switch (selected) {
                    // In the notice steps, elements 15 and 32 open the pending link and 31 returns
                    // to selectServer.
                    case 15:
                        UrlOpener.open(pending);
                        break;
                }
                break;
            }
            case 4: {
                int selected = view.renderFrame();
                switch (selected) {
                    case 32:
                        UrlOpener.open(pending);
                        break;
                    case 31:
                        selectServer();
                        break;
                }
                break;
            }
        }
        // Incremented after handling, so the first handled frame of a step sees frameCount 0.
        ++frameCount;
        Group.dispatchInput(this);
    }
    @Override public final boolean canGoBack() { return false; }
    @Override public final boolean canGoForward() { return false; }
    @Override public final boolean isLocked() { return false; }
    @Override public final void createCopy() {}

    /**
     * Chooses the next step: with a notice pending and at least one role a GameView is shown whose
     * mode-3 handler calls this method again; otherwise a saved login with a resolvable server
     * jumps to step 2, and anything else goes to step 1.
     */
    public final void selectServer() {
        int roleCount = AppState.getInstance().dataStore.items.size();
        if (game.pendingNotice != null && roleCount > 0) {
            ServerSelectHandler roleViewCb = new ServerSelectHandler();
            roleViewCb.setup(this, 3);
            GameView roleView = new GameView();
            roleView.setupScene(roleViewCb);
        } else {
            // Example: saveLoginValue 1 and roles present but no role's server in itemsById makes
            // findActiveServer return null, so step 1 is used.
            if (roleCount != 0 && game.settings.saveLoginValue == 1) {
                selectedServer = findActiveServer();
                if (selectedServer != null) {
                    applyServerConfig();
                    pendingStep = 2;
                    return;
                }
            }
            pendingStep = 1;
        }
    }

    /**
     * A null server or one with status 3 is refused with sound 13, status 3 also showing a
     * message; otherwise the URLs are applied, the platform gets the server id when it supports
     * "EnterGameWithServerID", and scene 14 is opened.
     */
    public final void enterGame() {
        if (selectedServer != null) {
            if (selectedServer.status == 3) {
                game.sound.play(13);
                Text msg = StringTable.lookup(259579);
                MatchScreen alert = new MatchScreen();
                alert.castSpell(msg, 6, 1, null);
            } else {
                game.sound.play(0);
                applyServerConfig();
                Text key = new Text("EnterGameWithServerID");
                if (game.platform.matchesAny(key)) {
                    Text val = Text.valueOf(selectedServer.serverId);
                    game.platform.enterGame(val);
                }
                game.screens.setScene(14, 0, true);
            }
        } else {
            game.sound.play(13);
        }
    }

    /**
     * Returns the server of the first role, in data store order, whose width is a key in
     * itemsById, or null. Example: roles with width 12 then 7, where only 7 is listed, give server
     * 7.
     */
    private static ServerInfo findActiveServer() {
        ServerInfo result = null;
        AppState app = AppState.getInstance();
        int count = app.dataStore.items.size();
        for (int i = 0; i < count; ++i) {
            RoleEntry role = (RoleEntry) app.dataStore.items.get(i);
            Text idKey = Text.valueOf(role.width);
            ServerInfo server = (ServerInfo) app.dataStore.itemsById.getViewByKey(idKey);
            if (server != null) {
                result = server;
                break;
            }
        }
        return result;
    }

    /**
     * Needs selectedServer and its roleInfo to be non-null. Writes both "/do.php" URLs, the cache
     * directory and the player's server id from the selected server; for serverId 12 both cacheDir
     * and player.serverId become "12".
     */
    private void applyServerConfig() {
        AppState app = AppState.getInstance();
        app.localeTag = selectedServer.roleInfo.url.append("/do.php");
        Text domain = selectedServer.url;
        app.cacheDir = Text.valueOf(selectedServer.serverId);
        app.version = AppInfo.getInstance().versionCode;
        game.player.serverId = Text.valueOf(selectedServer.serverId);
        app.baseUrl = domain.append("/do.php");
    }

    @Override public final void setContent(Actor content) {}
    @Override public final Actor renderFrame() { return null; }
    @Override public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
    @Override public final boolean canSkip() { return false; }
    @Override public final int isEnabled() { return -1; }
    @Override public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }
    @Override public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }
    @Override public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }
    /**
     * Clears the UI cache, updates the children and pops the pak layer that the first runTasks
     * pushed.
     */
    @Override public final void update() {
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }
    @Override public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }
}
