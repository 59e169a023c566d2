/*
 * Builds and holds the dungeon's map data: the stored layouts per map id, the treasure rewards per
 * map, one playable grid, and the player's entry and passed-map progress. loadLevel fills mapInfos
 * and rewards, either from save data or, with no data, from 50 presets or blank layouts. loadGrid
 * then turns one layout from mapInfos into a GridMap of cell actions and tile events. findReward
 * and countTreasureRoads compare rewards against that grid, so loadLevel must run before them and
 * loadGrid before countTreasureRoads. loadProgress separately reads entry counters and the
 * passed-map list, or seeds eventSink with fixed values when given no data.
 */
package app.grid;

import game.dungeon.stage.MapArea;
import app.at.event.BaseAction;
import app.map.event.tile.TileAction;
import app.config.GameState;
import engine.Actor;
import app.texture.Encryptor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.mathutil.IntList;
import app.mathutil.IntList2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewSorter;
import app.stack.ViewStack;

public final class MapManager extends Actor {
    /**
     * Filled from the save's "Item" array by loadLevel; loadProgress with no data writes fixed
     * entries into it instead.
     */
    public CellCounter eventSink;
    public IntList2 state;
    /**
     * Layouts keyed by their map id as text; null until loadLevel runs, so loadGrid depends on it.
     */
    public ViewStack mapInfos = null;
    public GridMap grid;
    /**
     * PlayerStats entries keyed by treasureId as text; null until loadLevel runs, so findReward
     * and countTreasureRoads must come after it.
     */
    public ViewStack rewards = null;
    /**
     * ToggleState entries keyed by map id, cleared and refilled by loadProgress.
     */
    public ViewStack passedMaps = null;
    /**
     * Preset layout texts keyed by index "0" to "49"; consulted only when loadLevel gets no data.
     */
    public ViewStack presets = new ViewStack();
    // A reward's name and the cell type it stands on, as the treasure hunt's table reads them.
    private static final String[] BOX_NAMES = {"小钱箱", "中钱箱", "大钱箱", "怪", "小魔晶", "大魔晶", "魔晶", "体力宝箱", "Boss", "终极宝箱", "材料箱", "声望宝箱", "矿石箱", "精炼石宝箱", "精炼石", "药材箱", "灵识箱", "粮食箱", "钻石箱", "药剂卷轴", "魔物", "怪兽球", "血脉宝箱"};
    /**
     * Parallel to BOX_NAMES with the same 23 entries: name n maps to type n, e.g. "Boss" at index
     * 8 gives cell type 2. Two names can share a type (both crystal entries give 12).
     */
    private static final int[] BOX_TYPES = {9, 10, 11, 3, 12, 13, 12, 14, 2, 24, 15, 23, 16, 17, 17, 18, 19, 22, 21, 20, 25, 26, 28};
    public boolean enabled;
    /**
     * Read from the save's "treasureCycle" key in loadLevel.
     */
    public int treasureCycle;
    /**
     * Read from "enterDateline" in loadProgress, reset to 0 when the key is missing.
     */
    public int enterDateline;
    public int stage;
    /** Floor the next map scene (20) opens on (becomes stage there): set by the teleport, next-floor, back-one-area and editor step events. */
    public int targetLevel;
    /** True when targetLevel names an existing floor and the map scene (state 0) should build it. */
    public boolean warpPending;
    /** True when the floor was entered going forward (start on the up stairs, cell action 1), false going back (down stairs, 2). */
    public boolean forward = true;
    /** True while the map scene may move the cursor and run cell events (set each frame by MapScene.canAutoMove). */
    public boolean autoMoving;

    /**
     * mapInfos and rewards stay null here; only presets, passedMaps, eventSink and state exist
     * after construction.
     */
    public MapManager() {
        this.eventSink = new CellCounter();
        // Slot 0 holds treasure times and slot 1 enter times, so both are there before any set.
        this.state = new IntList2();
        this.state.setSize(2);
        this.passedMaps = new ViewStack();
    }

    private void setEnterTimes(int value) {
        this.state.set(1, value);
    }

