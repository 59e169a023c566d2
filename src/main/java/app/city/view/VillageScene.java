/*
 * Runs the treasure-map board screen as a small state machine driven by `runTasks`, where
 * `nextState` queues a state and the do-while loop lets several states chain within one call.
 * State 0 builds the layouts and, when the shared `game.treasure.grid` is null, rebuilds it either
 * from the semicolon-separated `mapFile` text or through `loadGrid`, then creates the map view and
 * the two scroll lists. State 1 waits for `grid.registry`, and state 2 runs the tile under the
 * cursor once and then handles toolbar and panel commands on every call. `draw` paints only in
 * state 2, and `update` clears the per-visit state. `sendUseItem` and `sendGotoMove` post
 * `treasure2` requests unless the manor is stale, in which case they trigger a refresh instead.
 */
package app.city.view;

import app.anim.FadeAction;
import app.treasure.ItemEntry;
import app.treasure.MapCursor;
import app.treasure.Stage;
import app.treasure.StatBonus;
import app.treasure.TileMap;
import app.treasure.TerrainType;
import app.treasure.TreasureNames;
import app.treasure.TreasureState;
import app.action.Action;
import app.action.BuffAction;
import app.action.SkillChoiceAction;
import app.village.scene.DiceScene;
import app.battle.task.DailyBoxStarTask;
import app.battle.task.FollowTask;
import app.pet.team.PetTeam;
import app.battle.hero.HeroCombatant;
import app.fight.request.FightRequests;
import app.gift.GiftCounter;
import app.manor.net.ManorRequests;
import app.stack.ViewStack;
import app.config.AppState;
import app.config.GameState;
import app.model3.PlayerInfo;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Platform2;
import app.mathutil.Input;
import app.mathutil.HeatList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.texture.Encryptor;
import app.scene.Scene;
import app.ui.Group;
import app.ui.Widget;

public final class VillageScene extends Scene {
    /**
     * UI cache that state 0 creates and loads; `cityTitle` is built from it, and `update` clears
     * it.
     */
    public UiCache background;
    /**
     * Main panel layout; in state 2 its `renderFrame` result is the command id handled in the
     * large switch, and `draw` paints it after the children.
     */
    public LayoutNode cityTitle;
    /**
     * Copy of `cityTitle` with `resourceId` 1; only its command 17 is handled.
     */
    public LayoutNode toolbar;
    /**
     * Board view created in state 0; it supplies the pointer offsets and the cursor's screen
     * position, and its `level` carries the move flags.
     */
    public CityView mapView;
    /**
     * List of the grid's item entries, drawn with a `BattleUnitView` row inside rect 1 of
     * `cityTitle`.
     */
    public ScrollList confirmDialog;
    /**
     * List of the grid's bonuses; `showRewardDialog` replaces it rather than stacking a second
     * one.
     */
    public ScrollList rewardDialog;
    /**
     * Looked up only when `noRoads` is set; command 50 writes its image text.
     */
    public GroupElement rewardLabel;
    /**
     * Set only when `noRoads` is set, which is why `draw` checks it for null before writing either
     * this label or `coordLabel`.
     */
    public TiledImageLayer nameLabel;
    public TiledImageLayer coordLabel;
    /**
     * Shows the value of counter 602, rewritten on every draw.
     */
    public TiledImageLayer cityLabel;
    /**
     * Shows the value of counter 601, rewritten on every draw.
     */
    public TiledImageLayer levelLabel;
    /**
     * Visible only while `grid.pendingText` is non-null.
     */
    public IndexedElement rushCheckbox;
    public TiledImageLayer useDiceLabel;
    /**
     * Both move flags block `canAutoMove`, and `update` resets both to false.
     */
    public boolean waitingMove;
    public boolean pendingMove;
    /**
     * Shown in state 2 only when the scene may act on its own and the map is not in rush mode.
     */
    public GroupElement confirmButton;
    /**
     * Centre of rect 3 of `cityTitle`, computed once in state 0.
     */
    public Point2 cursor;
    /**
     * Set by command 86 just before leaving for another scene; while it is false, `update` drops
     * the grid so the next visit rebuilds it.
     */
    public boolean petsLoaded;
    // The scene's state (0 builds the view, 1 checks the city, 2 plays) and the one queued next (-1: none).
    public int currentState = -1;
    /**
     * Starts at 0 so the first `runTasks` call enters the build state.
     */
    public int nextState = 0;
    // Where the die is drawn before it rolls to the screen's middle.
    public Point2 diceOrigin = new Point2();

    /**
     * When `isManorStale` is set, the request is not sent. A message is shown and the manor is
     * refreshed instead.
     */
    public static void sendUseItem(int index) {
        // Checks the stale manor first, so a refresh replaces the request and nothing is posted on
        // that call.
        GameState state = GameState.getInstance();
        if (state.isManorStale()) {
            state.sound.play(13);
            ManorRequests.refreshManor();
        } else {
            // Posts `villagecp`/`treasure2`/`useItem` with the item index and the serialized pet
            // entries, passing no completion handler.
            Text module = new Text("villagecp");
            Text service = new Text("treasure2");
            Text command = new Text("useItem");
            JsonObject requestMeta = new JsonObject();
            Text key = new Text();
            key.value = "index";
            requestMeta.put(key, index);
            key.value = "pets";
            requestMeta.put(key, state.treasure.grid.serializeEntries());
            AppState app = AppState.getInstance();
            state.session.send(app.baseUrl, module, service, command, 1116, requestMeta, true, true, true, null);
        }
    }

    /**
     * Fires an `ActionCallback` of type 37 at once through `onComplete(null)`, then shows a cast
     * screen using a text looked up by id; command 6 calls it when counter 602 is positive.
     */
    public static void openTreasureChest() {
        ActionCallback finishAction = new ActionCallback();
        finishAction.actionType = 37;
        finishAction.onComplete(null);
        Text itemName = TreasureNames.getNameById(536171);
        new MatchScreen().castSpell(itemName, 6, 1, null);
    }

    private boolean hasNoPendingMap() {
        // Negates `isNullOrEmpty`, so the result is true when a saved map string exists; state 0
        // uses that to decide whether to parse `mapFile`.
        return !GameState.isNullOrEmpty(game.treasure.mapFile);
    }

