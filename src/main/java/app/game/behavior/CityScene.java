package app.game.behavior;

import app.battle.scene.BattleScene;
import app.config.GameState;
import app.game.task.BuildTask;
import app.game.task.LoadPageTask;
import app.game.task.MoveAction;
import app.game.task.UnitAction;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.manor.net.ManorRequests;
import app.layout2.UiCache;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.ScreenMetrics;
import app.mathutil.Point2;
import app.mathutil.GameClock;
import app.mathutil.Size;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Widget;
import app.ui.stage.SettlementStep;
import app.scene8.ActorSlots;
import game.village.model.LandManager;
import game.village.model.LandObject;

/**
 * The home island's map: a 30x30 isometric grid of 80x40 tiles on a 2400x1200 plane. Each grid
 * cell holds the unit (building task) standing on it; a building over several cells is stored in
 * its other cells as a unit whose sentinel is the building's own unit. Also keeps the cursor, the
 * open building popup and the scene's modes.
 */
public final class CityScene extends app.ui.Group {
    public static final int GRID_SIZE = 30;
    public static final int TILE_WIDTH = 80;
    public static final int TILE_HEIGHT = 40;
    // The scene being shown; the static grid checks read it.
    public static CityScene current;

    // 0 own island, 1 another player's island
    public int playerMode;
    public int uiMode;
    public int screenState;
    public int viewMode;
    public int nextStep;
    public int loadState;
    public int selectedId;
    public int frameCount;
    public int cursorX;
    public int cursorY;
    public int pointerX;
    public int pointerY;
    public int x;
    public int y;
    public int tintB;
    public boolean firstTime;
    public boolean visible;
    public boolean interactive;
    // the press of the pointer now down came to the island
    public boolean pressedHere;
    // grid.get(col).get(row) is the UnitAction on that cell, or null
    public ObjectList grid;
    // Every building unit on the island, in the order placed
    public ObjectList buildings;
    public Viewport camera;
    public Viewport viewport;
    public PathController controller;
    public InfluenceScanner influenceScanner;
    public IslandInputHandler mainListener;
    public IslandInputHandler tapListener;
    public IslandInputHandler secondaryListener;
    public BattleScene popup;
    public GameState gameState;
    public ActorSlots spriteManager = new ActorSlots();
    public LayoutNode hud;
    // The sky door (made on the own island's first step): a tap opens the sky world #67, or the
    // door world #69 while the sky is locked.
    public app.battle.effect.PulseEffect skyDoor;
    public LandManager mapData;
    public LandManager currentMap;
    public GameClock turnState;
    public Sprite bg;
    public Sprite clouds;
    // The tile grid drawn under a building that is being placed, and the pak id of the flash
    // shown on a building.
    public Sprite gridSprite;
    public int flashSpriteId = 161;
    // Heights a walking unit bobs through, one per frame of six.
    public int[] bobHeights = {0, 1, 2, 3, 2, 1};
    // The land objects placed on this island.
    public app.model.land.LandRegistry landRegistry = new app.model.land.LandRegistry();
    public LayoutNode secondaryActor;
    // The scene's layout cache; its sprite bank holds the unit and the build/move animations
    public UiCache actorManager;

    public CityScene() {
        this.gameState = GameState.getInstance();
        // the guide, the HUD's function menu and the city commands find the island under this name
        this.bounds = this.gameState.cityTag;
        // another player's island while a visit is set (GameScene.applyPlayerSettings)
        this.playerMode = this.gameState.visit.isOwnVillage() ? 0 : 1;
        this.buildings = new ObjectList();
        this.selectedId = -1;
        this.firstTime = true;
        this.visible = true;
        this.interactive = true;
        clearGrid();
        current = this;
    }

    /** Empties the grid: 30 columns of 30 empty cells. */
    public final void clearGrid() {
        this.grid = new ObjectList();
        for (int col = 0; col < GRID_SIZE; col++) {
            ObjectList column = new ObjectList();
            for (int row = 0; row < GRID_SIZE; row++) {
                column.add(null);
            }
            this.grid.add(column);
        }
    }

