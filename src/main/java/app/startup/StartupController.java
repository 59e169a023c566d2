/*
 * Drives the start-up and per-frame event handling of the game, with all state held in the static
 * StartupState `state` that start() creates. Platform, billing and location callbacks reach it
 * through setIndex and setState, which wrap each event in a PendingAction on state.actionQueue.
 * Network replies arrive through addListener and are stored as actions in game.cache. On each
 * frame, processQueue handles one queued action, may rebuild the whole GameState, runs the cached
 * actions and then the screen tasks. drawLoading and drawSplash paint the frame, and start() must
 * run before any other method because each one reads `state` without a null check.
 */
package app.startup;

import engine.Actor;
import engine.BaseRenderer;
import billing.BillingBridge;
import billing.ProductInfo;
import app.json.JsonObject;
import geo.location.GeoPoint2;
import geo.location.LocationBase;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Scheduler;
import app.mathutil.ScreenMetrics;
import app.mathutil.SoundPlayer;
import app.mathutil.Text;
import app.net.ApiRequest;
import app.net.NetworkBase;
import platform.sdk.LoginEvent;
import platform.sdk.PlatformBase;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.config.AppState;
import app.config.FilterData;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import m.ar.b.login2.LoginResultHandler;
import app.dragon.DragonTextSource;
import app.hunt.state.HuntEntry;
import app.hunt.state.HuntStateSync;
import game.village.model.LandManager;
import game.village.model.LandNames;
import game.village.model.LandObject;
import m.au.magicspace.CellNames;
import m.au.magicspace.CellSlot;
import m.au.magicspace.MagicSpaceData;
import app.model2.Pet;
import app.model2.PetRoster;
import pets.PetSlot;
import m.av.pet.data.PlayerState;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.condition.QuestNode;
import app.achievement.AddableCountGoal;
import app.achievement.ResourceCountGoal;
import m.bx.quest.Quest;
import quest.step.QuestStepParser;
import app.shop.product.CurrencyProduct;
import app.shop.product.ProductCatalog;
import app.trade.TradeState;
import app.trade.TradeStrings;
import pets.VillageState;
import game.village.core.VillageText;
import game.workshop.model.Workshop;
import game.workshop.model.WorkshopItem;
import app.gacha.FreeTimeSlot;
import game.workshop.model.item.ProductionTask;
import language.StartupState;
import language.action.PendingAction;
import app.state.actions.Action;
import app.state.actions.ServerResponseAction;
import app.state.actions.RefreshAction;

public final class StartupController implements ScreenHolder {
    /**
     * Created by start(); isStarted() reports whether it exists, and every other method
     * dereferences it directly.
     */
    public static StartupState state = null;
    /**
     * Monitor shared by drawLoading, processQueue and both addListener overloads, so that drawing,
     * queue processing and reply storage never interleave on the same GameState.
     */
    private static Object lock = new Object();
    static int margin = 40;
    static Actor gameEngine = null;
    static Engine engine = null;
    // Set when the alternate (small-screen) layouts are used; screens pick their label ids by it
    public static boolean useAltLayout;

    /**
     * Draws the game's root screen and, after enough frames with loading still pending, a
     * full-screen animated download sprite over it. Without a game it clears to opaque black.
     */
    public static void drawLoading(Canvas2 canvas) {
        synchronized (lock) {
            StartupState s = state;
            if (s.game != null) {
                s.game.rootScreen.draw(canvas);
                boolean hasPending = false;
                // The overlay is suppressed only while the session has pending requests and is
                // initialized; an uninitialized session with pending work still allows it.
                if (s.game.session.getPendingCount() > 0 && s.game.session.initialized) {
                    hasPending = true;
                }
                if (!hasPending) {
                    // splashTimer counts drawLoading calls, not elapsed time, and grows by one per
                    // call until it passes 180. For example, if it starts at 0, the overlay first
                    // appears on the 182nd call made while loadingCount is positive.
                    if (s.loadingCount > 0) {
                        if (s.splashTimer > 180) {
                            // The sprite is loaded lazily from "downloading.pak" on first use and
                            // kept in state, so the file is read at most once per StartupState.
                            if (s.splashSprite == null) {
                                Text downloading = new Text("downloading.pak");
                                SpriteFile loader = new SpriteFile();
                                loader.loadResource(downloading);
                                s.splashSprite = Sprite.create(loader);
                            }
                            int sw = ScreenMetrics.getScaledWidth();
                            int sh = ScreenMetrics.getScaledHeight();
                            // Stretched over the whole scaled screen, then advanced one frame per
                            // draw so it animates at the frame rate.
                            s.splashSprite.drawAligned(canvas, 0, 0, sw, sh);
                            s.splashSprite.cycleFrame();
                        } else {
                            s.splashTimer = s.splashTimer + 1;
                        }
                    }
                }
            } else {
                canvas.clear(0xFF000000);
            }
        }
    }

