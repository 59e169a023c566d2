/*
 * Runs one tile's state machine in a city scene, with one variant sprite chosen per tile type.
 * init stores the scene, builds the sprite through createSprite, attaches type-specific effects in
 * begin and queues state 0. Each later stop call does three things: it swaps the sprite if a
 * friend level changed, handles a pending tap once, then applies queued transitions and per-state
 * updates in a loop until no further state is queued. chooseNextState is the single place that
 * maps the order's confirmed flag, itemId, trade status and scheduler readiness onto the next
 * numbered state. The tile's sprite, the tap marker moveSprite and the popup owned by the scene
 * are shared across these methods.
 */
package app.game.task;

import app.battle.scene.BattleScene;
import app.battle.scene.TargetMarker;
import app.config.GameState;
import app.friend2.FriendData;
import app.friendscreen.FriendEntry;
import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.game.behavior.Effect;
import app.game.behavior.MessageHandler;
import app.game.behavior.ParticleBehavior;
import app.main.HomeScreen;
import app.manor.model.BuildingNames;
import app.manor.net.ManorRequests;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.trade.TradeState;
import app.task.VillageScene;
import app.ui.stage.ToggleStep;
import game.village.model.LandObject;

/**
 * Numbered states used here include 0 (entry), 1 and 7 (before confirmation), 10 (retreat), 12 and
 * 16 to 20 (after confirmation); isMoving, isAttacking and isRetreating expose 1, 7 and 10.
 */
public final class LoadPageTask extends UnitAction {
    /**
     * Reset to 0 on every state entry inside stop and incremented once at the end of stop, so
     * after a call that changed state it reads 1; it counts stop calls since the last transition.
     */
    public int steps;

    /**
     * For type 3022 it selects the first friend entry only when none is selected yet, taking index
     * from that entry's wLevel; otherwise index keeps its current value. An index above 1 loads a
     * named variant: type 3022 with wLevel 3 loads "3022_3", while index 0 or 1 loads the base
     * sprite by id.
     */
    @Override
    public final Sprite createSprite(LandObject landObject) {
        GameState gameState = GameState.getInstance();
        switch (landObject.type.id) {
            case 3022:
                if (this.context.playerMode == 0) {
                    if (gameState.friendData.current == null) {
                        // Player mode 0 reads friendData; every other mode reads
                        // friendData.parentState, and stop and begin make the same split.
                        gameState.friendData.current = (FriendEntry) gameState.friendData.friendList.get(0);
                        super.index = gameState.friendData.current.wLevel;
                    }
                } else if (this.context.gameState.friendData.parentState.current == null) {
                    gameState.friendData.parentState.current = (FriendEntry) gameState.friendData.parentState.friendList.get(0);
                    // In the non-zero player mode this branch selects on slotArea2 and copies the
                    // index from slotArea2.slot.
                    super.index = gameState.friendData.parentState.current.wLevel;
                }
                break;
        }
        Sprite result;
        if (super.index > 1) {
            // Variant sprites are looked up as "<typeId>_<index>"
            Text name = Text.valueOf(landObject.type.id).append("_").append(this.index);
            result = gameState.pakCache.getPakByName(name, null);
        } else {
            result = gameState.pakCache.getPakById(landObject.type.id, null);
        }
        // ensureLoaded must come before getFrame so slot 1 exists; the marker starts hidden and
        // only states 10, 17, 18 and 20 show it, with frames 4, 7, 8 and 9.
        super.finished = false;
        this.context.actorManager.soundBank.ensureLoaded(1);
        super.moveSprite = this.context.actorManager.soundBank.getFrame(1);
        super.moveSprite.setScreenPosition(super.posX, super.posY, 0);
        super.moveSprite.visible = false;
        return result;
    }

    /**
     * The order matters: context must be set before createSprite reads playerMode, and layers must
     * exist before begin adds effects to them; nextState 0 makes the first stop enter state 0,
     * which immediately calls chooseNextState.
     */
    @Override
    public final void init(CityScene scene, LandObject landObject) {
        this.context = scene;
        super.order = landObject;
        super.layers = new ObjectList();
        super.sprite = this.createSprite(landObject);
        this.begin();
        super.nextState = 0;
    }

    /**
     * Returns true only when the scene is idle and the state is not 1, 3, 6, 8 or 9; those cases
     * fall through to the final false. For example, an idle tile in state 12 or 7 can start, but
     * one in state 9 cannot.
     */
    @Override
    public final boolean canStart() {
        if (this.context.isIdle()) {
            switch (super.state) {
                default:
                    return true;
                case 1:
                case 3:
                case 6:
                case 8:
                case 9:
            }
        }
        return false;
    }

