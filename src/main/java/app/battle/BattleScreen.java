/*
 * Shows the current grid map as an isometric board and turns touches on it into menus. The
 * constructor binds to the map manager's grid, places every cell's sprites, sizes the board from
 * the grid and loads UI screen 134 for the cursor layer and intro effect. Each frame, draw hands
 * the camera offset (left/top) to a BattleRenderer, which draws the backdrop, the cells and any
 * shake. With the map manager enabled, it also draws debug grid lines. runTasks either opens a
 * GameScreen for a selected cell that is not owned, or maps a touch to a cell and opens a menu.
 * tileToScreen and screenToTile are the two directions of one projection.
 */
package app.battle;

import engine.Actor;
import app.anim.FadeAction;
import app.at.event.BaseAction;
import app.grid.AttributeBonus;
import app.grid.GridMap;
import app.grid.MapManager;
import app.grid.PlayerStats;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.map.page.GridPage;
import app.map.page.GridState;
import app.map.page.ImagePage;
import app.map.screen.GameScreen;
import app.menu.MenuScreen;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Screen showing the isometric cell grid of the current {@link GridMap}. Draws the grid
 * through a {@link BattleRenderer}, opens menus for touched cells and converts between
 * cell and screen coordinates.
 */
public final class BattleScreen extends Group {

    /**
     * The cell last touched by the player.
     */
    public BaseAction hoveredTile;
    /**
     * Debug: when true, each tile shows its (col,row) coordinate overlay.
     */
    public boolean showCoords;
    /**
     * Set once the backdrop has been scaled and positioned. Until then draw skips the backdrop and
     * waits for the path finder to load.
     */
    public boolean centered;
    /**
     * The {@link GridMap} backing this board.
     */
    public GridMap battleState = (GridMap) BattleScreen.NONE;
    /**
     * Backdrop sprite, scaled to cover the screen once its source is ready.
     */
    public Sprite map = null;
    /**
     * The {@link BattleRenderer} that draws the tiles in diagonal order.
     */
    public BattleRenderer renderer;
    /**
     * Holds the UI cache for screen 134, which update clears.
     */
    public UiCache scene;
    /**
     * Drawn by the renderer above the cursor cell, positioned from its width2 and height2.
     */
    public LayoutNode mainLayer;
    /**
     * Starts hidden. draw shows it while the grid's cell records hold key "1".
     */
    public NestedEffectLayer introEffect;
    /**
     * Count of cells of type 0, taken once in the constructor.
     */
    public int initialValue;
    public int gridSize;
    public int playerCount;
    public int playerTotal;
    /**
     * Set true in the constructor. When false, touching a cell with nonzero arg opens the per-type
     * menu instead of the numbered one.
     */
    public boolean ready4;

    public BattleScreen() {
        // The pak-cache layer pushed here is popped in update.
        game.pakCache.pushLayer();
        this.battleState = game.mapManager.grid;
        // This must come after battleState is set, because tileToScreen reads battleState's layout
        // and totalCells. It does not need the renderer.
        refreshTiles();
        this.screenX = game.mapManager.grid.totalCells();
        GridMap grid = game.mapManager.grid;
        int rows = grid.cells.size();
        // Board height is tile height times row count. For example, 8 rows of height 32 give 256.
        // clampView compares this against the container.
        this.screenY = grid.layout.gridHeight * rows;
        this.renderer = new BattleRenderer();
        this.renderer.owner = this;
        this.renderer.screenWidth = (short) ScreenMetrics.getScaledWidth();
        this.renderer.screenHeight = (short) ScreenMetrics.getScaledHeight();
        this.scene = game.createUiCache();
        // Loads screen 134, then builds the cursor view from it.
        this.scene.loadScreen(134, -1);
        this.mainLayer = this.scene.createView(134);
        this.mainLayer.resourceId = 3;
        this.mainLayer.hasPendingTasks();
        TextureElement bg = (TextureElement) this.mainLayer.findById(4);
        // The element with id 4 gets the player's avatar image from the image cache.
        bg.image = game.imageCache.fetch(game.player.avatar, bg.image).getImage();
        this.introEffect = (NestedEffectLayer) this.mainLayer.findById(29);
        Text effectId = new Text("tmeffect_jinzhongzhao");
        this.introEffect.effect = game.pakCache.getPakByName(effectId, null);
        this.introEffect.visible = false;
        this.initialValue = this.battleState.countOfType(0);
        this.gridSize = this.battleState.countOccupied();
        this.playerCount = game.mapManager.countTreasureRoads(this.battleState.layout.styleId);
        MapManager mm = game.mapManager;
        int level = this.battleState.layout.styleId;
        // Sum the bonus of all entries for the current level.
        int total = 0;
        // For example, entries with levels 2, 3, 2 and bonuses 5, 7, 1 at level 2 give a total of
        // 6.
        for (int i = 0, n = mm.rewards.views.size(); i < n; i++) {
            PlayerStats pr = (PlayerStats) mm.rewards.getView(i);
            if (pr.level == level) {
                total += pr.bonus;
            }
        } 
        this.playerTotal = total;
        // The backdrop comes from the path finder. draw only scales it once the path finder
        // reports loaded.
        this.map = Sprite.create(this.battleState.pathFinder);
        this.ready4 = true;
        game.sound.play(0);
    }