    /**
     * Paints a plain text splash: a black screen with one resolved string, plus a second string
     * while loadingCount is positive. Unlike drawLoading it takes no lock and needs no game.
     */
    public static void drawSplash(Canvas2 canvas) {
        StartupState s = state;
        canvas.clear(0xFF000000);
        int sw = ScreenMetrics.getScaledWidth();
        int sh = ScreenMetrics.getScaledHeight();
        // Font size is a static setting on Canvas2, so it stays in effect for later text drawn
        // through any canvas.
        Canvas2.setFont(14);
        canvas.drawTextAligned(NameResolver.nameOf(22012),
                0xFFFFFFFF, 0, 0, 0, sw, sh,
                0, 40);
        if (s.loadingCount > 0)
        {
            canvas.drawTextAligned(
                    NameResolver.nameOf(22055),
                    0xFFFFFFFF, 0, 0, 0, sw, sh,
                    0, 36
            );
        }
    }

    public static boolean isStarted() {
        return state != null;
    }

    /**
     * Boots the controller: registers a renderer, installs the network listeners, creates a fresh
     * StartupState, resets the scheduler and picks the first scene. Calling it again replaces
     * `state` and discards any queued actions.
     */
    public static void start() {
        // Only installs a renderer when none is set, so an existing renderer is kept.
        if (BaseRenderer.renderer == null) {
            BaseRenderer.renderer = new StartupController();
        }
        NetworkBase.successListener = new ListenerForwarder();
        NetworkBase.errorListener = new ForwardingListener();
        StartupState s = new StartupState();
        state = s;
        Scheduler.init();
        ObjectList queue = Scheduler.getQueue();
        // Seeds the scheduler queue with 2 when Scheduler.init left it empty, so the queue never
        // starts empty.
        if (queue.size() == 0) {
            queue.add(2);
        }
        s.game = GameState.getInstance();
        Text logoPlatform = new Text("Logo");
        // The platform flag "Logo" takes precedence over the zone; only without it does zoneId
        // choose the scene, with zones 1 and 10 sharing one scene and any other zone falling back
        // to scene 1.
        if (s.game.platform.matchesAny(logoPlatform)) {
            s.game.screens.setScene(0, 1, true);
        } else {
            switch (s.game.zoneId) {
                case 1:
                case 10: {
                    s.game.screens.setScene(16, 1, true);
                }
                break;
                case 2: {
                    s.game.screens.setScene(17, 1, true);
                }
                break;
                case 15: {
                    s.game.screens.setScene(18, 1, true);
                }
                break;
                default: {
                    s.game.screens.setScene(1, 1, true);
                }
            }
        }
    }

