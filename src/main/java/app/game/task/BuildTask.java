/*
 * Drives a settlement building on the city map through numbered states, choosing its
 * level-specific sprite, reacting to taps, opening info popups, sending confirm and upgrade
 * requests, and tracking build time and pending pet output. init must run first, because
 * createSprite reads context and stop() relies on the order, layers and move sprite it prepares.
 * Each stop() call swaps the sprite if the displayed level changed, then handles a pending tap,
 * then loops over queued state changes and per-state updates until nothing new is queued.
 * chooseNextState picks the resting state, and buildChildren lazily adds pet and overlay children
 * once the sprite's stage has loaded.
 */
package app.game.task;

import app.config.AppState;
import app.config.GameState;

import app.game.behavior.ActionHandler;
import app.game.behavior.ChaseBehavior;
import app.game.behavior.CityScene;
import app.game.behavior.Effect;
import app.game.behavior.MessageHandler;
import app.game.behavior.OverlayRenderer;
import app.battle.scene.BattleScene;
import app.battle.scene.TargetMarker;
import app.manor.net.ManorRequests;
import app.manor.model.BuildingNames;

import app.sprite.Margin;
import app.sprite.Sprite;
import app.json.JsonObject;
import game.village.model.LandNames;
import game.village.model.LandObject;
import app.ui.stage.SettlementStep;
import app.model2.Pet;

import app.mathutil.FixedMath;
import app.mathutil.Input;
import app.mathutil.HeatList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Text;

public final class BuildTask extends UnitAction
{
    /**
     * Counts stop() calls since the last state change; it is reset to 0 inside the transition loop
     * and incremented once at the end of the call, so it reads 1 right after a change.
     */
    public int ticks;

    @Override
    public final Sprite createSprite(LandObject obj)
    {
        GameState game = GameState.getInstance();
        SettlementStep build = (SettlementStep) obj;
        index = build.progress;
        // An unconfirmed step with positive progress is flagged and shown one level ahead:
        // progress 2 gives index 3. A confirmed step, progress 0 or a negative progress keeps
        // index unchanged.
        if (!build.confirmed && index != 0) {
            if (index > 0) {
                build.isFlagged = true;
                index++;
            }
        }
        Sprite sprite;
        // Levels above 1 use a sprite named type id, underscore, level (index 3 gives "<id>_3");
        // levels 1 and below use the sprite looked up by type id alone.
        if (index > 1) {
            Text name = Text.valueOf(build.type.id).append("_").append(index);
            sprite = game.pakCache.getPakByName(name, null);
        }
        else {
            sprite = game.pakCache.getPakById(build.type.id, null);
        }
        finished = false;
        // Frame 1 of the sound bank is loaded and then used as the move sprite, the tappable
        // marker whose animation index decides what a tap does in stop(); it starts hidden at the
        // unit's position.
        context.actorManager.soundBank.ensureLoaded(1);
        moveSprite = context.actorManager.soundBank.getFrame(1);
        moveSprite.setScreenPosition(posX, posY, 0);
        moveSprite.visible = false;
        return sprite;
    }

    @Override
    public final void init(CityScene context, LandObject obj)
    {
        // context has to be set before createSprite, which reads context.actorManager, and layers
        // must exist before begin adds effects to it.
        this.context = context;
        order = obj;
        layers = new ObjectList();
        sprite = createSprite(obj);
        begin();
        // Queuing state 0 makes the first stop() call enter state 0, whose entry action calls
        // chooseNextState to pick the real starting state.
        nextState = 0;
    }

    @Override
    public final boolean canStart()
    {
        // States 6, 7, 8, 10, 13, 15 and 16 reject a tap. Any other state falls through the
        // default branch and accepts one only in player mode 0 while the scene is idle; otherwise
        // it returns false.
        switch (state) {
        default:
            if (context.playerMode == 0) {
                return context.isIdle();
            }
            case 10:
            case 15:
            case 13:
            case 8:
            case 7:
            case 6:
            case 16:
        }
        return false;
    }

