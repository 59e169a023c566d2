/*
 * Drives the post-login loading screen as a small state machine that `runTasks` advances once per
 * call, while `draw` shows a progress panel whose frame index (`resourceId`) each step sets or
 * animates. A step is entered when `pendingStep` is not -1, which copies it into `currentStep`,
 * runs that step's one-time work and resets `frameCounter`. The code here moves itself only from
 * step 3 to 10 and from 10 to 11; every other transition needs `pendingStep` written from outside,
 * and the event handlers it creates are given a reference to this scene for that. Step 10 applies
 * server data, settles guide conditions, sends payment-list and diagnostic requests, and step 11
 * restores chat data before the per-frame check hands control to another scene.
 */
package app.scene3;

import app.membercard.MonthCard;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.condition.QuestNode;
import app.achievement.CountGoalAlt;
import app.achievement.OnceGoal;
import m.bx.quest.Quest;
import quest.step.QuestStepParser;
import game.village.model.LandManager;
import game.village.model.LandObject;
import app.ui.stage.SettlementStep;
import app.manor.net.ManorRequests;
import app.manor.net.NameComparator;
import game.massfight.MassFight;
import game.village.fight.FightRequests;
import app.model3.PlayerInfo;
import app.model3.SoundManager;
import m.notice.net.NoticeProtocol;
import m.notice.ui.ServerNoticeForm;
import app.payment2.PayManager;
import app.model2.PetPool;
import app.game.session.ServerInfo;
import app.text.StringTable;
import app.chat.Conversation;
import app.chat.ConversationManager;
import m.bc.a.pages.PageEntry;
import m.bc.a.pages.PageStore;
import m.bc.a.pm.PmItem;
import m.bc.a.pm.PmList;
import engine.Actor;
import app.texture.Encryptor;
import app.sprite.SlotPanel;
import app.resource.loader.ResourceBuffer;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.UiWindow;
import app.net.ApiRequest;
import app.mathutil.ByteReader;
import app.mathutil.Canvas2;
import app.mathutil.Checksum;
import app.device.DeviceInfo;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.RecordStore;
import app.mathutil.Size;
import app.mathutil.Rect;
import app.mathutil.Clock;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.scene.Scene;
import app.session.GameSession;
import app.session.signing.RequestSigner;
import app.stack.ViewSorter;
import app.config.AppState;
import app.config.GameState;
import app.config.SaveNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Loading scene. The `initialized` flag guards one-time setup in `runTasks`, and `update` pops the
 * pak-cache layer that this setup pushes.
 */
public final class LoadingScene extends Scene {
    /**
     * Set on the first `runTasks` call. `draw` paints nothing until it is true, so no frame can
     * touch `view` or `loadingPanel` before they exist.
     */
    public boolean initialized;
    /**
     * Counts `runTasks` calls since the current step was entered. It is reset to 0 on each step
     * entry and drives the every-tenth-frame progress animation.
     */
    public int frameCounter;
    public UiCache view;
    public LayoutNode loadingPanel;
    /**
     * Server data handed to `applyServerData` in step 10. Nothing in this class assigns it, so it
     * holds whatever was stored from outside before step 10 runs, possibly null.
     */
    public JsonObject pendingData;
    public ObjectList samples;
    /**
     * Step whose per-frame behaviour runs in the second switch of `runTasks`. It stays unchanged
     * between step entries.
     */
    public int currentStep;
    /**
     * Next step to enter, or -1 when no step change is waiting. It starts at 0 after setup, so
     * step 0 is entered on the very first call.
     */
    public int pendingStep;



    /**
     * Rescales the first two sprites of the panel's window to the scaled screen height. The scale
     * is height times 10000 divided by the first sprite's image width, with integer truncation:
     * height 640 and width 1280 give 5000. The second sprite copies the first sprite's value so
     * both stay the same size.
     */
    public static void updateProgress(LayoutNode loadingPanel) {
        UiWindow window = loadingPanel.runTasks();
        int screenHeight = ScreenMetrics.getScaledHeight();

        // Child 0 is the sprite whose image width sets the scale. Its null check skips only the
        // scaling of this sprite.
        SpriteElement sprite1 = (SpriteElement)window.getChild(0);
        if (sprite1 != null) {
            int iconWidth = sprite1.image.getWidth();
            // Multiplying before dividing keeps precision in integer arithmetic. 720 * 10000 /
            // 1080 gives 6666, where the other order would give 0.
            sprite1.scaleY = screenHeight * 10000 / iconWidth;
            sprite1.scaleX = sprite1.scaleY;
        }

        // The second sprite reuses `sprite1.scaleY` instead of measuring its own image, so both
        // sprites are tied to the first image's width.
        SpriteElement sprite2 = (SpriteElement)window.getChild(1);
        if (sprite2 != null) {
            sprite2.scaleY = sprite1.scaleY;
            sprite2.scaleX = sprite1.scaleY;
        }
    }

    /**
     * Name lookup is delegated to the shared `Group` helper, with `recursive` deciding whether
     * nested children are searched.
     */
    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    /**
     * This scene registers no id-addressable areas, so every id lookup yields null.
     */
    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void createCopy() {
    }