    /**
     * Called repeatedly as the tile's update step; the work is split into a sprite refresh,
     * one-shot tap handling and a transition loop, and the loop may run several transitions in one
     * call.
     */
    @Override
    public final void stop() {
        // The cast assumes the LandObject given to init is a ToggleStep.
        ToggleStep step = (ToggleStep) super.order;
        int slotIndex = super.index;
        // Only type 3022 can change level at runtime, by rereading the selected friend entry's
        // wLevel; every other type keeps index, so no reload happens.
        switch (step.type.id) {
            case 3022:
                slotIndex = this.context.playerMode == 0 ? this.context.gameState.friendData.current
                        .wLevel : this.context.gameState.friendData.parentState.current.wLevel;
                break;
        }
        if (slotIndex != super.index) {
            super.index = slotIndex;
            Sprite replacement;
            if (super.index > 1) {
                Text name = Text.valueOf(step.type.id).append("_").append(this.index);
                replacement = this.context.gameState.pakCache.getPakByName(name, null);
            } else {
                replacement = this.context.gameState.pakCache.getPakById(step.type.id, null);
            }
            // The replacement takes the old sprite's screen position, so a level change from 1 to
            // 2 swaps to "3022_2" in the same place.
            replacement.setScreenXY(super.sprite.screenX, super.sprite.screenY);
            super.sprite = replacement;
        }

        ToggleStep current = (ToggleStep) super.order;
        // In player mode 1 only type 3022 may react to taps
        boolean allowed = true;
        // In mode 1 any type other than 3022 gets allowed set to false; type 3022 keeps allowed as
        // true.
        if (this.context.playerMode == 1) {
            switch (current.type.id) {
                case 3022:
                    if (super.state == 12) {
                        allowed = true;
                    }
                    break;
                default:
                    allowed = false;
                    break;
            }
        }

        // pending is cleared below whether or not a tap was acted on, so each tap is handled at
        // most once.
        if (super.pending) {
            if (this.canStart() && allowed) {
                // A tap only counts while the marker is visible; the tile then leaves the scene
                // queue, and the action is chosen by the marker's current animation, where indices
                // 4, 7 and 9 match the frames set in states 10, 17 and 20.
                if (super.moveSprite != null && super.moveSprite.visible) {
                    this.context.removeFromQueue(this);
                    if (!Input.isConsumed()) {
                        switch (super.moveSprite.animIndex) {
                            // Sends a confirm request for this order, then marks it confirmed
                            // before calling chooseNextState, so the next state comes from the
                            // confirmed branch (12, or the trade or scheduler states) rather than
                            // 1 or 7.
                            case 4: {
                                MessageHandler handler = new MessageHandler();
                                handler.island = this.context;
                                ManorRequests requests = this.context.gameState.session.buildingModule;
                                ManorRequests.createConfirm(handler, super.order);
                                super.moveSprite.visible = false;
                                super.order.confirmed = true;
                                super.order.setLevel(1);
                                this.chooseNextState();
                                this.context.spawnBirds(2, super.order.type.cityId, super.posX,
                                        super.posY, 0, this.context, 6);
                                break;
                            }
                            // Only in player mode 0 does this open a VillageScene, driven by an
                            // ActionHandler initialised with code 16.
                            case 7:
                                if (this.context.playerMode == 0) {
                                    ActionHandler handler = new ActionHandler();
                                    handler.init(this.context, 16);
                                    new VillageScene().initialize(handler);
                                }
                                break;
                            // The grant runs only in mode 0 and only when HomeScreen.checkStartup
                            // returns true.
                            case 9:
                                if (this.context.playerMode == 0 && HomeScreen.checkStartup()) {
                                    this.context.gameState.inventory.grant(24, 1, false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // A tap opens details only when no transition is already queued: state 7 shows the
                // display, and states 12, 16, 18 and 19 build a popup if none is open.
                if (super.nextState < 0) {
                    switch (super.state) {
                        case 7:
                            UnitAction.initDisplay(this);
                            break;
                        case 12:
                        case 16:
                        case 18:
                        case 19:
                            if (this.context.popup == null) {
                                // The list is built in order: entry 8 in mode 0, then 23 for type
                                // 3001 when activityToggleE is set, then one type-specific entry.
                                // Type 3008 in mode 0 gives [8, 21]; type 3014 and unknown ids
                                // keep the value a new HeatList starts with.
                                ObjectList messages = new ObjectList();
                                int typeId = super.order.type.id;
                                HeatList message;
                                if (this.context.playerMode == 0) {
                                    (message = new HeatList()).value = 8;
                                    messages.add(message);
                                }
                                if (typeId == 3001 && this.context.gameState.activityConfig.activityToggleE) {
                                    (message = new HeatList()).value = 23;
                                    messages.add(message);
                                }
                                message = new HeatList();
                                messages.add(message);
                                switch (typeId) {
                                    case 3001:
                                        message.value = 15;
                                        break;
                                    case 3002:
                                        message.value = 14;
                                        break;
                                    case 3003:
                                        message.value = 29;
                                        break;
                                    case 3004:
                                        message.value = 22;
                                        break;
                                    case 3005:
                                        message.value = 34;
                                        break;
                                    case 3006:
                                        message.value = 16;
                                        break;
                                    case 3007:
                                        message.value = 17;
                                        break;
                                    case 3008:
                                        message.value = 21;
                                        break;
                                    case 3009:
                                        message.value = 18;
                                        break;
                                    case 3010:
                                        message.value = 20;
                                        break;
                                    case 3011:
                                        message.value = 33;
                                        break;
                                    case 3012:
                                        message.value = 35;
                                        break;
                                    case 3013:
                                        message.value = 31;
                                        break;
                                    case 3014:
                                    default:
                                        break;
                                    case 3015:
                                        message.value = 19;
                                        break;
                                    case 3016:
                                        message.value = 25;
                                        break;
                                    case 3017:
                                        message.value = 28;
                                        break;
                                    case 3018:
                                        message.value = 26;
                                        break;
                                    case 3019:
                                        message.value = 39;
                                        break;
                                    case 3020:
                                        message.value = 32;
                                        break;
                                    case 3021:
                                        message.value = 27;
                                        break;
                                    case 3022:
                                        message.value = 24;
                                        break;
                                }

                                // The popup receives the code 13 handler before the code 9 handler
                                // and is placed at the camera's screen projection of the tile's
                                // position.
                                ActionHandler handler = new ActionHandler();
                                handler.init(this.context, 9);
                                ActionHandler otherHandler = new ActionHandler();
                                otherHandler.init(this.context, 13);
                                this.context.popup = new BattleScene();
                                int screenX = this.context.camera.toScreenX(super.posX);
                                int screenY = this.context.camera.toScreenY(super.posY);
                                int buildingId = super.order.type.id;
                                Text title = super.order.type.nameText;
                                Text subtitle = new Text();
                                this.context.popup.init(title, subtitle,
                                        messages, screenX, screenY, otherHandler, handler,
                                        true, true);
                                // Cleared after the popup is created, so it drops to false the
                                // first time a popup opens from any tile.
                                this.context.firstTime = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            super.pending = false;
        }

        // The loop repeats while an entry action or a per-state update queues another state; for
        // example, entering 0 calls chooseNextState, which can queue 12 for a confirmed order, and
        // 12 is entered in the same call.
        do {
            if (super.nextState != -1) {
                // Exit actions for the old state run first: states 1 and 11 turn off layer 11, and
                // state 7 turns off layer 5.
                switch (super.state) {
                    case 1:
                    case 11:
                        UnitAction.setLayerActive(this, 11, false);
                        break;
                    case 7:
                        UnitAction.setLayerActive(this, 5, false);
                        break;
                }

                // nextState is reset to -1 before the entry actions, so an entry action that
                // queues a new state makes the loop go round again.
                super.state = super.nextState;
                super.nextState = -1;
                this.steps = 0;

                switch (super.state) {
                    case 0:
                        this.chooseNextState();
                        break;
                    case 1:
                        UnitAction.setLayerActive(this, 11, true);
                        break;
                    default:
                        break;
                    // When advance returns true, the call ends here, skipping the per-state update
                    // and the steps increment; otherwise layer 5 is turned on.
                    case 7:
                        if (!UnitAction.advance(this)) {
                            UnitAction.setLayerActive(this, 5, true);
                            break;
                        } else {
                            return;
                        }
                    // Entered after retreat queues 10; the marker shows frame 4, which a later tap
                    // handles as the confirm action.
                    case 10:
                        super.moveSprite.visible = true;
                        super.moveSprite.setFrame(4, 0);
                        break;
                    case 11:
                        UnitAction.setLayerActive(this, 11, true);
                        break;
                    case 12:
                        if (super.moveSprite != null) {
                            super.moveSprite.visible = false;
                        }

                        super.moveSprite.visible = false;
                        break;
                    case 16:
                        super.moveSprite.visible = false;
                        break;
                    case 17:
                        super.moveSprite.visible = true;
                        super.moveSprite.setFrame(7, 0);
                        UnitAction.setLayerActive(this, 8, true);
                        break;
                    case 18:
                        super.moveSprite.visible = true;
                        super.moveSprite.setFrame(8, 0);
                        UnitAction.setLayerActive(this, 8, true);
                        break;
                    case 19:
                        super.moveSprite.visible = false;
                        break;
                    case 20:
                        super.moveSprite.visible = true;
                        super.moveSprite.setFrame(9, 0);
                        break;
                }
            }

            // Keeps the selected friend entry's position in sync with the sprite on every loop
            // pass, using the same mode split as createSprite.
            switch (current.type.id) {
                case 3022:
                    if (this.context.playerMode == 0) {
                        FriendData.syncPosition(this.context.gameState.friendData,
                                super.sprite);
                    } else {
                        FriendData.syncPosition(this.context.gameState.friendData.parentState,
                                super.sprite);
                    }
                    break;
            }
            switch (super.state) {
                case 1:
                    // State 1 waits until the order has an item (itemId zero or more);
                    // chooseNextState then moves an unconfirmed order to state 7.
                    if (super.order.itemId >= 0) {
                        this.chooseNextState();
                        break;
                    }
                    break;
                default:
                    break;
                case 7:
                    UnitAction.advance(this);
                    break;
                case 9:
                    UnitAction.runStep(this);
                    break;
                case 12:
                    // Popup markers are refreshed only while this tile is the scene's selected
                    // building, and each type updates one marker found by its fixed id.
                    if (this.context.isSelectedBuilding(this)) {
                        switch (current.type.id) {
                            case 3001: {
                                int now = this.context.gameState.clock.now();
                                // Countdown to the quota limit: with limit 500 and now 440 the
                                // label shows 60 formatted as time; at or past the limit the label
                                // text is cleared.
                                int remaining = this.context.gameState.quota.data.limit - now;
                                Text label = new Text();
                                TargetMarker marker = this.context.popup.findUnit(15);
                                if (remaining > 0) {
                                    label = Text.formatTime(remaining, 1, 3);
                                    if (this.context.gameState.quota.data.highlight) {
                                        // This fixed coordinate pair is the same one used for the
                                        // 3007 and 3020 markers below; without highlight the
                                        // marker is set back to its own pixel position.
                                        marker.setPosition(-65536, -16777216);
                                    } else {
                                        marker.setPosition(marker.pixelX, marker.pixelY);
                                    }
                                } else {
                                    label.value = "";
                                }
                                marker.setIcon(label);
                                break;
                            }
                            case 3007: {
                                Text name = this.context.gameState.bag.items.getName();
                                TargetMarker marker = this.context.popup.findUnit(17);
                                // With no item name the marker gets an empty Text and keeps its
                                // position.
                                if (name == null) {
                                    marker.setIcon(new Text());
                                    break;
                                }
                                marker.setIcon(this.context.gameState.bag.items.getName());
                                marker.setPosition(-65536, -16777216);
                                break;
                            }
                            case 3020: {
                                int maxCount = this.context.gameState.harvest.getMaxCount();
                                int count = this.context.gameState.harvest.getCount();
                                TargetMarker marker = this.context.popup.findUnit(32);
                                // When the harvest is full or the count has reached the maximum,
                                // the marker is left untouched; otherwise a positive pending count
                                // shows as time and zero clears the icon.
                                if (!this.context.gameState.harvest.isFull() && maxCount - count > 0) {
                                    int pendingCount = this.context.gameState.harvest.getPending();
                                    if (pendingCount > 0) {
                                        marker.setIcon(Text.formatTime(pendingCount, 1, 3));
                                        marker.setPosition(-65536, -16777216);
                                        break;
                                    }
                                    marker.setIcon(new Text());
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                case 16:
                    if (this.context.isSelectedBuilding(this)) {
                        TradeState trade = this.context.gameState.trade;
                        int now = GameState.getInstance().clock.now();
                        int remaining;
                        // The trade countdown is clamped at zero: with endDate 100 and now 130,
                        // remaining is -30 and the label shows 0.
                        Text label = Text.formatTime(
                                (remaining = trade.endDate - now) < 0 ? 0 : remaining, 1, 3);
                        this.context.popup.setLabel(label);
                    }

                    // Trade status 1 queues the next state, which for type 3008 is 17.
                    switch (this.context.gameState.trade.getStatus()) {
                        case 1:
                            this.chooseNextState();
                        default:
                            break;
                    }
                    break;
                case 19: {
                    int now = this.context.gameState.clock.now();
                    // States 19 and 20 alternate on scheduler readiness: 19 waits until it is
                    // ready and 20 waits until it is not, each asking chooseNextState for the
                    // other. In mode 1 chooseNextState queues nothing for type 3013, so the tile
                    // stays put.
                    if (this.context.gameState.scheduler.isReady(now)) {
                        this.chooseNextState();
                    }
                    break;
                }
                case 20: {
                    int now = this.context.gameState.clock.now();
                    if (!this.context.gameState.scheduler.isReady(now)) {
                        this.chooseNextState();
                    }
                    break;
                }
            }
        } while (super.nextState >= 0);

        ++this.steps;
    }

    /**
     * Adds at most one effect per type: 3008 gets effect 8, 3013 gets 10, 3017 and 3020 get 12,
     * and 3022 gets a particle effect; all other types add none before addLayers runs.
     */
    @Override
    public final void begin() {
        Effect effect;
        switch (super.order.type.id) {
            case 3008:
                (effect = Effect.create(8)).attach(this);
                super.layers.add(effect);
                break;
            case 3013:
                (effect = Effect.create(10)).attach(this);
                super.layers.add(effect);
                break;
            case 3014:
            default:
                break;
            case 3017:
            case 3020:
                (effect = Effect.create(12)).attach(this);
                super.layers.add(effect);
                break;
            case 3022:
                ParticleBehavior particles;
                (particles = (ParticleBehavior) Effect.create(9)).target = this;
                if (this.context.playerMode == 0) {
                    particles.particleImage = this.context.gameState.friendData.current;
                } else {
                    particles.particleImage = this.context.gameState.friendData.parentState.current;
                }

                super.layers.add(particles);
        }

        UnitAction.addLayers(this);
    }

    /**
     * Confirmed orders go to a type-specific state: for 3008, trade status 0, 1 or 2 leads to 18,
     * 17 or 16, and any other status queues nothing. For 3013 in mode 0 it goes to 20 if the
     * scheduler is ready, else 19. Every other type goes to 12. Unconfirmed orders go to 7 when
     * itemId is zero or more, else to 1.
     */
    @Override
    public final void chooseNextState() {
        ToggleStep step = (ToggleStep) super.order;
        if (step.confirmed) {
            switch (step.type.id) {
                case 3008:
                    switch (this.context.gameState.trade.getStatus()) {
                        case 0:
                            super.nextState = 18;
                            break;
                        case 1:
                            super.nextState = 17;
                            break;
                        case 2:
                            super.nextState = 16;
                    }
                    break;
                case 3013:
                    if (this.context.playerMode == 0) {
                        int now = this.context.gameState.clock.now();
                        if (this.context.gameState.scheduler.isReady(now)) {
                            super.nextState = 20;
                        } else {
                            super.nextState = 19;
                        }
                    }
                    break;
                default:
                    super.nextState = 12;
            }
        } else if (step.itemId >= 0) {
            super.nextState = 7;
        } else {
            super.nextState = 1;
        }

        // In mode 1 the marker is hidden on every call, whatever state was chosen.
        if (this.context.playerMode == 1) {
            super.moveSprite.visible = false;
        }
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    /**
     * Returns a fixed entry from BuildingNames rather than one derived from the tile type.
     */
    @Override
    public final Text getResource() {
        return BuildingNames.nameOf(141339);
    }

    @Override
    public final void cancel() {
    }

    /**
     * Only queues state 10; the change takes effect on the next stop call, which enters it and
     * shows the marker.
     */
    @Override
    public final void retreat() {
        super.nextState = 10;
    }

    @Override
    public final boolean isMoving() {
        return super.state == 1;
    }

    @Override
    public final boolean isAttacking() {
        return super.state == 7;
    }

    @Override
    public final boolean isRetreating() {
        return super.state == 10;
    }

    /**
     * Only state 10 has a resource; every other state returns null, so callers must handle null.
     */
    @Override
    public final Text getStateResource() {
        Text resource;
        switch (super.state) {
            case 10:
                resource = BuildingNames.nameOf(141329);
                break;
            default:
                resource = null;
        }

        return resource;
    }
}