    @Override
    public final void stop()
    {
        SettlementStep build = (SettlementStep) order;
        // The displayed level depends on state: state 0 keeps the current index, states 1, 10, 11,
        // 12, 14 and 15 show the next level (progress 2 shows 3), state 18 shows level 1, and
        // every other state shows progress itself.
        int newIndex = index;
        switch (state) {
        case 0:
            break;
        case 10:
        case 15:
        case 11:
        case 12:
        case 1:
        case 14:
            newIndex = build.progress + 1;
            break;
        case 18:
            newIndex = 1;
            break;
        default:
            newIndex = build.progress;
        }
        // Refresh the sprite when the displayed level changes
        if (newIndex != index) {
            index = newIndex;
            Sprite sprite;
            if (index > 1) {
                Text name = Text.valueOf(build.type.id).append("_").append(index);
                sprite = context.game.pakCache.getPakByName(name, null);
            }
            else {
                sprite = context.game.pakCache.getPakById(build.type.id, null);
            }
            // The replacement sprite takes over the old sprite's screen position, so the building
            // stays in place when its level image changes.
            sprite.setScreenXY(this.sprite.screenX, this.sprite.screenY);
            this.sprite = sprite;
        }
        // A pending tap is handled at most once; the flag is cleared below whether or not canStart
        // accepted it.
        if (pending) {
            if (canStart()) {
                if (moveSprite != null) {
                    if (moveSprite.visible) {
                        // A visible move sprite consumes the tap and removes this unit from the
                        // scene's queue. Unless input was already consumed, animation 3 harvests,
                        // 6 queues the upgrade state 13, and 4 confirms the build.
                        context.removeFromQueue(this);
                        if (!Input.isConsumed()) {
                            switch (moveSprite.animIndex) {
                            case 3:
                                context.harvestBuilding(this);
                                break;
                            case 6:
                                nextState = 13;
                                break;
                            case 4:
                                MessageHandler handler = new MessageHandler();
                                handler.island = context;

                                ManorRequests manorRequests = context.game.session.buildingModule;
                                // Sends the create-confirm request, then marks the step confirmed
                                // at level 1 locally and picks its next state. selectedIndex is
                                // recomputed from the influence scanner at the step's position
                                // before the HUD is refreshed.
                                ManorRequests.createConfirm(handler, order);
                                moveSprite.visible = false;
                                order.confirmed = true;
                                order.setLevel(1);
                                chooseNextState();

                                int cityId = order.type.cityId;
                                context.spawnBirds(2, cityId, posX, posY, 0, context, 6);
                                SettlementStep settlement = (SettlementStep) order;
                                settlement.selectedIndex = context.influenceScanner.countInfluence(settlement, settlement.posX, settlement.posY);
                                context.game.hud.refresh();
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
                // A popup for the current state opens only if the tap queued no state, and only
                // when no other popup is already on screen.
                if (nextState < 0) {
                    switch (state) {
                    case 5:
                    case 9:
                        if (context.popup == null) {
                            SettlementStep settlementStep = (SettlementStep) order;
                            // The action list holds 8, 9 and 13; 38 is inserted before 13 only
                            // when findState returns something other than -1.
                            ObjectList actions = new ObjectList();

                            HeatList action = new HeatList();
                            action.value = 8;
                            actions.add(action);

                            action = new HeatList();
                            action.value = 9;
                            actions.add(action);
                            int index = settlementStep.findState();
                            switch (index) {
                            case -1:
                                break;
                            default:
                                action = new HeatList();
                                action.value = 38;
                                actions.add(action);
                            }
                            action = new HeatList();
                            action.value = 13;
                            actions.add(action);
                            ActionHandler attack = new ActionHandler();
                            attack.init(context, 9);
                            ActionHandler pause = new ActionHandler();
                            pause.init(context, 13);
                            context.popup = new BattleScene();
                            int x = context.camera.toScreenX(posX);
                            int y = context.camera.toScreenY(posY);

                            Text string
                             = BuildingNames.nameOf(141328);
                            // The two placeholders in the message are filled with the pending
                            // output including bonus and with the step's selectedIndex.
                            string = string.replace(context.game.placeholder0, Text.valueOf(context.game.petData.pets.calcPendingOutputWithBonus(settlementStep, settlementStep.settlementData)));
                            string = string.replace(context.game.placeholder1, Text.valueOf(settlementStep.selectedIndex));
                            Text title;
                            int id = settlementStep.type.id;
                            title = context.game.nameTable.nameOf(id);
                            context.popup.init(title, string, actions, x, y, pause, attack, true, true);
                            context.firstTime = false;
                            break;
                        }
                        break;
                    case 11:
                        if (context.popup == null) {
                            SettlementStep settlement = (SettlementStep) order;
                            ObjectList actions = new ObjectList();

                            HeatList item = new HeatList();
                            item.value = 10;
                            actions.add(item);

                            item = new HeatList();
                            item.value = 9;
                            actions.add(item);

                            item = new HeatList();
                            item.value = 13;
                            actions.add(item);
                            ActionHandler attack = new ActionHandler();
                            attack.init(context, 9);
                            ActionHandler pause = new ActionHandler();
                            pause.init(context, 13);
                            context.popup = new BattleScene();
                            int x = context.camera.toScreenX(posX);
                            int y = context.camera.toScreenY(posY);
                            Text title = context.game.nameTable.nameOf(settlement.type.id);
                            // The subtitle shows the pet count over getTimes for the current
                            // progress; for example, two pets with getTimes returning 5 gives
                            // "2/5".
                            Text subtitle = Text.valueOf(settlement.settlementData.values.length).append("/").append(settlement.getTimes(settlement.progress));
                            context.popup.init(title, subtitle, actions, x, y, pause, attack, true, true);
                            context.firstTime = false;
                        }
                        break;
                    case 14:
                        initDisplay(this);
                    }
                }
            }
            pending = false;
        }
        // Each pass applies a queued change, running the exit action, then the entry action, and
        // then the current state's update. An update that queues another state triggers another
        // pass, so several transitions can happen in one call, and the loop ends once nextState is
        // negative.
        do {
            if (nextState != -1) {
                // Exit actions: states 11 and 14 switch layer 5 off, and states 1, 10, 13 and 19
                // switch layer 11 off.
                switch (state) {
                case 11:
                case 14:
                    setLayerActive(this, 5, false);
                break;
                case 1:
                case 13:
                case 19:
                case 10:
                    setLayerActive(this, 11, false);
                }
                state = nextState;
                nextState = -1;
                ticks = 0;
                // Entry actions switch the matching layer on. States 3, 4, 9, 12 and 18 show the
                // move sprite, and every one except 3 also sets its frame.
                switch (state) {
                case 14:
                case 11:
                    setLayerActive(this, 5, true);
                    break;
                case 19:
                case 1:
                case 10:
                    setLayerActive(this, 11, true);
                    break;
                case 3:
                    moveSprite.visible = true;
                    break;
                case 5:
                    moveSprite.visible = false;
                    break;
                case 9:
                    moveSprite.visible = true;
                    moveSprite.setFrame(0, 0);
                    break;
                case 18:
                    moveSprite.visible = true;
                    moveSprite.setFrame(4, 0);
                    break;
                case 4:
                    moveSprite.visible = true;
                    moveSprite.setFrame(3, 0);
                    break;
                case 0:
                    chooseNextState();
                    break;
                // Entering 13 commits the upgrade locally by raising progress by one, clearing the
                // flag and confirming the step, and then sends the upgrade-confirm request with
                // the item id as "id".
                case 13:
                    setLayerActive(this, 11, true);
                    build.isFlagged = false;
                    build.progress++;
                    build.confirmed = true;
                    MessageHandler handler = new MessageHandler();
                    handler.island = context;

                    ManorRequests manorRequests = context.game.session.buildingModule;
                    GameState gameState = GameState.getInstance();
                    Text pageName = new Text("manorcp");
                    Text parcelName = new Text("layout");
                    Text toastName = new Text("uplevelconfirm");
                    JsonObject params = new JsonObject();
                    Text key = new Text();
                    key.value = "id";
                    params.put(key, build.itemId);
                    AppState appp = AppState.getInstance();
                    Text httpHost = appp.baseUrl;
                    gameState.session.send(httpHost, pageName, parcelName, toastName, 1088, params, true, true, true, handler);
                    break;
                case 12:
                    moveSprite.visible = true;
                    moveSprite.setFrame(6, 0);
                }
            }
            // Does nothing once commands exist, so it can run on every pass.
            buildChildren();
            switch (state) {
                case 11: {
                    // elapsed is clamped to 0..total. With total 100, a finish date 30 ahead gives
                    // 70, 130 ahead gives 0, and 20 past gives 100. progress then scales elapsed
                    // from 0..total onto 0..100.
                    int now = context.game.clock.now();
                    int total = build.getYield(build.progress + 1);
                    int remaining = build.finishDate - now;
                    int elapsed = MathUtil.clamp(total - remaining, 0, total);
                    progress = MathUtil.scaleBetween(elapsed, 0, 0, total, 100);
                    applyOrder(this, remaining);
                    int petTime = context.game.petData.pets.calcPendingOutput(build);
                    // Once pending pet output reaches the level total and the move sprite is not
                    // on animation 3, chooseNextState re-picks the state; for an unconfirmed step
                    // above level 0 that shows frame 3.
                    if (petTime >= build.getTotal(build.progress) && moveSprite.animIndex != 3) {
                        chooseNextState();
                    }
                    if (context.isSelectedBuilding(this)) {
                        TargetMarker marker = context.popup.findUnit(9);
                        if (marker != null) {
                            marker.setIcon(Text.valueOf(petTime));
                        }
                    }
                    // When the finish date is reached, the step moves to state 12, and the popup
                    // is cleared if this building is selected.
                    if (now >= build.finishDate) {
                        if (context.isSelectedBuilding(this)) {
                            context.clearPopup();
                        }
                        nextState = 12;
                    }
                    break;
                }
                case 9:
                // At full output the state is re-picked when the move sprite is not on animation
                // 3; when it is on animation 3, the re-pick depends on MathUtil.invert of its
                // visibility.
                case 5: {
                    int level = build.progress;
                    int petTime = context.game.petData.pets.calcPendingOutput(build);
                    if (petTime >= build.getTotal(level)) {
                        if (moveSprite.animIndex != 3) {
                            chooseNextState();
                        }
                        else {
                            if (MathUtil.invert(moveSprite.visible)) {
                                chooseNextState();
                            }
                        }
                    }
                    // While this building is selected, popup marker 9 shows the current pending
                    // output.
                    if (context.isSelectedBuilding(this)) {
                        TargetMarker marker = context.popup.findUnit(9);
                        if (marker != null) {
                            marker.setIcon(Text.valueOf(petTime));
                        }
                    }
                    break;
                }
                case 16:
                    runStep(this);
                    break;
                // State 1 waits until the order has a non-negative item id, then re-picks the
                // state, which for an unconfirmed level-0 step is 14.
                case 1:
                    if (order.itemId >= 0) {
                        chooseNextState();
                    }
                    break;
                case 14:
                    advance(this);
                    break;
                default:
                    break;
            }
        } while (nextState >= 0);
        ticks++;
    }

    @Override
    public final void begin()
    {
        // Effects 4 and 2 are attached to this unit and stored in layers before addLayers is
        // called.
        Effect effect = Effect.create(4);
        effect.attach(this);
        layers.add(effect);
        effect = Effect.create(2);
        effect.attach(this);
        layers.add(effect);
        addLayers(this);
    }

    @Override
    public final void chooseNextState()
    {
        // Confirmed steps go to 4 when pending output has reached the level total, else to 9 when
        // no pets are assigned, else to 5. Unconfirmed level-0 steps go to 14 once they have an
        // item id and to 1 before that, and unconfirmed steps above level 0 go to 11.
        SettlementStep build = (SettlementStep) order;
        if (build.confirmed) {
            int level = build.progress;
            if (context.game.petData.pets.calcPendingOutput(build) >= build.getTotal(level)) {
                nextState = 4;
            }
            else if (build.settlementData.values.length == 0) {
                nextState = 9;
            }
            else nextState = 5;
        }
        else {
            int level = build.progress;
            if (level == 0) {
                if (build.itemId >= 0) {
                    nextState = 14;
                }
                else {
                    nextState = 1;
                }
            }
            else {
                nextState = 11;
                // An upgrading step whose output already meets the level total shows move-sprite
                // frame 3; otherwise the marker is hidden.
                if (context.game.petData.pets.calcPendingOutput(build) >= build.getTotal(level)) {
                    moveSprite.visible = true;
                    moveSprite.setFrame(3, 0);
                }
                else {
                    moveSprite.visible = false;
                }
            }
        }
        // In player mode 1 the move sprite is hidden whatever state was chosen.
        if (context.playerMode == 1) {
            moveSprite.visible = false;
        }
    }

    @Override
    public final boolean isInteractive()
    {
        return true;
    }

    @Override
    public final Text getResource()
    {
        SettlementStep build = (SettlementStep) order;
        // A name is returned only for steps with at least one assigned pet; otherwise the result
        // is null.
        if (build.settlementData.values.length > 0) {
            GameState.getInstance();
            return LandNames.lookupName(69233);
        }
        return null;
    }

    @Override
    public final void cancel()
    {
        // Takes effect on the next stop() call; while in state 16, every pass calls runStep.
        nextState = 16;
    }

    @Override
    public final void retreat()
    {
        // State 18 also resets the displayed level to 1 in stop() and shows move-sprite frame 4.
        nextState = 18;
    }

    @Override
    public final boolean isMoving()
    {
        return state == 1;
    }

    @Override
    public final boolean isAttacking()
    {
        return state == 14;
    }

    @Override
    public final boolean isRetreating()
    {
        return state == 18;
    }

    @Override
    public final Text getStateResource()
    {
        // Only states 18, 4 and 12 have a status text; all other states return null.
        int nameId;
        switch (state) {
        case 18:
            nameId = 141329;
            return BuildingNames.nameOf(nameId);
        case 4:
            nameId = 141335;
            return BuildingNames.nameOf(nameId);
        case 12:
            nameId = 141334;
            return BuildingNames.nameOf(nameId);
        }
        return null;
    }

    /**
     * Builds the child command list once: a chase behavior for each assigned pet that can be
     * found, then an overlay renderer for each sprite frame from index 3 on.
     */
    public final void buildChildren()
    {
        SettlementStep build = (SettlementStep) order;
        // commands stays null until the sprite's stage is loaded, so the build is retried on later
        // calls until then.
        if (commands != null) return;
        if (sprite.stage.isLoaded()) {
            commands = new ObjectList();
        }
        else {
            return;
        }
        int count = build.settlementData.values.length;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Each value is a pet key. In player mode 0 it is looked up among the player's
                // active pets, otherwise in the user cache, and keys with no pet are skipped.
                int key = build.settlementData.values[i];
                Pet pet;
                if (context.playerMode == 0) {
                    pet = context.game.petData.pets.findActivePet(key);
                }
                else {
                    pet = context.game.userCache.pets.find(key);
                }
                if (pet != null) {
                    ChaseBehavior tracker = new ChaseBehavior();
                    tracker.state = this;
                    tracker.target = build;
                    tracker.path = pet;
                    GameState game = GameState.getInstance();
                    tracker.rnd = game;
                    tracker.sprite = game.pakCache.getPakByName(pet.template.name, null);
                    tracker.sprite.scaleX = 6000;
                    tracker.sprite.scaleY = tracker.sprite.scaleX;
                    // The pet's stage selects the frame margin that places it. With left 10 and
                    // bottom 4, x is 14, and the tile is computed from left and x; the tile
                    // becomes a fixed-point offset added to this sprite's fixed position.
                    Margin frame = (Margin) sprite.frameList.get(pet.template.stage);
                    int x = frame.left + frame.bottom;
                    int y = frame.top + frame.offsetX;
                    int tileX = game.tileGrid.toTile(frame.left, x);
                    int tileY = game.tileGrid.toTile(frame.top, y);
                    tracker.posX = FixedMath.fromInt(tileX);
                    tracker.posY = FixedMath.fromInt(tileY);
                    int fixX = tracker.posX + sprite.fixX;
                    int fixY = tracker.posY + sprite.fixY;
                    int fixZ = sprite.fixZ;
                    // Stage 2 pets are placed 30 units higher in z.
                    if (pet.template.stage == 2) {
                        fixZ = FixedMath.fromInt(30) + sprite.fixZ;
                    }
                    tracker.sprite.setFixedPosition(fixX, fixY, fixZ);
                    tracker.targetPoint = new Point2();
                    commands.add(tracker);
                }
            }
        }
        // Frames from index 3 upward each get a renderer for that frame's viewport, and frames 0
        // to 2 get none; with 5 frames, renderers are made for 3 and 4.
        count = sprite.frameList.size();
        for (int i = 3; i < count; i++) {
            OverlayRenderer renderer = new OverlayRenderer();
            renderer.building = this;
            renderer.offsetX = i;
            renderer.game = GameState.getInstance();
            renderer.sprite = Sprite.create(sprite.stage);
            renderer.viewport = (Margin) sprite.frameList.get(i);
            // The viewport's left value is passed as the frame the overlay sprite shows.
            short quarter = renderer.viewport.left;
            renderer.sprite.setFrame(quarter, 0);
            commands.add(renderer);
        }
    }
}