    /**
     * Back and forward navigation are both refused, so the loading flow cannot be left through
     * them.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    /**
     * Returns the fixed value -1 for every call. Callers comparing it against a state code never
     * see a match from this scene.
     */
    @Override
    public int isEnabled() {
        return -1;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Runs after `runTasks` work. It clears the UI cache, lets children update, then pops the
     * pak-cache layer pushed during first-time setup. The push happens once but this pop runs on
     * each `update` call.
     */
    @Override
    public void update() {
        view.clear();
        Group.updateChildren(this);
        // Pairs with `pushLayer` in the first `runTasks` call; calling `update` before that call
        // would pop a layer this scene never pushed.
        game.pakCache.popLayer();
    }

    /**
     * Only `samples` is allocated here. `view` and `loadingPanel` wait for the first `runTasks`
     * call, which is why `draw` checks `initialized`.
     */
    public LoadingScene() {
        samples = new ObjectList();
    }

    /**
     * Tasks go to the shared `Widget` queue helper; `hasPendingTasks` reads the same queue.
     */
    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action animation) {
        Group.addChild(this, child, animation);
    }

    /**
     * Draws nothing before setup. After it, the progress sprites are rescaled on every frame
     * before the panel is painted, so screen-height changes take effect at once.
     */
    @Override
    public void draw(Canvas2 canvas) {
        if (initialized) {
            if (loadingPanel != null) {
                updateProgress(this.loadingPanel);
                loadingPanel.draw(canvas);
            }
            // The header is painted even when `loadingPanel` is null, so once setup is done it
            // always appears over the panel.
            GameState.drawHeader(canvas);
        }
    }

    @Override
    public void setContent(Actor content) {
    }

    @Override
    public void removeChild(Widget child, Action animation) {
        Group.removeChild(this, child, animation);
    }

    /**
     * No frame actor is produced. Content is drawn directly in `draw` instead.
     */
    @Override
    public Actor renderFrame() {
        return null;
    }

