/*
 * Applies server responses to the island scene, choosing the handling by response.code. Code 1029
 * loads a full island save when playerMode is not 0. It resyncs the turn clock, replaces the
 * friend user, worship, pet and land data in the shared GameState, rebuilds the building actions,
 * and then sets loadState to 1. Codes 1077, 1079, 1087, 1088 and 1089 each read a mybuildings
 * array and update existing buildings, found by item id, by reloading their state, refreshing
 * them, or recomputing settlement influence through the scene's InfluenceScanner. setIsland must
 * be called before any of these codes arrive, since each of them reads the island field. onError
 * does nothing.
 */
package app.game.behavior;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.friend2.FriendData;
import app.game.hud.GameHud;
import app.game.task.BuildTask;
import app.game.task.UnitAction;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Timestamp;
import app.mathutil.MathUtil;
import app.mathutil.GameClock;
import app.mathutil.Text;
import app.model2.Pet;
import app.model3.UserCache;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;
import app.ui.stage.SettlementStep;
import game.village.model.CellRef;
import game.village.model.LandManager;
import game.village.model.LandObject;

public final class MessageHandler extends BaseHandler {

    public GameState game = (GameState) NONE;
    public CityScene island = (CityScene) NONE;

    @Override
    public final void onError(int deltaTime) {
    }

