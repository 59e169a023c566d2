/*
 * Guild shop screen. On its first runTasks it loads a background sprite and layout resource 167,
 * then asks the server for the shop contents. When ShopResponseHandler sets pendingState to 1, it
 * builds two GridViews of ShopEntryScreen cells: one from myGuildShop.regularItems and one from
 * specialItems. Each draw paints the background, the second grid's page counter and the current
 * guild shop points. Buys and refreshes go out through ShopBuyCallback. Their responses set
 * pendingState to 1 again, so the next runTasks rebuilds both grids from the updated shop data.
 */
package app.ui.guild;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.MatchScreen;
import app.guild.GuildInfo;
import app.guild.ItemNames;
import app.guild.Reward;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.guild.GuildRequests;
import engine.Actor;
import app.json.JsonObject;

public final class GuildShopScreen extends Scene {
    /**
     * Set on the first runTasks; draw paints the background and layout only after that.
     */
    public boolean loaded;
    public UiCache window;
    public LayoutNode screenState;
    public GridView petTab;
    public GridView equipTab;
    public TextLayer countLabel;
    /**
     * Last reward sent for purchase; ShopResponseHandler describes it in the message it shows for
     * the buy response.
     */
    public Reward selectedItem;
    /**
     * Null until the first runTasks loads the background; draw reaches it only when loaded is
     * true.
     */
    public Sprite gaugePanel = null;
    // Shown tab state; a handler sets pendingState (-1 none) and the next frame takes it over; the
    // first asks for the shop (state 0)
    public int state;
    public int pendingState = 0;

    public GuildShopScreen() {
        // ShopResponseHandler looks this screen up under this name among game.screens, so
        // responses stop reaching it if the name changes.
        this.bounds = new Text("Subscreen_GuildShop");
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Clears the UI cache and pops the pak-cache layer that runTasks pushes during its
        // one-time loading.
        this.window.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
        if (this.loaded) {
            if (this.gaugePanel.stage.isLoaded()) {
                // Scale the background once so that it fills the screen height.
                if (this.gaugePanel.scaleX == 10000) {
                    // Example: a screen height of 960 and a background height of 640 give 960 *
                    // 10000 / 640 = 15000 for both axes.
                    int scale = this.screenY * 10000 / this.gaugePanel.bounds.height;
                    this.gaugePanel.scaleX = scale;
                    this.gaugePanel.scaleY = scale;
                }

                int centerX = this.screenX / 2;
                int centerY = this.screenY / 2;
                this.gaugePanel.draw(canvas, centerX, centerY);
            }

            this.screenState.posX = (short) Widget.originX(this);
            this.screenState.posY = (short) Widget.originY(this);
            this.screenState.alpha = Canvas2.blend(this.opacity, this.pointerState);
            // Only the second grid's paging is shown, with its zero-based page index turned
            // one-based. For example, page index 0 of 3 fills the placeholders with 1 and 3.
            // Before the shop data arrives the grid is null and the label is left as it is.
            if (this.equipTab != null) {
                Text format = new Text("$0=$1");
                Text pageText = Text.valueOf(this.equipTab.pageIndex + 1);
                Text withPage = format.replace(game.placeholder0, pageText);
                Text pageCountText = Text.valueOf(this.equipTab.pageCount);
                Text pagesLabel = withPage.replace(game.placeholder1, pageCountText);
                this.countLabel.setShiftedText(pagesLabel, '0');
            }

            // The points label is rebuilt on every draw after guild.refresh(), so it follows the
            // current myGuildShop.points value.
            AnimatedLayer pointsLayer = (AnimatedLayer) this.screenState.findById(25);
            Text pointsFormat = ItemNames.lookup(212513);
            game.guild.refresh();
            Text pointsText = Text.valueOf(game.guild.myGuildShop.points);
            pointsLayer.name = pointsFormat.replace(game.placeholder0, pointsText);
            this.screenState.draw(canvas);
        }

        Group.drawChildren(this, canvas);
    }

    @Override
    public final void setContent(Actor content) {
    }

