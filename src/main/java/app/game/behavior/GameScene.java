/*
 * GameScene is the scene for a village island. The first runTasks call does one-time start-up,
 * such as ambience, music and clearing pending screens. Every later call lays out the children,
 * closes any leftover popup, passes input on and carries out at most one requested phase change.
 * Phase 0 builds the island view, then adds the minimap and HUD for the player's own village, or a
 * profile panel for a visited player. draw shows the children only while showOverlay is set, and
 * StateListener modes 7 and 8 switch that flag. renderFrame and setContent save and restore the
 * visited player through SceneData.
 */
package app.game.behavior;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.mathutil.Response;
import app.dialog.ScrollList;
import app.game.hud.GameHud;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Platform2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import m.bb.main.CommandHandler;
import m.bb.main.GameScreen;
import m.bb.main.PanelScreen;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.village.ui2.VillageTransitionScreen;

public final class GameScene extends Scene {
    /**
     * The island's CityScene, taken from the IslandScreen built in phase 0. It is null until then.
     */
    public CityScene view;
    /**
     * The HUD. It is created only when the player is in their own village.
     */
    public GameHud overlay;
    public boolean started;
    /**
     * Gates drawing of every child. runTasks sets it on start-up, and StateListener modes 7 and 8
     * clear and set it.
     */
    public boolean showOverlay;
    /**
     * Holds the placeholder until phase 0, which replaces it only for the player's own village.
     */
    public VillageTransitionScreen minimap;
    // Build phase: nextPhase is taken over by runTasks once; 0 builds the island
    public int phase;
    /**
     * Starts at Java's default 0, so the first runTasks builds the island. A value of -1 means no
     * change is waiting.
     */
    public int nextPhase;
    // Tick the scene was opened at
    public int openedAt;
    // Set while another screen is over this one; open popups stay then
    public boolean suspended;

    public GameScene() {
        this.minimap = (VillageTransitionScreen) GameScene.placeholder;
    }

    /**
     * A null target leaves the visit unchanged and still switches the screen. Otherwise the
     * visited player is set, or cleared when the userId matches the current player's.
     */
    public static void applyPlayerSettings(PlayerInfo targetPlayer) {
        GameState gameState = GameState.getInstance();
        if (targetPlayer != null) {
            // Visiting one's own village clears the visited player
            if (targetPlayer.userId != gameState.player.userId) {
                gameState.visit.player = targetPlayer;
            } else {
                gameState.visit.player = null;
            }
        }
        gameState.screens.setScene(4, 1, false);
    }

    @Override
    public final Widget findChild(Text target, boolean deep) {
        return Group.findChildAt(this, target, deep);
    }

    @Override
    public final Rect findById(int targetId) {
        return null;
    }

    @Override
    public final void update() {
        // Each update stops game.ambience, which runTasks started on its first run, and clears the
        // root screen's cell.
        Group.updateChildren(this);
        game.ambience.stop();
        game.rootScreen.cell = null;
    }

    @Override
    public final void queueTask(Action actionSlot) {
        Widget.addTask(this, actionSlot);
    }

    @Override
    public final void addChild(Widget child, Action anchor) {
        Group.addChild(this, child, anchor);
    }

    @Override
    public final void draw(Canvas2 g) {
        // Nothing is drawn before runTasks has started the scene. While it runs, minimap.shown
        // follows screenFlags.minimapShown, with the first branch hiding it and the second showing
        // it.
        if (this.started) {
            if (!game.screenFlags.minimapShown) {
                this.minimap.shown = false;
            }

            if (this.showOverlay) {
                Group.drawChildren(this, g);
            }

            if (game.screenFlags.minimapShown && this.minimap != null) {
                this.minimap.shown = true;
            }
        }
    }

    @Override
    public final void setContent(Actor state) {
        // The inverse of renderFrame: it puts back the visited player saved in a SceneData.
        SceneData sceneState = (SceneData) state;
        game.visit.player = sceneState.state;
    }

