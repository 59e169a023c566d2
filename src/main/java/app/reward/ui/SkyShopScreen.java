/*
 * Sky Shop screen that loads its background and panel on the first runTasks, asks the server for
 * shop info, and shows the items in a grid of RewardPanel cells. State changes are applied only
 * while the root screen has no pending tasks. State 0 sends getShopInfo, and SkyShopResultHandler
 * sets pendingState to 1 on each info, buy or refresh reply, which rebuilds the grid from
 * game.dragonData.items. In state 1, the panel's result chooses between a paid refresh, a
 * pet-count tip and moving to scene 35. The result handler finds this screen by the name set in
 * the constructor.
 */
package app.reward.ui;

import engine.Actor;
import app.json.JsonObject;
import app.layout2.TextLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.MatchScreen;
import app.layout.AnchorPanel;
import app.dragon.data.RewardEntry;
import app.dragon.data.TextLookup;
import net.rentarex.RequestRouter;
import app.guild.ItemNames;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * In-game Sky Shop UI: reward grid with a refresh button, a pet counter and a help dialog.
 * Shows RewardPanel cells in a GridView and asks for confirmation before a paid refresh.
 */
public final class SkyShopScreen extends Scene {
    /**
     * pendingState starts at 0, so the first transition applied requests shop info; −1 means
     * nothing is pending.
     */
    public int state = -1;
    public int pendingState = 0;

    // --- Fields ---

    public Sprite skyMap;
    /**
     * The current item grid, replaced as a whole each time state 1 is entered.
     */
    public GridView popupScreen;
    /**
     * Guards the one-time loading in runTasks; until it is set, draw skips skyMap and skyPanel.
     */
    public boolean initialized;
    public LayoutNode skyPanel;
    public UiCache uiManager;
    /**
     * The entry last sent for purchase, read back when the buy reply (11201) arrives.
     */
    public RewardEntry pendingItem;

    // --- Lifecycle ---

    public SkyShopScreen() {
        // SkyShopResultHandler looks this name up under the root screen to deliver replies.
        this.bounds = new Text("Subscreen_SkyShop");
    }

    // --- Widget overrides ---

    @Override
    public Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public Rect findById(int elementId) {
        return null;
    }

    @Override
    public void update() {
        uiManager.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action key) {
        Group.addChild(this, child, key);
    }

    @Override
    public void draw(Canvas2 g) {
        if (initialized) {
            if (skyMap.stage.isLoaded()) {
                // fit the background to the screen height on first draw
                if (skyMap.scaleX == 10000) {
                    // The scale is height*10000 divided by the image height, e.g. 720*10000/960 =
                    // 7500. Once it is set, scaleX no longer equals 10000, so the fit runs once
                    // unless the result is itself 10000.
                    int scale = this.height * 10000 / skyMap.bounds.height;
                    skyMap.scaleX = scale;
                    skyMap.scaleY = scale;
                }

                skyMap.draw(g, this.width / 2, this.height / 2);
            }

            skyPanel.posX = (short) Widget.originX(this);
            skyPanel.posY = (short) Widget.originY(this);
            skyPanel.alpha = Canvas2.blend(opacity, pointerState);
            // Element 30 shows the active pet count and is rewritten on every draw, so it follows
            // changes.
            TextLayer petCounter = (TextLayer) skyPanel.findById(30);
            petCounter.setShiftedText(GameState.formatNumberShortAlt(game.petData.getActivePets().size()), '0');
            skyPanel.draw(g);
        }

        Group.drawChildren(this, g);
    }

    @Override  public void setContent(Actor content) { }

    @Override  public boolean canGoBack() { return false; }

    @Override  public boolean canGoForward() { return true; }

    @Override  public boolean canSkip() { return true; }

    @Override  public Actor renderFrame() { return null; }

    @Override  public void createCopy() {
        // Builds a help dialog from two text entries.
        Text content = TextLookup.getText(494065);
        Text title = TextLookup.getText(494051);
        GameDialog dialog = new GameDialog();
        dialog.showWithListener(title, content, 6, null);
    }

    @Override  public int isEnabled() { return 67; }

    @Override  public boolean isLocked() { return false; }

    @Override  public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    // --- Scene lifecycle ---