    @Override
    public final void runTasks() {
        // One-time loading; the layer pushed here is the one update pops.
        if (!this.loaded) {
            this.loaded = true;
            game.pakCache.pushLayer();
            Text backgroundName = new Text("bg_yanhuiting");
            this.gaugePanel = game.pakCache.getPakByName(backgroundName, null);
            this.window = game.createUiCache();
            this.window.loadScreen(167, -1);
            this.screenState = this.window.createView(167);
            this.screenState.width2 = (short) this.screenX;
            this.screenState.height2 = (short) this.screenY;
            this.countLabel = (TextLayer) this.screenState.findById(27);
        }

        Group.layoutChildren(this);
        // While game.screens has pending tasks, state changes and the refresh button both wait.
        // pendingState keeps its value and is taken over on a later frame.
        if (!Widget.hasPending(game.screens)) {
            if (this.pendingState != -1) {
                this.state = this.pendingState;
                // Reset to -1 before acting, so each value set by a handler triggers one request
                // or rebuild.
                this.pendingState = -1;
                switch (this.state) {
                    // Shop info request. Its response code 7036 makes ShopResponseHandler set
                    // pendingState to 1. Until then state stays 0, so the per-frame refresh
                    // handling below does nothing.
                    case 0: {
                        ShopResponseHandler handler = new ShopResponseHandler();
                        GuildRequests guildRequests = game.session.guildRequests;
                        GameState gameState = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text group = new Text("guild");
                        Text action = new Text("actShopGetInfo");
                        JsonObject params = new JsonObject();
                        AppState appState = AppState.getInstance();
                        gameState.session.send(appState.baseUrl, module, group, action, 7036, params, false, true, true, handler);
                        break;
                    }
                    case 1: {
                        // The old grid is removed first, so repeated rebuilds after buys or
                        // refreshes replace the grid instead of stacking a new one on top.
                        if (this.petTab != null) {
                            Group.removeChild(this, this.petTab, null);
                            this.petTab = null;
                        }

                        Rect petBounds = this.screenState.computeRect(14);
                        ObjectList petItems = new ObjectList();
                        petItems.addAll(game.guild.myGuildShop.regularItems);
                        // Mode 1 makes the callback buy the reward of the tapped cell. Cells
                        // created from this template through newCell share the same callback.
                        ShopBuyCallback petCallback = new ShopBuyCallback();
                        petCallback.configure(this, 1);
                        // Template cell with its own UI cache, loaded from the same screen
                        // resource 167 as this screen.
                        ShopEntryScreen petCell = new ShopEntryScreen();
                        petCell.window = petCell.game.createUiCache();
                        petCell.window.loadScreen(167, -1);
                        petCell.init(petCell.window.createView(167), petCallback);
                        this.petTab = new GridView();
                        this.petTab.cellSpacingY = 9;
                        this.petTab.cellSpacingX = 9;
                        GridView.setup(this.petTab, true, petItems, petCell, null);
                        GridView.setBounds(this.petTab, petBounds.x, petBounds.y, petBounds.width, petBounds.height);
                        Group.addChild(this, this.petTab, null);
                        if (this.equipTab != null) {
                            Group.removeChild(this, this.equipTab, null);
                            this.equipTab = null;
                        }

                        // Built the same way from specialItems, with different spacing. Its paging
                        // feeds countLabel in draw.
                        Rect equipBounds = this.screenState.computeRect(16);
                        ObjectList equipItems = new ObjectList();
                        equipItems.addAll(game.guild.myGuildShop.specialItems);
                        ShopBuyCallback equipCallback = new ShopBuyCallback();
                        equipCallback.configure(this, 1);
                        ShopEntryScreen equipCell = new ShopEntryScreen();
                        equipCell.window = equipCell.game.createUiCache();
                        equipCell.window.loadScreen(167, -1);
                        equipCell.init(equipCell.window.createView(167), equipCallback);
                        this.equipTab = new GridView();
                        this.equipTab.cellSpacingY = 5;
                        this.equipTab.cellSpacingX = 0;
                        GridView.setup(this.equipTab, false, equipItems, equipCell, null);
                        GridView.setBounds(this.equipTab, equipBounds.x, equipBounds.y, equipBounds.width, equipBounds.height);
                        Group.addChild(this, this.equipTab, null);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Per-frame check of the layout's pressed element while the grids are shown.
            switch (this.state) {
                case 1:
                    switch (this.screenState.renderFrame()) {
                        // Element 18 asks for a shop refresh. If gold is at least shopState.fb
                        // (for example 100 against 100 passes), a confirm dialog opens with a
                        // mode-2 ShopBuyCallback, and that callback sends the refresh. Otherwise
                        // only a message is shown and nothing is sent.
                        case 18: {
                            game.sound.play(0);
                            if (game.getGold() >= game.guild.shopState.fb) {
                                ShopBuyCallback refreshCallback = new ShopBuyCallback();
                                refreshCallback.configure(this, 2);
                                Text title = ItemNames.lookup(212522);
                                Text messageFormat = ItemNames.lookup(212523);
                                Text costText = Text.valueOf(game.guild.shopState.fb);
                                Text message = messageFormat.replace(game.placeholder0, costText);
                                new GameDialog().showWithListeners(title, message, 6, refreshCallback, null);
                                break;
                            }

                            Text notEnough = NameResolver.nameOf(22050);
                            new MatchScreen().castSpell(notEnough, 6, 1, null);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // Children keep receiving input even while the state handling above waits on pending
        // tasks.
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

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canSkip() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final void createCopy() {
        // Shows an information dialog only when guild.guildInfo.builds has an entry under shopKey;
        // otherwise it does nothing.
        if ((GuildInfo) game.guild.guildInfo.builds.get(game.guild.shopKey) != null) {
            Text message = ItemNames.lookup(212515);
            Text title = ItemNames.lookup(212486);
            new GameDialog().showWithListener(title, message, 6, null);
        }
    }

    @Override
    public final int isEnabled() {
        return 38;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }
}