    @Override
    public final void runTasks() {
        // One-time start-up, guarded by started, so a scene that is resumed does not replay its
        // music or clear the pending screens again.
        if (!this.started) {
            Platform2.collect();
            this.showOverlay = true;
            this.started = true;
            game.ambience.start();
            openedAt = game.clock.now();
            game.screenFlags.sceneReady = true;
            game.sound.playMusic(1);
            if (game.pendingSceneId == 62) {
                game.pendingSceneId = -1;
            }

            game.screens.pending.clear();
            Platform2.pause(100);
            game.profile.refresh();
        }

        Group.layoutChildren(this);
        // Unless another screen is on top, input is reset, the popup is detached from its
        // container, and the reference is cleared so that the next call does not detach it again.
        if (!suspended && game.popup != null) {
            Input.reset();
            game.popup.container.removeChild(game.popup, null);
            game.popup = null;
        }

        Group.dispatchInput(this);
        // The request is consumed at once by setting nextPhase to -1, so a phase's setup runs once
        // per request.
        if (nextPhase != -1) {
            phase = nextPhase;
            nextPhase = -1;
            switch (phase) {
                case 0:
                    IslandScreen islandScreen = new IslandScreen();
                    Group islandSceneLayer = new Group();
                    Group.addChild(this, islandSceneLayer, null);
                    view = islandScreen.island;
                    islandSceneLayer.addChild(islandScreen, null);
                    // Mode 2 has no case in StateListener.onComplete, so this listener does
                    // nothing when triggered.
                    new StateListener().bind(this, 2);
                    // Own village: minimap and HUD; otherwise the visited player's profile
                    if (game.visit.isOwnVillage()) {
                        // Mode 7 hides this scene's children and mode 8 shows them again. They
                        // become the minimap's left and right button listeners.
                        StateListener minimapListener = new StateListener();
                        minimapListener.bind(this, 7);
                        StateListener inventoryListener = new StateListener();
                        inventoryListener.bind(this, 8);
                        this.minimap = new VillageTransitionScreen();
                        minimap.leftButtonListener = minimapListener;
                        minimap.rightButtonListener = inventoryListener;
                        // Layout 137 gives two views: the main sprite with resourceId 1 and a
                        // child sprite with resourceId 0.
                        minimap.assets.loadScreen(137, -1);
                        minimap.mainSprite = minimap.assets.createView(137);
                        minimap.mainSprite.resourceId = 1;
                        minimap.mainSprite.hasPendingTasks();
                        minimap.portrait = (AnimatedLayer) minimap.mainSprite.findById(7);
                        minimap.childSprite = minimap.assets.createView(137);
                        minimap.childSprite.resourceId = 0;
                        minimap.childSprite.hasPendingTasks();
                        // Pins the child sprite to the bottom of the scaled screen. For example, a
                        // screen height of 800 and a sprite height of 120 give posY 680.
                        int screenHeight = ScreenMetrics.getScaledHeight();
                        minimap.childSprite.posY = (short) (screenHeight - minimap.childSprite.height2);
                        // top equals the scaled screen height, so the minimap group's top edge
                        // lies at the bottom of the screen.
                        minimap.left = 0;
                        minimap.top = ScreenMetrics.getScaledHeight();
                        minimap.width = minimap.mainSprite.width2;
                        minimap.height = minimap.mainSprite.height2;
                        Group.addChild(this, minimap, null);
                        // Whether it fades in or out depends on the game's expanded flag.
                        if (minimap.game.expanded) {
                            minimap.fadeIn();
                        } else {
                            minimap.fadeOut();
                        }

                        // These two handlers are tied to the island view with modes 6 and 14, and
                        // the HUD keeps them as tutorialLayer and messageBox.
                        ActionHandler moveHandler = new ActionHandler();
                        moveHandler.init(view, 6);
                        ActionHandler cancelHandler = new ActionHandler();
                        cancelHandler.init(view, 14);
                        overlay = new GameHud();
                        overlay.initLayout(true);
                        overlay.tutorialLayer = moveHandler;
                        overlay.messageBox = cancelHandler;
                        Group.addChild(this, overlay, null);
                    } else {
                        // For a visited player, a profile screen is built from layout 18, sized to
                        // the display, with its elements looked up by id.
                        GameScreen targetDisplay = new GameScreen();
                        PlayerInfo playerInfo = targetDisplay.player = game.visit.player;
                        targetDisplay.timer.loadScreen(18, -1);
                        targetDisplay.scene = targetDisplay.timer.createView(18);
                        targetDisplay.scene.width2 = (short) targetDisplay.width;
                        targetDisplay.scene.height2 = (short) targetDisplay.height;
                        // Element 16 is hidden when the item store holds at most one record.
                        if (AppState.getInstance().itemStore.records.size() <= 1) {
                            ((GroupElement) targetDisplay.scene.findById(16)).visible = false;
                        }

                        targetDisplay.hud = (TextureElement) targetDisplay.scene.findById(2);
                        // The avatar Response is built from the visited player's avatar and the
                        // element's current image, then replaces that image.
                        Response avatarImage = new Response(); avatarImage.initialize(game.visit.player.avatar, targetDisplay.hud.image);
                        targetDisplay.hud.image = avatarImage;
                        targetDisplay.input = (TextLayer) targetDisplay.scene.findById(1);
                        targetDisplay.bottomBar = (TiledImageLayer) targetDisplay.scene.findById(5);
                        targetDisplay.leftPanel = (GroupElement) targetDisplay.scene.findById(21);
                        targetDisplay.rightPanel = (GroupElement) targetDisplay.scene.findById(15);
                        targetDisplay.centerPanel = (GroupElement) targetDisplay.scene.findById(11);
                        targetDisplay.centerPanel.visible = game.features.enabled;
                        targetDisplay.topBar = (TiledImageLayer) targetDisplay.scene.findById(7);
                        targetDisplay.topBar.image = playerInfo.userName;
                        targetDisplay.layout = targetDisplay.scene.computeRect(21);
                        ObjectList displayList = new ObjectList();
                        PanelScreen panelScreen = new PanelScreen();
                        // The row template gets its own UI cache and loads the same layout 18.
                        panelScreen.camera = game.createUiCache();
                        panelScreen.camera.loadScreen(18, -1);
                        panelScreen.view = panelScreen.camera.createView(18);
                        // Mode 0, pointing at the profile screen, handles commands from the list
                        // rows.
                        CommandHandler commandHandler = new CommandHandler();
                        commandHandler.screen = targetDisplay;
                        commandHandler.mode = 0;
                        targetDisplay.dialog = new ScrollList();
                        // The list starts empty, with width 0, scroll position 0 and four visible
                        // rows, and is added to the profile screen before that screen is added to
                        // the scene.
                        ScrollList.init(targetDisplay.dialog, true, displayList, panelScreen, commandHandler);
                        targetDisplay.dialog.width = 0;
                        targetDisplay.dialog.scrollPos = 0;
                        targetDisplay.dialog.visibleRows = 4;
                        Group.addChild(targetDisplay, targetDisplay.dialog, null);
                        Group.addChild(this, targetDisplay, null);
                    }

                    // The next runTasks copies 5 into phase. The build switch has only case 0, so
                    // that run builds nothing more.
                    nextPhase = 5;
                    // A command stored for the island (the treasure map's close, the manor's
                    // "show on the island") runs once the island is built.
                    if (game.pendingCommand != null) {
                        app.ui.Listener command = game.pendingCommand;
                        game.pendingCommand = null;
                        command.onComplete(null);
                    }
            }
        }

        // Only phase 2 reacts here: any press, using the -1 mask, requests phase 3 for the next
        // run. Case 2 falls through into the empty default.
        switch (phase) {
            case 2:
                if (Input.isPressed(-1)) {
                    nextPhase = 3;
                }
            default:
        }
    }

    @Override
    public final void removeChild(Widget child, Action anchor) {
        Group.removeChild(this, child, anchor);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        // Saves the visited player so that setContent can restore it later.
        SceneData sceneState = new SceneData();
        sceneState.state = game.visit.player;
        return sceneState;
    }

    @Override
    public final void createCopy() {
    }

    /**
     * Fixed answers: kind 4, and the scene cannot be skipped, stays locked, and allows no back or
     * forward navigation.
     */
    @Override
    public final int isEnabled() {
        return 4;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final boolean isLocked() {
        return true;
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canGoForward() {
        return false;
    }
}