    public MessageHandler() {
        this.game = GameState.getInstance();
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 1029: {
                OwnerHolder request = (OwnerHolder) response;
                GameState state = GameState.getInstance();
                Text key = new Text();
                // The load runs only when playerMode is not 0. Otherwise the response is dropped
                // and loadState stays unchanged.
                if (this.island.playerMode != 0) {
                    boolean needReset = false;

                    Text timeKey = new Text();
                    timeKey.value = "serverTime";
                    int timestamp = request.owner.getInt(timeKey);
                    int currentDay = this.island.game.clock.now();

                    if (this.island.turnState == null) {
                        needReset = true;
                    } else if (MathUtil.abs(currentDay - timestamp) > 1) {
                        needReset = true;
                    }
                        
                    if (needReset) {
                        // Appending three zeros makes the parsed value the server number times
                        // 1000. For example, 1234 is parsed as "1234000".
                        Timestamp serverTime = Timestamp.parse(Text.valueOf(timestamp).append("000"));
                        this.island.turnState = new GameClock();
                        this.island.turnState.set(serverTime);
                    }

                    key.value = "friendUser";
                    if (request.owner.has(key)) {
                        JsonObject friendData = request.owner.getObject(key);
                        if (friendData != null) {
                            (state.userCache.user = new app.model3.PlayerInfo()).loadFrom(friendData, false);
                        }
                    }
                    // A fresh LandManager becomes the user cache location, mapData and currentMap
                    // at once. All three share this one object, and the previous land data is
                    // dropped.
                    this.island.mapData = this.island.currentMap = (state.userCache.location = new LandManager());

                    key.value = "myWorship";
                    if (request.owner.has(key)) {
                        JsonObject worshipData = request.owner.getObject(key);
                        FriendData friend = this.game.friendData;

                        if (worshipData != null) {
                            friend.parentState = new FriendData();
                            friend.parentState.friendList = friend.friendList;
                            friend.parentState.loadFromSave(worshipData);
                        }
                    }

                    key.value = "mypet";
                    JsonArray petArray = request.owner.getArray(key);
                    if (petArray != null) {
                        UserCache cache = state.userCache;
                        GameState state4 = GameState.getInstance();
                        Pet pet = null;

                        // Pets are cleared first so the cache holds only what the response lists.
                        // If the mypet array is null, the existing pets stay in place.
                        cache.pets.clear();
                        int size = petArray.items.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject item = petArray.getObject(i);

                            pet = new Pet();
                            pet.readFields(item);
                            // The template set by readFields is replaced with the entry found in
                            // petData under the same id.
                            pet.template = state4.petData.petSlots.getPetById(pet.template.id);
                            Text petKey = Text.valueOf(pet.petId);
                            // Pets are keyed by their petId text. They must be loaded before the
                            // buildings below, because settlements collect their pets by matching
                            // battleId against the cache.
                            cache.pets.put(pet, petKey);
                        }
                    }

                    CityScene scene = this.island;
                    JsonObject savegame = request.owner;

                    // Only the buildings in mybuildings are stored in mapData.cells. The
                    // mybuildingsOther entries below become scene children but are not added to
                    // cells.
                    scene.mapData.cells.clear();
                    key.value = "mybuildings";
                    if (savegame.has(key)) {
                        JsonArray buildings = savegame.getArray(key);
                        if (buildings != null) {
                            int buildingCount = buildings.items.size();
                            for (int i2 = 0; i2 < buildingCount; i2++) {
                                LandObject land = LandObject.fromConfig(buildings.getObject(i2));
                                    
                                UnitAction tile = UnitAction.create(scene, land);
                                scene.addChild(tile);
                                // A category-1 building is handled as a SettlementStep. Its
                                // settlementData is reset to empty and then refilled with the
                                // petId of every cached pet whose battleId equals the building's
                                // item id.
                                if (land.type.type == 1) {
                                    SettlementStep create = (SettlementStep) land;

                                    create.settlementData.values = new int[0];
                                    GameState state2 = GameState.getInstance();

                                    // Collect the pets that belong to this building
                                    int petCount = state2.userCache.pets.list.size();
                                    for (int i = 0; i < petCount; i++) {
                                        Pet owned = (Pet) state2.userCache.pets.get(i);
                                        if (owned.battleId == create.itemId) {
                                            create.settlementData.add(owned.petId);
                                        }
                                    }
                                }
                                scene.mapData.cells.add(land);
                            }
                        }
                    }

                    key.value = "mybuildingsOther";
                    if (savegame.has(key)) {
                        JsonArray otherBuildings = savegame.getArray(key);
                        if (otherBuildings != null) {
                            int otherCount = otherBuildings.items.size();

                            for (int i2 = 0; i2 < otherCount; i2++) {
                                LandObject land = LandObject.fromConfig(otherBuildings.getObject(i2));
                                    
                                UnitAction tile = UnitAction.create(scene, land);
                                scene.addChild(tile);
                            }
                        }
                    }
                    // Set only after every building has been added, so the scene never appears
                    // loaded while it is half filled.
                    this.island.loadState = 1;
                    break;
                }
                break;
            }
            case 1077: {
                OwnerHolder request = (OwnerHolder) response;

                // A positive status shows the optional server message, removes the pending
                // building, clears the popup and selection, and closes the HUD popups.
                if (request.status > 0) {
                    Text key = new Text("message");
                    if (request.owner.has(key)) {
                        Text message = request.owner.getText(key);

                        MatchScreen matchScreen = new MatchScreen();
                        int currentCondition = 6;
                        matchScreen.castSpell(message, currentCondition, 1, null);
                    }
                    //取buildingInstanceId
                    int itemId = 0 - this.island.game.pendingBuildingId;
                    UnitAction build = this.island.findBuildingById(itemId);
                    this.island.removeUnit(build);
                    this.island.clearPopup();
                    this.island.clearSelection();

                    GameHud gameHud = (GameHud) Group.findChildAt(this.game.screens, this.game.hudKey, true);
                    gameHud.closePopups();
                                
                    this.island.loadState = 1;
                    break;
                }
                else if (request.status == 0) {
                    Text key = new Text();
                    key.value = "mybuildings";
                    if (request.owner.has(key)) {
                        JsonArray buildings = request.owner.getArray(key);

                        int buildingCount = buildings.items.size();
                        for (int i = 0; i < buildingCount; i++) {
                            JsonObject obj = buildings.getObject(i);
                            key.value = "tempbuilding";
                            // An entry with a tempbuilding key finds its building by that id and
                            // may complete its construction. An entry without that key falls back
                            // to mybId, and that building is only reloaded and has its influence
                            // recomputed.
                            if (obj.has(key)) {
                                boolean flag = false;
                                int itemId = obj.getInt(key);
                                UnitAction tile = this.island.findBuildingById(itemId);
                                if (tile != null) {
                                    LandObject land = tile.order;
                                    // removesGarbage is read before load(obj) replaces the
                                    // building's state, so the flag reflects the type held before
                                    // this update.
                                    if (land.type.removesGarbage) {
                                        flag = true;
                                    }
                                    land.load(obj);  // 還原物件狀態
                                    //確認是否蓋好了
                                    boolean built = land.getMaxLevel() != 0;
                                    if (built) { 
                                        this.game.sound.play(3);
                                        // This second lookup uses the item id as it stands after
                                        // load. The reward is spawned at the position of the
                                        // building it finds, and that building is refreshed.
                                        UnitAction build = this.island.findBuildingById(land.itemId);  // real building

                                        land.confirmed = true;
                                        // The reward amount is reset to 0 once read, so a later
                                        // spawn does not reuse it.
                                        int rewardAmount = this.game.reward.amount;
                                        this.game.reward.amount = 0;
                                        this.island.spawnBirds(2, rewardAmount, build.posX, build.posY, 0, this.island,6); 
                                        build.refresh();
                                        if (tile.order.type.type == 1) {
                                            SettlementStep step = (SettlementStep) tile.order;
                                            step.selectedIndex = this.island.influenceScanner.countInfluence(step, step.posX, step.posY);
                                        }
                                    }
                                    // 若 flag 為真，清除 LandManager 中對應的 cell
                                    if (flag) {
                                        LandManager groundMap = this.game.buildingsCache;
                                        int targetId = tile.order.type.id;
                                        // 由尾端往回檢查 cells，找到符合 id 的項目就移除
                                        for (int i2 = groundMap.events.size() - 1; i2 >= 0; i2--) {
                                            CellRef cell = (CellRef) groundMap.events.get(i2);
                                            if (cell.buildingId == targetId) {
                                                groundMap.events.removeAt(i2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                key.value = "mybId";
                                if (obj.has(key)) {
                                    int itemId = obj.getInt(key);
                                    UnitAction tile = this.island.findBuildingById(itemId);
                                    if (tile != null) {
                                        tile.order.load(obj);
                                        if (tile.order.type.type == 1) {
                                            SettlementStep step = (SettlementStep) tile.order;
                                            step.selectedIndex = this.island.influenceScanner.countInfluence(step, step.posX, step.posY);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    PathController controller = this.island.controller;
                    int cursorX = this.island.cursorX;
                    int cursorY = this.island.cursorY;
                    // 直接設定目前光標位置
                    controller.placeUnit(cursorX, cursorY);
                    break;
                }
                break;
            }
            case 1079: {
                OwnerHolder request = (OwnerHolder) response;
                // For any non-negative status, 1079 only recomputes the influence of listed
                // category-1 buildings. It does not reload their state or refresh them.
                if (request.status >= 0) {
                    Text key = new Text();
                    key.value = "mybuildings";
                    if (request.owner.has(key)) {
                        JsonArray buildings = request.owner.getArray(key);
                        int buildingCount = buildings.items.size();

                        for (int i = 0; i < buildingCount; i++) {
                            JsonObject item = buildings.getObject(i);
                            key.value = "mybId";
                            if (item.has(key)) {
                                int buildingId = item.getInt(key);
                                UnitAction tile = this.island.findBuildingById(buildingId);
                                if (tile != null && tile.order.type.type == 1) {
                                    SettlementStep step = (SettlementStep) tile.order;
                                    step.selectedIndex = this.island.influenceScanner.countInfluence(step, step.posX, step.posY);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 1087: {
                OwnerHolder request = (OwnerHolder) response;
                if (request.status >= 0) {
                    Text key = new Text();
                    key.value = "mybuildings";
                    if (request.owner.has(key)) {
                        JsonArray buildings = request.owner.getArray(key);
                        int buildingCount = buildings.items.size();

                        for (int i = 0; i < buildingCount; i++) {
                            JsonObject item = buildings.getObject(i);
                            key.value = "mybId";
                            if (item.has(key)) {
                                int buildingId = item.getInt(key);
                                UnitAction tile = this.island.findBuildingById(buildingId);
                                if (tile != null) {
                                    LandObject land = tile.order;
                                    // 1087 reloads and refreshes each listed building but does not
                                    // recompute influence.
                                    land.load(item);
                                    tile.refresh();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 1088: {
                OwnerHolder request = (OwnerHolder) response;
                if (request.status >= 0) {
                    // Sound 3 plays once here and again for each building that is found below.
                    this.island.game.sound.play(3);
                    Text key = new Text();
                    key.value = "mybuildings";
                    if (request.owner.has(key)) {
                        JsonArray buildings = request.owner.getArray(key);
                            int buildingCount = buildings.items.size();

                        for (int i = 0; i < buildingCount; i++) {
                            JsonObject obj = buildings.getObject(i);
                            key.value = "mybId";
                            if (obj.has(key)) {
                                int instanceId = obj.getInt(key);
                                // Each listed building is handled as a BuildTask whose order is a
                                // SettlementStep. Clearing isFlagged and setting active makes the
                                // building count in InfluenceScanner scans from now on.
                                BuildTask unit = (BuildTask) this.island.findBuildingById(instanceId);

                                if (unit != null) {
                                    unit.order.load(obj);
                                    SettlementStep finished = (SettlementStep) unit.order;
                                    finished.isFlagged = false;
                                    finished.active = true;
                                    unit.refresh();
                                    this.island.game.sound.play(3);
                                    // Unlike the 1077 path, the reward amount is not reset here,
                                    // so every listed building spawns with the same amount.
                                    this.island.spawnBirds(2, this.game.reward.amount, unit.posX, unit.posY, 0, this.island,6); 
                                    if (unit.order.type.type == 1) {
                                        SettlementStep step = (SettlementStep) unit.order;
                                        step.selectedIndex = this.island.influenceScanner.countInfluence(step, step.posX, step.posY);
                                    }
                                }
                            }
                        }
                    }
                    // The HUD is refreshed after the loop, even when no buildings were listed.
                    this.island.game.hud.refresh(); //建設完成，更新資源
                }
                break;
            }
            case 1089: {
                OwnerHolder request = (OwnerHolder) response;
                if (request.status >= 0) {
                    Text key = new Text();
                    key.value = "mybuildings";
                    if (request.owner.has(key)) {
                        JsonArray buildings = request.owner.getArray(key);
                        int buildingCount = buildings.items.size();

                        for (int i = 0; i < buildingCount; i++) {
                            JsonObject obj = buildings.getObject(i);
                            key.value = "mybId";
                            if (obj.has(key)) {
                                int unitId = obj.getInt(key);
                                UnitAction unit = this.island.findBuildingById(unitId);
                                if (unit != null) {
                                    // 1089 reloads and refreshes the listed buildings, and ids
                                    // that are not found are skipped.
                                    unit.order.load(obj);
                                    unit.refresh();
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Must be called before the first response arrives, because island is NONE until then.
     */
    public final void setIsland(CityScene island) {
        this.island = island;
    }
}