    @Override  public void runTasks() {
        // The first call pushes a pak layer, loads the background, and builds view 173 at the
        // screen size; later calls skip this.
        if (!this.initialized) {
            this.initialized = true;
            game.pakCache.pushLayer();
            Text bgName = new Text("bg_yanhuiting");
            this.skyMap = game.pakCache.getPakByName(bgName, null);
            this.uiManager = game.createUiCache();
            this.uiManager.loadScreen(173, -1);
            this.skyPanel = this.uiManager.createView(173);
            this.skyPanel.width2 = (short) this.width;
            this.skyPanel.height2 = (short) this.height;
        }

        Group.layoutChildren(this);
        // While the root screen still has tasks, neither transitions nor panel results are
        // handled; only layout and input run.
        if (!Widget.hasPending(game.rootScreen)) {
            if (this.pendingState != -1) {
                this.state = this.pendingState;
                this.pendingState = -1;
                switch (this.state) {
                    case 0:
                        SkyShopResultHandler handler = new SkyShopResultHandler();
                        RequestRouter router = game.session.exchangeModule;
                        GameState gameState = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text controller = new Text("dragon");
                        Text action = new Text("getShopInfo");
                        JsonObject params = new JsonObject();
                        AppState appState = AppState.getInstance();
                        // Reply code 11200 makes the result handler set pendingState to 1.
                        gameState.session.send(appState.baseUrl, module, controller, action, 11200, params, false, true, true, handler);
                        break;

                    case 1:
                        // The old grid is detached before a new one is built, so only one is
                        // shown.
                        if (this.popupScreen != null) {
                            Group.removeChild(this, this.popupScreen, null);
                            this.popupScreen = null;
                        }

                        // The grid fills the rectangle of panel element 14 and lists the items
                        // copied from game.dragonData.items at this moment; later changes to that
                        // list appear only after another state 1.
                        Rect gridBounds = this.skyPanel.computeRect(14);
                        ObjectList items = new ObjectList();
                        items.addAll(game.dragonData.items);
                        SkyShopPurchaseHandler purchaseHandler = new SkyShopPurchaseHandler();
                        purchaseHandler.configure(this, 1);
                        // A single RewardPanel built on view 173 is passed to GridView.setup with
                        // the items; its purchase handler is in buy mode (1) with this screen as
                        // owner.
                        RewardPanel cell = new RewardPanel();
                        cell.canvas = game.createUiCache();
                        cell.canvas.loadScreen(173, -1);
                        cell.init(cell.canvas.createView(173), purchaseHandler);
                        this.popupScreen = new GridView();
                        this.popupScreen.cellSpacingY = 9;
                        this.popupScreen.cellSpacingX = 0;
                        GridView.setup(this.popupScreen, true, items, cell, null);
                        GridView.setBounds(this.popupScreen, gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
                        Group.addChild(this, this.popupScreen, null);
                }
            }

            switch (this.state) {
                case 1:
                    // The panel's result selects the action: 18 for refresh, 30 for the pet tip,
                    // 86 to move to scene 35; other values do nothing.
                    switch (this.skyPanel.renderFrame()) {
                        case 18:
                            game.sound.play(0);
                            int gold = game.getGold();
                            int baseCost = game.dragonData.shopRefreshFb;
                            // The cost grows with each refresh: the base plus the per-refresh
                            // increase times refreshTimes. For example, base 20, increase 10 and
                            // refreshTimes 3 give 50, so with 49 gold the toast shows instead of
                            // the dialog.
                            int cost = game.dragonData.shopRefreshAddFb * game.dragonData.refreshTimes + baseCost;
                            if (gold >= cost) {
                                SkyShopPurchaseHandler confirmHandler = new SkyShopPurchaseHandler();
                                confirmHandler.configure(this, 2);
                                Text title = ItemNames.lookup(212522);
                                Text template = TextLookup.getText(494029);
                                Text costText = Text.valueOf(cost);
                                // The cost replaces the placeholder in the template, and the
                                // dialog receives the handler in refresh mode (2).
                                Text message = template.replace(game.placeholder0, costText);
                                GameDialog confirmDialog = new GameDialog();
                                confirmDialog.showWithListeners(title, message, 6, confirmHandler, null);
                            } else {
                                Text notEnough = NameResolver.nameOf(22050);
                                MatchScreen toast = new MatchScreen();
                                toast.castSpell(notEnough, 6, 1, null);
                            }
                            break;

                        case 30:
                            game.sound.play(0);
                            int petCount = game.petData.getActivePets().size();
                            Rect counterBounds = this.skyPanel.computeRect(30);
                            Text counterText = NameResolver.nameOf(22147).append(" ").append(petCount);
                            AnchorPanel tip = new AnchorPanel();
                            // The tip is placed over element 30's rectangle and gets a close
                            // countdown of 90.
                            tip.place(counterText, counterBounds.x, counterBounds.y, counterBounds.width, counterBounds.height, 32, this.width);
                            tip.closeCountdown = 90;
                            break;

                        case 86:
                            game.sound.play(0);
                            game.screens.setScene(35, 1, false);
                    }
            }
        }

        // Input is dispatched on every call, even while transitions wait.
        Group.dispatchInput(this);
    }

    @Override  public void removeChild(Widget child, Action key) {
        Group.removeChild(this, child, key);
    }
}
