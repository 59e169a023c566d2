/*
 * Builds the island view: a Group that creates a CityScene and configures its camera, unit
 * controller, HUD views, influence scanner and sprites, then hosts the scene as a child. The two
 * IslandInputHandlers created here scroll this group by changing its left and top. Zoom and
 * starting position depend on playerMode. In mode 0 the position is kept in game.islandViewPos and
 * written back by update and saveViewPosition. In other modes the view is simply centred. Before
 * each draw, clampView recomputes the group size from the scene and keeps the group within the
 * root screen's bounds.
 */
package app.game.behavior;

import app.mathutil.ObjectList;
import app.mathutil.ScreenMetrics;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;
import app.mathutil.Canvas2;
import app.mathutil.Text;

public final class IslandScreen extends Group {
    public CityScene island;

    public IslandScreen() {
        // Create and bind an input handler as listener 1.
        IslandInputHandler inputHandler = new IslandInputHandler();
        // The mode-1 handler handles dragging and edge scrolling, and the mode-2 handler recentres
        // on the controlled unit. Both hold this screen and move it.
        inputHandler.bind(this, 1);
        
        // Create and bind a second input handler as listener 2.
        IslandInputHandler inputHandler2 = new IslandInputHandler();
        inputHandler2.bind(this, 2);
		
        // Create the CityScene.
        this.island = new CityScene();
        CityScene island = this.island;
        island.mainListener = inputHandler;
        // Assign input handlers to the CityScene.
        island.tapListener = null;
        island.secondaryListener = inputHandler2;
        // Set basic properties.
        island.viewport = island.game.viewport;
        island.actorManager = island.game.createUiCache();
        island.width = 2400;
        island.height = 1200;
        island.camera = new Viewport();
        Viewport camera = island.camera;
        camera.game = island;
        int screenW = island.width;
        int screenH = island.height;
        int mapWidth = island.width;
        int mapHeight = island.height;
        camera.screenWidth = (short) screenW;
        camera.screenHeight = (short) screenH;
		
        // The camera's screen size and map size both come from the scene's 2400x1200, so neither
        // centring branch can be taken. The else branches run and every bound ends up 0.
        if (screenW > mapWidth) {
            // When the screen is wider than the map, min and max are both fixed at minus half the
            // excess, which centres the map. For example, screen 2600 and map 2400 give -100.
            camera.minX = 0 - ((screenW - mapWidth) / 2);
            camera.maxX = camera.minX;
        } else {
            camera.minX = 0;
            camera.maxX = mapWidth + 0 - screenW;
        }
		
        if (screenH > mapHeight) {
            camera.minY = 0 - ((screenH - mapHeight) / 2);
            camera.maxY = camera.minY;
        } else {
            camera.minY = 0;
            camera.maxY = mapHeight + 0 - screenH;
        }
        // Create the PathController, which drives the first unit.
        island.controller = new PathController();
        PathController controller = island.controller;
        controller.pathfinder = island;
        // Frame 0 is loaded before getFrame(0) reads it for the unit.
        island.actorManager.soundBank.ensureLoaded(0);
        controller.unit = island.actorManager.soundBank.getFrame(0);
        // Put the cursor at tile (7, 4) and move the unit there.
        island.setCursor(7, 4);
        island.controller.placeUnit(island.cursorX, island.cursorY);
		
        island.grid = new ObjectList();
        // Each screen is loaded before createView builds a view from it. The same load-then-create
        // pair is used for screen 75.
        island.actorManager.loadScreen(81, -1);
        island.hud = island.actorManager.createView(81);
		
        Text bengAnimaKey = new Text("bengbeng");
        island.game.pakCache.getPak(bengAnimaKey);
		
        island.actorManager.loadScreen(75, -1);
        island.secondaryActor = island.actorManager.createView(75);
		
        island.influenceScanner = new InfluenceScanner();
        island.influenceScanner.scene = island;
		
        Text bgKey = new Text("island");
        island.bg = island.game.pakCache.getPakByName(bgKey, null);
        island.bg.scaleX = 20000;
        island.bg.scaleY = 20000;
        CityScene.placeSprite(island.bg, 1, 1);
        
        Text cloudKey = new Text("islandClound");
        island.clouds = island.game.pakCache.getPakByName(cloudKey, null);
        island.gridSprite = island.game.pakCache.getPakByName(new Text("islandGrid"), null);
        
        // loadState starts at 0. MessageHandler sets it to 1 once a 1029 response has been
        // applied, and again after a positive-status 1077.
        island.selectedId = -1;
        island.loadState = 0;
		
        // Register the CityScene as a child of this group.
        Group.addChild(this, this.island, null);
		
        // Set the zoom and scroll position of the CityScene.
        if (this.island.playerMode == 0) {
            this.island.setZoom(this.game.islandZoom, this.game.islandZoomBase);
        } else {
            this.island.setZoom(75, 100);
        }
        this.island.left = 50;
        this.island.top = 200;
        // The group is 100 px wider and 500 px taller than the scene. Together with the scene's
        // offset of 50 and 200, this leaves 50 px at each side, 200 above and 300 below. clampView
        // recomputes the same size before every draw.
        this.width = this.island.width + 100;
        this.height = this.island.height + 200 + 300;
		
        // Set the IslandScreen's own position.
        if (this.island.playerMode == 0) {
            // When no position has been saved yet, the view is centred and that position is
            // stored; otherwise the saved position is restored.
            if (this.game.islandViewPos == null) {
                this.game.islandViewPos = new Point2();
                centerView();
                saveViewPosition();
            } else {
                this.left = this.game.islandViewPos.x;
                this.top = this.game.islandViewPos.y;
            }
        } else {
            centerView();
        }
    }
    