    /**
     * Opens a menu at the pointer position listing numbered entries.
     */
    private void openMenu() {
        // The entry count is the path finder's animation count minus 30; when that is zero or
        // negative the menu has no entries.
        final int itemCount = this.battleState.pathFinder.maskData.size() - 29 - 1;
        final ObjectList menuActions = new ObjectList();
        // For example, a mask list of size 33 gives 3 entries with values 0, 1 and 2.
        for (int i = 0; i < itemCount; i++) {
            HeatList item = new HeatList();
            item.value = i;
            menuActions.add(item);
        } 
        // A 1x1 rectangle at the pointer anchors the menu there.
        Rect inputBounds = new Rect();
        inputBounds.x = Input.getX();
        inputBounds.y = Input.getY();
        inputBounds.width = 1;
        inputBounds.height = 1;
        final ImagePage entry = new ImagePage();
        entry.view = game.createUiCache();
        entry.view.loadScreen(134, -1);
        entry.bindFrame(entry.view.createView(134));
        // Mode 0 marks the numbered menu. runTasks passes 1 for the per-type menu.
        ScenePanelHandler menuPanel = new ScenePanelHandler();
        menuPanel.init(this, 0);
        new MenuScreen().openMenu(menuActions, inputBounds.x, inputBounds.y, inputBounds.width, inputBounds.height, entry, menuPanel);
    }

    @Override
    public final Widget findChild(Text id, boolean recursive) {
        return Group.findChildAt(this, id, recursive);
    }

    @Override
    public final Rect findById(int i) {
        // No rectangle is looked up by id here.
        return null;
    }

    @Override
    public final void update() {
        // Copies the camera offset into the grid before children update. Then it pops the pak
        // layer and clears the scene on every call.
        this.battleState.cellsWide = this.left;
        this.battleState.cellsHigh = this.top;
        Group.updateChildren(this);
        game.pakCache.popLayer();
        this.scene.clear();
    }