    private boolean canAutoMove() {
        // All six must hold: input enabled, no queued widget tasks, neither move flag set, no
        // requests in flight, and no open request batch.
        return Input.isEnabled()
                && !Widget.hasPending(this)
                && !waitingMove
                && !pendingMove
                && game.session.getPendingCount() <= 0
                && game.session.batchDepth <= 0;
    }

    private void followCursor() {
        // Does nothing without an active pointer, so the view keeps its place between touches.
        if (Input.pointerList.size() > 0) {
            int pointerX = Input.getX();
            int pointerY = Input.getY();
            // Adds the view's current offset to the pointer position; for example, a pointer at
            // (100, 50) with left -300 and top -200 gives `centerOn(-200, -150)`.
            int targetX = pointerX + mapView.left;
            int targetY = pointerY + mapView.top;
            mapView.centerOn(targetX, targetY);
        }
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int targetId) {
        // Always null; this scene exposes no rectangle by id.
        return null;
    }

    @Override
    public final void update() {
        // Updates the children, releases the platform, clears the UI cache and resets the move and
        // rush flags.
        Group.updateChildren(this);
        game.platform.release();
        background.clear();
        pendingMove = false;
        waitingMove = false;
        mapView.level.flipped = false;
        // Unless command 86 set `petsLoaded`, the grid is dropped, so a later pass through state 0
        // rebuilds it from `mapFile` or `loadGrid`.
        if (!petsLoaded) {
            game.treasure.grid = null;
        }
    }