    public static boolean isInside(int col, int row) {
        return col >= 0 && row >= 0 && col < GRID_SIZE && row < GRID_SIZE;
    }

    /** Top corner of cell (col, row) on the map plane. */
    public static Point2 gridToScreen(int col, int row) {
        Point2 p = new Point2();
        p.x = GRID_SIZE * TILE_WIDTH / 2 + (col - row) * (TILE_WIDTH / 2);
        p.y = (col + row) * (TILE_HEIGHT / 2);
        return p;
    }

    /** The cell under a point of the screen (outside cells are returned as they fall). */
    public final Point2 screenToTile(int sx, int sy) {
        int px = this.camera != null ? this.camera.toWorldX(sx) : sx;
        int py = this.camera != null ? this.camera.toWorldY(sy) : sy;
        int dx = px - GRID_SIZE * TILE_WIDTH / 2;
        Point2 p = new Point2();
        p.x = Math.floorDiv(dx * TILE_HEIGHT + py * TILE_WIDTH, TILE_WIDTH * TILE_HEIGHT);
        p.y = Math.floorDiv(py * TILE_WIDTH - dx * TILE_HEIGHT, TILE_WIDTH * TILE_HEIGHT);
        return p;
    }

    /** The cell under the pointer (the cursor's cell when cursor is true). */
    public final Point2 getPointerTile(boolean cursor) {
        if (cursor) {
            Point2 p = new Point2();
            p.x = this.cursorX;
            p.y = this.cursorY;
            return p;
        }
        return screenToTile(this.pointerX, this.pointerY);
    }

    public static void placeSprite(Sprite sprite, int col, int row) {
        Point2 p = gridToScreen(col, row);
        sprite.screenX = p.x;
        sprite.screenY = p.y + TILE_HEIGHT / 2;
    }

    public final void setCursor(int col, int row) {
        this.cursorX = col;
        this.cursorY = row;
    }

    public final void setZoom(int num, int den) {
        if (this.camera != null) {
            this.camera.zoomNum = num;
            this.camera.zoomDen = den;
        }
    }

    /** Scrolls the camera so that cell (col, row) is in the middle of the screen. */
    public final void centerOn(int col, int row) {
        if (this.camera == null) {
            return;
        }
        Point2 p = gridToScreen(col, row);
        int cx = p.x - this.camera.screenWidth / 2;
        int cy = p.y - this.camera.screenHeight / 2;
        this.camera.cameraX = Math.max(this.camera.minX, Math.min(this.camera.maxX, cx));
        this.camera.cameraY = Math.max(this.camera.minY, Math.min(this.camera.maxY, cy));
    }

    public final UnitAction getBuildingAtTile(int col, int row) {
        if (!isInside(col, row)) {
            return null;
        }
        UnitAction unit = (UnitAction) ((ObjectList) this.grid.get(col)).get(row);
        if (unit != null && unit.sentinel != null) {
            unit = unit.sentinel;
        }
        return unit;
    }

    public final UnitAction buildingAt(int col, int row) {
        return getBuildingAtTile(col, row);
    }

    /** The building under a point of the screen, or null. */
    public final LandObject getBuildingAt(int px, int py) {
        Point2 tile = screenToTile(px, py);
        UnitAction unit = getBuildingAtTile(tile.x, tile.y);
        return unit == null ? null : unit.order;
    }

    public final LandObject getObjectAt(int px, int py) {
        return getBuildingAt(px, py);
    }