    /**
     * Sets the camera offset, clamped to valid viewport bounds.
     */
    public final void moveView(int cameraX, int cameraY) {
        // The stored left/top is what draw hands to the renderer as its negated focus.
        Point2 clamped = clampView(cameraX, cameraY);
        this.left = clamped.x;
        this.top = clamped.y;
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget x, Action fn) {
        Group.addChild(this, x, fn);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Focus is the negated offset, so toScreenX(x) becomes originX + (cameraX + left + x) *
        // zoom. For example, left 40 and x 100 at zoom 1/1, with no shake, give originX + 140.
        this.renderer.focusX = 0 - this.left;
        this.renderer.focusY = 0 - this.top;
        // The intro effect only follows the record once its stage has loaded, so it can appear a
        // few frames late.
        if (this.introEffect.effect.stage.isLoaded()) {
            AttributeBonus play = (AttributeBonus) this.battleState.cellRecords.getViewByKey(Text.valueOf(1));
            if (this.introEffect.visible) {
                if (play == null) {
                    this.introEffect.visible = false;
                }
            } else {
                if (play != null) {
                    this.introEffect.visible = true;
                }
            } 
        } 
        // On the first frame the path finder is loaded, the backdrop is scaled and centred but not
        // drawn. Drawing starts on the next frame.
        if (this.centered) {
            this.map.draw(canvas, 0, 0);
        } else if (this.battleState.pathFinder.isLoaded()) {
            this.map.setFrame(29, 0);
            this.centered = true;
            int screenWidth = ScreenMetrics.getScaledWidth();
            int screenHeight = ScreenMetrics.getScaledHeight();
            // Scale so the sprite covers the whole screen.
            int scale = MathUtil.max((screenWidth * 10000) / this.map.bounds.width,
                    (screenHeight * 10000) / this.map.bounds.height);
            // For example, a 480x800 screen over a 240x320 frame gives max(20000, 25000) = 25000,
            // so the tighter dimension decides the scale.
            this.map.scaleX = scale;
            this.map.scaleY = this.map.scaleX;
            int originX = screenWidth / 2;
            int originY = screenHeight / 2;
            this.map.setScreenXY(originX, originY);
        } 
        BattleRenderer rend = this.renderer;
        // While shaking, offset along one axis, alternating each frame.
        if (rend.shakeFrames > 0) {
            int shake = MathUtil.scaleSigned(rend.shakeStrength, rend.shakeDirection, rend.shakeRange, rend.shakeFrames);
            // Negating shakeDirection keeps its parity (3 becomes -3, and -3 % 2 is -1), so one
            // shake stays on one axis. Only the sign of the direction passed to scaleSigned
            // alternates.
            if (rend.shakeDirection % 2 == 0) {
                rend.drawScene(canvas, 0, shake);
            } else {
                rend.drawScene(canvas, shake, 0);
            }
            // The decrement comes after drawing, so a shakeFrames of 3 gives three shaken frames.
            rend.shakeFrames--;
            rend.shakeDirection = (byte) (0 - rend.shakeDirection);
        } else {
            rend.drawScene(canvas, 0, 0);
        }
        if (game.mapManager.enabled) {
            // The row count serves as the size of both dimensions, as in refreshTiles, so the grid
            // is treated as square.
            int tileCount = this.battleState.cells.size();
            for (int row = 0; row < tileCount; row++) {
                Point2 p1 = tileToScreen(0, row);
                p1.x = this.renderer.toScreenX(p1.x);
                p1.y = this.renderer.toScreenY(p1.y);
                // Each row line starts half a tile above cell (0,row) and ends half a tile right
                // of the last column's cell.
                p1.y -= this.battleState.layout.gridHeight / 2;
                Point2 p2 = tileToScreen(tileCount - 1, row);
                p2.x = this.renderer.toScreenX(p2.x);
                p2.x += this.battleState.layout.gridWidth / 2;
                p2.y = this.renderer.toScreenY(p2.y);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, -16711936);
            } 
            // Column lines run from cell (col,0) to cell (col,n-1), ending half a tile to the
            // left.
            for (int col = 0; col < tileCount; col++) {
                Point2 p1 = tileToScreen(col, 0);
                p1.x = this.renderer.toScreenX(p1.x);
                p1.y = this.renderer.toScreenY(p1.y);
                p1.y -= this.battleState.layout.gridHeight / 2;
                Point2 p2 = tileToScreen(col, tileCount - 1);
                p2.x = this.renderer.toScreenX(p2.x);
                p2.x -= this.battleState.layout.gridWidth / 2;
                p2.y = this.renderer.toScreenY(p2.y);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, -16711936);
            } 
            // showCoords is toggled by a secondary press in runTasks, but labels only appear when
            // the map manager is enabled.
            if (this.showCoords) {
                int totalCells = this.battleState.cells.size();
                int totalTiles = tileCount * tileCount;
                for (int tileIndex = 0; tileIndex < totalTiles; tileIndex++) {
                    // The flat index is split into column and row. For example, with 8 per row,
                    // index 19 is col 3, row 2.
                    int col = tileIndex % tileCount;
                    int row = tileIndex / tileCount;
                    Point2 p0 = tileToScreen(col, row);
                    p0.x = this.renderer.toScreenX(p0.x);
                    p0.y = this.renderer.toScreenY(p0.y);
                    canvas.drawText(Text.valueOf(col).append(",").append(row), p0.x, p0.y, -16711936, -16777216, 495);
                } 
            } 
        } 
        // Children are drawn last, so they sit on top of the grid and debug lines.
        Group.drawChildren(this, canvas);
    }

    /**
     * Clamps the camera offset so the viewport stays within the board bounds.
     * Falls back to centering when the board is smaller than its parent.
     */
    public final Point2 clampView(int cameraX, int cameraY) {
        // A board narrower than its container is centred. For example, a 300-wide board in a 480
        // container gets offset 90.
        if (this.screenX < this.container.screenX) {
            cameraX = (this.container.screenX - this.screenX) / 2;
        } else if (cameraX > 80) {
            cameraX = 80;
        } else {
            // A wider board may be dragged 80 px past either side, and 100 px vertically. For
            // example, a 1000-wide board in a 480 container is held in [-600, 80].
            int minOffsetX = this.container.screenX - (this.screenX + 80);
            if (cameraX < minOffsetX) {
                cameraX = minOffsetX;
            }
        }
        if (this.screenY < this.container.screenY) {
            cameraY = (this.container.screenY - this.screenY) / 2;
        } else if (cameraY > 100) {
            cameraY = 100;
        } else {
            int minOffsetY = this.container.screenY - (this.screenY + 100);
            if (cameraY < minOffsetY) {
                cameraY = minOffsetY;
            }
        }
        Point2 offset = new Point2();
        offset.x = cameraX;
        offset.y = cameraY;
        return offset;
    }

    @Override
    public final void runTasks() {
        // Layout runs before any selection or touch handling.
        Group.layoutChildren(this);
        // A selected cell is handled once and then cleared below, which also skips touch input for
        // that frame.
        if (this.battleState.selected != null) {
            if (this.battleState.selected.info.isOwn) {
                GridMap grid = game.mapManager.grid;
            } else {
                // Three listeners with steps 35, 39 and 40 become the GameScreen's show, hide and
                // bonus callbacks.
                BattleState place = new BattleState();
                place.step = 35;
                BattleState treasure = new BattleState();
                treasure.step = 39;
                BattleState army = new BattleState();
                army.step = 40;
                // This local named game hides the inherited game field for the rest of the block.
                // That is why Actor.game is written out below to reach the global state.
                GameScreen game = new GameScreen();
                game.showListener = place;
                game.hideListener = treasure;
                game.bonusListener = army;
                game.view.loadScreen(134, -1);
                game.frame = game.view.createView(134);
                game.frame.resourceId = 26;
                game.frame.hasPendingTasks();
                game.mapPage = (GroupElement) game.frame.findById(9);
                game.mapPage.hasStates = true;
                game.gridPage = (GroupElement) game.frame.findById(64);
                game.gridPage.hasStates = true;
                AnimatedLayer plyHUD = (AnimatedLayer) game.frame.findById(35);
                // Replaces the HUD label's placeholder with the event sink's count for key 603.
                plyHUD.name = plyHUD.name.replace(Actor.game.placeholder0, Text.valueOf(Actor.game.mapManager.eventSink.getCount(603)));
                // Centres the frame inside the GameScreen before it is shown with a fade.
                int x = (game.screenX - game.frame.width2) / 2;
                int y = (game.screenY - game.frame.height2) / 2;
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, game, false, 6, 0, 255);
                Widget.beginInteraction(game, fade, x, y, game.frame.width2, game.frame.height2);
            } 
            this.battleState.selected = null;
        } else {
            // An index of -1 means the cursor follows its action. The action's delay and extra
            // serve as column and row, as in the renderer's debug labels.
            if (this.battleState.cursor.index == -1) {
                Point2 clamped = tileToScreen(
                        this.battleState.cursor.action.delay,
                        this.battleState.cursor.action.extra);
                this.battleState.cursor.setCoords(clamped.x, clamped.y);
            }
            // Touches only pick cells while the map manager is enabled.
            if (game.mapManager.enabled && Input.isPressed()) {
                Point2 tilePos = screenToTile(Input.getX(), Input.getY());
                // cellAt may return null for a point off the grid, and then the touch does
                // nothing.
                this.hoveredTile = this.battleState.cellAt(tilePos.x, tilePos.y);
                if (this.hoveredTile != null) {
                    // arg 0 always gets the numbered menu. A nonzero arg gets the per-type menu
                    // only while ready4 is false.
                    if (this.hoveredTile.arg == 0) {
                        openMenu();
                    } else if (!this.ready4) {
                        ObjectList menuActions = new ObjectList();
                        // One entry per type, except 15 and 28.
                        for (int i = 0; i < 29; i++) {
                            GridState state = new GridState();
                            state.mode = i;
                            // Each entry carries its type as mode and the grid's count of that
                            // type as x.
                            state.x = this.battleState.countOfType(i);
                            // Indices 0 to 28 minus 15 and 28 leave 27 entries.
                            switch (i) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                    menuActions.add(state);
                                    break;
                                default:
                                    break;
                            }
                        }
                        Rect inputBounds = new Rect();
                        inputBounds.x = Input.getX();
                        inputBounds.y = Input.getY();
                        inputBounds.width = 1;
                        inputBounds.height = 1;
                        GridPage entry = new GridPage();
                        entry.view = game.createUiCache();
                        entry.view.loadScreen(134, -1);
                        entry.bindFrame(entry.view.createView(134));
                        ScenePanelHandler menuPanel = new ScenePanelHandler();
                        // Mode 1 tells the handler this is the per-type menu.
                        menuPanel.init(this, 1);
                        new MenuScreen().openMenu(menuActions, inputBounds.x, inputBounds.y, inputBounds.width, inputBounds.height, entry, menuPanel);
                    } else {
                        openMenu();
                    }
                } 
            } 
            // This toggle works whether or not the map manager is enabled.
            if (Input.isPressed(1)) {
                this.showCoords = MathUtil.invert(this.showCoords);
            }
            // Remaining input goes to children after the board has handled its own touch.
            Group.dispatchInput(this);
        }
    }

    @Override
    public final void removeChild(Widget widget, Action callback) {
        Group.removeChild(this, widget, callback);
    }

    /**
     * Converts a screen position to a tile coordinate. Handles the
     * isometric projection offset by centering the column index.
     */
    public final Point2 screenToTile(int x, int y) {
        // This inverts tileToScreen. Subtracting half of totalCells undoes the column centring
        // that tileToScreen adds.
        int mapX = this.renderer.toMapX(x);
        mapX -= this.battleState.totalCells() / 2;
        int mapY = this.renderer.toMapY(y);
        Point2 tile = new Point2();
        int tileH = this.battleState.layout.gridHeight;
        int tileW = this.battleState.layout.gridWidth;
        // The results have a +0.5 bias that truncation drops. For example, with W 64, H 32 and
        // totalCells 512, point (288, 64) gives mapX 32, then x = 5120/2048 = 2 and y = 3072/2048
        // = 1. Integer division truncates toward zero, so points just above or left of the grid
        // also map to 0.
        tile.x = (tileH * mapX + tileW * mapY) / (tileH * tileW);
        tile.y = (mapY * tileW - mapX * tileH) / (tileH * tileW);
        return tile;
    }

    /**
     * Converts a tile coordinate to a screen position by centering the
     * column index and applying the isometric row offset.
     */
    public final Point2 tileToScreen(int col, int row) {
        // Despite its name, rows holds totalCells, the board width set in the constructor. Half of
        // it is the horizontal centre.
        int rows = this.battleState.totalCells();
        Point2 screen = new Point2();
        // The product is divided by 2 after multiplying, while y halves the height first. For
        // example, col 2, row 1, W 64, H 32 and totalCells 512 give x = 256 + 32 = 288 and y = 4 *
        // 16 = 64.
        screen.x = rows / 2 + (col - row) * this.battleState.layout.gridWidth / 2;
        screen.y = (col + row + 1) * (this.battleState.layout.gridHeight / 2);
        return screen;
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Moves both sprites of every cell to the cell's screen position.
     */
    public final void refreshTiles() {
        // Both sprites of a cell share one point. The renderer draws pendingTarget in its first
        // pass and target over it in the second.
        int tileCount = this.battleState.cells.size();
        for (int row = 0; row < tileCount; row++) {
            ObjectList line = (ObjectList) this.battleState.cells.get(row);
            for (int col = 0; col < tileCount; col++) {
                Point2 position = tileToScreen(col, row);
                BaseAction tile = (BaseAction) line.get(col);
                tile.target.setScreenXY(position.x, position.y);
                tile.pendingTarget.setScreenXY(position.x, position.y);
            }
        }
    }

}
