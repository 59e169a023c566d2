/*
 * Turns finished clicks on the city scene into changes to the scene, its buildings and the
 * player's totals, and into requests sent through the game session. Each ActionHandler gets a
 * scene and a mode from init, and onComplete runs the branch for that mode, casting the incoming
 * Actor to the type that branch expects. Some branches create further ActionHandlers with other
 * modes and hand them to dialogs or pages, so one click can make a second handler fire later.
 * Server branches fill a JsonObject, send it with a MessageHandler bound to the scene, and then
 * change the local model in the same call. Branches share the scene's selected unit
 * (controller.tile), cursor tile, nextStep, uiMode and popup.
 */
package app.game.behavior;

import app.anim.BoundsAction;
import app.extra.menu.ExtraMenu;
import app.friendscreen.FriendEntry;
import app.friendscreen.WorshipView;
import game.tutorial.CenterViewAnimation;
import app.game.behavior.effect.EffectTask;
import app.game.task.MoveAction;
import app.game.task.UnitAction;
import app.manor.model.BuildingNames;
import app.manor.model.ManorSlot;
import app.manor.net.ManorRequests;
import app.game.hud.GameHud;
import m.village.Progress;
import game.village.model.BuildSlot;
import game.village.model.LandManager;
import game.village.model.LandNames;
import game.village.model.LandObject;
import app.ui.stage.CropInputStep;
import app.ui.stage.SettlementStep;
import app.view.crop.CropPageRenderer;
import app.view.crop.CropStep;
import app.view.scene.ManorScene;
import app.prompt.view.ChoicePrompt;
import app.reward.SouvenirState;
import app.screen.GameScreen;
import app.screen.GameSnapshot;
import app.main.HomeScreen;
import app.visit.view.VisitScreen;
import app.stack.ViewStack;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.ItemCell;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import app.dialog.DialogManager;
import app.ui.Group;
import engine.Actor;
import app.game.behavior.Effect;
import app.sprite.Sprite;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.Action;
import app.ui.Widget;

/**
 * Routes popup menu and dialog button clicks on the city scene to game objects
 * and server requests. The mode field selects which handler logic executes.
 */
public final class ActionHandler extends Listener {

    /**
     * Selects the branch of onComplete and is set by init. Modes 1–6, 8, 9, 11 and 13–17 have
     * branches; any other value, including the default 0, makes onComplete do nothing.
     */
    public int mode;
    /**
     * Holds ActionHandler.NULL_SCENE until init replaces it. Every branch of onComplete reads this
     * field, so init has to run before the listener fires.
     */
    public CityScene scene = (CityScene) ActionHandler.NULL_SCENE;

    /**
     * Charges for a seed and plants it on the field under the cursor. Two attributes are checked
     * first, and a failed check plays sound 13 and shows a message without charging anything. If
     * no building sits at the cursor tile, nothing happens at all. Otherwise a plant request is
     * sent, the costs are deducted and the field gets the seed and a finish time.
     */
    private void startBuild(ManorSlot slot) {
        // Attribute 3 is checked against slot.start, the same amount that addCoins later deducts.
        // The attribute 0 check against slot.current runs only if this one passes.
        if (scene.host.player.attributes.get(3) < slot.start) {
            scene.host.sound.play(13);
            new MatchScreen().castSpell(NameResolver.nameOf(22066), 6, 1, null);
        } else if (scene.host.player.attributes.get(0) < slot.current) {
            scene.host.sound.play(13);
            new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
        } else {
            // The unit at the cursor tile is the crop field; its order carries the server id and
            // receives the crop data.
            MoveAction mover = (MoveAction) scene.getBuildingAtTile(scene.cursorX, scene.cursorY);
            if (mover != null) {
                CropInputStep crop = (CropInputStep) mover.order;
                MessageHandler msgHandler = new MessageHandler();
                msgHandler.island = scene;
                ManorRequests requestBuilder = scene.host.session.buildingModule;
                // Request parameters: mybId is the field's itemId and cId is the seed's level. The
                // same Text key object is reused for every put, and only its value changes between
                // puts.
                int landId = crop.itemId;
                int cid = slot.level;
                GameState g = GameState.getInstance();
                Text path = new Text("villagecp");
                Text format = new Text("building");
                Text action = new Text("plant");
                Text key = new Text();
                JsonObject params = new JsonObject();
                key.value = "mybId";
                params.put(key, landId);
                key.value = "cId";
                params.put(key, cid);
                // opdate is the GameState clock at send time, in the same units as the finish
                // dates set below.
                int opdate = g.clock.now();
                key.value = "opdate";
                params.put(key, opdate);
                key.value = "c";
                params.put(key, 1);
                AppState profile = AppState.getInstance();
                // Request code 1113 with path villagecp, format building and action plant. The
                // MessageHandler gets the scene so the reply can be applied to this island.
                g.session.send(profile.baseUrl, path, format, action, 1113, params, true, true, false, msgHandler);
                // Costs are negated because addCoins and addGold take a signed delta. For example,
                // start 30 and current 2 pass -30 and -2.
                int coinCost = 0 - slot.start;
                int goldCost = 0 - slot.current;

                scene.host.addCoins(coinCost);
                scene.host.addGold(goldCost);

                // The finish time is now plus the seed's count. For example, now 1000 and count
                // 300 give finishDate 1300.
                crop.cropData = slot;
                crop.finishDate = scene.host.clock.now();
                crop.finishDate += slot.count;
                // Stores the seed level on the host; popup entries 12 and 36 look a seed up again
                // through the GameState's currentSlotId.
                scene.host.currentSlotId = crop.cropData.level;

                // slot.slots sets how many birds spawnBirds creates at the field's position.
                int birdCount = slot.slots;
                scene.spawnBirds(2, birdCount, mover.posX, mover.posY, 0, scene, 6);

                // cropData and finishDate are set before chooseNextState, so the unit picks its
                // next state from the field as it is after planting.
                UnitAction.setLayerActive(mover, 0, true);
                mover.chooseNextState();

                scene.host.sound.play(6);

                // nextStep 1 is the value most branches set after finishing an action on the
                // scene.
                scene.nextStep = 1;
            }
        }
    }