    /**
     * Reports pending work from the same `Widget` queue that `queueTask` feeds.
     */
    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    /**
     * Called repeatedly, once per frame, judging by `frameCounter`. The first part performs a
     * pending step entry and the second part runs per-frame work for `currentStep`, so a step's
     * entry work and its first frame of animation happen in the same call.
     */
    @Override
    public void runTasks() {
        JsonArray items;
        int values;
        AppState appState;
        ServerInfo serverInfo;
        // One-time setup: push a pak-cache layer, build the UI cache and the full-screen loading
        // panel, and queue step 0.
        if (!this.initialized) {
            this.initialized = true;
            game.pakCache.pushLayer();
            this.currentStep = 0;
            this.pendingStep = 0;
            this.view = game.createUiCache();
            // Screen 13 is loaded before `createView(13)` builds a view from it. This order must
            // be kept.
            this.view.loadScreen(13, 100);
            this.loadingPanel = this.view.createView(13);
            // The panel covers the scene's full extent from the origin.
            this.loadingPanel.setBounds(0, 0, this.screenX, this.screenY);
            SoundManager soundManager = game.sound;
            Clock.update();

        }
        // A step entry runs only once per change: `pendingStep` is cleared to -1 right away, so a
        // handler setting it again later triggers the next entry on a later call.
        if (this.pendingStep != -1) {
            this.currentStep = this.pendingStep;
            this.pendingStep = -1;
            // Restarting the frame count makes each step's animation start on its entry frame. At
            // frame 0, `0 % 10 == 0`, so the first advance happens immediately.
            this.frameCounter = 0;
            EventHandler handler;
            ManorRequests mod;
            GameState state;
            switch (this.currentStep) {
                // Step 0 shows frame 0 and asks for server notices. Moving on depends on
                // `pendingStep` being set from outside, for example by the handler that holds this
                // scene.
                case 0: {
                    this.loadingPanel.resourceId = 0;
                    handler = new EventHandler();
                    handler.loadingScene = this;
                    NoticeProtocol notices = game.session.noticeProtocol;
                    NoticeProtocol.requestNotices(handler);
                }
                break;
                // Step 1 sends the manor index request with the player's name, avatar, sex, server
                // id, device language and channel tag. While it is pending, the per-frame code
                // animates frames 1 through 6.
                case 1: {
                    this.loadingPanel.resourceId = 1;
                    handler = new EventHandler();
                    handler.loadingScene = this;
                    mod = game.session.buildingModule;
                    state = GameState.getInstance();
                    Text module = new Text("manor");
                    Text action = new Text("index");
                    JsonObject params = new JsonObject();
                    Text paramKey = new Text();
                    paramKey.value = "";
                    // The same `Text` key object is refilled before each `put`, so each entry's
                    // key is whatever `value` holds at that moment.
                    params.put(paramKey, state.player.userName);
                    paramKey.value = "";
                    params.put(paramKey, 1);
                    paramKey.value = "";
                    params.put(paramKey, new Text("zh-Hans"));
                    paramKey.value = "";
                    params.put(paramKey, DeviceInfo.getInstance().language);
                    paramKey.value = "";
                    params.put(paramKey, state.player.avatar);
                    paramKey.value = "";
                    params.put(paramKey, state.player.sex);
                    paramKey.value = "";
                    params.put(paramKey, state.player.serverId);
                    paramKey.value = "";
                    params.put(paramKey, GameSession.getChannelTag());
                    appState = AppState.getInstance();
                    // Request id 1000 with the handler attached. The reply reaches this scene only
                    // through that handler.
                    state.session.send(appState.baseUrl, module, action, null, 1000, params, false, true, false, handler);
                }
                break;
                // Step 3 decides whether the locally cached seed data can be used. If so it is
                // loaded and step 10 follows directly; if not, it is requested from the server
                // with id 1006.
                case 3: {
                    this.loadingPanel.resourceId = 2;
                    SaveNames saveNames = game.saveNames;
                    // The cached init data is used only when every cached file matches its stored checksum.
                    boolean mismatch = true;
                    // Any failed condition here leaves `mismatch` at its starting value of true. A
                    // version difference, a missing names file or a missing key file each force
                    // the server request without reading anything.
                    if (game.seedVersion.latest.equals(game.seedVersion.current)) {
                        Text namesFile = new Text("seednames.sav");
                        if (ResourceBuffer.isCached(namesFile)) {
                            state = GameState.getInstance();
                            if (ResourceBuffer.isCached(state.configKeys.fileName)) {
                                // Reads the names file into a `RecordStore` whose keys are the
                                // seed names. The same keys are read again on the load path below.
                                ResourceBuffer resBuf = new ResourceBuffer();
                                resBuf.loadMode = 2;
                                resBuf.loadItem(namesFile);
                                RecordStore namesParser = new RecordStore();
                                namesParser.readFrom(resBuf);
                                ObjectList nameObjs = namesParser.keys();
                                int nameCount = nameObjs.size();
                                RenderContext nameValueMap = new RenderContext();
                                ResourceBuffer buf2 = new ResourceBuffer();
                                buf2.loadMode = 2;
                                buf2.loadItem(state.configKeys.fileName);
                                // The key file's payload is decrypted and split on commas into one
                                // stored checksum per seed name.
                                Text str = Encryptor.decrypt(buf2.readAdPayload());
                                ObjectList values2 = str.split(',');
                                values = values2.size();
                                mismatch = true;
                                // The counts must match exactly, because names and checksums are
                                // paired by position. Five names with four checksums fail without
                                // pairing anything, while zero of each pass with nothing verified.
                                if (values == nameCount) {
                                    // Names are sorted with `NameComparator` before pairing, so
                                    // the key file's order must follow that sort. Swapping the
                                    // sort rule would pair each file with the wrong checksum.
                                    ViewSorter.sort(nameObjs, new NameComparator(), false);
                                    for (int i = 0; i < values; i++) {
                                        nameValueMap.put(((Text) nameObjs.get(i)).value, (Text) values2.get(i));
                                    }
                                    mismatch = false;
                                    // Each name's file is checked in turn. The first one that is
                                    // missing from the cache or fails its checksum sets `mismatch`
                                    // and stops the loop.
                                    for (int i = 0; i < nameCount; i++) {
                                        Text nameObj = (Text) nameObjs.get(i);
                                        Text nameFile = nameObj.append("");
                                        if (ResourceBuffer.isCached(nameFile)) {
                                            Text expectedChecksum = (Text) nameValueMap.get(nameObj.value);
                                            ResourceBuffer nameBuf = new ResourceBuffer();
                                            nameBuf.loadMode = 2;
                                            nameBuf.loadItem(nameFile);
                                            // The checksum is computed over the stored payload
                                            // bytes as read, not over the decrypted text. The
                                            // stored value must therefore come from the same
                                            // bytes.
                                            ByteReader reader = Text.toByteBufOf(nameBuf.readAdPayload());
                                            int checksum = Checksum.compute(reader, reader.bytes.length);
                                            Text actualChecksum = Text.valueOf(checksum);
                                            // The checksum is compared as decimal text: a computed
                                            // 12345 matches only the stored string "12345".
                                            // `continue` skips the failure lines below.
                                            if (actualChecksum.equals(expectedChecksum)) continue;
                                            mismatch = true;
                                            break;
                                        }
                                        // Reached only when the file is not cached. A missing file
                                        // counts as a mismatch just like a wrong checksum.
                                        mismatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Cache rejected: send request 1006 with its handler. `break` leaves the step
                    // without setting `pendingStep`, so the handler must move the scene on.
                    if (mismatch) {
                        EventHandler handler2 = new EventHandler();
                        handler2.loadingScene = this;
                        mod = game.session.buildingModule;
                        state = GameState.getInstance();
                        Text module = new Text("manor");
                        Text action = new Text("");
                        Text key = new Text("");
                        JsonObject params = new JsonObject();
                        AppState state2 = AppState.getInstance();
                        state.session.send(state2.baseUrl, module, action, key, 1006, params, false, true, false, handler2);
                        break;
                    }
                    // Cache accepted. The names file is read again, and each seed's decrypted file
                    // is parsed according to the type stored under its name, then collected into
                    // one object.
                    Text namesFile = new Text("seednames.sav");
                    JsonObject jsonObj = new JsonObject();
                    ResourceBuffer bufVal = new ResourceBuffer();
                    bufVal.loadMode = 2;
                    bufVal.loadItem(namesFile);
                    RecordStore parser2 = new RecordStore();
                    parser2.readFrom(bufVal);
                    ObjectList listVal = parser2.keys();
                    int propCount = listVal.size();
                    for (int i = 0; i < propCount; i++) {
                        Text propName = (Text) listVal.get(i);
                        Text propFile = propName.append("");
                        // Names whose file is not cached are skipped. The validation above has
                        // already required every one to be cached, so on this path none are
                        // skipped.
                        if (ResourceBuffer.isCached(propFile)) {
                            ResourceBuffer propBuf = new ResourceBuffer();
                            propBuf.loadMode = 2;
                            propBuf.loadItem(propFile);
                            Text propValue = Encryptor.decrypt(propBuf.readAdPayload());
                            Text typeValue = parser2.getString(propName);
                            // The stored type must be a decimal integer; any other text makes
                            // `Integer.parseInt` throw a `NumberFormatException` out of
                            // `runTasks`.
                            int typeId = Integer.parseInt(typeValue.value);
                            // Type 1 parses as an array and type 0 as an object. Any other type
                            // adds nothing to `jsonObj` for that name.
                            switch (typeId) {
                                case 1:
                                    items = new JsonArray();
                                    items.parse(propValue);
                                    jsonObj.put(propName, items);
                                    break;
                                case 0:
                                    JsonObject obj = new JsonObject();
                                    obj.parse(propValue);
                                    jsonObj.put(propName, obj);
                            }
                        }
                    }

                    // The assembled seed object goes to `loadSeeds` in one call, after every file
                    // has been parsed.
                    game.loadSeeds(jsonObj);
                    // Queues step 10 for the next call, without waiting for any network reply.
                    this.pendingStep = 10;
                }
                break;
                // Step 10 applies the server data, settles guide conditions of types 190 and 140,
                // sends the zone's payment-list request and a diagnostic report, then queues step
                // 11.
                case 10: {
                    this.loadingPanel.resourceId = 2;
                    UiWindow loadLayer = this.loadingPanel.runTasks();
                    TiledImageLayer bg = (TiledImageLayer)loadLayer.getChild(3);
                    // Child 3 of the panel window must be a `TiledImageLayer`, or the cast throws.
                    // Its image comes from a string-table lookup.
                    bg.image = StringTable.lookup(259569);
                    state = game;
                    // Server data must be applied before the guide passes below, because those
                    // passes read guide state after this call.
                    state.applyServerData(this.pendingData);
                    GuideController guide = state.guide;
                    int nodeCount = guide.entries.size();

                    QuestNode node;
                    int condCount;
                    int flag;
                    ConditionParser cond2;
                    QuestStepParser qs;
                    OnceGoal onceGoal;
                    Quest q;
                    // Type 190 conditions are advanced in three collections in a fixed order:
                    // guide entries, then groups, then layers. Each collection is walked from last
                    // to first, and every matching condition is advanced, not just the first.
                    for (int i = nodeCount - 1; i >= 0; i--) {
                        node = (QuestNode) guide.entries.get(i);
                        condCount = node.conditionLinks.size();
                        for (int ci2 = 0; ci2 < condCount; ci2++) {
                            cond2 = (ConditionParser) node.conditionLinks.get(ci2);
                            // A type 190 condition must be a `CountGoalAlt`, or the cast throws.
                            // `advance()` runs for each such condition, and a true result marks
                            // the owning entry as started.
                            if (cond2.type == 190 && ((CountGoalAlt) cond2).advance()) {
                                node.started = true;
                            }
                        }
                    }

                    int groupCount = guide.groups.size();

                    // Group conditions are advanced too, but their result is ignored: no flag is
                    // set and nothing is saved.
                    for (int i = groupCount - 1; i >= 0; i--) {
                        qs = (QuestStepParser) guide.groups.get(i);
                        condCount = qs.doneSteps.size();
                        for (int ci2 = 0; ci2 < condCount; ci2++) {
                            cond2 = (ConditionParser) qs.doneSteps.get(ci2);
                            if (cond2.type == 190) {
                                ((CountGoalAlt) cond2).advance();
                            }
                        }
                    }

                    int layerCount = guide.layers.size();

                    // A layer quest is saved once, after all its conditions are checked, if any
                    // type 190 condition advanced. With three conditions where only the second
                    // advances, `flag` becomes 1 and `save(true)` runs once.
                    for (int i = layerCount - 1; i >= 0; i--) {
                        q = (Quest) guide.layers.get(i);
                        flag = 0;
                        int condCount2 = q.conditions.size();

                        for (int ci = 0; ci < condCount2; ci++) {
                            cond2 = (ConditionParser) q.conditions.get(ci);
                            if (cond2.type == 190 && ((CountGoalAlt) cond2).advance()) {
                                flag = 1;
                            }
                        }

                        if (flag != 0) {
                            q.save(true);
                        }
                    }

                    // The type 150 refresh sits between the type 190 and type 140 passes, so type
                    // 140 checks see its results.
                    guide.refreshType150();
                    guide = state.guide;

                    // The type 140 passes repeat the same entry-group-layer order, using
                    // `trySetOnce()` on `OnceGoal` conditions in place of `advance()`.
                    nodeCount = guide.entries.size();

                    for (int i = nodeCount - 1; i >= 0; i--) {
                        node = (QuestNode) guide.entries.get(i);
                        condCount = node.conditionLinks.size();
                        for (int ci2 = 0; ci2 < condCount; ci2++) {
                            cond2 = (ConditionParser) node.conditionLinks.get(ci2);
                            // A type 140 condition must be a `OnceGoal`, or the cast throws; a
                            // true result from `trySetOnce()` marks the entry as started.
                            if (cond2.type == 140) {
                                onceGoal = (OnceGoal) cond2;
                                if (onceGoal.trySetOnce()) {
                                    node.started = true;
                                }
                            }
                        }
                    }

                    groupCount = guide.groups.size();

                    for (int i = groupCount - 1; i >= 0; i--) {
                        qs = (QuestStepParser) guide.groups.get(i);
                        condCount = qs.doneSteps.size();
                        for (int ci2 = 0; ci2 < condCount; ci2++) {
                            cond2 = (ConditionParser) qs.doneSteps.get(ci2);
                            // Group results are ignored here as well, matching the type 190 group
                            // pass.
                            if (cond2.type == 140) {
                                onceGoal = (OnceGoal) cond2;
                                onceGoal.trySetOnce();
                            }
                        }
                    }

                    layerCount = guide.layers.size();

                    for (int i = layerCount - 1; i >= 0; i--) {
                        q = (Quest) guide.layers.get(i);
                        flag = 0;
                        int condCount2 = q.conditions.size();

                        for (int ci = 0; ci < condCount2; ci++) {
                            cond2 = (ConditionParser) q.conditions.get(ci);
                            // Layer quests whose type 140 conditions return true are saved once,
                            // the same way as in the type 190 pass.
                            if (cond2.type == 140) {
                                onceGoal = (OnceGoal) cond2;
                                if (onceGoal.trySetOnce()) {
                                    flag = 1;
                                }
                            }
                        }

                        if (flag != 0) {
                            q.save(true);
                        }
                    }

                    // Runs after both condition passes, then the day end time is recomputed and
                    // the game phase is set to 2.
                    guide.checkPending();
                    state.updateDayEndTime();
                    state.phase = 2;
                    RequestSigner signer;
                    // Queued events are handed to the signer only when the queue is enabled,
                    // non-empty and the app is active. The server is looked up by the player's
                    // numeric server id, which must parse as an integer.
                    if (state.eventQueue.enabled && state.eventQueue.items.size() > 0) {
                        appState = AppState.getInstance();
                        if (appState.active) {
                            serverInfo = appState.dataStore.findServer(Integer.parseInt(state.player.serverId.value));
                            signer = state.session.signer;
                            signer.enter(null, appState.localeTag, serverInfo.serverId, state.player.userId, state.eventQueue.items);
                        }
                    }

                    PayManager mall = state.session.itemModule;
                    // Picks a payment-list request by zone id. Zones 0, 9 and 29 send nothing,
                    // each listed zone sends its own action, key and request id, and any unlisted
                    // zone, such as 13 or 32, takes the default path built from the channel name.
                    // No handler is passed, so no reply comes back to this scene.
                    switch (GameState.getInstance().zoneId) {
                        // Zone 0 sends no payment-list request.
                        case 0:
                            break;
                        case 1: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_91");

                            Text key = new Text("");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6402, params, false, true, true, null);
                            break;
                        }
                        case 2: {
                            GameState gameState = GameState.getInstance();
                            Text module = new Text("villagecp");
                            Text action = new Text("pay_tb");
                            Text key = new Text("payTBlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6404, params, false, true, true, null);
                            break;
                        }
                        case 3: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_pp");

                            Text key = new Text("payPPlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6406, params, false, true, true, null);
                            break;
                        }
                        case 4: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_egame");

                            Text key = new Text("payEGamelist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6408, params, false, true, true, null);
                            break;
                        }
                        case 5: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_mi");

                            Text key = new Text("payMIlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6410, params, false, true, true, null);
                            break;
                        }
                        case 6: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_wa");

                            Text key = new Text("payWAlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6412, params, false, true, true, null);
                            break;
                        }
                        case 7: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_uc");

                            Text key = new Text("payUClist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6414, params, false, true, true, null);
                            break;
                        }
                        case 8: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_cmge");

                            Text key = new Text("payCMGElist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6416, params, false, true, true, null);
                            break;
                        }
                        // Zone 9 sends no payment-list request.
                        case 9:
                            break;
                        case 10: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_91_android");

                            Text key = new Text("pay91_androidlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6419, params, false, true, true, null);
                            break;
                        }
                        case 11: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_360");

                            Text key = new Text("");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6421, params, false, true, true, null);
                            break;
                        }
                        case 12: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_itools");

                            Text key = new Text("payIToolslist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6423, params, false, true, true, null);
                            break;
                        }
                        case 14: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_baidu");

                            Text key = new Text("payBaidulist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6425, params, false, true, true, null);
                            break;
                        }
                        case 15: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_kuaiyong");

                            Text key = new Text("payKuaiyonglist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6429, params, false, true, true, null);
                            break;
                        }
                        case 16: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_oppo");

                            Text key = new Text("payOPPOlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6431, params, false, true, true, null);
                            break;
                        }
                        case 17: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("");

                            Text key = new Text("payWDJlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6433, params, false, true, true, null);
                            break;
                        }
                        case 18: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_sina");

                            Text key = new Text("paySINAlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6435, params, false, true, true, null);
                            break;
                        }
                        case 19: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_dk");

                            Text key = new Text("payDKlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6437, params, false, true, true, null);
                            break;
                        }
                        case 20: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_lenovo");

                            Text key = new Text("payLENOVOlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6439, params, false, true, true, null);
                            break;
                        }
                        case 21: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("");

                            Text key = new Text("payANZHIlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6441, params, false, true, true, null);
                            break;
                        }
                        case 22: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_dl");

                            Text key = new Text("payDLlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6443, params, false, true, true, null);
                            break;
                        }
                        case 23: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_sougou");

                            Text key = new Text("paySOUGOUlist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6445, params, false, true, true, null);
                            break;
                        }
                        case 24: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("");

                            Text key = new Text("");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6447, params, false, true, true, null);
                            break;
                        }
                        case 25: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_3g");

                            Text key = new Text("pay3Glist");

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6449, params, false, true, true, null);
                            break;
                        }

                        case 26: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_mmiap");

                            Text key = new Text("payMMIAPlist");

                            JsonObject params = new JsonObject();
                            AppState appState2 = AppState.getInstance();
                            gameState.session.send(appState2.baseUrl, module, action, key, 6451, params, false, true, true, null);
                            break;
                        }
                        case 27: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_cmge_ios");

                            Text key = new Text("payCMGE_IOSlist");

                            JsonObject params = new JsonObject();
                            AppState appState2 = AppState.getInstance();
                            gameState.session.send(appState2.baseUrl, module, action, key, 6461, params, false, true, true, null);
                            break;
                        }
                        case 28: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_tw_cmge");

                            Text key = new Text("payTW_CMGElist");

                            JsonObject params = new JsonObject();
                            AppState appState2 = AppState.getInstance();
                            gameState.session.send(appState2.baseUrl, module, action, key, 6453, params, false, true, true, null);
                            break;
                        }
                        // Zone 29 sends no payment-list request.
                        case 29: {
                            break;
                        }
                        case 30: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_vivo");