    @Override
    public final void queueTask(app.ui.Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, app.ui.Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 graphics) {
        // Nothing is painted until the build has reached state 2.
        switch (currentState) {
            case 2:
                {
                    ((GroupElement) cityTitle.findById(86)).visible = game.giftCounter.collectNames(null, false);
                    // The blended alpha is computed before the children are drawn but applied to
                    // `cityTitle` only afterwards.
                    int alpha = Canvas2.blend(opacity, pointerState);
                    Group.drawChildren(this, graphics);
                    cityTitle.alpha = alpha;
                    // The two counters are rendered as plain numbers into the two labels.
                    int moveCount = game.treasure.getCounter(601);
                    levelLabel.image = Text.valueOf(moveCount);
                    int boostCount = game.treasure.getCounter(602);
                    cityLabel.image = Text.valueOf(boostCount);
                    if (nameLabel != null) {
                        // Builds "startX/height4" and "tileCount/sectionCount" texts; for example,
                        // 3 and 10 give "3/10".
                        Text foundText = Text.valueOf(mapView.startX).append("/").append(mapView.height4);
                        nameLabel.image = foundText;
                        Text tileText = Text.valueOf(mapView.tileCount).append("/").append(mapView.sectionCount);
                        coordLabel.image = tileText;
                    }
                    // The panel and toolbar are drawn after the children, so they sit above the
                    // board and the lists.
                    cityTitle.draw(graphics);
                    toolbar.draw(graphics);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void setContent(Actor actor) {}

    @Override
    public final void runTasks() {
        // The loop repeats while a state is queued, so 0 can go straight to 1 and then 2 in one
        // call; a state that queues nothing, such as 0 waiting on `enterTreasure`, ends the call.
        do {
            // Entry work runs once per state change, and the per-call work for state 2 follows in
            // the second switch.
            if (nextState != -1) {
                currentState = nextState;
                nextState = -1;
                switch (currentState) {
                    case 0:
                        {
                            // Starts the loading display, sets `bounds` to the scene name and
                            // clears the platform cache before the layout is built.
                            Platform2.startLoading();
                            bounds = game.sceneName;
                            game.platform.clearCache();
                            background = game.createUiCache();
                            background.loadScreen(106, -1);
                            cityTitle = background.createView(106);
                            // Both layouts are sized to the full screen.
                            cityTitle.width2 = (short) screenX;
                            cityTitle.height2 = (short) screenY;
                            // The toolbar is copied from `cityTitle` before `cityTitle`'s
                            // `resourceId` is changed for the label lookups.
                            toolbar = cityTitle.createCopy();
                            toolbar.width2 = (short) screenX;
                            toolbar.height2 = (short) screenY;
                            toolbar.resourceId = 1;
                            cityTitle.resourceId = 10;
                            levelLabel = (TiledImageLayer) cityTitle.findById(7);
                            cityTitle.resourceId = 7;
                            cityLabel = (TiledImageLayer) cityTitle.findById(65);
                            // The grid is rebuilt only when `update` has dropped it; when it
                            // survives, the existing board is reused as it is.
                            if (game.treasure.grid == null) {
                                // The saved-string path is taken only when roads are allowed and a
                                // map string exists; otherwise the grid comes from `loadGrid` for
                                // the selected id.
                                if (!game.treasure.noRoads && hasNoPendingMap()) {
                                    TreasureState treasure = game.treasure;
                                    treasure.grid = new TileMap();
                                    TileMap grid = treasure.grid;
                                    Text mapData = treasure.mapFile;
                                    if (mapData != null) {
                                        GameState gameState = GameState.getInstance();
                                        // Seven `;` sections are read in a fixed order: positions,
                                        // counters, bonuses, level, actions, cursor and rush.
                                        ObjectList parts = mapData.split(';');
                                        Text positionsSection = (Text) parts.get(0);
                                        Text countersSection = (Text) parts.get(1);
                                        Text rotationSection = (Text) parts.get(2);
                                        Text levelRowSection = (Text) parts.get(3);
                                        Text actionsSection = (Text) parts.get(4);
                                        Text cursorSection = (Text) parts.get(5);
                                        Text rushSection = (Text) parts.get(6);

                                        // Positions are flat triples of index, weight and
                                        // positionX, one triple per entry.
                                        ObjectList positionEntries = positionsSection.split(',');
                                        grid.entries = new ViewStack();
                                        // One entry is added per non-null hero slot, keyed by its
                                        // image id, so entry order follows slot order with gaps
                                        // closed.
                                        ObjectList heroes = PetTeam.createFromGame().getSlots();
                                        int heroCount = heroes.size();
                                        for (int i = 0; i < heroCount; i++) {
                                            HeroCombatant hero = (HeroCombatant) heroes.get(i);
                                            if (hero != null) {
                                                ItemEntry entry = new ItemEntry();
                                                entry.loadFrom(hero);
                                                Text keyText = Text.valueOf(entry.image.id);
                                                grid.entries.add(entry, keyText);
                                            }
                                        }

                                        // Entry i reads tokens 3i to 3i+2; for example,
                                        // "2,7,4,0,9,1" gives entry 0 index 2, weight 7, positionX
                                        // 4, and entry 1 index 0, weight 9, positionX 1.
                                        int positionCount = grid.entries.views.size();
                                        for (int i = 0; i < positionCount; i++) {
                                            ItemEntry entry = (ItemEntry) grid.entries.getView(i);
                                            Text indexText = (Text) positionEntries.get(i * 3 + 0);
                                            Text weightText = (Text) positionEntries.get(i * 3 + 1);
                                            Text positionText = (Text) positionEntries.get(i * 3 + 2);
                                            entry.index = Integer.parseInt(indexText.value);
                                            entry.weight = Integer.parseInt(weightText.value);
                                            entry.positionX = Integer.parseInt(positionText.value);
                                        }

                                        // The saved entries are only kept while they still line up with the current heroes.
                                        ObjectList listeners = PetTeam.createFromGame().getSlots();
                                        int listenerCount = listeners.size();
                                        int entryIndex = 0;
                                        int listenerIndex = 0;
                                        boolean matches;
                                        // Walks the slots again; null slots are skipped without
                                        // using an entry, and each hero's `extraFlag` must equal
                                        // the next entry's saved weight.
                                        while (true) {
                                            if (listenerIndex >= listenerCount) {
                                                matches = true;
                                                break;
                                            }
                                            // For example, slots [A with flag 7, null, B with flag
                                            // 9] and saved weights 7 and 9 match, while weights 9
                                            // and 7 stop at A.
                                            HeroCombatant hero = (HeroCombatant) listeners.get(listenerIndex);
                                            if (hero != null) {
                                                ItemEntry entry = (ItemEntry) grid.entries.getView(entryIndex);
                                                entryIndex++;
                                                if (hero.extraFlag != entry.weight) {
                                                    matches = false;
                                                    break;
                                                }
                                            }
                                            listenerIndex++;
                                        }

                                        // On a mismatch the parsed positions are discarded and
                                        // entries are rebuilt from the slots, with `index` set to
                                        // the slot number, so null slots leave gaps in the
                                        // indexes.
                                        if (!matches) {
                                            grid.entries.clear();
                                            new Text();
                                            for (int i = 0; i < listenerCount; i++) {
                                                HeroCombatant hero = (HeroCombatant) listeners.get(i);
                                                if (hero != null) {
                                                    ItemEntry entry = new ItemEntry();
                                                    entry.loadFrom(hero);
                                                    entry.index = i;
                                                    Text keyText = Text.valueOf(entry.image.id);
                                                    grid.entries.add(entry, keyText);
                                                }
                                            }
                                        }

                                        // The three counters are rebuilt from tokens 0, 1 and 2
                                        // under keys 603, 602 and 601, in that order.
                                        gameState.treasure.counters.clear();
                                        ObjectList counterEntries = countersSection.split(',');
                                        Text infernoToken = (Text) counterEntries.get(0);
                                        TerrainType infernoEntry = new TerrainType();
                                        infernoEntry.loadTerrain(603);
                                        infernoEntry.variant = Integer.parseInt(infernoToken.value);
                                        Text keyText = Text.valueOf(603);
                                        gameState.treasure.counters.add(infernoEntry, keyText);

                                        Text boostToken = (Text) counterEntries.get(1);
                                        TerrainType boostEntry = new TerrainType();
                                        boostEntry.loadTerrain(602);
                                        boostEntry.variant = Integer.parseInt(boostToken.value);
                                        keyText = Text.valueOf(602);
                                        gameState.treasure.counters.add(boostEntry, keyText);

                                        Text moveToken = (Text) counterEntries.get(2);
                                        TerrainType moveEntry = new TerrainType();
                                        moveEntry.loadTerrain(601);
                                        moveEntry.variant = Integer.parseInt(moveToken.value);
                                        keyText = Text.valueOf(601);
                                        gameState.treasure.counters.add(moveEntry, keyText);

                                        // For example, "5,2,0" gives 603 = 5, 602 = 2 and 601 = 0,
                                        // and because the last is not positive, `addCounter(601)`
                                        // is called.
                                        if (moveEntry.variant <= 0) {
                                            gameState.treasure.addCounter(601);
                                        }

                                        // Each bonus token is "type:value"; empty tokens, such as
                                        // from an empty section, are skipped.
                                        ObjectList rotationEntries = rotationSection.split(',');
                                        grid.bonusMap.clear();
                                        int rotationCount = rotationEntries.size();
                                        for (int i = 0; i < rotationCount; i++) {
                                            Text rotationEntry = (Text) rotationEntries.get(i);
                                            if (!GameState.isNullOrEmpty(rotationEntry)) {
                                                ObjectList rotationParts = rotationEntry.split(':');
                                                Text rotationIndex = (Text) rotationParts.get(0);
                                                Text rotationDir = (Text) rotationParts.get(1);
                                                grid.selectedBonus = new StatBonus();
                                                grid.selectedBonus.statType = Integer.parseInt(rotationIndex.value);
                                                // Only the last two digits of the type are kept; for
                                                // example, "1203:4" becomes type 3 with value 4.
                                                grid.selectedBonus.statType = grid.selectedBonus.statType % 100;
                                                grid.selectedBonus.value = Integer.parseInt(rotationDir.value);
                                                grid.addOrUpdateBonus();
                                            }
                                        }
                                        // `selectedBonus` is only a scratch slot for
                                        // `addOrUpdateBonus`, so it is cleared after the loop.
                                        grid.selectedBonus = null;

                                        // The level section is a single number passed to
                                        // `getLevel`; its pak files are loaded before the tile
                                        // loop, which creates sprites from `grid.stylePak`.
                                        int levelRowCount = Integer.parseInt(levelRowSection.value);
                                        grid.level = gameState.treasure.getLevel(levelRowCount);
                                        grid.loadPakFiles();

                                        // Each action token is "id" or "id:extra", and the
                                        // absolute id picks the kind of action created.
                                        ObjectList sectionEntries = actionsSection.split(',');
                                        int sectionCount = sectionEntries.size();
                                        ObjectList sections = new ObjectList();
                                        for (int i = 0; i < sectionCount; i++) {
                                            Text sectionEntry = (Text) sectionEntries.get(i);
                                            Action trigger = null;
                                            ObjectList sectionData = sectionEntry.split(':');
                                            int actionId = Integer.parseInt(((Text) sectionData.get(0)).value);
                                            int actionType = MathUtil.abs(actionId);
                                            // From 42100 up, the stage is looked up in `gridMaps`
                                            // by id; a bare id creates the stage's tile type,
                                            // while an extra creates a `SkillChoiceAction` of the
                                            // extra's type that carries the stage's tile type as
                                            // `skillId`.
                                            if (actionType >= 42100) {
                                                GameState state = GameState.getInstance();
                                                Text stageKey = Text.valueOf(actionType);
                                                Stage stageRef = (Stage) state.treasure.gridMaps.getViewByKey(stageKey);
                                                int dataSize = sectionData.size();
                                                if (dataSize == 1) {
                                                    trigger = Action.create(stageRef.tileType, 1);
                                                } else if (dataSize == 2) {
                                                    SkillChoiceAction choiceTile = (SkillChoiceAction) Action.create(Integer.parseInt(((Text) sectionData.get(1)).value), 1);
                                                    trigger = choiceTile;
                                                    choiceTile.skillId = stageRef.tileType;
                                                }
                                            } else if (actionType >= 100) {
                                                int encodedTrigger = actionType % 100;
                                                BuffAction levelTrigger = (BuffAction) Action.create(4, 1);
                                                levelTrigger.row = encodedTrigger;
                                                int dataSize = sectionData.size();
                                                if (dataSize == 1) {
                                                    levelTrigger.level = 999;
                                                } else if (dataSize == 2) {
                                                    levelTrigger.level = Integer.parseInt(((Text) sectionData.get(1)).value);
                                                }
                                                trigger = levelTrigger;
                                            } else {
                                                trigger = Action.create(actionType, 1);
                                            }
                                            // A negative id marks an inactive tile.
                                            trigger.setActive(MathUtil.greaterOrEqual(actionId, 0));
                                            sections.add(trigger);
                                        }

                                        // `firstCollect` walks the parsed actions in row-major
                                        // tile order, one for each tile with a road or a special
                                        // chest.
                                        int firstCollect = 0;
                                        grid.tiles = new ObjectList();
                                        // The board is square: both dimensions come from the
                                        // level's row count.
                                        int rowSize = grid.level.grid.size();
                                        grid.tiles.setSize(rowSize);
                                        Text tileKey = new Text();
                                        for (int gridY = 0; gridY < rowSize; gridY++) {
                                            ObjectList row = new ObjectList();
                                            row.setSize(rowSize);
                                            grid.tiles.set(gridY, (Object) row);
                                            for (int gridX = 0; gridX < rowSize; gridX++) {
                                                JsonObject tileData = grid.level.getCell(gridX, gridY);
                                                tileKey.value = "gridType";
                                                int tileType = tileData.getInt(tileKey);
                                                tileKey.value = "roadType";
                                                int roadType = tileData.getInt(tileKey);
                                                boolean specialSeen;
                                                // A final chest becomes type 27 when the level has a
                                                // special reward; it is created fresh but still
                                                // advances `firstCollect`, so the later road tiles
                                                // stay aligned with the action list.
                                                if (tileType == 24 && gameState.treasure.isSpecialReward(grid.level.id)) {
                                                    tileType = 27;
                                                    specialSeen = true;
                                                } else {
                                                    specialSeen = false;
                                                }
                                                Action reward;
                                                if (specialSeen) {
                                                    reward = Action.create(tileType, roadType);
                                                    firstCollect++;
                                                } else {
                                                    // A road tile takes the next parsed action and gets
                                                    // the road type as its value; for example, road
                                                    // types 0,2,0,1 in row 0 give tile (1,0) action 0
                                                    // and tile (3,0) action 1.
                                                    if (roadType != 0) {
                                                        reward = (Action) sections.get(firstCollect);
                                                        reward.value = roadType;
                                                        firstCollect++;
                                                        // Layout data from the level is loaded onto a road
                                                        // tile only when the tile also has a ground type.
                                                        if (tileType != 0) {
                                                            Action.load(reward, tileData);
                                                        }
                                                    } else {
                                                        reward = Action.create(tileType, roadType);
                                                        Action.load(reward, tileData);
                                                    }
                                                    // A final chest is forced active, overriding a
                                                    // negative id in the saved actions.
                                                    if (tileType == 24) {
                                                        reward.setActive(true);
                                                    }
                                                }
                                                // `cost` and `range` hold the tile's column and row;
                                                // the cursor placement and `sendGotoMove` read them
                                                // as coordinates.
                                                reward.cost = gridX;
                                                reward.range = gridY;
                                                reward.owner = grid;
                                                // The ground sprite shows frame `type`, and the road
                                                // sprite shows frame `value + 1`, so road type 0
                                                // uses frame 1.
                                                reward.target = Sprite.create(grid.stylePak);
                                                reward.target.setFrame(reward.type, 0);
                                                reward.source = Sprite.create(grid.stylePak);
                                                int stageIndex = reward.value + 1;
                                                reward.source.setFrame(stageIndex, 0);
                                                row.set(gridX, reward);
                                            }
                                        }

                                        grid.cursor = new MapCursor();
                                        // The cursor section is "direction,x,y"; for example,
                                        // "2,3,4" faces direction 2 on tile (3,4).
                                        ObjectList cursorParts = cursorSection.split(',');
                                        Text facingText = (Text) cursorParts.get(0);
                                        grid.cursor.cursorDirection = Integer.parseInt(facingText.value);
                                        Text cursorXText = (Text) cursorParts.get(1);
                                        Text cursorYText = (Text) cursorParts.get(2);
                                        int cursorTileX = Integer.parseInt(cursorXText.value);
                                        int cursorTileY = Integer.parseInt(cursorYText.value);
                                        grid.cursor.tile = grid.getTile(cursorTileX, cursorTileY);
                                        // Rush mode is restored only when the section is exactly
                                        // 1.
                                        grid.flipped = MathUtil.equal(Integer.parseInt(rushSection.value), 1);
                                    }
                                    // Reachability is built after the tiles and cursor exist,
                                    // including for a grid whose saved string was absent.
                                    grid.buildReachable();
                                } else {
                                    game.treasure.loadGrid(game.treasure.selectedId);
                                }
                            }

                            mapView = new CityView();
                            Group.addChild(this, mapView, null);
                            CityView mapViewRef = mapView;
                            // Converts the cursor tile's column and row to screen space, stores
                            // them on the cursor, and centres the view so the cursor lands
                            // mid-screen; for example, an 800x480 screen with the cursor at (1000,
                            // 600) gives `centerOn(-600, -360)`.
                            Point2 screenPos = mapViewRef.tileToScreen(mapViewRef.level.cursor.tile.cost, mapViewRef.level.cursor.tile.range);
                            mapViewRef.level.cursor.setPosition(screenPos.x, screenPos.y);
                            mapViewRef.centerOn(ScreenMetrics.screenWidth / 2 - mapViewRef.level.cursor.x, ScreenMetrics.screenHeight / 2 - mapViewRef.level.cursor.y);

                            // The positioner task gets this scene, found among the screens by
                            // name, and the first type-24 tile in row-major order as its owner; if
                            // no such tile exists, the owner stays null.
                            DailyBoxStarTask positioner = new DailyBoxStarTask();
                            positioner.listener = null;
                            GameState state = GameState.getInstance();
                            positioner.scene = (VillageScene) Group.findChildAt(state.screens, state.sceneName, false);
                            TileMap treasureGrid = state.treasure.grid;
                            int rowCount = treasureGrid.tiles.size();
                            Action finalChest = null;
                            // Look for the final treasure chest tile.
                            search:
                            for (int gridY = 0; gridY < rowCount; gridY++) {
                                ObjectList row = (ObjectList) treasureGrid.tiles.get(gridY);
                                int rowSize = row.size();
                                for (int gridX = 0; gridX < rowSize; gridX++) {
                                    Action candidate = (Action) row.get(gridX);
                                    if (candidate.type == 24) {
                                        finalChest = candidate;
                                        break search;
                                    }
                                }
                            }
                            positioner.owner = finalChest;
                            Widget.addTask(mapView, positioner);

                            cityTitle.resourceId = 0;
                            GroupElement cityPanel = (GroupElement) cityTitle.findById(88);
                            // Element 88 is shown only when player attribute 9 is at least 40.
                            if (game.player.attributes.get(9) >= 40) {
                                cityPanel.visible = true;
                            } else {
                                cityPanel.visible = false;
                            }

                            // The entry list fills rect 1 of the panel with a spacing of 6 and
                            // starts scrolled to the top.
                            Rect dialogFrame = cityTitle.computeRect(1);
                            BattleUnitView entryView = new BattleUnitView();
                            entryView.animation = game.createUiCache();
                            entryView.animation.loadScreen(106, -1);
                            entryView.setScene(entryView.animation.createView(106));
                            confirmDialog = new ScrollList();
                            ScrollList.init(confirmDialog, true, mapView.game.treasure.grid.entries.views, entryView, null);
                            confirmDialog.scrollPos = 0;
                            confirmDialog.spacing = 6;
                            Widget.setBounds(confirmDialog, dialogFrame.x, dialogFrame.y, dialogFrame.width, dialogFrame.height);
                            Group.addChild(this, confirmDialog, null);

                            IndexedElement titleElement = (IndexedElement) cityTitle.findById(48);
                            // The title element and the three labels are used only in `noRoads`
                            // mode; otherwise those fields stay unset.
                            if (game.treasure.noRoads) {
                                rewardLabel = (GroupElement) cityTitle.findById(50);
                                nameLabel = (TiledImageLayer) cityTitle.findById(51);
                                coordLabel = (TiledImageLayer) cityTitle.findById(52);
                                titleElement.visible = true;
                            } else {
                                titleElement.visible = false;
                            }

                            rushCheckbox = (IndexedElement) cityTitle.findById(83);
                            useDiceLabel = (TiledImageLayer) cityTitle.findById(84);
                            confirmButton = (GroupElement) cityTitle.findById(3);
                            // Runs after `mapView` exists, because the bonus list reads the grid
                            // through `mapView.game`.
                            showRewardDialog();

                            // For example, a rect at (20, 400) sized 100x40 gives the point (70,
                            // 420).
                            Rect header = cityTitle.computeRect(3);
                            cursor = new Point2();
                            cursor.x = header.x + header.width / 2;
                            cursor.y = header.height / 2 + header.y;

                            Platform2.setProgress(100);
                            // With `noRoads` set, or with a saved map, the scene goes on to state
                            // 1 at once.
                            if (game.treasure.noRoads) {
                                nextState = 1;
                                break;
                            }
                            if (hasNoPendingMap()) {
                                nextState = 1;
                                break;
                            }
                            // A freshly loaded grid is sent with `enterTreasure`, and no state is
                            // queued, so the loop ends and the scene stays in state 0.
                            BattleEventHandler loader = new BattleEventHandler();
                            loader.state = this;
                            Text seedData = game.treasure.grid.serialize();
                            ManorRequests.enterTreasure(loader, game.treasure.grid.level.id, seedData);
                            break;
                        }
                    case 1:
                        // Without a registry, a fight request is sent and the scene stays in state
                        // 1; once a registry exists, state 2 is queued.
                        if (game.treasure.grid.registry == null) {
                            BattleEventHandler loader = new BattleEventHandler();
                            loader.state = this;
                            FightRequests.requestArenaFight(loader);
                            break;
                        }
                        nextState = 2;
                        break;
                    case 2:
                        {
                            TileMap grid = mapView.level;
                            // The intro is shown when no entry has moved past position 1, which
                            // includes the case with no entries; the tile action is then skipped.
                            boolean isBarren = true;
                            int cellCount = grid.entries.views.size();
                            for (int i = 0; i < cellCount; i++) {
                                isBarren = ((ItemEntry) grid.entries.getView(i)).positionX > 1 ? false : isBarren;
                            }
                            if (isBarren) {
                                CityView.showIntro();
                                break;
                            }
                            // Otherwise, the cursor's tile runs once on entry unless it is type 1
                            // or disabled, and its `state` is counted up.
                            if (game.treasure.grid.cursor.tile.type != 1 && game.treasure.grid.cursor.tile.isEnabled()) {
                                game.treasure.grid.cursor.tile.execute();
                                game.treasure.grid.cursor.tile.state++;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }

            // Per-call work for the play state, run on each pass after any entry work.
            switch (currentState) {
                case 2:
                    {
                        // Children are laid out before the toolbar is read, and any positive
                        // toolbar command resets input.
                        Group.layoutChildren(this);
                        int toolbarCommand = toolbar.renderFrame();
                        switch (toolbarCommand) {
                            case 17:
                                {
                                    game.sound.play(0);
                                    ActionCallback trialInfo = new ActionCallback();
                                    trialInfo.actionType = 35;
                                    Text innerText = TreasureNames.getNameById(536155);
                                    Text outerText = TreasureNames.getNameById(536183);
                                    new GameDialog().showWithListeners(innerText, outerText, 6, trialInfo, null);
                                    break;
                                }
                            default:
                                break;
                        }
                        if (toolbarCommand > 0) {
                            Input.reset();
                        }

                        // The label text is copied only when the checkbox turns visible, so a
                        // later change to `pendingText` while it is visible is not shown.
                        if (mapView.game.treasure.grid.pendingText != null) {
                            if (!rushCheckbox.visible) {
                                rushCheckbox.visible = true;
                                useDiceLabel.image = mapView.game.treasure.grid.pendingText;
                            }
                        } else if (rushCheckbox.visible) {
                            rushCheckbox.visible = false;
                        }

                        // Computed once here and reused at the end for the confirm button, after
                        // the command handlers may have queued tasks.
                        boolean canAutoCollect = canAutoMove();
                        if (canAutoCollect) {
                            // Panel commands and pointer following run only outside rush mode.
                            if (!mapView.level.flipped) {
                                followCursor();
                                int command = cityTitle.renderFrame();
                                switch (command) {
                                    case 3:
                                        {
                                            // Pending gifts block the move and show a notice
                                            // instead.
                                            if (game.giftCounter.collectNames(null, false)) {
                                                game.sound.play(13);
                                                GiftCounter.showNotice();
                                                break;
                                            }
                                            game.sound.play(0);
                                            // Queues a `FollowTask` to the cursor's current
                                            // position with callback type 42; this manual move
                                            // passes -1 where rush mode passes 1.
                                            ActionCallback trialInfo = new ActionCallback();
                                            trialInfo.actionType = 42;
                                            Point2 target = new Point2();
                                            target.x = mapView.game.treasure.grid.cursor.x;
                                            target.y = mapView.game.treasure.grid.cursor.y;
                                            FollowTask task = new FollowTask();
                                            task.init(trialInfo, mapView, mapView.viewport, 10, target.x, target.y, -1);
                                            Widget.addTask(this, task);
                                            break;
                                        }
                                    case 5:
                                        {
                                            // The dice panel is blocked by pending gifts, like
                                            // command 3.
                                            if (game.giftCounter.collectNames(null, false)) {
                                                game.sound.play(13);
                                                GiftCounter.showNotice();
                                                break;
                                            }
                                            game.sound.play(0);
                                            ActionCallback trialInfo = new ActionCallback();
                                            trialInfo.actionType = 4;
                                            // Builds a separate panel class from the same screen,
                                            // whose finish callback has type 4, with a six-row
                                            // list of faces valued 1 to 6 in rect 13 and the first
                                            // face selected.
                                            app.village.scene.VillageScene dicePanel = new app.village.scene.VillageScene();
                                            dicePanel.onFinish = trialInfo;
                                            dicePanel.display.loadScreen(106, -1);
                                            dicePanel.scene = dicePanel.display.createView(106);
                                            dicePanel.scene.resourceId = 26;
                                            int screenWidth = ScreenMetrics.screenWidth;
                                            int screenHeight = ScreenMetrics.screenHeight;
                                            dicePanel.scene.setBounds(0, 0, screenWidth, screenHeight);
                                            Rect listBounds = dicePanel.scene.computeRect(13);
                                            ObjectList faces = new ObjectList();
                                            for (int i = 0; i < 6; i++) {
                                                HeatList face = new HeatList();
                                                face.value = i + 1;
                                                faces.add(face);
                                            }
                                            DiceScene itemView = new DiceScene();
                                            itemView.display = game.createUiCache();
                                            itemView.display.loadScreen(106, -1);
                                            itemView.setScene(itemView.display.createView(106));
                                            dicePanel.script = new ScrollList();
                                            ScrollList.init(dicePanel.script, true, faces, itemView, null);
                                            dicePanel.script.scrollPos = 0;
                                            dicePanel.script.spacing = 0;
                                            Widget.setBounds(dicePanel.script, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                                            Group.addChild(dicePanel, dicePanel.script, null);
                                            dicePanel.script.selectedIndex = 0;
                                            TiledImageLayer hintLabel = (TiledImageLayer) dicePanel.scene.findById(67);
                                            dicePanel.coinCount = dicePanel.game.treasure.getCounter(601);
                                            // With no 601 counter left, the hint fills the
                                            // template's `placeholder0` with `getRemaining`;
                                            // otherwise it uses a fixed text.
                                            if (dicePanel.coinCount <= 0) {
                                                Text waitText = Text.valueOf(dicePanel.game.treasure.getRemaining());
                                                hintLabel.image = TreasureNames.getNameById(536189).replace(dicePanel.game.placeholder0, waitText);
                                            } else {
                                                hintLabel.image = TreasureNames.getNameById(536175);
                                            }
                                            FadeAction diceFadeAction = new FadeAction();
                                            // Fades the panel in from 0 to 255 over 6 steps and
                                            // opens it centred; for example, a 600-wide panel on
                                            // an 800-wide screen starts at x 100.
                                            FadeAction.start(diceFadeAction, dicePanel, false, 6, 0, 255);
                                            Widget.beginInteraction(dicePanel, diceFadeAction, (screenWidth - dicePanel.scene.width2) / 2, (screenHeight - dicePanel.scene.height2) / 2, dicePanel.scene.width2, dicePanel.scene.height2);
                                            break;
                                        }
                                    case 6:
                                        {
                                            game.sound.play(0);
                                            int entryCount = game.treasure.grid.entries.views.size();
                                            boolean unfinished = false;
                                            // The board counts as unfinished while any entry's
                                            // `positionX` differs from its `positionY`.
                                            for (int i = 0; i < entryCount; i++) {
                                                ItemEntry entry = (ItemEntry) game.treasure.grid.entries.getView(i);
                                                int targetX = entry.positionY;
                                                if (entry.positionX != targetX) {
                                                    unfinished = true;
                                                    break;
                                                }
                                            }
                                            if (unfinished) {
                                                // A positive 602 counter opens the chest at once;
                                                // without one, a purchase dialog with callback type
                                                // 38 shows the cost from `getSecondCost` in its
                                                // message.
                                                if (game.treasure.getCounter(602) > 0) {
                                                    openTreasureChest();
                                                    break;
                                                }
                                                ActionCallback purchase = new ActionCallback();
                                                purchase.actionType = 38;
                                                Text titleText = TreasureNames.getNameById(536173);
                                                Text templateText = TreasureNames.getNameById(536176);
                                                Text costText = Text.valueOf(game.treasure.getSecondCost());
                                                Text messageText = templateText.replace(game.placeholder0, costText);
                                                new GameDialog().showWithListeners(titleText, messageText, 6, purchase, null);
                                                break;
                                            }
                                            Text doneText = TreasureNames.getNameById(536157);
                                            new MatchScreen().castSpell(doneText, 6, 1, null);
                                            break;
                                        }
                                    case 49:
                                        {
                                            game.sound.play(0);
                                            Text mapLevelNames = new Text();
                                            // A board is valid only with exactly one tile of type
                                            // 1 and exactly one of type 24; each failed rule
                                            // appends a message ending in "|".
                                            if (mapView.game.treasure.grid.countTilesOfType(1) != 1) {
                                                mapLevelNames = mapLevelNames.append("起点，有且必须只有一格|");
                                            }
                                            if (mapView.game.treasure.grid.countTilesOfType(24) != 1) {
                                                mapLevelNames = mapLevelNames.append("终极宝箱，有且必须只有一格|");
                                            }
                                            if (mapLevelNames.length() == 0) {
                                                TileMap grid2 = mapView.game.treasure.grid;
                                                // The board is square, so the same count is written
                                                // for both the vertical and horizontal sizes.
                                                int levelCount = grid2.tiles.size();
                                                Text keyText = new Text();
                                                JsonObject mapJson = new JsonObject();
                                                keyText.value = "gridCountV";
                                                mapJson.put(keyText, levelCount);
                                                keyText.value = "gridCountH";
                                                mapJson.put(keyText, levelCount);
                                                keyText.value = "gridWidth";
                                                mapJson.put(keyText, grid2.level.gridWidth);
                                                keyText.value = "gridHeight";
                                                mapJson.put(keyText, grid2.level.gridHeight);
                                                keyText.value = "styleID";
                                                mapJson.put(keyText, grid2.level.styleId);
                                                JsonArray gridArray = new JsonArray();
                                                // Tiles are written in row-major order; each record
                                                // comes from `createRecord`, with the tile's type
                                                // and value added under the keys the state-0 parser
                                                // reads.
                                                for (int gridY = 0; gridY < levelCount; gridY++) {
                                                    for (int gridX = 0; gridX < levelCount; gridX++) {
                                                        Action tileAction = grid2.getTile(gridX, gridY);
                                                        Text tileKey = new Text();
                                                        JsonObject tileJson = tileAction.createRecord();
                                                        tileKey.value = "gridType";
                                                        tileJson.put(tileKey, tileAction.type);
                                                        tileKey.value = "roadType";
                                                        tileJson.put(tileKey, tileAction.value);
                                                        gridArray.add((Object) tileJson);
                                                    }
                                                }
                                                keyText.value = "grids";
                                                mapJson.put(keyText, gridArray);
                                                // The encrypted text reloads the current level, and
                                                // it is sent as the map's new seed only in edit
                                                // mode.
                                                Text mapFile = Encryptor.encrypt(mapJson.toText());
                                                grid2.level.load(mapFile);
                                                int mapId = mapView.game.treasure.grid.level.id;
                                                GameState state = GameState.getInstance();
                                                if (state.treasure.editMode) {
                                                    Text module = new Text("villagecp");
                                                    Text service = new Text("treasure2");
                                                    Text requestName = new Text("updatMapSeed");
                                                    JsonObject requestMeta = new JsonObject();
                                                    Text key = new Text();
                                                    key.value = "mapId";
                                                    requestMeta.put(key, mapId);
                                                    key.value = "file";
                                                    requestMeta.put(key, mapFile);
                                                    AppState app = AppState.getInstance();
                                                    state.session.send(app.baseUrl, module, service, requestName, 1102, requestMeta, true, true, true, null);
                                                }
                                                break;
                                            }
                                            // A failed check shows a dialog listing the joined
                                            // messages, and nothing is saved.
                                            Text titleText = new Text("提交失败");
                                            new GameDialog().showWithListener(titleText, mapLevelNames, 6, null);
                                            break;
                                        }
                                    case 50:
                                        game.sound.play(0);
                                        // Flips `ready7`, and the label text alternates between
                                        // its two captions to match.
                                        mapView.ready7 = MathUtil.invert(mapView.ready7);
                                        if (mapView.ready7) {
                                            rewardLabel.imageRef = new Text("编辑地型");
                                            break;
                                        }
                                        rewardLabel.imageRef = new Text("编辑地貌");
                                        break;
                                    case 66:
                                        {
                                            TileMap grid = mapView.game.treasure.grid;
                                            // Replaces the board with an empty square of the same
                                            // size: every tile has type 0 and value 0 except
                                            // (0,0), which has type 1 and value 1.
                                            int gridLength = grid.tiles.size();
                                            ObjectList rows = new ObjectList();
                                            rows.setSize(gridLength);
                                            for (int gridY = 0; gridY < gridLength; gridY++) {
                                                ObjectList row = new ObjectList();
                                                row.setSize(gridLength);
                                                rows.set(gridY, (Object) row);
                                                for (int gridX = 0; gridX < gridLength; gridX++) {
                                                    int type = 0;
                                                    int roadType = 0;
                                                    if (gridX == 0 && gridY == 0) {
                                                        type = 1;
                                                        roadType = 1;
                                                    }
                                                    Action tileAction = Action.create(type, roadType);
                                                    tileAction.type = type;
                                                    tileAction.value = roadType;
                                                    tileAction.cost = gridX;
                                                    tileAction.range = gridY;
                                                    tileAction.owner = grid;
                                                    tileAction.target = Sprite.create(grid.stylePak);
                                                    tileAction.target.setFrame(tileAction.type, 0);
                                                    tileAction.source = Sprite.create(grid.stylePak);
                                                    int stageIndex = tileAction.value + 1;
                                                    tileAction.source.setFrame(stageIndex, 0);
                                                    row.set(gridX, tileAction);
                                                }
                                            }
                                            grid.tiles = rows;
                                            // A new cursor starts on the start tile, and the view
                                            // lays the tiles out again.
                                            grid.cursor = new MapCursor();
                                            grid.cursor.tile = grid.findStartTile();
                                            mapView.layoutTiles();
                                            break;
                                        }
                                    case 86:
                                        game.sound.play(0);
                                        // Marks the grid to be kept before switching scenes, so
                                        // `update` does not drop it.
                                        petsLoaded = true;
                                        game.screens.setScene(35, 1, false);
                                        break;
                                    case 88:
                                        {
                                            game.sound.play(0);
                                            // Opens a dialog whose listener carries callback type
                                            // 47.
                                            ActionCallback boonData = new ActionCallback();
                                            boonData.actionType = 47;
                                            Text avatarName = TreasureNames.getNameById(536187);
                                            Text questName = TreasureNames.getNameById(536192);
                                            new GameDialog().showWithListeners(avatarName, questName, 6, boonData, null);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                if (command > 0) {
                                    Input.reset();
                                }
                            }
                        } else if (waitingMove) {
                            followCursor();
                        }

                        Group.dispatchInput(this);
                        // In rush mode, a free scene queues the next move toward the cursor;
                        // pending gifts end rush mode instead and show the notice.
                        if (mapView.level.flipped) {
                            if (canAutoMove()) {
                                if (game.giftCounter.collectNames(null, false)) {
                                    mapView.level.flipped = false;
                                    GiftCounter.showNotice();
                                } else {
                                    ActionCallback trialInfo = new ActionCallback();
                                    trialInfo.actionType = 42;
                                    Point2 target = new Point2();
                                    target.x = mapView.game.treasure.grid.cursor.x;
                                    target.y = mapView.game.treasure.grid.cursor.y;
                                    FollowTask task = new FollowTask();
                                    task.init(trialInfo, mapView, mapView.viewport, 10, target.x, target.y, 1);
                                    Widget.addTask(this, task);
                                }
                            }
                            // The confirm button stays hidden for the whole of rush mode.
                            confirmButton.visible = false;
                            break;
                        }
                        // Otherwise it is shown exactly when the scene could act this pass.
                        confirmButton.visible = canAutoCollect;
                        break;
                    }
                default:
                    break;
            }
        } while (nextState != -1);
    }

    @Override
    public final void removeChild(Widget child, app.ui.Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        // The scene hands no actor back to the frame loop.
        return null;
    }

    @Override
    public final boolean canGoBack() {
        // Back, forward and skip are all refused for this scene.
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
    public final void createCopy() {}

    @Override
    public final int isEnabled() {
        // Returns a fixed value of 4.
        return 4;
    }

    @Override
    public final boolean isLocked() {
        // The scene always reports itself as locked.
        return true;
    }

    public final void showRewardDialog() {
        // Removes any earlier list first, so repeated calls leave one bonus list in the scene.
        if (rewardDialog != null) {
            Group.removeChild(this, rewardDialog, null);
            rewardDialog = null;
        }
        // Row presses report through a callback of type 41, and the list fills rect 2 of the
        // panel, using a `BuffEffectView` for each bonus.
        ActionCallback act = new ActionCallback();
        act.actionType = 41;
        Rect bounds = cityTitle.computeRect(2);
        BuffEffectView rewardForm = new BuffEffectView();
        rewardForm.animation = game.createUiCache();
        rewardForm.animation.loadScreen(106, -1);
        rewardForm.setScene(rewardForm.animation.createView(106));
        rewardDialog = new ScrollList();
        ScrollList.init(rewardDialog, true, mapView.game.treasure.grid.bonusMap.views, rewardForm, act);
        rewardDialog.scrollPos = 0;
        rewardDialog.spacing = 0;
        Widget.setBounds(rewardDialog, bounds.x, bounds.y, bounds.width, bounds.height);
        Group.addChild(this, rewardDialog, null);
    }

    public final void closeMapWithDialog() {
        // Clears the saved map so a later build without `noRoads` uses `loadGrid`, queues a close
        // command in mode 3, then switches to scene 4.
        game.treasure.mapFile = null;
        app.config.CommandHandler close = new app.config.CommandHandler();
        close.setMode(3);
        game.pendingCommand = close;
        game.screens.setScene(4, 1, true);
    }

    public final void sendGotoMove() {
        TileMap grid = mapView.level;
        // Flattens the cursor tile to a row-major cell number; for example, tile (3,2) on a 5-wide
        // board gives 3 + 2 * 5 = 13, whose position in `visited` is sent as `index`.
        int cellIndex = mapView.level.cursor.tile.cost + mapView.level.cursor.tile.range * grid.tiles.size();
        int index = grid.visited.indexOf(cellIndex);
        BattleEventHandler afterCallback = new BattleEventHandler();
        afterCallback.state = this;
        boolean useDice = mapView.level.useDice;
        // The dice flag is read and cleared before the stale check, so it is consumed even when a
        // refresh replaces the request.
        mapView.level.useDice = false;
        int direction = mapView.level.cursor.cursorDirection;
        int tileX = mapView.level.cursor.tile.cost;
        int tileY = mapView.level.cursor.tile.range;
        boolean rush = mapView.level.flipped;
        GameState state = GameState.getInstance();
        if (state.isManorStale()) {
            state.sound.play(13);
            ManorRequests.refreshManor();
        } else {
            Text module = new Text("villagecp");
            Text service = new Text("treasure2");
            Text command = new Text("goto");
            JsonObject requestMeta = new JsonObject();
            Text key = new Text();
            key.value = "index";
            requestMeta.put(key, index);
            key.value = "useDice";
            if (useDice) {
                requestMeta.put(key, 1);
            } else {
                requestMeta.put(key, 0);
            }
            key.value = "dir";
            // `dir` packs direction, column and row as "direction,x,y"; for example, direction 2
            // at (3,2) gives "2,3,2".
            requestMeta.put(key, Text.valueOf(direction).append(",").append(tileX).append(",").append(tileY));
            key.value = "rush";
            // Rush mode is sent as 1 or 0, from the `flipped` flag.
            if (rush) {
                requestMeta.put(key, 1);
            } else {
                requestMeta.put(key, 0);
            }
            key.value = "pets";
            requestMeta.put(key, state.treasure.grid.serializeEntries());
            AppState app = AppState.getInstance();
            // Unlike `sendUseItem`, this request passes a handler that holds this scene for the
            // reply.
            state.session.send(app.baseUrl, module, service, command, 1106, requestMeta, true, true, true, afterCallback);
        }
    }
}