    public static boolean isAreaFree(int col, int row, int w, int h) {
        for (int c = col; c < col + w; c++) {
            for (int r = row; r < row + h; r++) {
                if (!isInside(c, r)) {
                    return false;
                }
                if (current != null && current.getBuildingAtTile(c, r) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The empty cell nearest to the cell under a point of the screen, searched ring by ring. */
    public final Point2 findFreeTile(int px, int py) {
        Point2 start = screenToTile(px, py);
        int col = Math.max(0, Math.min(GRID_SIZE - 1, start.x));
        int row = Math.max(0, Math.min(GRID_SIZE - 1, start.y));
        for (int ring = 0; ring < GRID_SIZE; ring++) {
            for (int c = col - ring; c <= col + ring; c++) {
                for (int r = row - ring; r <= row + ring; r++) {
                    boolean onRing = Math.abs(c - col) == ring || Math.abs(r - row) == ring;
                    if (onRing && isInside(c, r) && getBuildingAtTile(c, r) == null) {
                        Point2 p = new Point2();
                        p.x = c;
                        p.y = r;
                        return p;
                    }
                }
            }
        }
        start.x = col;
        start.y = row;
        return start;
    }

    /** True when the footprint of land fits at (col, row), counting the land's own cells as free. */
    public final boolean canPlaceAt(int col, int row, LandObject land) {
        Size size = land.getSize(land.getMaxLevel());
        for (int c = col; c < col + size.width; c++) {
            for (int r = row; r < row + size.height; r++) {
                if (!isInside(c, r)) {
                    return false;
                }
                UnitAction unit = getBuildingAtTile(c, r);
                if (unit != null && unit.order != land) {
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean isPlaceable(int col, int row, LandObject land) {
        return canPlaceAt(col, row, land);
    }

    /** Marks the cells of unit's building; cells other than the corner hold a sentinel unit. */
    private void occupy(UnitAction unit, boolean set) {
        LandObject land = unit.order;
        Size size = land.getSize(land.getMaxLevel());
        for (int c = land.posX; c < land.posX + size.width; c++) {
            for (int r = land.posY; r < land.posY + size.height; r++) {
                if (!isInside(c, r)) {
                    continue;
                }
                ObjectList column = (ObjectList) this.grid.get(c);
                UnitAction cell = null;
                if (set) {
                    if (c == land.posX && r == land.posY) {
                        cell = unit;
                    } else {
                        cell = new UnitAction();
                        cell.sentinel = unit;
                    }
                } else if (getBuildingAtTile(c, r) != unit) {
                    continue;
                }
                column.set(r, cell);
            }
        }
    }

    /** Adds a building unit to the island at its land's position. */
    public final void addChild(UnitAction unit) {
        unit.context = this;
        this.buildings.add(unit);
        occupy(unit, true);
    }

    /**
     * Places a building on the map, or moves it there when it is already on it. The building the
     * player has just chosen to build (the controller's, ActionHandler mode 6) only shows at the
     * cursor until placeNewBuilding puts it on the map.
     */
    public final UnitAction placeBuilding(LandObject land) {
        UnitAction chosen = this.controller == null ? null : this.controller.tile;
        if (chosen != null && chosen.order == land && this.buildings.indexOf(chosen) < 0) {
            showAt(chosen, this.cursorX, this.cursorY);
            return chosen;
        }
        UnitAction unit = findBuildingById(land.itemId);
        if (unit != null) {
            occupy(unit, false);
            unit.order = land;
            occupy(unit, true);
            showAt(unit, land.posX, land.posY);
            return unit;
        }
        unit = UnitAction.create(this, land);
        if (unit == null) {
            return null;
        }
        unit.order = land;
        addChild(unit);
        return unit;
    }

    /**
     * Builds the building the player has chosen (the controller's) at the cursor, if it fits: it
     * goes on the map and among the player's buildings under a temporary id (minus
     * pendingBuildingId) and manorcp/layout create (1077) is sent; the reply (MessageHandler 1077)
     * gives it the server's id, or takes it away again on a refusal.
     */
    public final UnitAction placeNewBuilding() {
        UnitAction unit = this.controller == null ? null : this.controller.tile;
        if (unit == null || this.buildings.indexOf(unit) >= 0 || !canPlaceAt(this.cursorX, this.cursorY, unit.order)) {
            return null;
        }
        LandObject land = unit.order;
        this.game.pendingBuildingId++;
        land.itemId = 0 - this.game.pendingBuildingId;
        land.posX = this.cursorX;
        land.posY = this.cursorY;
        showAt(unit, land.posX, land.posY);
        addChild(unit);
        this.host.buildingsCache.cells.add(land);
        MessageHandler handler = new MessageHandler();
        handler.setIsland(this);
        JsonObject params = new JsonObject();
        params.put(new Text("id"), land.itemId);
        params.put(new Text("bId"), land.type.id);
        params.put(new Text("coordinate"), Text.valueOf(land.posX).append(",").append(Text.valueOf(land.posY)));
        params.put(new Text("landid"), 11);
        params.put(new Text("bType"), land.type.type + 1);
        params.put(new Text("opdate"), this.host.clock.now());
        params.put(new Text("c"), 1);
        this.host.session.send(app.config.AppState.getInstance().baseUrl, new Text("manorcp"), new Text("layout"), new Text("create"), 1077, params, true, true, false, handler);
        unit.chooseNextState();
        return unit;
    }

    /** Puts a unit and its sprite on the top tile of (col, row), as UnitAction.create does. */
    private static void showAt(UnitAction unit, int col, int row) {
        Point2 p = gridToScreen(col, row);
        unit.posX = p.x;
        unit.posY = p.y;
        unit.sprite.setScreenXY(p.x, p.y);
    }

    /** Moves the selected building (the controller's) to (col, row) when it fits there; else null. */
    public final UnitAction moveSelected(int col, int row) {
        UnitAction unit = this.controller == null ? null : this.controller.tile;
        if (unit == null || !canPlaceAt(col, row, unit.order)) {
            return null;
        }
        occupy(unit, false);
        unit.order.posX = col;
        unit.order.posY = row;
        occupy(unit, true);
        showAt(unit, col, row);
        return unit;
    }

    public final void removeUnit(UnitAction unit) {
        if (unit.order != null) {
            occupy(unit, false);
            // and it leaves the player's buildings (placeNewBuilding added a new one at once)
            this.host.buildingsCache.cells.remove(unit.order);
        }
        this.buildings.remove(unit);
        if (isSelectedBuilding(unit)) {
            clearSelection();
        }
        if (this.controller != null && this.controller.tile == unit) {
            this.controller.tile = null;
        }
    }

    /** Takes a moved building off the map at its old place; it is placed again by placeBuilding. */
    public final UnitAction finishMoving(UnitAction unit) {
        if (unit != null && unit.order != null && this.buildings.indexOf(unit) >= 0) {
            occupy(unit, false);
            occupy(unit, true);
        }
        return unit;
    }

    /**
     * Collects what a habitat's pets have made (its popup's entry 9, or a tap on a full habitat):
     * villagecp/building collectmoney (1112) with the habitat and its facilities, as the guide's
     * collection sends it; the coins are paid at once and the habitat's yield starts over from now.
     */
    public final void harvestBuilding(UnitAction unit) {
        if (unit == null || unit.order.type.type != 1) {
            return;
        }
        SettlementStep plot = (SettlementStep) unit.order;
        int money = this.host.petData.pets.calcPendingOutput(plot);
        if (money > 0) {
            JsonArray ids = new JsonArray();
            ids.add(LandManager.buildRequest(plot.itemId, this.host.buildingsCache.findAdjacentFacilities(plot, plot.posX, plot.posY)));
            MessageHandler handler = new MessageHandler();
            handler.setIsland(this);
            ManorRequests.collectMoney(handler, ids, money, false);
            this.host.addCoins(money);
            plot.setSettlementMoney(0);
            plot.settlementDate = this.host.clock.now();
            this.host.sound.play(5);
            spawnBirds(0, plot.progress, unit.posX, unit.posY, 0, this, 6);
            unit.chooseNextState();
        }
    }

    public final void onUnitDone(UnitAction unit) {
        unit.finished = true;
    }

    public final void onUnitStopped(UnitAction unit) {
        finishMoving(unit);
    }

    /** A tap on a building is taken from the queue of taps: it selects the building. */
    public final void removeFromQueue(UnitAction unit) {
        if (unit.order != null) {
            this.selectedId = unit.order.itemId;
        }
    }

    public final UnitAction findBuildingById(int id) {
        int n = this.buildings.size();
        for (int i = 0; i < n; i++) {
            UnitAction unit = (UnitAction) this.buildings.get(i);
            if (unit.order != null && unit.order.itemId == id) {
                return unit;
            }
        }
        return null;
    }

    /** The first building whose kind (BuildSlot type id, e.g. 3008) is kind. */
    public final UnitAction findBuildingByKind(int kind) {
        int n = this.buildings.size();
        for (int i = 0; i < n; i++) {
            UnitAction unit = (UnitAction) this.buildings.get(i);
            if (unit.order != null && unit.order.type != null && unit.order.type.id == kind) {
                return unit;
            }
        }
        return null;
    }

    public final UnitAction findBuildingByType(int type) {
        return findBuildingByKind(type);
    }

    public final boolean isSelectedBuilding(UnitAction unit) {
        // a building is selected while its popup is open (the states read the popup then)
        return this.popup != null && unit.order != null && unit.order.itemId == this.selectedId;
    }

    public final void clearSelection() {
        this.selectedId = -1;
        clearPopup();
    }

    public final void clearPopup() {
        if (this.popup != null) {
            // a popup fading out after a tap on it (BattleScene.sendState) leaves by itself
            if (!this.popup.paused) {
                removeChild(this.popup, null);
            }
            this.popup = null;
        }
    }

    /** True when no building is selected and no popup is open. */
    public final boolean isIdle() {
        return this.popup == null && this.selectedId < 0;
    }

    /**
     * Editing a building (uiMode 12: its popup's entry 8, or a dismantle that was not confirmed):
     * the building, the selected one, else the one the controller holds, else the one at the cursor
     * (the tapped one: a tap selects a building only where its marker shows), gets the editing popup
     * with the entries of ActionHandler mode 9 that act on the controller's building: move it to
     * the cursor (0), upgrade a plot (2), dismantle it (7), done (4). Closing the popup leaves the
     * editing (mode 14). A tap on the map meanwhile puts the cursor where the building is to go.
     */
    public final void openEditor() {
        UnitAction unit = this.selectedId >= 0 ? findBuildingById(this.selectedId) : this.controller.tile;
        if (unit == null) {
            unit = getBuildingAtTile(this.cursorX, this.cursorY);
        }
        if (unit == null) {
            this.uiMode = 0;
            return;
        }
        this.controller.tile = unit;
        this.selectedId = unit.order.itemId;
        setCursor(unit.order.posX, unit.order.posY);
        openPopup(unit, LandObject.isPlot(unit.order) ? new int[] {0, 2, 7, 4} : new int[] {0, 7, 4});
    }

    /**
     * The popup of an edit or of a placing (step 6: place it, 1, or give up, 4) over the unit:
     * its entries act through ActionHandler mode 9; closing it leaves the edit (mode 14).
     */
    private void openPopup(UnitAction unit, int[] values) {
        ObjectList entries = new ObjectList();
        for (int value : values) {
            HeatList entry = new HeatList();
            entry.value = value;
            entries.add(entry);
        }
        ActionHandler onEntry = new ActionHandler();
        onEntry.init(this, 9);
        ActionHandler onClose = new ActionHandler();
        onClose.init(this, 14);
        this.popup = new BattleScene();
        Text title = this.game.nameTable.nameOf(unit.order.type.id);
        this.popup.init(title, new Text(), entries, this.camera.toScreenX(unit.posX), this.camera.toScreenY(unit.posY), onClose, onEntry, true, false);
        this.firstTime = false;
    }

    /** True while a dialog over the game answers to this island (ActionHandler). */
    private boolean isAsking() {
        for (int i = 0; i < this.game.rootScreen.children.size(); i++) {
            Object child = this.game.rootScreen.children.get(i);
            if (child instanceof app.dialog.GameDialog && ((app.dialog.GameDialog) child).listener instanceof ActionHandler
                    && ((ActionHandler) ((app.dialog.GameDialog) child).listener).scene == this) {
                return true;
            }
        }
        return false;
    }

    /** Opens the building menu of the selected building. */
    public final void openMenu() {
        UnitAction unit = findBuildingById(this.selectedId);
        if (unit != null) {
            removeFromQueue(unit);
        }
    }

    /** Shows or hides the walk hint over the map. */
    public final void showHint(boolean show, Text hint) {
        if (this.hud != null) {
            this.hud.visible = show;
        }
    }

    /**
     * Birds fly up from (sx, sy, sz) when coins or goods are collected; the flight is only drawn,
     * so nothing of the island changes here.
     */
    public final void spawnBirds(int kind, int amount, int sx, int sy, int sz, CityScene scene, int layer) {
    }

    @Override
    public final void runTasks() {
        // Counts frames for the behaviours that animate every n-th frame
        this.frameCount++;
        // IslandScreen hands the island an empty grid; it gets its 30x30 cells before any building
        if (this.grid.size() == 0) {
            clearGrid();
        }
        // The own island is built from the player's buildings once; a visited island is loaded
        // by the visit reply (MessageHandler 1029), which sets loadState itself.
        if (this.loadState == 0 && this.playerMode == 0) {
            loadBuildings(this.host.buildingsCache.cells);
            this.loadState = 1;
        }
        // the visited player's island is asked for once (1029; no source names the endpoint:
        // manor/visit with the player's id, fuid, is a guess); loadState 2 while it is on its way
        if (this.loadState == 0 && this.playerMode == 1) {
            this.loadState = 2;
            MessageHandler handler = new MessageHandler();
            handler.island = this;
            JsonObject params = new JsonObject();
            params.put(new Text("fuid"), this.gameState.visit.player.userId);
            this.gameState.session.send(app.config.AppState.getInstance().baseUrl, new Text("manor"), new Text("visit"), null, 1029, params, true, true, false, handler);
        }
        // Step 1 is normal play again (an edit ended); a building stays selected only while its
        // popup is open or while it is edited
        if (this.nextStep == 1) {
            this.nextStep = 0;
            this.uiMode = 0;
            // the edited building is let go (ActionHandler mode 14, which the HUD also runs, would
            // confirm it again), unless the dismantle dialog still asks about it (modes 1 and 2)
            if (!isAsking()) {
                this.controller.tile = null;
            }
        }
        if (this.nextStep == 6) {
            // placing a building the player has chosen to build (ActionHandler mode 6)
            this.nextStep = 0;
            this.uiMode = 6;
            clearPopup();
            // the building shows at the cursor, where mode 6 put it, with its popup
            placeBuilding(this.controller.tile.order);
            openPopup(this.controller.tile, new int[] {1, 4});
        }
        if (this.uiMode == 12) {
            if (this.popup == null) {
                openEditor();
            }
        } else if (this.popup == null && this.uiMode != 6) {
            this.selectedId = -1;
        }
        // the popup of an edit or a placing stays on its building as the building and the map move,
        // its entries within the screen's width (BattleScene.init: the first lies as far left as
        // the last lies right)
        if ((this.uiMode == 12 || this.uiMode == 6) && this.popup != null && this.controller.tile != null && this.camera != null) {
            int arc = this.popup.screenX / 2 - ((Widget) this.popup.children.get(0)).left;
            int popupX = MathUtil.clamp(this.camera.toScreenX(this.controller.tile.posX), arc, ScreenMetrics.getScaledWidth() - arc);
            this.popup.setPosition(popupX, this.camera.toScreenY(this.controller.tile.posY));
        }
        // The map's corner shows where the island screen has scrolled it (the camera maps the
        // map to the screen from there). A drag scrolls the map (mainListener, entry 0); a click
        // goes to the building under it, which acts on it in its step (UnitAction.stop), as it
        // moves through its states there. The function buildings (LoadPageTask), the habitats
        // (BuildTask) and the crop fields (MoveAction) step yet: the other kinds' states show
        // layouts the island does not load (hud: ShadowBehavior).
        if (this.camera != null) {
            this.camera.setOrigin(Widget.originX(this), Widget.originY(this));
            // a click counts when its press came to the island: a popup or the HUD above takes
            // its own (the release of a tap on a popup's entry would fall through to the map)
            if (Input.isPressed(-1)) {
                this.pressedHere = true;
            }
            if (Input.isDragging() && this.mainListener != null) {
                HeatList drag = new HeatList();
                this.mainListener.onComplete(drag);
            } else if (Input.wasClicked() && this.pressedHere) {
                Point2 tile = screenToTile(Input.getX(), Input.getY());
                UnitAction tapped = getBuildingAtTile(tile.x, tile.y);
                if (this.uiMode == 12 || this.uiMode == 6) {
                    // editing or placing: once its popup takes taps, a tap beside it picks the tile
                    if (this.popup != null && this.popup.width == 2 && isInside(tile.x, tile.y)) {
                        setCursor(tile.x, tile.y);
                        this.controller.placeUnit(tile.x, tile.y);
                        if (this.uiMode == 6) {
                            placeBuilding(this.controller.tile.order);
                        }
                    }
                } else if (tapped != null) {
                    // the popup's entries act on the building at the cursor (ActionHandler mode 9)
                    setCursor(tile.x, tile.y);
                    tapped.pending = true;
                }
            }
            if (!Input.isHeld(-1)) {
                this.pressedHere = false;
            }
        }
        // A shake of the device (ShakeDetector, event 62, which StartupController only stores)
        // gathers the own island's yields at once: game/tutorial/TutorialController locks the HUD
        // until its requests are answered, so a shake meanwhile starts nothing
        if (this.host.eventCode == 62 && this.playerMode == 0) {
            this.host.eventCode = -1;
            if (this.host.hud.enabled) {
                game.tutorial.TutorialController frenzy = new game.tutorial.TutorialController();
                Widget.addTask(this, frenzy);
                frenzy.start(this);
            }
        }
        if (this.skyDoor == null && this.playerMode == 0 && this.camera != null) {
            // the door world's door sprite stands on a free corner cell of the island
            this.skyDoor = new app.battle.effect.PulseEffect();
            this.skyDoor.host = this;
            this.skyDoor.primary = this.game.pakCache.getPakByName(new Text("sky_Door_Stage"), null);
            this.skyDoor.frameCount = 2;
            this.skyDoor.phase = 2;
            this.spriteManager.addToLastSlot(this.skyDoor);
        }
        if (this.skyDoor != null && !this.isAsking() && this.isIdle()) {
            this.skyDoor.update();
        }
        for (int i = 0; i < this.buildings.size(); i++) {
            UnitAction unit = (UnitAction) this.buildings.get(i);
            if (unit instanceof LoadPageTask || unit instanceof BuildTask || unit instanceof MoveAction) {
                unit.stop();
            }
        }
        super.runTasks();
    }

    /** Places every LandObject of the list that is not on the island yet. */
    public final void loadBuildings(ObjectList lands) {
        int n = lands.size();
        for (int i = 0; i < n; i++) {
            LandObject land = (LandObject) lands.get(i);
            if (findBuildingById(land.itemId) == null) {
                placeBuilding(land);
            }
        }
    }
}