    private void centerView() {
        int screenW = ScreenMetrics.getScreenWidth();
        int screenH = ScreenMetrics.getScreenHeight();
        // For example, an 800x480 screen and a 2500x1700 group give left -850 and top -610.
        this.left = (screenW / 2) - (this.width / 2);
        this.top = (screenH / 2) - (this.height / 2);
    }

    @Override
    public final Widget findChild(Text text, boolean recursive) {
        return Group.findChildAt(this, text, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // In mode 0, every update copies the current offsets into the saved position, so scrolling
        // from any path is remembered.
        if (this.island.playerMode == 0 && this.game.islandViewPos != null) {
            this.game.islandViewPos.x = this.left;
            this.game.islandViewPos.y = this.top;
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Clamping runs before the children are drawn, so offsets changed by the input handlers
        // are brought back into range before they take effect on screen.
        clampView();
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void saveViewPosition() {
        // Writes only in mode 0. It relies on islandViewPos being non-null, which the constructor
        // ensures in that mode.
        if (this.island.playerMode == 0) {
            this.game.islandViewPos.x = this.left;
            this.game.islandViewPos.y = this.top;
        }
    }

    // Centers the view when it is smaller than the root, otherwise keeps it inside the root's bounds
    public final void clampView() {
        this.width = this.island.width + 100;
        this.height = this.island.height + 200 + 300;

        if (this.width < this.game.screens.width) {
            // A group narrower than the root is centred no matter how it was scrolled. A 600 px
            // group in an 800 px root gets left 100.
            this.left = (this.game.screens.width - this.width) / 2;
        } else if (this.left > 0) {
            this.left = 0;
        } else {
            // With a root 800 wide and a group 2500 wide, left 30 becomes 0, left -2000 becomes
            // -1700, and any value between -1700 and 0 is kept.
            int border = this.game.screens.width - this.width;
            if (this.left < border) {
                this.left = border;
            }
        }

        if (this.height < this.game.screens.height) {
            this.top = (this.game.screens.height - this.height) / 2;
        } else if (this.top > 0) {
            this.top = 0;
        } else {
            int border = this.game.screens.height - this.height;
            if (this.top < border) {
                this.top = border;
            }
        }
    }
}