                            Text key = new Text("payVIVOlist");

                            JsonObject params = new JsonObject();
                            AppState appState2 = AppState.getInstance();
                            gameState.session.send(appState2.baseUrl, module, action, key, 6459, params, false, true, true, null);
                            break;
                        }
                        case 31: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_17173");

                            Text key = new Text("");

                            JsonObject params = new JsonObject();
                            AppState appState2 = AppState.getInstance();
                            gameState.session.send(appState2.baseUrl, module, action, key, 6457, params, false, true, true, null);
                            break;
                        }


                        // Unlisted zones build both names from the platform's channel name. A
                        // channel named "Abc" gives action "pay_abc" and key "payAbclist" under
                        // request id 6463.
                        default: {
                            GameState gameState = GameState.getInstance();

                            Text module = new Text("villagecp");

                            Text action = new Text("pay_");

                            Text prefix = new Text("pay");

                            Text platformName = gameState.platform.getChannelName();

                            // The key keeps the channel name's original case; only the action
                            // below is lowercased.
                            Text key = prefix.append(platformName).append("list");

                            action = action.append(platformName.toLowerCase());

                            JsonObject params = new JsonObject();
                            AppState appState1 = AppState.getInstance();
                            gameState.session.send(appState1.baseUrl, module, action, key, 6463, params, false, true, true, null);
                        }
                    }

                    state = game;
                    Text key = new Text();
                    LandManager mgr = state.buildingsCache;
                    GameState gs = GameState.getInstance();
                    JsonObject missingPetsByPlot = null;

                    // Builds the missing-pets report. For each plot with settlement data, the pet
                    // ids that `findActivePet` does not find are joined with commas under the
                    // plot's item id. Settlement values 3, 7 and 9 with 7 and 9 missing give
                    // "7,9".
                    values = mgr.cells.size();

                    for (int i = 0; i < values; i++) {
                        LandObject obj = (LandObject) mgr.cells.get(i);
                        // Only objects that `isPlot` accepts are cast to `SettlementStep`; other
                        // land objects are never cast.
                        if (LandObject.isPlot(obj)) {

                            SettlementStep plot = (SettlementStep) obj;
                            if (plot.settlementData != null) {
                                Text missingPets = null;
                                int petCount = plot.settlementData.values.length;

                                for (int j = 0; j < petCount; j++) {
                                    int petId = plot.settlementData.values[j];
                                    if (gs.petData.pets.findActivePet(petId) == null) {
                                        if (missingPets == null) {
                                            missingPets = Text.valueOf(petId);
                                        } else {
                                            missingPets = missingPets.append(",").append(petId);
                                        }
                                    }
                                }

                                // The report object is created lazily, so it stays null when every
                                // pet on every plot is found.
                                if (missingPets != null) {
                                    if (missingPetsByPlot == null) {
                                        missingPetsByPlot = new JsonObject();
                                    }

                                    int itemId = plot.itemId;
                                    Text key1 = Text.valueOf(itemId);
                                    missingPetsByPlot.put(key1, missingPets);
                                }
                            }
                        }
                    }

                    // The diagnostic payload is created only when one of the three checks below
                    // finds something. A null payload means no diagnostic request is sent.
                    JsonObject payload = null;
                    if (missingPetsByPlot != null) {
                        payload = new JsonObject();
                        key.value = "";
                        payload.put(key, missingPetsByPlot);
                    }

                    mgr = state.buildingsCache;
                    Text overlapInfo = null;

                    values = mgr.cells.size();

                    // Tests every unordered pair of land objects once (j starts at i + 1), so n
                    // objects take n(n-1)/2 tests. Each object's size is taken at its maximum
                    // level.
                    for (int i = 0; i < values; i++) {
                        LandObject obj1 = (LandObject) mgr.cells.get(i);

                        for (int j = i + 1; j < values; j++) {
                            LandObject obj2 = (LandObject) mgr.cells.get(j);
                            int x1 = obj1.posX;
                            int y1 = obj1.posY;
                            Size size1 = obj1.getSize(obj1.getMaxLevel());
                            int w1 = size1.width;
                            int h1 = size1.height;

                            int x2 = obj2.posX;
                            int y2 = obj2.posY;
                            Size size2 = obj2.getSize(obj2.getMaxLevel());
                            int w2 = size2.width;
                            int h2 = size2.height;
                            boolean overlaps = SlotPanel.intersects(x1, y1, w1, h1, x2, y2, w2, h2);
                            if (overlaps) {
                                if (overlapInfo == null) {
                                    // For each overlapping pair the second object's item id is
                                    // appended. An object overlapping two earlier ones appears
                                    // twice, for example "5,8,8".
                                    overlapInfo = Text.valueOf(obj2.itemId);
                                } else {
                                    overlapInfo = overlapInfo.append(",").append(obj2.itemId);
                                }
                            }
                        }
                    }


                    // Only whether any overlap exists is reported, as 1 or 0; the id list in
                    // `overlapInfo` is not placed in the payload.
                    int overlapCount;
                    if (overlapInfo == null) {
                        overlapCount = 0;
                    } else {
                        overlapCount = 1;
                    }

                    if (overlapCount > 0) {
                        if (payload == null) {
                            payload = new JsonObject();
                        }

                        key.value = "";
                        payload.put(key, overlapCount);
                    }

                    // Collects pet book slot ids that are non-zero and not in the active-pet
                    // collection. Membership is checked with the id as text, so a slot 42 looks up
                    // "42".
                    PetPool pool = state.petData.pets;
                    IntList bookIds = new IntList();
                    // The loop bound is the length of the slots' backing array, and slot ids are
                    // read through `get(i)` up to that length.
                    values = pool.petBook.slots.values.length;

                    int configId;
                    for (int i = 0; i < values; i++) {
                        configId = pool.petBook.slots.get(i);

                        Text petId = Text.valueOf(configId);
                        if (configId != 0 && !pool.activePets.contains(petId)) {
                            bookIds.add(configId);
                        }
                    }

                    values = bookIds.values.length;

                    // Joins the collected ids with commas, for example 4, 9 and 12 becoming
                    // "4,9,12", and adds them to the payload.
                    if (values > 0) {
                        Text bookInfo = null;

                        for (int i = 0; i < values; i++) {
                            configId = bookIds.values[i];
                            if (bookInfo == null) {
                                bookInfo = Text.valueOf(configId);
                            } else {
                                bookInfo = bookInfo.append(",").append(configId);
                            }
                        }

                        if (bookInfo != null) {
                            if (payload == null) {
                                payload = new JsonObject();
                            }

                            key.value = "";
                            payload.put(key, bookInfo);
                        }
                    }

                    // The diagnostic request is built by hand rather than through `session.send`:
                    // version 21, a random key from the signer's generator, and params for user
                    // id, the text "myself", server id, the payload under "data" and a fresh
                    // request id.
                    if (payload != null) {
                        signer = game.session.signer;
                        AppState app = AppState.getInstance();
                        GameState state2 = GameState.getInstance();

                        ApiRequest requestData = new ApiRequest();
                        requestData.body = app.baseUrl;
                        requestData.version = 21;
                        requestData.config = null;
                        Text module = new Text();
                        module.value = "";
                        Text action2 = new Text();
                        action2.value = "";
                        configId = signer.random.nextInt(0, 65535);
                        Text key3 = Text.valueOf(configId);
                        requestData.setParams(module, action2, key3);
                        requestData.params = new JsonObject();

                        key = new Text();
                        key.value = "";
                        requestData.params.put(key, state2.player.userId);

                        Text signText2 = new Text();
                        signText2.value = "";
                        Text signtext = new Text("myself");
                        requestData.params.put(signText2, signtext);

                        Text signText4 = new Text();
                        signText4.value = "";
                        requestData.params.put(signText4, state2.player.serverId);

                        signtext = new Text("data");
                        requestData.params.put(signtext, payload);

                        Text signText5 = new Text();
                        signText5.value = "";
                        Text requestId = state2.session.nextRequestId();
                        requestData.params.put(signText5, requestId);

                        // Signing must come after all params are set, so the signature covers the
                        // complete params object before the request is sent.
                        state2.session.signRequest(requestData);
                        state2.session.connection.send(requestData);
                    }

                    PlayerInfo player = game.player;
                    // Guide timers are refreshed only when the player's avatar differs from the
                    // default avatar.
                    boolean isCustomized = !player.avatar.equals(player.defaultAvatar);

                    if (isCustomized) {
                        game.guide.refreshTimers();
                    }

                    // Step 11 follows on the next call, whether or not any request here has been
                    // answered.
                    this.pendingStep = 11;
                }
                break;
                // Step 11 restores saved chat state: the conversation list, private messages and
                // visible page entries. It then unpauses the app, may ask to join a mass fight,
                // and shows frame 10. The per-frame code then waits before changing scene.
                case 11: {
                    state = game;
                    ConversationManager conv = state.chat.conversations;
                    Text chatFileName = ConversationManager.getFileName();
                    ResourceBuffer loader2 = new ResourceBuffer();
                    loader2.loadMode = 2;
                    // A missing conversation file clears the list. A file with an "items" array
                    // adds one conversation per positive user id other than the player's own.
                    boolean hasPrivatechatFile = loader2.loadItem(chatFileName);
                    if (hasPrivatechatFile) {
                        Text content2 = loader2.readAdPayload();
                        JsonObject json2 = new JsonObject();
                        json2.parse(content2);
                        Text key = new Text("items");
                        boolean found = json2.has(key);
                        if (found) {
                            JsonArray items2 = json2.getArray(key);
                            int count2 = items2.items.size();

                            for (int i = 0; i < count2; i++) {
                                int id = items2.getInt(i);
                                // Ids of 0 or below and the player's own id are skipped. The list
                                // [0, 7, self, 12] therefore adds 7 and 12.
                                if (id > 0 && GameState.getInstance().player.userId != id) {
                                    Conversation item2 = new Conversation();
                                    item2.userId = id;
                                    conv.conversations.add(item2);
                                }
                            }
                        } else {
                            // A file without "items" clears the list, the same as a missing file.
                            conv.conversations.clear();
                        }
                    } else {
                        conv.conversations.clear();
                    }

                    PmList privates = state.chat.pmList;
                    Text pmList = PmList.saveFileName();
                    ResourceBuffer loader = new ResourceBuffer();
                    loader.loadMode = 2;
                    boolean hasFile = loader.loadItem(pmList);
                    if (hasFile) {
                        Text content = loader.readAdPayload();
                        JsonArray pmItems = new JsonArray();
                        pmItems.parse(content);
                        int count = pmItems.items.size();

                        for (int i = 0; i < count; i++) {
                            JsonObject itemJson = pmItems.getObject(i);
                            PmItem item = new PmItem();
                            item.parse(itemJson);
                            privates.items.add(item);
                        }

                        // Private messages are appended in file order, then sorted by dateline
                        // once after all are added.
                        privates.sortByDateline();
                    }

                    // The unread count is set to the total message count, including messages
                    // already in the list before this load.
                    privates.unreadCount = privates.items.size();
                    PageStore pages = state.chat.pageStore;
                    Text conversations = pages.saveFileName();
                    // The cache check runs before loading, and a failed load is checked again, so
                    // either case leaves `entries` unchanged.
                    boolean hasBuddyFile = ResourceBuffer.isCached(conversations);
                    if (hasBuddyFile) {
                        ResourceBuffer loader3 = new ResourceBuffer();
                        loader3.loadMode = 2;
                        boolean loaded3 = loader3.loadItem(conversations);
                        if (loaded3) {
                            Text content3 = loader3.readAdPayload();
                            JsonArray items3 = new JsonArray();
                            items3.parse(content3);
                            // Each stored page entry is kept only if `isVisibleAt` accepts it at
                            // the current clock value read here.
                            int dayIndex = pages.gameContext.clock.now();
                            int count3 = items3.items.size();

                            for (int i = 0; i < count3; i++) {
                                JsonObject itemJson3 = items3.getObject(i);
                                PageEntry item3 = PageEntry.parse(itemJson3);
                                boolean visible = PageEntry.isVisibleAt(item3, dayIndex);
                                if (visible) {
                                    pages.entries.add(item3);
                                }
                            }
                        }
                    }

                    AppState app = AppState.getInstance();
                    // Unpausing happens only after the saved chat state is restored.
                    app.paused = false;

                    MassFight fight = game.massFight;
                    // A join request is sent only if the fight is eligible and the current clock
                    // value lies in the half-open range from the computed start up to `end`. With
                    // start 100 and end 200, 100 joins and 200 does not.
                    boolean shouldFight = !fight.isIneligible();
                    if (shouldFight) {
                        MassFight massFight = game.massFight;
                        GameState gameState = GameState.getInstance();
                        int currentDay = gameState.clock.now();
                        // The start is derived from `time16` and the game's time-zone offset
                        // through `MonthCard.dayStart`; `end` is used as stored.
                        int fightDay = MonthCard.dayStart(massFight.time16, gameState.timeZoneOffset);
                        int endDay = massFight.end;
                        boolean active = currentDay >= fightDay && currentDay < endDay;
                        if (active) {
                            FightRequests fightRequests = game.session.gearModule;
                            FightRequests.requestJoin(null, false);
                        }
                    }

                    // Frame 10 is set without setting `pendingStep`. The step stays 11, and its
                    // per-frame check below decides when to leave.
                    this.loadingPanel.resourceId = 10;
                }
                break;
                // Step 12 requests the server time with id 1120, and the attached handler receives
                // the reply. Nothing in this class sets `pendingStep` to 12, so entering it
                // depends on outside code.
                case 12: {
                    handler = new EventHandler();
                    handler.loadingScene = this;
                    mod = game.session.buildingModule;
                    state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text action = new Text("user");
                    Text key = new Text("getServerTime");
                    JsonObject params = new JsonObject();
                    appState = AppState.getInstance();
                    // Unlike steps 1 and 3, the first flag passed here is true.
                    state.session.send(appState.baseUrl, module, action, key, 1120, params, true, true, true, handler);
                }
                break;
                default:
                    break;
            }
        }

        // Per-frame work for the current step. It runs on every call, including the call that just
        // entered the step.
        switch (this.currentStep) {
            case 1: {
                // While step 1 waits, the frame advances every tenth call until it reaches 6.
                // Starting at 1, the advances land on counts 0, 10, 20, 30 and 40, reaching 6 on
                // the 41st call.
                if (this.frameCounter % 10 == 0 && this.loadingPanel.resourceId < 6) {
                    ++this.loadingPanel.resourceId;
                }
                break;
            }
            case 3: {
                // Step 3 animates the same way up to 9. Starting at 2, it reaches 9 after seven
                // advances, at count 60, unless the cache path has already queued step 10.
                if (this.frameCounter % 10 == 0 && this.loadingPanel.resourceId < 9) {
                    ++this.loadingPanel.resourceId;
                }
                break;
            }
            // Leaves the loading scene only when no notice form is open anywhere under the root
            // screen and the session has no pending requests, so notices and in-flight replies
            // finish first.
            case 11: {
                Text formName = ServerNoticeForm.formName();
                boolean found2 = Group.findChildAt(game.rootScreen, formName, true) != null;
                if (!found2) {
                    // Pending requests are checked only when no notice form was found; either
                    // condition alone keeps the scene waiting.
                    found2 = game.session.getPendingCount() > 0;
                }

                if (!found2) {
                    // The next scene depends on the treasure map file: scene 10 when
                    // `hasNoMapFile` is true, otherwise scene 4.
                    if (game.treasure.hasNoMapFile()) {
                        game.screens.setScene(10, 1, true);
                    } else {
                        game.screens.setScene(4, 1, true);
                    }
                }
                break;
            }
            default:
                break;
        }

        // Incremented after both switches, so a step's entry call runs its animation with
        // `frameCounter` at 0, and the next call sees 1.
        ++this.frameCounter;
    }
}