    // Picks an area id from the sorted areas that have both normal and elite stages.
    private static int findMapId(int index) {
        // Areas lacking either normal or elite stages are filtered out first, so the list size can
        // be smaller than the area count.
        GameState gameState = GameState.getInstance();
        ObjectList areas = new ObjectList();
        ObjectList instances = gameState.dungeonConfig.areas.keys();

        for (int i = 0; i < instances.size(); ++i) {
            Text key = (Text) instances.get(i);
            MapArea area = (MapArea) gameState.dungeonConfig.areas.get(key);
            int normalCount = area.normalStages.map.size();
            int eliteCount = area.eliteStages.map.size();
            if (normalCount > 0 && eliteCount > 0) {
                areas.add(area);
            }
        }

        CellIdComparator comparator = new CellIdComparator();
        ViewSorter.sort(areas, comparator, true);
        // The index, 0 to 49 as loadLevel passes it, is handed with the range 0..49 and the last
        // list position to MathUtil.scaleBetween to choose an area from the sorted list.
        MapArea selected = (MapArea) areas.get(MathUtil.scaleBetween(index, 0, 0, 49, areas.size() - 1));
        // The area id is stored as text; a non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(selected.areaId.value);
    }

    /**
     * Linear scan for the first reward whose level holds mapId and whose score holds the cell type
     * from BOX_TYPES; returns null when nothing matches.
     */
    public final PlayerStats findReward(int mapId, int cellId) {
        for (int i = 0; i < this.rewards.views.size(); ++i) {
            PlayerStats reward = (PlayerStats) this.rewards.getView(i);
            if (reward.level == mapId && reward.score == cellId) {
                return reward;
            }
        }

        return null;
    }

    public final void loadGrid(int mapId) {
        Text key = Text.valueOf(mapId);
        // The layout is looked up by the map id's text form, matching the keys loadLevel used.
        MapLayout mapData = (MapLayout) this.mapInfos.getViewByKey(key);
        this.grid = new GridMap();
        GridMap grid = this.grid;
        grid.layout = mapData;
        grid.mapName = new Text("mjgrid.pak");
        grid.pathFinder = new SpriteFile();
        SpriteFile pathFinder = grid.pathFinder;
        // Every cell's two sprites are created from this one loaded sheet.
        pathFinder.loadResource(grid.mapName);

        grid.cells = new ObjectList();
        // The grid is square: its side is the number of layout rows, and each row is given that
        // same length.
        int cellCount = mapData.grids.size();
        grid.cells.setSize(cellCount);
        Text typeKey = new Text();

        for (int row = 0; row < cellCount; ++row) {
            ObjectList rowList = new ObjectList();
            rowList.setSize(cellCount);
            grid.cells.set(row, rowList);

            for (int col = 0; col < cellCount; ++col) {
                JsonObject result;
                // Positions outside gridWidth/gridHeight get no cell data; for the 13x13 blank
                // layouts (80 by 40) every position is inside.
                if (col >= 0 && row >= 0 && col < mapData.gridWidth && row < mapData.gridHeight) {
                    result = (JsonObject) ((ObjectList) mapData.grids.get(row)).get(col);
                } else {
                    result = null;
                }

                typeKey.value = "gridType";
                int actionType = result.getInt(typeKey);
                typeKey.value = "roadType";
                // The action class is chosen from gridType and roadType; the same two values are
                // then copied into actionId and arg.
                BaseAction action = BaseAction.createAction(actionType, result.getInt(typeKey));
                Text paramKey = new Text();
                paramKey.value = "gridType";
                action.actionId = result.getInt(paramKey);
                paramKey.value = "roadType";
                action.arg = result.getInt(paramKey);
                action.load(result);
                // delay and extra carry the cell's column and row so the action knows its own
                // position.
                action.delay = col;
                action.extra = row;
                action.owner = grid;
                action.target = Sprite.create(grid.pathFinder);
                action.target.setFrame(action.actionId, 0);
                action.pendingTarget = Sprite.create(grid.pathFinder);
                // The road sprite uses frame roadType + 30, e.g. roadType 1 shows frame 31, while
                // the cell sprite uses gridType as its frame.
                action.pendingTarget.setFrame(action.arg + 29 + 1, 0);
                rowList.set(col, action);
            }
        }

        // Each event string's first comma-separated field is the TileAction type, e.g. "5,..."
        // creates type 5; the action then loads the whole string against this grid, is applied,
        // and is queued in pendingEvents.
        int eventCount = mapData.mapEvents.size();

        for (int i = 0; i < eventCount; ++i) {
            Text eventDef = (Text) mapData.mapEvents.get(i);
            TileAction tileAction = null;
            if (!GameState.isNullOrEmpty(eventDef)) {
                Text parts = (Text) eventDef.split(',').get(0);
                tileAction = TileAction.create(Integer.parseInt(parts.value));
                tileAction.load(eventDef, grid);
            }

            tileAction.apply();
            grid.pendingEvents.add(tileAction);
        }

        // The cursor is placed only after all cells and events exist, since findCurrentCell
        // searches the finished grid.
        grid.cursor = new Pointer();
        grid.cursor.action = grid.findCurrentCell();
    }