    /**
     * Returns false and shows a message when the player cannot afford or is not ready for the
     * slot. A locked slot returns true without any check.
     */
    private boolean checkRequirement(BuildSlot slot) {
        if (!slot.locked) {
            // expReward takes precedence. When it is positive, only attribute 3 is compared, and
            // minLevel is not looked at. For example, expReward 50 with attribute 3 at 40 fails
            // with message 22066.
            if (slot.expReward > 0) {
                if (scene.host.player.attributes.get(3) < slot.expReward) {
                    scene.host.sound.play(13);
                    Text msg = NameResolver.nameOf(22066);
                    new MatchScreen().castSpell(msg, 6, 1, null);
                    return false;
                }
            } else if (slot.minLevel > 0 && scene.host.player.attributes.get(0) < slot.minLevel) {
                Text msg = NameResolver.nameOf(22050);
                new MatchScreen().castSpell(msg, 6, 1, null);
                return false;
            }
        }
        return true;
    }

    /**
     * Must be called before the handler is registered anywhere. Handlers built inside onComplete
     * call it right after construction.
     */
    public final void init(CityScene parent, int index) {
        this.scene = parent;
        this.mode = index;
    }

    /**
     * What act is depends on the mode: a ManorSlot for 5, a BuildSlot for 6, a HeatList for 9 and
     * 16, and a UnitAction for 11. Other modes ignore act.
     */
    @Override
    public final void onComplete(Actor act) {
        switch (this.mode) {
            case 1: {
                // mode 1: dismantle confirmed; remove the building and refresh neighbouring plots
                UnitAction selectedBuilding = scene.controller.tile;
                // finishMoving returns the unit it settles. Its order is then marked inactive, and
                // counter is reset to the current state.
                UnitAction removed = scene.finishMoving(selectedBuilding);
                removed.order.active = false;
                removed.counter = removed.state;

                MessageHandler msgHandler = new MessageHandler();
                msgHandler.island = scene;

                ManorRequests requestBuilder = scene.host.session.buildingModule;
                LandObject targetLand = removed.order;
                GameState g = GameState.getInstance();
                Text path = new Text("manorcp");
                Text format = new Text("layout");
                Text action = new Text("dismantle");
                JsonObject params = new JsonObject();
                Text key = new Text();
                key.value = "id";
                // The dismantle request identifies the building by itemId. bType is sent as
                // type.type + 1, so type 4 goes out as 5.
                params.put(key, targetLand.itemId);
                switch (targetLand.type.type) {
                    // Only type 4 buildings send a buildings array. It has one entry per adjacent
                    // plot, each built by buildRequest from that plot's id and the facilities next
                    // to it.
                    case 4: {
                        ViewStack neighbors = g.buildingsCache.findAdjacentPlots(targetLand, targetLand.posX, targetLand.posY);
                        int count = neighbors.size();
                        JsonArray neighborData = new JsonArray();
                        for (int i = 0; i < count; i++) {
                            LandObject neighbor = (LandObject) neighbors.getView(i);
                            ViewStack neighborNeighbors = g.buildingsCache.findAdjacentFacilities(neighbor, neighbor.posX, neighbor.posY);
                            LandManager manager = g.buildingsCache;
                            neighborData.add(LandManager.buildRequest(neighbor.itemId, neighborNeighbors));
                        }
                        key.set("buildings");
                        params.put(key, neighborData);
                        break;
                    }
                    default:
                        break;
                }
                key.set("bType");
                params.put(key, targetLand.type.type + 1);
                key.set("c");
                params.put(key, 1);
                AppState profile = AppState.getInstance();
                // Request code 1078 with path manorcp, format layout and action dismantle.
                g.session.send(profile.baseUrl, path, format, action, 1078, params, true, true, false, msgHandler);

                // Local follow-up for type 4: each adjacent plot is cast to SettlementStep and
                // settled at the current time. Its selectedIndex then drops by the removed
                // building's quota; for example, 3 with quota 1 becomes 2.
                switch (removed.order.type.type) {
                    case 4: {
                        ViewStack wells = scene.host.buildingsCache.findAdjacentPlots(removed.order, removed.order.posX, removed.order.posY);
                        int wellCount = wells.size();
                        for (int i = 0; i < wellCount; i++) {
                            SettlementStep plot = (SettlementStep) wells.getView(i);
                            // Pending output is credited before settlementDate moves to now, so
                            // output up to this moment is counted under the old index.
                            plot.setSettlementMoney(scene.host.petData.pets.calcPendingOutput(plot));
                            plot.settlementDate = scene.host.clock.now();
                            plot.setSelectedIndex(plot.selectedIndex - removed.order.type.quota);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The removed unit is cancelled only after the neighbouring plots have been
                // updated from its order's position.
                removed.cancel();
                scene.clearPopup();
                break;
            }

            case 2: {
                // mode 2: put the selected building back
                scene.uiMode = 12;
                // Mode 2 is the second listener of the dismantle dialog. uiMode 12 is set before
                // the building is settled back in place.
                UnitAction cancelledBuilding = scene.controller.tile;
                scene.finishMoving(cancelledBuilding);
                scene.clearPopup();
                break;
            }

            case 3:
                // Mode 3 asks the unit at the cursor to move to state 2.
                scene.getBuildingAtTile(scene.cursorX, scene.cursorY).nextState = 2;
                break;

            case 4:
                scene.uiMode = 1;
                break;

            case 5:
                // mode 5: a crop seed was chosen; validate costs and start planting
                startBuild((ManorSlot) act);
                break;

            case 6: {
                // mode 6: a building was chosen from the shop; find room and place it
                BuildSlot menu = (BuildSlot) act;
                // If checkRequirement fails, it has already shown its message, and this branch
                // does nothing more.
                if (checkRequirement(menu)) {
                    LandObject newPlot = LandObject.create(menu);
                    boolean found = false;
                    CityScene vc = scene;
                    // Scans a 30 by 30 tile grid, column by column, for any tile where the new
                    // plot fits. The coordinates found are not kept; the scan only decides whether
                    // the map has room at all.
                    outer:
                    for (int x = 0; x < 30; x++) {
                        for (int y = 0; y < 30; y++) {
                            if (vc.canPlaceAt(x, y, newPlot)) {
                                found = true;
                                break outer;
                            }
                        }
                    }
                    if (!found) {
                        // No free tile: sound 13 and message 69255. This message is the only one
                        // here shown with a third castSpell argument of 3 instead of 1.
                        scene.host.sound.play(13);
                        Text msg = LandNames.lookupName(69255);
                        new MatchScreen().castSpell(msg, 6, 3, null);
                    } else {
                        LandManager buildings = GameState.getInstance().buildingsCache;
                        Progress limitInfo = GameState.getInstance().buildingLimits.progress.getProgress(menu.type);
                        int licenseValid;
                        // Two limits from the type's progress record, where a value of 0 disables
                        // that limit. licenseValid becomes 1 when the buildings with the same
                        // index already reach limitInfo.cost. It becomes 2 when buildings of the
                        // same type reach limitInfo.count. For example, cost 2 with two such
                        // buildings already placed gives 1.
                        if (limitInfo.cost > 0 && buildings.countWithKind(menu.index) >= limitInfo.cost) {
                            licenseValid = 1;
                        } else if (limitInfo.count > 0 && buildings.countOfType(menu.type) >= limitInfo.count) {
                            licenseValid = 2;
                        } else {
                            licenseValid = 0;
                        }
                        switch (licenseValid) {
                            case 0: {
                                // The new unit becomes the scene's selected unit, and nextStep 6
                                // puts the scene into placing mode.
                                UnitAction mover = UnitAction.create(scene, newPlot);
                                scene.controller.tile = mover;
                                scene.nextStep = 6;
                                int screenW = ScreenMetrics.getScaledWidth();
                                int screenH = ScreenMetrics.getScaledHeight();
                                CityScene cs = scene;
                                Point2 coord;
                                // The labelled block looks through the cache's rules list of
                                // preset tiles, if the cache is enabled. It leaves coord on the
                                // first tile where the plot fits, or sets it to null when none
                                // fits or the rules are disabled.
                                done:
                                {
                                    if (cs.host.buildingsCache.enabled) {
                                        int total = cs.host.buildingsCache.rules.size();
                                        for (int u = 0; u < total; u++) {
                                            coord = (Point2) cs.host.buildingsCache.rules.get(u);
                                            if (cs.canPlaceAt(coord.x, coord.y, newPlot)) {
                                                break done;
                                            }
                                        }
                                    }
                                    coord = null;
                                }
                                // A preset tile was found. The cursor and sprite move there and a
                                // camera animation centring on the sprite is queued. This branch
                                // ends the case without calling placeBuilding, unlike the fallback
                                // below.
                                if (coord != null) {
                                    scene.setCursor(coord.x, coord.y);
                                    CityScene.placeSprite(scene.controller.unit, scene.cursorX, scene.cursorY);
                                    IslandScreen ui = (IslandScreen) scene.container;
                                    CenterViewAnimation view = new CenterViewAnimation();
                                    view.setup(ui, scene.camera, scene.controller.unit.screenX, scene.controller.unit.screenY);
                                    scene.queueTask(view);
                                    break;
                                }
                                // Fallback: the cursor goes to the tile under the screen centre.
                                // For example, a scaled screen of 480 by 800 halves to point (240,
                                // 400), which screenToTile converts.
                                int cx = MathUtil.halve(screenW);
                                int cy = MathUtil.halve(screenH);
                                Point2 centerTile = scene.screenToTile(cx, cy);
                                scene.setCursor(centerTile.x, centerTile.y);
                                CityScene.placeSprite(scene.controller.unit, scene.cursorX, scene.cursorY);
                                scene.placeBuilding(newPlot);
                                break;
                            }
                            // A limit was hit: sound 13 and message 69232 for the index limit, or
                            // 69245 for the type limit. The unit is not created.
                            case 1: {
                                scene.host.sound.play(13);
                                Text message = LandNames.lookupName(69232);
                                new MatchScreen().castSpell(message, 6, 1, null);
                                break;
                            }
                            case 2: {
                                scene.host.sound.play(13);
                                Text message = LandNames.lookupName(69245);
                                new MatchScreen().castSpell(message, 6, 1, null);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                break;
            }

            case 8:
                // Mode 8 sets nextStep 23, the same step popup entry 38 sets when findState
                // returns 1.
                scene.nextStep = 23;
                break;

            case 9: {
                // mode 9: an entry of the popup menu was chosen
                HeatList evtMap = (HeatList) act;
                GameState g = GameState.getInstance();
                // evtMap.value is the index of the chosen popup entry. Input.reset runs after
                // every entry of this switch.
                switch (evtMap.value) {
                    case 0: {
                        // move the selected building to the cursor tile
                        UnitAction selectedBuilding = scene.controller.tile;
                        if (selectedBuilding != null) {
                            // The old coordinates are kept so they can be written into
                            // pendingCount and cost after the move.
                            int savedX = selectedBuilding.order.posX;
                            int savedY = selectedBuilding.order.posY;
                            boolean moved = (savedX != scene.cursorX || savedY != scene.cursorY);
                            if (moved) {
                                UnitAction placed = scene.moveSelected(scene.cursorX, scene.cursorY);
                                if (placed != null) {
                                    scene.host.sound.play(2);
                                    LandObject targetLand = placed.order;
                                    // pendingCount and cost of the selected unit are passed where
                                    // the other calls pass x and y. They are read before they are
                                    // overwritten with the saved coordinates below.
                                    InfluenceScanner finder = scene.influenceScanner;
                                    UnitAction current = finder.scene.controller.tile;
                                    int pendingCount = current.pendingCount;
                                    int cost = current.cost;
                                    JsonArray neighborData;
                                    switch (targetLand.type.type) {
                                        // Type 1: one entry for the moved building, with the
                                        // facilities next to its new cursor tile.
                                        case 1: {
                                            ViewStack facilities = finder.scene.host.buildingsCache.findAdjacentFacilities(targetLand, finder.scene.cursorX, finder.scene.cursorY);
                                            LandManager manager = finder.scene.host.buildingsCache;
                                            JsonObject request = LandManager.buildRequest(targetLand.itemId, facilities);
                                            neighborData = new JsonArray();
                                            neighborData.add(request);
                                            break;
                                        }
                                        // Type 4: entries for plots next to the position given by
                                        // pendingCount and cost, then for plots next to the cursor
                                        // tile. A plot next to both positions gets an entry from
                                        // each loop.
                                        case 4: {
                                            ViewStack neighbors = finder.scene.host.buildingsCache.findAdjacentPlots(targetLand, pendingCount, cost);
                                            int max = neighbors.size();
                                            neighborData = new JsonArray();
                                            for (int iv = 0; iv < max; iv++) {
                                                LandObject neighbor = (LandObject) neighbors.getView(iv);
                                                ViewStack neighborNeighbors = finder.scene.host.buildingsCache.findAdjacentFacilities(neighbor, neighbor.posX, neighbor.posY);
                                                LandManager manager = finder.scene.host.buildingsCache;
                                                neighborData.add(LandManager.buildRequest(neighbor.itemId, neighborNeighbors));
                                            }
                                            ViewStack builds = finder.scene.host.buildingsCache.findAdjacentPlots(targetLand, finder.scene.cursorX, finder.scene.cursorY);
                                            int nb = builds.size();
                                            for (int j = 0; j < nb; j++) {
                                                LandObject neighbor = (LandObject) builds.getView(j);
                                                ViewStack facilities = finder.scene.host.buildingsCache.findAdjacentFacilities(neighbor, neighbor.posX, neighbor.posY);
                                                LandManager manager = finder.scene.host.buildingsCache;
                                                neighborData.add(LandManager.buildRequest(neighbor.itemId, facilities));
                                            }
                                            break;
                                        }
                                        // Other types send no buildings array and skip the
                                        // settlement step after the request.
                                        default:
                                            neighborData = null;
                                            break;
                                    }
                                    MessageHandler handler = new MessageHandler();
                                    handler.setIsland(scene);
                                    ManorRequests requestBuilder = scene.host.session.buildingModule;
                                    int newX = scene.cursorX;
                                    int newY = scene.cursorY;
                                    GameState gsi = GameState.getInstance();
                                    Text path = new Text("manorcp");
                                    Text format = new Text("layout");
                                    Text action = new Text("move");
                                    JsonObject params = new JsonObject();
                                    Text key = new Text();
                                    key.set("id");
                                    params.put(key, targetLand.itemId);
                                    key.set("coordinate");
                                    Text str = new Text();
                                    str.set(",");
                                    // The coordinate is sent as "x,y" text; for example, cursor
                                    // (12, 7) becomes "12,7".
                                    params.put(key, Text.valueOf(newX).append(str).append(Text.valueOf(newY)));
                                    key.set("landid");
                                    params.put(key, 11);
                                    key.set("bType");
                                    params.put(key, targetLand.type.type + 1);
                                    if (neighborData != null) {
                                        key.set("buildings");
                                        params.put(key, neighborData);
                                    }
                                    int opdate = gsi.clock.now();
                                    key.set("opdate");
                                    params.put(key, opdate);
                                    key.set("c");
                                    params.put(key, 1);
                                    AppState profile = AppState.getInstance();
                                    // Request code 1079 with path manorcp, format layout and
                                    // action move. opdate and c are added as in the other
                                    // requests.
                                    gsi.session.send(profile.baseUrl, path, format, action, 1079, params, true, true, false, handler);
                                    scene.clearSelection();
                                    scene.nextStep = 1;
                                    scene.clearPopup();
                                    // After the move, the unit stores its previous tile in
                                    // pendingCount and cost, and its sprite is repositioned at
                                    // depth 0.
                                    placed.pendingCount = savedX;
                                    placed.cost = savedY;
                                    placed.sprite.setScreenPosition(placed.sprite.screenX, placed.sprite.screenY, 0);
                                    // For type 1 the moved building is settled at time dt. Then
                                    // each entry that has a mybId whose building is type 1 is
                                    // settled too, and its selectedIndex is recomputed from the
                                    // influence around its tile.
                                    if (neighborData != null) {
                                        int dt = g.clock.now();
                                        if (targetLand.type.type == 1) {
                                            SettlementStep settlement = (SettlementStep) targetLand;
                                            settlement.setSettlementMoney(scene.host.petData.pets.calcPendingOutput(settlement));
                                            settlement.settlementDate = dt;
                                        }
                                        placed.order.active = true;
                                        placed.chooseNextState();
                                        Text at = new Text();
                                        int count = neighborData.length();
                                        for (int il = 0; il < count; il++) {
                                            JsonObject entry = neighborData.getObject(il);
                                            at.set("mybId");
                                            if (entry.has(at)) {
                                                int itemId = entry.getInt(at);
                                                UnitAction found = scene.findBuildingById(itemId);
                                                if (found != null && found.order.type.type == 1) {
                                                    SettlementStep plot = (SettlementStep) found.order;
                                                    plot.setSettlementMoney(scene.host.petData.pets.calcPendingOutput(plot));
                                                    plot.settlementDate = dt;
                                                    plot.setSelectedIndex(scene.influenceScanner.countInfluence(plot, plot.posX, plot.posY));
                                                }
                                            }
                                        }
                                    }
                                    // This break leaves the entry switch, so the finishMoving and
                                    // clearPopup below run only when the move did not happen.
                                    break;
                                }
                            }
                            scene.finishMoving(selectedBuilding);
                            scene.clearPopup();
                        }
                        break;
                    }

                    case 1: {
                        // place the building that was just moved or bought
                        UnitAction selectedBuilding = scene.controller.tile;
                        // The selected unit's BuildSlot is checked again with checkRequirement
                        // before placing. On failure, nextStep is 1 and the popup closes.
                        BuildSlot selBcost = selectedBuilding.order.type;
                        if (checkRequirement(selBcost)) {
                            // When placeNewBuilding returns null, the break below is reached
                            // without closing the popup or changing nextStep.
                            if (scene.placeNewBuilding() != null) {
                                switch (selBcost.type) {
                                    case 0:
                                    case 4: {
                                        boolean openDateWindow = false;
                                        boolean openEventWindow = false;
                                        // Index 5027 is checked before the souvenir list, so for
                                        // it the list is never consulted. Other indices match as
                                        // text; for example, 4012 is looked up as "4012".
                                        if (selBcost.index == 5027) {
                                            openDateWindow = true;
                                        } else {
                                            SouvenirState coll = scene.host.souvenirs;
                                            Text indexText = Text.valueOf(selBcost.index);
                                            if (coll.items.contains(indexText)) {
                                                openEventWindow = true;
                                            }
                                        }
                                        // Both windows are reached through the HUD found under
                                        // hudKey, after the popup is closed.
                                        if (openDateWindow) {
                                            scene.nextStep = 1;
                                            scene.clearPopup();
                                            ((GameHud) g.screens.findChild(g.hudKey, true)).checkDateWindow();
                                            break;
                                        }
                                        if (openEventWindow) {
                                            scene.nextStep = 1;
                                            scene.clearPopup();
                                            ((GameHud) g.screens.findChild(g.hudKey, true)).checkEventWindow();
                                            break;
                                        }
                                        if (selBcost.locked) {
                                            scene.nextStep = 1;
                                            scene.clearPopup();
                                            break;
                                        }
                                        // An unlocked type 0 or 4 building with no window is made
                                        // visible and handed to placeBuilding, as in shop mode 6.
                                        selectedBuilding.sprite.visible = true;
                                        scene.placeBuilding(selectedBuilding.order);
                                        break;
                                    }
                                    default:
                                        // For index 3022 the first friend in the list becomes the
                                        // current friend before the popup closes.
                                        if (selBcost.index == 3022) {
                                            scene.host.friendData.current = (FriendEntry) scene.host.friendData.friendList.get(0);
                                        }
                                        scene.nextStep = 1;
                                        scene.clearPopup();
                                        break;
                                }
                            }
                            break;
                        }
                        scene.nextStep = 1;
                        scene.clearPopup();
                        break;
                    }

                    case 2:
                        // upgrade the selected plot in place
                        if (scene.controller.tile != null) {
                            UnitAction placed = scene.moveSelected(scene.cursorX, scene.cursorY);
                            if (MathUtil.isDifferentRef(placed, null)) {
                                scene.host.sound.play(2);
                                SettlementStep plot = (SettlementStep) placed.order;
                                int now = scene.host.clock.now();
                                plot.confirmed = false;
                                plot.finishDate = now + plot.upgradeDuration(plot.getMaxLevel() + 1);
                                scene.nextStep = 1;
                                // pendingCount and cost take the plot's own coordinates, matching
                                // how entry 0 stores a previous tile.
                                placed.pendingCount = plot.posX;
                                placed.cost = plot.posY;
                                placed.sprite.setScreenPosition(placed.sprite.screenX, placed.sprite.screenY, 0);
                                // chooseNextState runs before the order is marked inactive.
                                placed.chooseNextState();
                                placed.order.active = false;
                                MessageHandler msgHandler = new MessageHandler();
                                msgHandler.setIsland(scene);
                                ManorRequests requestBuilder = scene.host.session.buildingModule;
                                int newX = scene.cursorX;
                                int newY = scene.cursorY;
                                GameState gsi = GameState.getInstance();
                                Text path = new Text("manorcp");
                                Text format = new Text("layout");
                                Text action = new Text("uplevel");
                                JsonObject params = new JsonObject();
                                Text key = new Text();
                                key.value = "id";
                                params.put(key, plot.itemId);
                                Text str = new Text();
                                str.value = ",";
                                key.value = "coordinate";
                                params.put(key, Text.valueOf(newX).append(str).append(Text.valueOf(newY)));
                                key.value = "landid";
                                params.put(key, 11);
                                // The buildings array holds a single entry: the plot with the
                                // facilities next to it.
                                ViewStack facilities = gsi.buildingsCache.findAdjacentFacilities(plot, plot.posX, plot.posY);
                                LandManager manager = gsi.buildingsCache;
                                JsonObject request = LandManager.buildRequest(plot.itemId, facilities);
                                JsonArray neighborData = new JsonArray();
                                neighborData.add((Object) request);
                                key.value = "buildings";
                                params.put(key, neighborData);
                                AppState profile = AppState.getInstance();
                                // Request code 1087 with action uplevel. Like code 1089 in mode
                                // 15, it passes true as the ninth send argument, where the other
                                // requests pass false.
                                gsi.session.send(profile.baseUrl, path, format, action, 1087, params, true, true, true, msgHandler);
                                // The attachment is dropped, and the unit's state jumps to the
                                // nextState that chooseNextState chose.
                                placed.attachment = null;
                                placed.state = placed.nextState;
                                scene.clearSelection();
                                scene.clearPopup();
                            }
                        }
                        break;

                    case 3: {
                        // Entry 3 settles the selected unit back in place and closes the popup
                        // without any request.
                        UnitAction selectedBuilding = scene.controller.tile;
                        scene.finishMoving(selectedBuilding);
                        scene.clearPopup();
                        break;
                    }

                    case 4:
                        // Entry 4 clears the selection without settling the unit.
                        scene.nextStep = 1;
                        scene.clearSelection();
                        scene.clearPopup();
                        break;

                    case 5: {
                        // Entry 5 casts the selected unit's order to SettlementStep, unflags and
                        // confirms it, and settles it.
                        scene.host.sound.play(2);
                        UnitAction selectedBuilding = scene.controller.tile;
                        SettlementStep plot = (SettlementStep) selectedBuilding.order;
                        plot.isFlagged = false;
                        plot.confirmed = true;
                        scene.finishMoving(selectedBuilding);
                        scene.clearPopup();
                        break;
                    }

                    case 6:
                        // HomeScreen.checkStartup gates this entry and several others; when it
                        // returns false, nothing happens.
                        if (HomeScreen.checkStartup()) {
                            UnitAction tableBuilding = scene.getBuildingAtTile(scene.cursorX, scene.cursorY);
                            LandObject selectedTable = tableBuilding.order;
                            // Needs the player level to reach unlockDay and enough coins for
                            // expReward; only then is the unit told to move to state 2.
                            if (g.getLevel() >= selectedTable.type.unlockDay) {
                                if (scene.host.player.attributes.get(3) < selectedTable.type.expReward) {
                                    scene.host.sound.play(13);
                                    Text message = NameResolver.nameOf(22066);
                                    new MatchScreen().castSpell(message, 6, 1, null);
                                    break;
                                }
                                tableBuilding.nextState = 2;
                                break;
                            }
                            // Reached when the level is below unlockDay: message 22113 is shown
                            // without a sound.
                            Text message = NameResolver.nameOf(22113);
                            new MatchScreen().castSpell(message, 6, 1, null);
                        }
                        break;

                    case 7:
                        // ask before dismantling, or show why it is not possible
                        if (HomeScreen.checkStartup()) {
                            // A null getResource is the case where dismantling can go ahead. The
                            // confirm listener then runs mode 1 and the other runs mode 2.
                            UnitAction rewardUnit = scene.controller.tile;
                            if (rewardUnit != null) {
                                Text rewardMsg = rewardUnit.getResource();
                                if (rewardMsg == null) {
                                    Text title = LandNames.lookupName(69247);
                                    Text text = LandNames.lookupName(69233);
                                    ActionHandler onReturn = new ActionHandler();
                                    onReturn.init(scene, 1);
                                    ActionHandler onOpenWindow = new ActionHandler();
                                    onOpenWindow.init(scene, 2);
                                    new GameDialog().showWithListeners(title, text, 0, onReturn, onOpenWindow);
                                    break;
                                }
                                // Otherwise the returned text explains the refusal, and the unit
                                // is put back in place.
                                new MatchScreen().castSpell(rewardMsg, 6, 1, null);
                                scene.finishMoving(rewardUnit);
                                scene.clearPopup();
                            }
                        }
                        break;

                    case 8:
                        // Entry 8 sets uiMode 12, the same value mode 2 sets.
                        scene.uiMode = 12;
                        break;

                    case 9: {
                        // Entry 9 harvests the building at the cursor tile.
                        UnitAction m = scene.getBuildingAtTile(scene.cursorX, scene.cursorY);
                        scene.harvestBuilding(m);
                        break;
                    }

                    case 10: {
                        // offer to speed up the remaining build time
                        LandObject featureObj = scene.getBuildingAtTile(scene.cursorX, scene.cursorY).order;
                        int now = scene.host.clock.now();
                        // Remaining seconds decide the offer. For example, finishDate 5000 and now
                        // 4700 give 300, whose price rateTable.get(300) replaces placeholder0 in
                        // message 22117. Nothing is shown when the time has run out.
                        int remaining = featureObj.finishDate - now;
                        if (remaining > 0) {
                            // The confirm listener is mode 15, which computes the remaining time
                            // and price again when the player confirms.
                            ActionHandler onUpdate = new ActionHandler();
                            onUpdate.init(scene, 15);
                            Text title = BuildingNames.nameOf(141338);
                            Text text = NameResolver.nameOf(22117);
                            Text rateText = Text.valueOf(g.buildingLimits.rateTable.get(remaining));
                            Text body = text.replace(g.placeholder0, rateText);
                            new GameDialog().showWithListeners(title, body, 0, onUpdate, null);
                        }
                        break;
                    }

                    case 11:
                        // build the crop page and slide it in above the HUD content area
                        if (scene.playerMode == 0) {
                            CityScene cityScene = scene;
                            ActionHandler pageHandler = new ActionHandler();
                            pageHandler.init(cityScene, 5);
                            // The HUD is found three containers above the scene. Its content area
                            // fixes the page's width and the line its bottom rests on.
                            GameHud gameHud = (GameHud) cityScene.container.container.container.findChild(cityScene.host.hudKey, false);
                            Rect pageRect = new Rect();
                            pageRect.x = 1;
                            // The page bottom is the content area's bottom edge. Its width is the
                            // content area's x minus 2; for example, x 480 gives 478. The height
                            // of 0 is not read.
                            pageRect.y = gameHud.contentArea.y + gameHud.contentArea.height;
                            pageRect.width = gameHud.contentArea.x - 2;
                            pageRect.height = 0;
                            CropPageRenderer cropPage = new CropPageRenderer();
                            int pageX = pageRect.x;
                            int pageBottom = pageRect.y;
                            int pageWidth = pageRect.width;
                            cropPage.finishCallback = null;
                            cropPage.errorCallback = pageHandler;
                            // updateHarvestable runs here and again after the list is attached.
                            cropPage.host.buildingsCache.updateHarvestable();
                            cropPage.job.loadScreen(21, -1);
                            cropPage.frame = cropPage.job.createView(21);
                            cropPage.frame.resourceId = 0;
                            cropPage.frame.hasPendingTasks();
                            cropPage.screenY = cropPage.frame.height2;
                            // The page is positioned so its bottom lines up with pageBottom, e.g. pageBottom 400
                            // and height 150 put its top at 250.
                            cropPage.top = pageBottom - cropPage.screenY;
                            // computeRect(20) of the loaded view gives the area the paged list
                            // occupies.
                            cropPage.bounds29 = cropPage.frame.computeRect(9);
                            Rect listRect = cropPage.frame.computeRect(20);
                            CropStep cropStep = new CropStep();
                            cropStep.bind(cropPage, 0);
                            Text tabName = LandNames.lookupName(69224);
                            // The list has a single tab, named by text 69224. CropStep, bound to
                            // the page, supplies its rows.
                            ObjectList tabNames = new ObjectList();
                            tabNames.add(tabName);
                            ItemCell tabCell = new ItemCell();
                            tabCell.init(true);
                            cropPage.config = new PagedList();
                            PagedList.init(cropPage.config, true, tabNames, tabCell, cropStep);
                            cropPage.config.spacing = 1;
                            cropPage.config.scrollbarWidth = 0;
                            cropPage.config.left = listRect.x;
                            cropPage.config.top = listRect.y;
                            cropPage.config.screenY = listRect.height;
                            cropPage.config.scrollPos = 0;
                            cropPage.config.selectedIndex = 0;
                            cropPage.addChild((Widget) cropPage.config, (Action) null);
                            cropPage.host.buildingsCache.updateHarvestable();
                            cropPage.pending = null;
                            // Any current child view is removed and updated before layout, so only
                            // the new list is laid out.
                            if (cropPage.current != null) {
                                cropPage.removeChild(cropPage.current, null);
                                cropPage.current.update();
                                cropPage.current = null;
                            }
                            Group.layoutChildren(cropPage);
                            // The selection is read before resizeToContent and set again after
                            // layout, so resizing does not lose it.
                            int selectedIndex = cropPage.config.selectedIndex;
                            cropPage.config.resizeToContent();
                            Group.layoutChildren(cropPage.config);
                            cropPage.limit = cropPage.config.contentSize;
                            cropPage.config.setSelected(selectedIndex);
                            BoundsAction slideIn = new BoundsAction();
                            // The page slides from y equal to the screen height, just below the
                            // screen, up to cropPage.top at a fixed x, width and height. The 6 is
                            // passed through to BoundsAction.start.
                            BoundsAction.start(slideIn, cropPage, false, 6, pageX, ScreenMetrics.getScaledHeight(), pageWidth, cropPage.screenY, pageX, cropPage.top, pageWidth, cropPage.screenY);
                            cropPage.dirty = true;
                            DialogManager.show(cropPage, slideIn);
                        }
                        break;

                    case 12:
                        // Entry 12 replants with the seed last stored in currentSlotId, going
                        // through the same checks as mode 5.
                        startBuild(g.manorSlots.findPage(g.currentSlotId));
                        break;

                    case 13:
                        if (HomeScreen.checkStartup()) {
                            // Entry 13 switches to scene 27 and hands the building at the cursor
                            // to the ManorScene.
                            UnitAction m = scene.getBuildingAtTile(scene.cursorX, scene.cursorY);
                            ((ManorScene) scene.host.screens.setScene(27, 1, false)).setContent(m);
                        }
                        break;

                    case 14:
                        if (HomeScreen.checkStartup()) {
                            // Entry 14 switches to scene 21 with a fresh GameSnapshot whose state
                            // is set to (null, null, 8).
                            GameScreen gameScreen = (GameScreen) scene.host.screens.setScene(21, 1, false);
                            GameSnapshot snapshot = new GameSnapshot();
                            snapshot.setState(null, null, 8);
                            gameScreen.setContent(snapshot);
                        }
                        break;

                    case 15:
                        // Entries 15 to 35 mostly switch scenes by id. Some are gated by
                        // checkStartup, and entry 20 also needs activityToggleW.
                        GameState.getInstance().screens.setScene(5, 1, false);
                        break;

                    case 16:
                        scene.host.screens.setScene(25, 1, false);
                        break;

                    case 17:
                        g.screens.setScene(41, 1, false);
                        break;

                    case 18:
                        if (HomeScreen.checkStartup()) {
                            g.screens.setScene(36, 1, false);
                        }
                        break;

                    case 19:
                        g.screens.setScene(40, 1, false);
                        break;

                    case 20:
                        if (g.activityConfig.activityToggleW) {
                            g.screens.setScene(39, 1, false);
                        }
                        break;

                    case 21: {
                        // Entry 21 opens a ChoicePrompt whose result comes back through a mode 16
                        // handler.
                        ActionHandler onChoice = new ActionHandler();
                        onChoice.init(scene, 16);
                        new ChoicePrompt().show(onChoice);
                        break;
                    }

                    case 22:
                        g.screens.setScene(31, 1, false);
                        break;

                    case 23:
                        g.screens.setScene(6, 1, false);
                        break;

                    case 24:
                        // With playerMode 0 the entry opens scene 30; otherwise it opens a
                        // WorshipView.
                        if (scene.playerMode == 0) {
                            g.screens.setScene(30, 1, false);
                            break;
                        }
                        new WorshipView().open();
                        break;

                    case 25:
                        g.screens.setScene(8, 1, false);
                        break;

                    case 26:
                        ExtraMenu.show();
                        break;

                    case 27:
                        if (HomeScreen.checkStartup()) {
                            g.screens.setScene(33, 1, false);
                        }
                        break;

                    case 28:
                        g.screens.setScene(26, 1, false);
                        break;

                    case 29:
                        if (HomeScreen.checkStartup()) {
                            g.screens.setScene(28, 1, false);
                        }
                        break;

                    case 30:
                        new VisitScreen().open();
                        break;

                    case 31:
                        if (HomeScreen.checkStartup()) {
                            g.screens.setScene(24, 1, false);
                        }
                        break;

                    case 32:
                        // Entry 32 opens the scene's own menu.
                        scene.openMenu();
                        break;

                    case 33:
                        g.screens.setScene(12, 1, false);
                        break;

                    case 34:
                        g.screens.setScene(66, 1, false);
                        break;

                    case 35:
                        if (HomeScreen.checkStartup()) {
                            g.screens.setScene(47, 1, false);
                        }
                        break;

                    case 36: {
                        // plant the current seed on every empty crop field at once
                        ManorSlot slot = g.manorSlots.findPage(g.currentSlotId);
                        // Only type 3 cells that have no crop and are confirmed count as empty.
                        // Each one is cast to CropInputStep.
                        int limitSz = scene.host.buildingsCache.cells.size();
                        ObjectList emptyFields = new ObjectList();
                        for (int i = 0; i < limitSz; i++) {
                            LandObject land = (LandObject) scene.host.buildingsCache.cells.get(i);
                            if (land.type.type == 3) {
                                CropInputStep field = (CropInputStep) land;
                                if (field.cropData == null && field.confirmed) {
                                    emptyFields.add(field);
                                }
                            }
                        }
                        int numBldgs = emptyFields.size();
                        int coins = scene.host.player.attributes.get(3);
                        // Costs scale with the field count. For example, start 20 and 4 empty
                        // fields need 80 of attribute 3; the attribute 0 check works the same way
                        // with slot.current.
                        int reqCoins = slot.start * numBldgs;
                        // With no empty fields both totals are 0, so the request is still sent and
                        // nothing is planted locally.
                        if (coins >= reqCoins) {
                            int gold = scene.host.player.attributes.get(0);
                            int reqGold = slot.current * numBldgs;
                            if (gold >= reqGold) {
                                MessageHandler handler = new MessageHandler();
                                handler.setIsland(scene);
                                ManorRequests requestBuilder = scene.host.session.buildingModule;
                                int ci = slot.level;
                                GameState game = GameState.getInstance();
                                Text path = new Text("villagecp");
                                Text format = new Text("building");
                                Text action = new Text("fastPlant");
                                Text key = new Text();
                                JsonObject params = new JsonObject();
                                key.set("cId");
                                params.put(key, ci);
                                int opdate = game.clock.now();
                                key.set("opdate");
                                params.put(key, opdate);
                                key.set("c");
                                params.put(key, 1);
                                AppState profile = AppState.getInstance();
                                // Request code 1119 with action fastPlant. It carries only the
                                // seed level, opdate and c, with no field ids.
                                game.session.send(profile.baseUrl, path, format, action, 1119, params, true, true, false, handler);
                                scene.host.addCoins(0 - reqCoins);
                                scene.host.addGold(0 - reqGold);
                                scene.host.currentSlotId = slot.level;
                                // Each field gets the same local treatment as startBuild: seed,
                                // finish time now plus count, birds, active layer 0 and a new
                                // state. Its unit is found by itemId.
                                for (int j = 0; j < numBldgs; j++) {
                                    CropInputStep field = (CropInputStep) emptyFields.get(j);
                                    field.cropData = slot;
                                    field.finishDate = scene.host.clock.now();
                                    field.finishDate += slot.count;
                                    UnitAction unit = scene.findBuildingById(field.itemId);
                                    int birdCount = slot.slots;
                                    scene.spawnBirds(2, birdCount, unit.posX, unit.posY, 0, scene, 6);
                                    UnitAction.setLayerActive(unit, 0, true);
                                    unit.chooseNextState();
                                    scene.host.sound.play(6);
                                    scene.nextStep = 1;
                                }
                                break;
                            }
                            // Attribute 0 is short: message 22050. The attribute 3 shortfall below
                            // uses 22066, the same pairing as in startBuild.
                            scene.host.sound.play(13);
                            new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                            break;
                        }
                        scene.host.sound.play(13);
                        new MatchScreen().castSpell(NameResolver.nameOf(22066), 6, 1, null);
                        break;
                    }

                    case 38:
                        // findState of the plot at the cursor: -4, -3 and -2 show messages 22050,
                        // 22066 and 22113 with sound 13. A result of 1 sets nextStep 23. Any other
                        // value does nothing.
                        switch (((SettlementStep) scene.getBuildingAtTile(scene.cursorX, scene.cursorY).order).findState()) {
                            case -4: {
                                g.sound.play(13);
                                Text message = NameResolver.nameOf(22050);
                                new MatchScreen().castSpell(message, 6, 1, null);
                                break;
                            }
                            case -3: {
                                g.sound.play(13);
                                Text retry = NameResolver.nameOf(22066);
                                new MatchScreen().castSpell(retry, 6, 1, null);
                                break;
                            }
                            case -2: {
                                g.sound.play(13);
                                Text cancel = NameResolver.nameOf(22113);
                                new MatchScreen().castSpell(cancel, 6, 1, null);
                                break;
                            }
                            case 1:
                                g.sound.play(0);
                                scene.nextStep = 23;
                                break;
                            default:
                                break;
                        }
                        break;

                    case 39:
                        g.screens.setScene(59, 1, false);
                        break;

                    default:
                        break;
                }
                // Input.reset runs after any popup entry, including entries that returned early
                // from the entry switch.
                Input.reset();
                break;
            }

            // Mode 11 only asks the passed unit to choose its next state.
            case 11:
                ((UnitAction) act).chooseNextState();
                break;

            case 13:
                // Mode 13 sets firstTime and drops the popup reference without calling clearPopup.
                scene.firstTime = true;
                if (scene.popup != null) {
                    scene.popup = null;
                }
                break;

            case 14: {
                // mode 14: leave the current edit and return to normal play
                UnitAction m = scene.controller.tile;
                if (m != null) {
                    // In uiMode 6 the selected unit is left as it is. In any other mode it is
                    // unflagged if it is a plot, then confirmed and settled. The selection and
                    // popup are cleared in both cases.
                    switch (scene.uiMode) {
                        case 6:
                            break;
                        default: {
                            if (LandObject.isPlot(m.order)) {
                                ((SettlementStep) m.order).isFlagged = false;
                            }
                            m.order.confirmed = true;
                            scene.finishMoving(m);
                            break;
                        }
                    }
                }
                scene.clearSelection();
                scene.clearPopup();
                scene.nextStep = 1;
                break;
            }

            case 15: {
                // mode 15: pay to finish the remaining build time
                UnitAction selStockTable = scene.getBuildingAtTile(scene.cursorX, scene.cursorY);
                // The remaining time is taken again here rather than from the dialog. For example,
                // finishDate 5000 at now 4900 gives 100, and the price is rateTable.get(100).
                int nowd = scene.host.clock.now();
                int resultTime = selStockTable.order.finishDate - nowd;
                if (resultTime > 0) {
                    int instant = scene.host.buildingLimits.rateTable.get(resultTime);
                    // Attribute 0 must cover the price, or sound 13 plays with message 22050. If
                    // the time has already run out, nothing happens.
                    if (scene.host.player.attributes.get(0) >= instant) {
                        MessageHandler msgHandler = new MessageHandler();
                        msgHandler.island = scene;
                        ManorRequests manorRequce = scene.host.session.buildingModule;
                        LandObject targTarget = selStockTable.order;
                        GameState gHaindlers = GameState.getInstance();
                        Text path = new Text("manorcp");
                        Text format = new Text("layout");
                        Text action = new Text("acceleration");
                        JsonObject params = new JsonObject();
                        Text key = new Text();
                        // The acceleration request sends remainingtime, id and bType (type + 1).
                        // No local finish time or total is changed in this branch.
                        key.value = "remainingtime";
                        params.put(key, resultTime);
                        key.value = "id";
                        params.put(key, targTarget.itemId);
                        key.value = "bType";
                        params.put(key, targTarget.type.type + 1);
                        AppState profile = AppState.getInstance();
                        gHaindlers.session.send(profile.baseUrl, path, format, action, 1089, params, true, true, true, msgHandler);
                        break;
                    }
                    Text message = NameResolver.nameOf(22050);
                    scene.host.sound.play(13);
                    new MatchScreen().castSpell(message, 6, 1, null);
                }
                break;
            }

            case 16:
                // act is the ChoicePrompt's result from popup entry 21. Both choices act on the
                // first building of type 3008 and turn its layer 8 off (1) or on (2).
                switch (((HeatList) act).value) {
                    case 1: {
                        UnitAction unit = scene.findBuildingByType(3008);
                        UnitAction.setLayerActive(unit, 8, false);
                        int figureId = scene.host.player.figureId;
                        // The effect sprite is the pak entry for the player's figureId.
                        Sprite effect = scene.host.pakCache.getPakById(figureId, null);
                        // The effect is placed 7 to the right of the unit at depth 40; the task is
                        // queued on the scene's tasks (a queue, empty between steps), which run it.
                        effect.setScreenPosition(unit.posX + 7, unit.posY, 40);
                        // The task starts at frame 0 and holds the game, the scene and the effect
                        // sprite it animates.
                        EffectTask task = new EffectTask();
                        CityScene parent = scene;
                        task.frame = 0;
                        task.game = GameState.getInstance();
                        task.scene = parent;
                        task.effect = effect;
                        Widget.addTask(scene, task);
                        unit.chooseNextState();
                        // return is used instead of break; it behaves the same because nothing
                        // follows the outer switch.
                        return;
                    }
                    case 2: {
                        UnitAction unit = scene.findBuildingByType(3008);
                        UnitAction.setLayerActive(unit, 8, true);
                        unit.chooseNextState();
                        return;
                    }
                    default:
                        return;
                }

            case 17:
                // Mode 17 only clears the guide's pending flag.
                scene.host.guide.pending = false;
                break;

            default:
                break;
        }
    }
}
