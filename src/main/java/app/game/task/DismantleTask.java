/*
 * Runs a building's dismantle through numbered states: a cost popup on tap, a request that starts
 * a timed dismantle and deducts its cost, a countdown, a tappable completion marker, and a confirm
 * request. init must run first to set up context, order, layers, the sprite and the hidden move
 * sprite. Each stop() call handles a pending tap, then loops over queued transitions (exit, entry)
 * and per-state updates until none is queued. chooseNextState sends confirmed steps to state 1 and
 * unconfirmed ones to the countdown in state 3.
 */
package app.game.task;

import app.config.AppState;
import app.config.GameState;

import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.game.behavior.MessageHandler;
import app.battle.scene.BattleScene;
import app.manor.net.ManorRequests;
import app.manor.model.BuildingNames;

import app.sprite.Sprite;
import app.json.JsonObject;
import game.village.model.LandObject;
import app.ui.stage.PassthroughStep;

import app.mathutil.Input;
import app.mathutil.HeatList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class DismantleTask extends UnitAction {

    public int ticks;
    // The state the dismantle was started or confirmed in
    public int savedState;

    @Override
    public final Sprite createSprite(LandObject obj)
    {
        GameState game = GameState.getInstance();
        // The sprite is looked up by type id alone, with no level suffix, and frame 1 of the sound
        // bank becomes the hidden move sprite at the unit's position.
        Sprite sprite = game.pakCache.getPakById(obj.type.id, null);
        finished = false;
        context.actorManager.soundBank.ensureLoaded(1);
        moveSprite = context.actorManager.soundBank.getFrame(1);
        moveSprite.setScreenPosition(posX, posY, 0);
        moveSprite.visible = false;
        return sprite;
    }

    @Override
    public final void init(CityScene context, LandObject obj)
    {
        this.context = context;
        order = obj;
        layers = new ObjectList();
        sprite = createSprite(obj);
        addLayers(this);
        // Queuing state 0 makes the first stop() call run chooseNextState through state 0's entry
        // action.
        nextState = 0;
    }

    @Override
    public final boolean canStart()
    {
        // States 2, 5, 6 and 8 reject a tap; any other state accepts one only in player mode 0
        // while the scene is idle.
        switch (state) {
        default:
            if (context.playerMode == 0) {
                return context.isIdle();
            }
            case 8:
            case 6:
            case 5:
            case 2:
        }
        return false;
    }

    @Override
    public final void stop()
    {
        PassthroughStep build = (PassthroughStep) order;
        // A pending tap is handled at most once and cleared below; if a visible move sprite takes
        // it, the unit leaves the scene's queue.
        if (pending) {
            if (canStart()) {
                if (moveSprite != null) {
                    if (moveSprite.visible) {
                        context.removeFromQueue(this);
                        if (!Input.isConsumed()) {
                            switch (moveSprite.animIndex) {
                            // Animation 5 queues the confirm state 5; other animations leave
                            // nextState untouched.
                            case 5:
                                nextState = 5;
                                break;
                            }
                        }
                    }
                }
                // Without a queued state, a tap in state 3 calls initDisplay, and a tap in state 1
                // opens a popup unless one is already showing.
                if (nextState < 0) {
                    switch (state) {
                    case 3:
                        initDisplay(this);
                        break;
                    case 1:
                        PassthroughStep passthrough = (PassthroughStep) order;
                        if (context.popup == null) {
                            ObjectList actions = new ObjectList();
                            HeatList action = new HeatList();
                            action.value = 6;
                            actions.add(action);
                            ActionHandler attack = new ActionHandler();
                            attack.init(context, 9);
                            ActionHandler pause = new ActionHandler();
                            pause.init(context, 13);
                            context.popup = new BattleScene();
                            int x = context.camera.toScreenX(posX);
                            int y = context.camera.toScreenY(posY);
                            Text title, string;
                            int id = passthrough.type.id;
                            title = context.game.nameTable.nameOf(id);
                            string = BuildingNames.nameOf(141331);
                            // The two placeholders are filled with the type's cost and extra cost.
                            string = string.replace(context.game.placeholder0, Text.valueOf(passthrough.type.cost));
                            string = string.replace(context.game.placeholder1, Text.valueOf(passthrough.type.extraCost));
                            context.popup.init(title, string, actions, x, y, pause, attack, true, true);
                            context.firstTime = false;
                        }
                        break;
                    }
                }
            }
            pending = false;
        }
        // Each pass applies a queued change (exit, then entry) and then the current state's
        // update, repeating while an update or entry action queues a new state.
        do {
            if (nextState != -1) {
                switch (state) {
                case 3:
                    setLayerActive(this, 5, false);
                break;
                }
                state = nextState;
                nextState = -1;
                ticks = 0;
                switch (state) {
                case 0:
                    chooseNextState();
                    break;
                case 1:
                    // Entering state 1 on an unconfirmed step redirects straight to state 3
                    // and switches on state 3's layer here.
                    if (!build.confirmed) {
                        state = 3;
                        setLayerActive(this, 5, true);
                    }
                    break;
                case 2:
                    // Entering 2 deactivates the step, records 2 in savedState, hides the marker
                    // and sends the dismantle request.
                    build.active = false;
                    savedState = state;
                    if (moveSprite != null) {
                        moveSprite.visible = false;
                    }
                    MessageHandler handler = new MessageHandler();
                    handler.island = context;
                    ManorRequests manorRequests = context.game.session.buildingModule;
                    GameState gameState = GameState.getInstance();
                    Text pageName = new Text("manorcp");
                    Text parcelName = new Text("layout");
                    Text toastName = new Text("dismantle");
                    JsonObject params = new JsonObject();
                    Text key = new Text();
                    key.value = "id";
                    params.put(key, build.itemId);
                    key.value = "bType";
                    // bType is sent one higher than the type index, so index 0 goes out as 1.
                    params.put(key, build.type.index + 1);
                    int opdate = gameState.clock.now();
                    key.value = "opdate";
                    params.put(key, opdate);
                    key.value = "c";
                    params.put(key, 1);
                    AppState appp = AppState.getInstance();
                    Text httpHost = appp.baseUrl;
                    gameState.session.send(httpHost, pageName, parcelName, toastName, 1082, params, true, true, false, handler);
                    // The cost is deducted by adding its negative: cost 50 adds -50 coins.
                    int diff = 0 - build.type.cost;
                    context.game.addCoins(diff);
                    build.confirmed = false;
                    int duration = build.progress;
                    duration = build.type.duration;
                    // The finish date is now plus the type's duration, so now 1000 and duration
                    // 600 give 1600. The step is marked unconfirmed, so chooseNextState queues the
                    // countdown state 3.
                    build.finishDate = context.game.clock.now();
                    build.finishDate = duration + build.finishDate;
                    chooseNextState();
                    break;
                case 4:
                    moveSprite.visible = true;
                    moveSprite.setFrame(5, 0);
                    break;
                case 5:
                    // Entering 5 confirms the step, spawns birds, sets UI mode 3 and sends the
                    // confirm request, then queues state 8 in the same call and marks the scene
                    // dirty.
                    savedState = state;
                    build.confirmed = true;

                    int cityId = build.type.cityId;
                    context.spawnBirds(2, cityId, posX, posY, 0, context, 6);
                    context.game.uiMode.setMode(3);
                    handler = new MessageHandler();
                    handler.island = context;
                    manorRequests = context.game.session.buildingModule;
                    gameState = GameState.getInstance();
                    pageName = new Text("manorcp");
                    parcelName = new Text("layout");
                    toastName = new Text("dismantleconfirm");
                    params = new JsonObject();
                    key = new Text();
                    key.value = "id";
                    params.put(key, build.itemId);
                    opdate = gameState.clock.now();
                    key.value = "opdate";
                    params.put(key, opdate);
                    key.value = "c";
                    params.put(key, 1);
                    appp = AppState.getInstance();
                    httpHost = appp.baseUrl;
                    gameState.session.send(httpHost, pageName, parcelName, toastName, 1083, params, true, true, false, handler);
                    nextState = 8;
                    context.dirty = true;
                    break;
                case 8:
                    moveSprite.visible = false;
                    break;
                case 3:
                    setLayerActive(this, 5, true);
                    break;
                }
            }
            switch (state) {
            case 3:
                // elapsed is clamped to 0..duration and scaled onto 0..100 for progress.
                // Completion needs now strictly past finishDate, after which state 4 shows the tap
                // marker with frame 5.
                int now = context.game.clock.now();
                int duration = build.progress;
                duration = build.type.duration;
                int remaining = build.finishDate - now;
                int elapsed = MathUtil.clamp(duration - remaining, 0, duration);
                progress = MathUtil.scaleBetween(elapsed, 0, 0, duration, 100);
                applyOrder(this, remaining);
                if (now > build.finishDate) {
                    if (context.isSelectedBuilding(this)) {
                        context.clearPopup();
                    }
                    nextState = 4;
                }
            break;
            case 8:
                // State 8 calls runStep on every pass.
                runStep(this);
                break;
            case 6:
                // State 6 waits for a non-negative item id, then moves to state 1.
                if (build.itemId >= 0) {
                    nextState = 1;
                }
                break;
            }
        } while (nextState >= 0);
        ticks++;
    }

    @Override
    public final void begin() {
        addLayers(this);
    }

    @Override
    public final void chooseNextState() {
        PassthroughStep build = (PassthroughStep) order;
        if (build.confirmed) {
            nextState = 1;
        }
        else {
            nextState = 3;
        }
        // In player mode 1 the move sprite is hidden whichever state was chosen.
        if (context.playerMode == 1) {
            moveSprite.visible = false;
        }
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final Text getResource() {
        return null;
    }

    @Override
    public final void cancel() {

    }

    @Override
    public final void retreat() {

    }

    @Override
    public final boolean isMoving() {
        // Only state 6, which waits for an item id, counts as moving.
        return state == 6;
    }

    @Override
    public final boolean isAttacking() {
        return false;
    }

    @Override
    public final boolean isRetreating() {
        return false;
    }

    @Override
    public final Text getStateResource() {
        int nameId;
        // Only state 4 has a status text; every other state returns null.
        switch (state) {
        case 4:
            nameId = 141324;
            return BuildingNames.nameOf(nameId);
        }
        return null;
    }
}