    /**
     * Runs once per frame: takes at most one action from the head of actionQueue, applies it to
     * the game, performs any requested full reset, then executes all cached network actions and
     * the root screen's tasks. Everything happens under lock except closing the old session's
     * connection.
     */
    public static int processQueue() {
        int result = 1;
        // The session of a game reset below; its connection is closed once lock is free
        app.session.GameSession closing = null;
        synchronized (lock) {
            StartupState s = state;
            // Input.mode is forced to 4 on every call, before any action is handled.
            Input.mode = 4;
            if (s.actionQueue.size() > 0) {
                PendingAction curAction = (PendingAction) s.actionQueue.get(0);
                // Removing the head before handling keeps FIFO order; an action that clears the
                // queue during a reset also drops the actions still waiting behind it.
                s.actionQueue.removeAt(0);
                // hasData separates actions queued by setState from those queued by
                // setIndex. Only the latter carry a LocationBase payload.
                if (curAction.hasData) {
                    int eventType = curAction.type;
                    Actor data = curAction.payload;
                    if (s.game != null) {
                        // Cases that do not set eventCode and eventData (0, 11, 12, 15, 17, 74)
                        // consume the event here; the rest leave it in eventCode/eventData for the
                        // game screens to read.
                        switch (eventType) {
                            case 0: {
                                // The location is stored only on the transition into locationState
                                // 2; later type-0 events with data are ignored until a setIndex
                                // type-0 action resets the state to 0.
                                if (s.game.locationState != 2) {
                                    s.game.locationState = 2;
                                    if (s.game.locationService != null) {
                                        s.game.locationService.sendLocationUpdate();
                                    }
                                    s.game.player.location = (GeoPoint2) data;
                                }
                            }
                            break;
                            case 11: {
                                if (data != null) {
                                    HeatList acpData = (HeatList) data;
                                    GuideController qh = s.game.guide;
                                    // The HeatList value is the amount or id handed to every
                                    // type-230 goal; the same value is later shown in the message.
                                    int ntype = acpData.value;
                                    // Walks quest nodes, step groups and quests from last to
                                    // first. A node is marked started if any of its goals accepts
                                    // the progress, while a step group's goals are advanced
                                    // without changing anything else.
                                    for (int i = qh.entries.size() - 1; i >= 0; i = i - 1) {
                                        QuestNode node = (QuestNode) qh.entries.get(i);
                                        int qcount = node.conditionLinks.size();
                                        for (int j = 0; j < qcount; j = j + 1) {
                                            ConditionParser goal = (ConditionParser) node.conditionLinks.get(j);
                                            if (goal.type == 230 && ((AddableCountGoal) goal).addProgress(ntype)) {
                                                node.started = true;
                                            }
                                        }
                                    }
                                    for (int i = qh.groups.size() - 1; i >= 0; i = i - 1) {
                                        QuestStepParser qq = (QuestStepParser) qh.groups.get(i);
                                        int qcount = qq.doneSteps.size();
                                        for (int j = 0; j < qcount; j = j + 1) {
                                            ConditionParser goal = (ConditionParser) qq.doneSteps.get(j);
                                            if (goal.type == 230) {
                                                ((AddableCountGoal) goal).addProgress(ntype);
                                            }
                                        }
                                    }
                                    for (int i = qh.layers.size() - 1; i >= 0; i = i - 1) {
                                        Quest q = (Quest) qh.layers.get(i);
                                        int qcount = q.conditions.size();
                                        boolean changed = false;
                                        for (int j = 0; j < qcount; j = j + 1) {
                                            ConditionParser goal = (ConditionParser) q.conditions.get(j);
                                            if (goal.type == 230 && ((AddableCountGoal) goal).addProgress(ntype)) {
                                                changed = true;
                                            }
                                        }
                                        // A quest is saved once, after all its goals are checked,
                                        // and only if at least one goal reported a change.
                                        if (changed) {
                                            q.save(true);
                                        }
                                    }
                                    Text sample = DragonTextSource.getDragonText();
                                    Text idText = Text.valueOf(acpData.value);
                                    // Replaces occurrences of the player's userName inside the
                                    // dragon text with the numeric value, then shows the result
                                    // through MatchScreen.
                                    Text message = sample.replace(s.game.userName, idText);
                                    new MatchScreen().castSpell(message, 6, 1, null);
                                }
                            }
                            break;
                            case 12: {
                                // The payload is the store's product list. Each entry is matched
                                // to a catalog product by productId, and entries without a match
                                // are skipped.
                                ObjectList prods = (ObjectList) data;
                                ProductCatalog catalog = s.game.catalog;
                                int pCount = prods.size();
                                for (int i = 0; i < pCount; i = i + 1) {
                                    ProductInfo info = (ProductInfo) prods.get(i);
                                    CurrencyProduct currencyItem = (CurrencyProduct) catalog.products.getViewByKey(info.productId);
                                    if (currencyItem != null) {
                                        currencyItem.productName = info.title;
                                        // Only the first line of the store description is kept;
                                        // split('\n') on text without a newline yields the whole
                                        // text as element 0.
                                        currencyItem.description = (Text) info.description.split('\n').get(0);
                                        // In zone 29 the catalog keeps its own price; every other
                                        // zone takes the store price. Name, currency and store
                                        // info are always copied.
                                        switch (GameState.getInstance().zoneId) {
                                            case 29:
                                                break;
                                            default:
                                                currencyItem.price = info.price;
                                                break;
                                        }
                                        currencyItem.currency = info.currency;
                                        currencyItem.store = info;
                                    }
                                }
                                // Billing is initialized after the loop, even when no product
                                // matched.
                                BillingBridge.initBilling();
                            }
                            break;
                            case 13: {
                                AppState appState = AppState.getInstance();
                                // The payload is appended to the app-wide listCache and also
                                // passed on as the current event.
                                appState.listCache.add(data);
                                s.game.eventCode = eventType;
                                s.game.eventData = data;
                            }
                            break;
                            case 15: {
                                // Same three-level walk as case 11, but for type-240 goals, which
                                // are only asked whether they are met. Nodes become started and
                                // quests are saved when a goal is met; the result for step groups
                                // is discarded.
                                GuideController qh = s.game.guide;
                                for (int i = qh.entries.size() - 1; i >= 0; i = i - 1) {
                                    QuestNode node = (QuestNode) qh.entries.get(i);
                                    int qcount = node.conditionLinks.size();
                                    for (int j = 0; j < qcount; j = j + 1) {
                                        ConditionParser goal = (ConditionParser) node.conditionLinks.get(j);
                                        if (goal.type == 240) {
                                            if (((ResourceCountGoal) goal).isMet()) {
                                                node.started = true;
                                            }
                                        }
                                    }
                                }
                                for (int i = qh.groups.size() - 1; i >= 0; i = i - 1) {
                                    QuestStepParser qq = (QuestStepParser) qh.groups.get(i);
                                    int qcount = qq.doneSteps.size();
                                    for (int j = 0; j < qcount; j = j + 1) {
                                        ConditionParser goal = (ConditionParser) qq.doneSteps.get(j);
                                        if (goal.type == 240) {
                                            ((ResourceCountGoal) goal).isMet();
                                        }
                                    }
                                }
                                for (int i = qh.layers.size() - 1; i >= 0; i = i - 1) {
                                    Quest q = (Quest) qh.layers.get(i);
                                    int qcount = q.conditions.size();
                                    boolean changed = false;
                                    for (int j = 0; j < qcount; j = j + 1) {
                                        ConditionParser goal = (ConditionParser) q.conditions.get(j);
                                        if (goal.type == 240 && ((ResourceCountGoal) goal).isMet()) {
                                            changed = true;
                                        }
                                    }
                                    if (changed) {
                                        q.save(true);
                                    }
                                }
                            }
                            break;
                            case 17:
                                break;
                            case 25: {
                                // Only eventCode is updated; eventData keeps whatever the previous
                                // event left there.
                                s.game.eventCode = eventType;
                            }
                            break;
                            case 70: {
                                // Zone 11 ignores login events entirely apart from forwarding them
                                // as the current event.
                                switch (s.game.zoneId) {
                                    case 11:
                                    {
                                        break;
                                    }
                                    default: {
                                        LoginEvent loginEvent = (LoginEvent) data;
                                        AppState appState = AppState.getInstance();
                                        if (appState.config != null) {
                                            Text changeUin = new Text("ChangeUINInPlatform");
                                            if (s.game.platform.matchesAny(changeUin)) {
                                                // The reset happens when the platform reports a
                                                // different userId than the stored config, or always
                                                // in zone 15. For example, with stored userId "a"
                                                // and event userId "b", matches gives false, so
                                                // needReset becomes true.
                                                boolean needReset = appState.config.userId.matches(loginEvent.userId);
                                                needReset = !needReset || s.game.zoneId == 15;
                                                if (needReset) {
                                                    // reset the game
                                                    closing = s.game.session;
                                                    s.actionQueue.clear();
                                                    s.game = null;
                                                    // The singleton is dropped and rebuilt, so s.game
                                                    // must be re-read from getInstance; other code
                                                    // holding the old GameState keeps a detached copy.
                                                    GameState.resetInstance();
                                                    Scheduler.init();
                                                    s.game = GameState.getInstance();
                                                    // The new game starts at loginPhase 1, stage 2, with
                                                    // the login event taken from the updated config.
                                                    appState.config.userId = loginEvent.userId;
                                                    s.game.login.event = appState.config;
                                                    s.game.userId = appState.config.userId;
                                                    s.game.loginPhase = 1;
                                                    s.game.loginStage = 2;
                                                    s.game.screens.setScene(13, 0, true);
                                                }
                                            } else {
                                                appState.config.userId = loginEvent.userId;
                                            }
                                        }
                                        break;
                                    }
                                }
                                // After a reset this writes to the new game, so the login event is
                                // its first event.
                                s.game.eventCode = eventType;
                                s.game.eventData = data;
                            }
                            break;
                            case 71: {
                                // Only acts during loginPhase 2. Setting pendingText here triggers
                                // the full reset block further down in this same call.
                                switch (s.game.loginPhase) {
                                    case 2: {
                                        AppState appState = AppState.getInstance();
                                        if (s.game.platform.isLoggedIn()) {
                                            // The verification result is not used in this case.
                                            s.verifySession(appState.config.userId);
                                        } else {
                                            appState.paused = true;
                                            s.game.loginPhase = 0;
                                            s.game.pendingText = NameResolver.nameOf(22008);
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                            break;
                            case 72: {
                                switch (s.game.loginPhase) {
                                    case 2: {
                                        AppState appState = AppState.getInstance();
                                        if (s.game.platform.isLoggedIn()) {
                                            // When verification fails nothing changes here; the
                                            // event is still forwarded below.
                                            if (s.verifySession(appState.config.userId)) {
                                                Text changeUin = new Text("ChangeUINInPlatform");
                                                // A verified login with "ChangeUINInPlatform"
                                                // rebuilds the game as in case 70, but keeps the
                                                // stored userId and uses 1 instead of 0 as the
                                                // second setScene argument. Without the flag the
                                                // game is paused and reset through pendingText.
                                                if (s.game.platform.matchesAny(changeUin)) {
                                                    // reset the game
                                                    closing = s.game.session;
                                                    s.actionQueue.clear();
                                                    s.game = null;
                                                    GameState.resetInstance();
                                                    Scheduler.init();
                                                    s.game = GameState.getInstance();
                                                    s.game.userId = appState.config.userId;
                                                    s.game.login.event = appState.config;
                                                    s.game.loginPhase = 1;
                                                    s.game.loginStage = 2;
                                                    s.game.screens.setScene(13, 1, true);
                                                } else {
                                                    appState.paused = true;
                                                    s.game.loginPhase = 0;
                                                    s.game.pendingText = NameResolver.nameOf(22008);
                                                }
                                            }
                                        } else {
                                            appState.paused = true;
                                            s.game.loginPhase = 0;
                                            s.game.pendingText = NameResolver.nameOf(22008);
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                s.game.eventCode = eventType;
                                s.game.eventData = data;
                            }
                            break;
                            case 73: {
                                // In loginPhase 1 or 2 this always pauses and sets pendingText, so
                                // the reset block below runs in the same call.
                                switch (s.game.loginPhase) {
                                    case 1:
                                    case 2: {
                                        AppState appState = AppState.getInstance();
                                        appState.paused = true;
                                        s.game.loginPhase = 0;
                                        s.game.pendingText = NameResolver.nameOf(22008);
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                s.game.eventCode = eventType;
                                s.game.eventData = data;
                            }
                            break;
                            case 74: {
                                AppState appState = AppState.getInstance();
                                // Acts only while paused. It reads the previous event's data, not
                                // this action's payload, so a two-Text ObjectList must already be
                                // in eventData; anything else fails the cast.
                                if (appState.paused) {
                                    ObjectList screenPair = (ObjectList) s.game.eventData;
                                    Text title = (Text) screenPair.get(0);
                                    Text subtitle = (Text) screenPair.get(1);
                                    // The two texts are saved in settings before the login request
                                    // is made, so they persist even if the login fails.
                                    s.game.settings.lastUidValue = title;
                                    s.game.settings.lastPsdValue = subtitle;
                                    s.game.settings.save();
                                    LoginResultHandler eventHandler = new LoginResultHandler();
                                    eventHandler.parent = null;
                                    s.game.session.sendNextPending();
                                    // The login goes out with request code 13 and a handler that
                                    // has no parent.
                                    app.account.login.AccountRequests.login(eventHandler, 13, title, subtitle);
                                }
                            }
                            break;
                            default: {
                                s.game.eventCode = eventType;
                                s.game.eventData = data; // pass along to rendered engine for processing
                            }
                        }
                    }
                } else {
                    // setIndex actions always carry a null payload, so the cast succeeds and
                    // eventData is cleared.
                    LocationBase data = (LocationBase) curAction.payload;
                    int actionType = curAction.type;
                    if (s.game != null) {
                        switch (actionType) {
                            // Type 0 moves the location state back to 0, so the next setState
                            // type-0 event with a location is accepted again.
                            case 0: {
                                s.game.locationState = 0;
                                if (s.game.locationService != null) {
                                    s.game.locationService.sendLocationUpdate();
                                }
                            }
                            break;
                            default:
                                break;
                        }
                        s.game.eventData = data;
                        // eventCode -2 marks an index action; the screens read its type from
                        // eventSubType.
                        s.game.eventCode = -2;
                        s.game.eventSubType = actionType;
                    }
                }
            }
            // A non-null pendingText, set by cases 71 to 73 or elsewhere in the game, forces a
            // complete rebuild of GameState. The message is shown after the rebuild.
            if (s.game.pendingText != null) {
                // The text is copied into a new Text before the old game is dropped, because the
                // rebuilt game starts without it.
                Text pendingText = new Text().append(s.game.pendingText);
                // reset all data and recreate
                closing = s.game.session;
                s.actionQueue.clear();
                s.game = null;
                GameState.resetInstance();
                Scheduler.init();
                s.game = GameState.getInstance();
                AppState appState = AppState.getInstance();
                Text logoutText = new Text("Logout");
                // With the "Logout" platform flag and no platform login, result becomes 0, which
                // sends the rebuilt game to scene 1 instead of the login scene.
                if (s.game.platform.matchesAny(logoutText)) {
                    if (!s.game.platform.isLoggedIn()) {
                        result = 0;
                    }
                }
                // The branches are checked in order: an empty locale name wins, then a logged-in
                // result. A paused app or zone 11 goes to scene 1; otherwise scene 13 is used with
                // initialized false and the stored login config.
                if (GameState.isNullOrEmpty(appState.localeName)) {
                    appState.initialized = true;
                    s.game.serverInfo.versionTag = appState.version;
                    s.game.serverInfo.cacheRoot = appState.cacheDir;
                    s.game.screens.setScene(1, 1, true);
                } else if (result != 0) {
                    if (appState.paused) {
                        appState.initialized = true;
                        s.game.screens.setScene(1, 1, true);
                    } else {
                        switch (s.game.zoneId) {
                            case 11: {
                                appState.paused = true;
                                appState.initialized = true;
                                s.game.screens.setScene(1, 1, true);
                            }
                            break;
                            default: {
                                appState.initialized = false;
                                s.game.serverInfo.versionTag = appState.version;
                                s.game.serverInfo.cacheRoot = appState.cacheDir;
                                s.game.login.event = appState.config;
                                s.game.screens.setScene(13, 1, true);
                            }
                        }
                    }
                } else {
                    appState.initialized = true;
                    s.game.screens.setScene(1, 1, true);
                }
                // Empty text is not shown, so setting pendingText to an empty value resets without
                // a message.
                if (pendingText.length() > 0) {
                    new MatchScreen().moveTo(pendingText);
                }
            }
            // (game.clock runs on from the last synced time by itself: nothing to derive here)
            int cCount = s.game.cache.size();
            if (cCount > 0) {
                ObjectList cycle = new ObjectList();
                cycle.addAll(s.game.cache);
                s.game.cache.clear();
                for (int i = 0; i < cCount; i = i + 1) {
                    ((Action) cycle.get(i)).execute();
                }
            }
            // The input-enabled flag is restored after runTasks, so a task cannot leave input
            // switched on or off.
            boolean inputEnabled = Input.isEnabled();
            s.game.rootScreen.runTasks();
            Input.setEnabled(inputEnabled);
        }
        // Closing waits for the connection's thread to end, and that thread may be waiting for
        // lock to add a reply (addListener), so it is closed outside lock.
        if (closing != null) {
            // Runs after lock is released and only when a reset happened in this call; the
            // connection belongs to the discarded game.
            closing.closeConnection();
        }
        return 0;
    }

    /**
     * Hands the current StartupState to the caller through the ScreenHolder interface.
     */
    @Override
    public final Actor getState() {
        return state;
    }

    /**
     * Queues an action with no payload (hasData false) for processQueue. While no game exists the
     * call is dropped.
     */
    @Override
    public final void setIndex(int type) {
        StartupState s = state;
        if (s.game != null) {
            PendingAction data = new PendingAction();
            data.hasData = false;
            data.type = type;
            data.payload = null;
            s.actionQueue.add(data);
        }
    }

    /**
     * Queues an event with its payload (hasData true), first handling the types that need
     * immediate work. Type 8 text may be masked, types 17 to 19 act on the platform or sound at
     * once, and type 16 only schedules notifications and is never queued. Calls made before a game
     * exists are dropped.
     */
    @Override
    public final void setState(int type, Actor obj) {
        StartupState s = state;
        if (s.game != null) {
            PendingAction data = new PendingAction();
            data.hasData = true;
            data.type = type;
            switch (type) {
                case 8: {
                    // The first type-8 action only sets textInputSeen and is queued unfiltered. Later
                    // ones are run through the sensitive-word filter.
                    if (s.game.textInputSeen) {
                        Text text = (Text) obj;
                        obj = text;
                        FilterData filterData = s.game.filterData;
                        // Filtering needs a sensitive-word list and non-empty text; otherwise the
                        // text is queued as given.
                        if (filterData.sensitiveList != null && obj != null && text.length() > 0) {
                            // strip the ignored characters before matching
                            Text emptyText = new Text();
                            int tCount = filterData.badFlagList.size();
                            // Matching runs on a copy with every badFlag string removed, so a word
                            // split by an ignored character still matches, while the masking below
                            // is applied to the original text.
                            Text baseText = text;
                            for (int i = 0; i < tCount; i++) {
                                Text badFlag = (Text) filterData.badFlagList.get(i);
                                baseText = baseText.replace(badFlag, emptyText);
                            }
                            ObjectList matchList = new ObjectList();
                            int bCount = filterData.sensitiveList.size();
                            for (int i = 0; i < bCount; i++) {
                                Text bad = (Text) filterData.sensitiveList.get(i);
                                if (baseText.indexOf(bad) >= 0) {
                                    matchList.add(bad);
                                }
                            }
                            // An empty match list is turned into null so that the masking step is
                            // skipped.
                            if (matchList.size() <= 0) {
                                matchList = null;
                            }
                            // replace text with symbols
                            if (matchList != null) {
                                Text replacementSymbol = new Text("*");
                                int mCount = matchList.size();
                                for (int i = 0; i < mCount; i = i + 1) {
                                    Text toReplace = (Text) matchList.get(i);
                                    int rCount = toReplace.length();
                                    for (int j = 0; j < rCount; j = j + 1) {
                                        // Each character of a matched word is replaced wherever it
                                        // occurs in the whole text, not only inside the word. For
                                        // example, with badFlag "-" and sensitive word "abc",
                                        // "ab-c bad" becomes "**-* **d".
                                        text = text.replace(toReplace.substring(j, j + 1), replacementSymbol);
                                        obj = text;
                                    }
                                }
                            }
                        }
                        // The break leaves the switch, so the filtered text becomes the payload;
                        // the textInputSeen line below runs only on the first type-8 call.
                        break;
                    }
                    s.game.textInputSeen = true;
                }
                break;
                case 17: {
                    Text pausePageText = new Text("ShowPausePage");
                    // The platform cache is cleared only with the "ShowPausePage" flag. In
                    // loginPhase 2 with AppState.state above 24 it is skipped while giftCounter
                    // holds more than zero of kind 12; all other phases clear it.
                    if (s.game.platform.matchesAny(pausePageText)) {
                        switch (s.game.loginPhase) {
                            case 2: {
                                if (24 < AppState.getInstance().state) {
                                    if (s.game.giftCounter.getCount(12) <= 0) {
                                        PlatformBase.clearCache();
                                    }
                                } else {
                                    PlatformBase.clearCache();
                                }
                            }
                            break;
                            default: {
                                PlatformBase.clearCache();
                            }
                        }
                    }
                }
                break;
                case 18: {
                    // Sound is paused for type 18 and resumed for type 19 only when audio is on;
                    // both events are still queued.
                    if (s.game.audioOn) {
                        SoundPlayer.pauseAll();
                    }
                }
                break;
                case 19: {
                    if (s.game.audioOn) {
                        SoundPlayer.resumeAll();
                    }
                }
                break;
                case 16: {
                    // Type 16 never reaches the queue: in loginPhase 2 it schedules the reminder
                    // notifications, and in any other phase it does nothing.
                    switch (s.game.loginPhase) {
                        case 2: {
                            scheduleNotifications(s.game);
                            return;
                        }
                        default:
                            return;
                    }
                }
                default: {
                }
                break;
            }
            data.payload = obj;
            s.actionQueue.add(data);
        }
    }

    /**
     * Computes, for each enabled feature, the earliest time something will be ready, and asks the
     * game to schedule a local notification for it. Two fixed long-absence reminders are added at
     * the end.
     */
    private static void scheduleNotifications(GameState game) {
        Workshop workshop = game.workshop;
        GameState current = GameState.getInstance();
        if (current.loginPage.notifyProduction) {
            GameState timeSource = GameState.getInstance();
            int now = timeSource.clock.now();
            // Starting from Integer.MAX_VALUE minus now keeps now plus earliest from overflowing
            // when no task gives a smaller value.
            int earliest = Integer.MAX_VALUE - now;
            ObjectList tasks = workshop.tasks();
            int taskCount = tasks.size();
            int i = 0;
            while (i < taskCount) {
                ProductionTask task = (ProductionTask) tasks.get(i);
                int remaining;
                // Only running tasks whose recipe has inputs are estimated; any other task keeps
                // the current minimum.
                if (task.running && task.recipe.inputs.length > 0) {
                    int bonus = task.bonusPercent;
                    int baseRate = workshop.ratePerHour(task.recipe);
                    // The bonus percent raises the hourly rate. For example, bonus 20 and base 50
                    // give 20*50/100+50 = 60 per hour.
                    int rate = bonus * baseRate / 100 + baseRate;
                    int missing = task.capacityAt(task.level) - workshop.storedAmount(task);
                    int hours = missing / rate * 3600;
                    // Time to fill the missing amount, with 3600 units per hour, computed in whole
                    // hours plus the remainder. For example, missing 130 at rate 60 gives 2*3600 +
                    // 10*3600/60 = 7800.
                    remaining = missing % rate * 3600 / rate + hours;
                    // Capping at the current minimum and then storing it back makes earliest a
                    // running minimum over all tasks.
                    if (remaining >= earliest) {
                        remaining = earliest;
                    }
                } else {
                    remaining = earliest;
                }
                i++;
                earliest = remaining;
            }
            current.scheduleNotification(now + earliest, NameResolver.nameOf(69235));
        }
        if (current.loginPage.notifyFreeSlot) {
            int earliest = Integer.MAX_VALUE;
            ObjectList freeSlots = new ObjectList();
            int itemCount = workshop.items.size();
            for (int i = 0; i < itemCount; i++) {
                WorkshopItem item = (WorkshopItem) workshop.items.get(i);
                // Only workshop items whose info type is 3 are considered free slots.
                if (item.info.type == 3) {
                    freeSlots.add(item);
                }
            }
            int slotCount = freeSlots.size();
            for (int i = 0; i < slotCount; i++) {
                WorkshopItem slot = (WorkshopItem) freeSlots.get(i);
                // Only slots with an owner count. Their readyTime is used as an absolute time, and
                // Integer.MAX_VALUE is passed on when no slot qualifies.
                earliest = slot.owner != null && slot.readyTime < earliest ? slot.readyTime : earliest;
            }
            current.scheduleNotification(earliest, NameResolver.nameOf(69235));
        }
        HuntStateSync hunts = game.huntState;
        GameState huntOwner = GameState.getInstance();
        if (huntOwner.features.huntEnabled && huntOwner.settings.remindHunter) {
            int earliest = Integer.MAX_VALUE;
            HuntEntry soonest = null;
            int entryCount = hunts.entries.size();
            int i = 0;
            while (i < entryCount) {
                HuntEntry entry = (HuntEntry) hunts.entries.get(i);
                int finish;
                // Inactive entries and those finishing no sooner than the current best keep the
                // previous best entry and time, so soonest ends as the active entry with the
                // smallest finish time, ties going to the earlier entry.
                if (!entry.isActive() || (finish = entry.finishTime()) >= earliest) {
                    entry = soonest;
                    finish = earliest;
                }
                i++;
                earliest = finish;
                soonest = entry;
            }
            // No hunt notification is scheduled when no entry is active.
            if (soonest != null) {
                Text template = NameResolver.nameOf(64213);
                int petId = soonest.petId();
                app.model2.HuntEntry pet = huntOwner.petData.petSlots.getPetById(petId);
                Text petName = pet.name;
                // The pet's name replaces occurrences of the player's userName in the resolved
                // template.
                Text message = template.replace(huntOwner.userName, petName);
                huntOwner.scheduleNotification(soonest.finishTime(), message);
            }
        }
        MagicSpaceData magicSpace = game.magicSpace;
        if (magicSpace.game.features.magicSpaceEnabled && magicSpace.game.settings.remindMana) {
            int earliest = Integer.MAX_VALUE;
            // Takes the smallest cooldown end over all cells, with no activity check. If there are
            // no cells, Integer.MAX_VALUE is passed on.
            for (int i = 0; i < magicSpace.cells.size(); i++) {
                CellSlot cell = (CellSlot) magicSpace.cells.get(i);
                if (cell.cdEndTime < earliest) {
                    earliest = cell.cdEndTime;
                }
            }
            Text message = NameResolver.nameOf(326600);
            magicSpace.game.scheduleNotification(earliest, message);
        }
        PlayerState playerState = game.catching.state;
        GameState playerOwner = GameState.getInstance();
        if (playerOwner.settings.remindThunder) {
            Text message = NameResolver.nameOf(330627);
            // The radar time is passed through unchanged as the notification time.
            playerOwner.scheduleNotification(playerState.radarTime, message);
        }
        PetRoster roster = game.petData;
        GameState petOwner = GameState.getInstance();
        if (petOwner.settings.remindEgg) {
            int earliest = Integer.MAX_VALUE;
            ObjectList slots = game.village.slots;
            int slotCount = slots.size();
            for (int i = 0; i < slotCount; i++) {
                PetSlot slot = (PetSlot) slots.get(i);
                // Only busy village slots count, each contributing its cooldown end.
                earliest = slot.isBusy() && slot.getCdEndTime() < earliest ? slot.getCdEndTime() : earliest;
            }
            petOwner.scheduleNotification(earliest, NameResolver.nameOf(438905));
        }
        VillageState village = game.village;
        GameState villageOwner = GameState.getInstance();
        if (villageOwner.features.villageEnabled && villageOwner.loginPage.notifyVillage) {
            Text message = VillageText.noticeText();
            // The village breed time is scheduled as given, with text from VillageText.
            villageOwner.scheduleNotification(village.breedTime, message);
        }
        LandManager lands = game.buildingsCache;
        GameState landOwner = GameState.getInstance();
        // Land reminds when a building is finished (the build-finish reminder).
        if (landOwner.features.landEnabled && landOwner.settings.remindBuildFinish) {
            int earliest = Integer.MAX_VALUE;
            int objectCount = lands.cells.size();
            for (int i = 0; i < objectCount; i++) {
                LandObject landObject = (LandObject) lands.cells.get(i);
                // Every land object's finishDate takes part in the minimum, whatever its state.
                earliest = earliest > landObject.finishDate ? landObject.finishDate : earliest;
            }
            landOwner.scheduleNotification(earliest, NameResolver.nameOf(192408));
        }
        TradeState trade = game.trade;
        GameState tradeOwner = GameState.getInstance();
        if (tradeOwner.features.tradeEnabled && tradeOwner.settings.remindTrade) {
            Text message = NameResolver.nameOf(527139);
            tradeOwner.scheduleNotification(trade.tradeTime, message);
        }
        // Both reminders are relative to now in the same units as the production estimate (3600
        // per hour): 604800 is 168 hours, or seven days, and 1296000 is fifteen days. They are
        // scheduled whatever the settings.
        game.scheduleNotification(game.clock.now() + 604800, NameResolver.nameOf(22142));
        game.scheduleNotification(game.clock.now() + 1296000, NameResolver.nameOf(22143));
    }

    /**
     * Stores a RefreshAction for a request that came back without a body. It takes lock, so it
     * waits while processQueue runs, and the action executes on the next processQueue call.
     */
    @Override
    public final void addListener(ApiRequest request) {
        synchronized (lock) {
            StartupState s = state;
            RefreshAction pendingItem = new RefreshAction();
            pendingItem.request = request;
            s.game.cache.add(pendingItem);
        }
    }

    /**
     * Stores a ServerResponseAction that pairs the request with its JSON reply, under lock, to be
     * executed by the next processQueue call.
     */
    @Override
    public final void addListener(ApiRequest request, JsonObject obj) {
        synchronized (lock) {
            StartupState s = state;
            ServerResponseAction pendingRequest = new ServerResponseAction();
            pendingRequest.request = request;
            pendingRequest.response = obj;
            s.game.cache.add(pendingRequest);
        }
    }
}