    /**
     * Returns false after building the 50 default layouts when data is null, and true after
     * reading save data.
     */
    public final boolean loadLevel(JsonObject data) {
        this.mapInfos = new ViewStack();
        this.rewards = new ViewStack();
        Text key = new Text("Item");
        if (data == null) {
            int index;
            // Exactly 50 layouts are made, keyed "0" to "49" by styleId, each from a preset if one
            // exists for that index, otherwise blank.
            for (index = 0; index < 50; ++index) {
                Text presetKey = Text.valueOf(index);
                MapLayout mapLayout;
                if (!this.presets.contains(presetKey)) {
                    mapLayout = new MapLayout();
                    GameState gameState = GameState.getInstance();
                    mapLayout.level = 0;
                    mapLayout.styleId = index;
                    mapLayout.mapName = new Text("空白地图");
                    MapManager mapManager = gameState.mapManager;
                    mapLayout.areaId = findMapId(index);
                    mapLayout.gridWidth = 80;
                    mapLayout.gridHeight = 40;
                    mapLayout.mapEventCount = 0;
                    mapLayout.grids = new ObjectList();
                    mapLayout.grids.setSize(13);

                    for (int row = 0; row < 13; ++row) {
                        ObjectList rowList = new ObjectList();
                        rowList.setSize(13);
                        mapLayout.grids.set(row, rowList);
                    }

                    Text textKey = new Text();

                    // Blank 13x13 layout; only the first cell is set to type 1.
                    for (int cellIndex = 0; cellIndex < 169; ++cellIndex) {
                        // Row-major fill: e.g. cellIndex 14 gives col 1, row 1.
                        int col = cellIndex % 13;
                        int row = cellIndex / 13;
                        JsonObject cell = new JsonObject();
                        if (cellIndex == 0) {
                            textKey.value = "gridType";
                            cell.put(textKey, 1);
                            textKey.value = "roadType";
                            cell.put(textKey, 1);
                        } else {
                            textKey.value = "gridType";
                            cell.put(textKey, 0);
                            textKey.value = "roadType";
                            cell.put(textKey, 0);
                        }

                        mapLayout.addCellData(col, row, cell);
                    }

                    mapLayout.areaId = findMapId(index);
                    mapLayout.styleId = index;
                    Text styleKey = Text.valueOf(mapLayout.styleId);
                    this.mapInfos.add(mapLayout, styleKey);
                } else {
                    mapLayout = new MapLayout();
                    // The preset text is parsed by MapLayout.load; the area id and style id are
                    // then overwritten with the index-based values.
                    mapLayout.load((Text) this.presets.getViewByKey(presetKey));
                    mapLayout.areaId = findMapId(index);
                    mapLayout.styleId = index;
                    Text styleKey = Text.valueOf(mapLayout.styleId);
                    this.mapInfos.add(mapLayout, styleKey);
                }
            }

            // With no save data the event counter is loaded with null.
            this.eventSink.load(null);
            return false;
        } else {
            JsonArray rewards = data.getArray(key);
            this.eventSink.load(rewards);
            key.value = "treasureTimes";
            // Treasure times go into state slot 0, the slot the constructor reserved.
            int stage = data.getInt(key);
            this.state.set(0, stage);
            key.value = "treasureCycle";
            this.treasureCycle = data.getInt(key);
            key.value = "Map";
            if (data.has(key)) {
                JsonArray array = data.getArray(key);
                if (array != null) {
                    int count = array.items.size();

                    // Each "Map" entry becomes a MapLayout whose fields come from level, MapId,
                    // desc, AreaId and the layout text in "file".
                    for (int i = 0; i < count; ++i) {
                        JsonObject rewardDef = array.getObject(i);
                        MapLayout mapLayout = new MapLayout();
                        if (rewardDef != null) {
                            Text rewardKey = new Text("level");
                            mapLayout.level = rewardDef.getInt(rewardKey);
                            rewardKey.value = "MapId";
                            mapLayout.styleId = rewardDef.getInt(rewardKey);
                            rewardKey.value = "desc";
                            mapLayout.mapName = rewardDef.getText(rewardKey);
                            rewardKey.value = "AreaId";
                            mapLayout.areaId = rewardDef.getInt(rewardKey);
                            rewardKey.value = "file";
                            Text file = rewardDef.getText(rewardKey);
                            mapLayout.load(file);
                        }

                        key.value = "MapId";
                        // The entry is keyed by MapId read as text, the same form loadGrid later
                        // looks up.
                        Text idKey = rewardDef.getText(key);
                        this.mapInfos.add(mapLayout, idKey);
                    }
                }
            }

            key.value = "Reward";
            if (data.has(key)) {
                rewards = data.getArray(key);
                if (rewards != null) {
                    int count = rewards.items.size();

                    for (int i = 0; i < count; ++i) {
                        // Each reward maps MapId to level, treasureId to experience, the treasure
                        // name's cell type to score, num to bonus and renascence to penalty.
                        JsonObject rewardDef = rewards.getObject(i);
                        PlayerStats stats = new PlayerStats();
                        Text rewardKey = new Text("MapId");
                        stats.level = rewardDef.getInt(rewardKey);
                        rewardKey.value = "treasureId";
                        stats.experience = rewardDef.getInt(rewardKey);
                        rewardKey.value = "treasureName";
                        Text treasureName = rewardDef.getText(rewardKey);
                        // score is the cell type the name stands for; an unknown name leaves -1.
                        stats.score = -1;
                        // The loop does not stop at a match; the names are all distinct, so at
                        // most one entry sets score.
                        for (int n = 0; n < BOX_NAMES.length; ++n) {
                            if (BOX_NAMES[n].equals(treasureName.value)) {
                                stats.score = BOX_TYPES[n];
                            }
                        }
                        rewardKey.value = "num";
                        stats.bonus = rewardDef.getInt(rewardKey);
                        rewardKey.value = "renascence";
                        stats.penalty = rewardDef.getInt(rewardKey);
                        rewardKey.value = "reward";
                        Text rewardText = rewardDef.getText(rewardKey);
                        stats.history = new ViewStack();
                        // The reward text is "label|count" pairs split by ';', e.g. "A|3; B|2"
                        // yields label "A" with 3 and, after trimming, "B" with 2, keyed by
                        // position "0" and "1".
                        ObjectList entries = rewardText.split(';');
                        int entryCount = entries.size();

                        for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                            Text entryText = (Text) entries.get(entryIndex);
                            NamedCount namedCount = new NamedCount();
                            ObjectList parts = entryText.split('|');
                            namedCount.label = (Text) parts.get(0);
                            namedCount.label = namedCount.label.trim();
                            namedCount.count = Integer.parseInt(((Text) parts.get(1)).value);
                            Text entryKey = Text.valueOf(entryIndex);
                            stats.history.add(namedCount, entryKey);
                        }

                        Text rewardKeyStr = Text.valueOf(stats.experience);
                        // Rewards are keyed by treasureId as text.
                        this.rewards.add(stats, rewardKeyStr);
                    }
                }
            }

            return true;
        }
    }

    // Counts the map's treasures that are not matched by a cell on the current grid.
    public final int countTreasureRoads(int mapId) {
        IntList treasureIds = new IntList();

        // Each reward for this map adds its cell type bonus times, so one type appears once per
        // expected copy.
        for (int i = 0; i < this.rewards.views.size(); ++i) {
            PlayerStats reward = (PlayerStats) this.rewards.getView(i);
            if (reward.level == mapId) {
                for (int j = 0; j < reward.bonus; ++j) {
                    treasureIds.add(reward.score);
                }
            }
        }

        // Cells are walked row-major over the whole square grid, the layout loadGrid built.
        int gridSize = this.grid.cells.size();
        int totalCells = gridSize * gridSize;

        label58:
        for (int cellIndex = 0; cellIndex < totalCells; ++cellIndex) {
            int row = cellIndex / gridSize;
            int col = cellIndex % gridSize;
            BaseAction cell = this.grid.cellAt(col, row);
            // Only cells with both a nonzero road value and a nonzero type count; each such cell
            // removes one matching expected copy, searched from the end, then moves on. E.g. a
            // reward with bonus 3 of type 10 and two type-10 road cells leave one copy, so 1 is
            // returned.
            if (cell.arg != 0 && cell.actionId != 0) {
                for (int k = treasureIds.values.length - 1; k >= 0; --k) {
                    if (treasureIds.values[k] == cell.actionId) {
                        treasureIds.removeAt(k);
                        continue label58;
                    }
                }
            }
        }

        return treasureIds.values.length;
    }

    /**
     * Returns true on every path; with data it reads counters and the passed-map list, without
     * data it only seeds eventSink.
     */
    public final boolean loadProgress(JsonObject data) {
        if (data != null) {
            Text key = new Text();
            key.value = "enterTimes";
            int stage;
            if (data.has(key)) {
                stage = data.getInt(key);
                // Enter times go into state slot 1, falling back to 0 when the key is absent.
                this.setEnterTimes(stage);
            } else {
                this.setEnterTimes(0);
            }

            key.value = "enterDateline";
            if (data.has(key)) {
                this.enterDateline = data.getInt(key);
            } else {
                this.enterDateline = 0;
            }

            // The passed-map list is cleared before reading, so an absent "file" or "state" leaves
            // it empty.
            this.passedMaps.clear();
            key.value = "file";
            if (data.has(key)) {
                Text file = data.getText(key);
                // The "file" value is decrypted by Encryptor and then parsed as JSON before its
                // "state" array is read.
                Text decrypted = Encryptor.decrypt(file);
                JsonObject fileData = new JsonObject();
                fileData.parse(decrypted);
                key.value = "state";
                if (fileData.has(key)) {
                    JsonArray array = fileData.getArray(key);
                    if (array != null) {
                        stage = array.items.size();

                        for (int i = 0; i < stage; ++i) {
                            JsonObject stateObj = array.getObject(i);
                            ToggleState state = new ToggleState();
                            key.value = "mapid";
                            // Each state entry's mapid goes into count and also becomes its key; a
                            // nonzero "passed" enables it.
                            state.count = stateObj.getInt(key);
                            key.value = "passed";
                            if (stateObj.getInt(key) == 0) {
                                state.enabled = false;
                            } else {
                                state.enabled = true;
                            }

                            Text stateKey = Text.valueOf(state.count);
                            this.passedMaps.add(state, stateKey);
                        }

                        return true;
                    }
                }
            }
        } else {
            // Seven fixed entries are written into the event counter; state and passedMaps are
            // left unchanged.
            this.eventSink.set(604, 10);
            this.eventSink.set(606, 2);
            this.eventSink.set(605, 0);
            this.eventSink.set(607, 1);
            this.eventSink.set(608, 1);
            this.eventSink.set(609, 1);
            this.eventSink.set(610, 1);
        }

        return true;
    }
}
