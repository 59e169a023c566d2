/*
 * Side panel that lists the player's friends, the players nearby and an optional result set,
 * switched through a tab list. enter finds the open panel by rootId or builds it and slides it in,
 * and it can add and select a result tab that holds a given list. showSelectedTab builds one
 * ScrollList per tab on first use and attaches only the selected one through switchList. runTasks
 * keeps that list inside the content area, closes the panel when the layout reports 1 and sends
 * location updates. rebuildSort refills the shared friend list from the item store.
 */
package app.ui.city;

import app.anim.BoundsAction;
import app.api.UserApi;
import app.config.AppState;
import app.dialog.DialogManager;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.config.GameState;
import geo.location.GeoPoint2;
import geo.location.LocationService;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model3.GameTextLookup;
import app.model3.PlayerInfo;
import app.session.BaseHandler;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CityScene extends Group {
    public LayoutNode layout;
    public Listener closeListener;
    public ScrollList tabList;
    public ScrollList resultList;
    public ScrollList friendList;
    // False while the panel slides in.
    public boolean interactive = true;
    public ScrollList nearbyList;
    public Rect contentArea;
    public int tabListWidth;
    public GeoPoint2 lastLocation;
    public TiledImageLayer countLabel;
    public Widget currentList = (Widget) CityScene.placeholder;
    public ObjectList sortedItems = null;
    public UiCache uiCache;

    public CityScene() {
        // Tagging the panel with rootId is what lets enter and JoinApply find an open instance
        // through Group.findChildAt.
        this.bounds = this.game.rootId;
        this.uiCache = this.game.createUiCache();
        // Created once and later passed to the friend list as its adapter, so rebuildSort
        // refreshes that list in place.
        this.sortedItems = new ObjectList();
    }

    public static void enter(ObjectList list) {
        GameState gameState = GameState.getInstance();
        // Only one panel is kept: an open one is reused and only retargeted by the list argument.
        CityScene cityScene = (CityScene) Group.findChildAt(gameState.rootScreen, gameState.rootId, true);
        if (cityScene == null) {
            cityScene = new CityScene();
            cityScene.closeListener = null;
            cityScene.uiCache.loadScreen(23, -1);
            cityScene.layout = cityScene.uiCache.createView(23);
            cityScene.layout.resourceId = 0;
            cityScene.layout.hasPendingTasks();
            cityScene.screenX = cityScene.layout.width2;
            cityScene.contentArea = cityScene.layout.computeRect(9);
            // Label that shows the friend count; draw fills it only while it is visible, and
            // showSelectedTab makes it visible only on the friend tab.
            cityScene.countLabel = (TiledImageLayer) cityScene.layout.findById(2);
            Rect computeRect = cityScene.layout.computeRect(20);
            CitySceneClickHandler citySceneClickHandler = new CitySceneClickHandler();
            citySceneClickHandler.configure(cityScene, 0);
            ObjectList objectList = new ObjectList();
            // Each tab is a HeatList whose value selects the page in showSelectedTab: 15 is
            // friends, 18 is nearby and 21 is results.
            HeatList heatList = new HeatList();
            heatList.value = 15;
            objectList.add(heatList);
            // The nearby tab is added only while the overlay widget is present under the root
            // screen.
            if (Group.findChildAt(cityScene.game.rootScreen, cityScene.game.overlayId, true) != null) {
                int tick = cityScene.game.tick;
                HeatList heatList2 = new HeatList();
                heatList2.value = 18;
                objectList.add(heatList2);
            }
            // Template cell for the tab strip; further tab cells come from its newCell.
            ObjectSprite objectSprite = new ObjectSprite();
            objectSprite.uiCache = objectSprite.game.createUiCache();
            objectSprite.uiCache.loadScreen(23, -1);
            objectSprite.setup(objectSprite.uiCache.createView(23));
            cityScene.tabList = new ScrollList();
            Group.addChild(cityScene, cityScene.tabList, null);
            ScrollList.init(cityScene.tabList, true, objectList, objectSprite, citySceneClickHandler);
            cityScene.tabList.spacing = 0;
            cityScene.tabList.left = computeRect.x;
            cityScene.tabList.top = computeRect.y;
            // Keeps the list's starting width so runTasks can narrow the list when the layout's
            // rect 20 is smaller.
            cityScene.tabListWidth = cityScene.tabList.screenX;
            cityScene.tabList.screenY = computeRect.height;
            cityScene.tabList.scrollPos = 0;
            cityScene.tabList.scrollVelocity = 0;
            cityScene.tabList.selectedIndex = 0;
            // Builds and attaches the friend list, because selectedIndex 0 holds the friend tab.
            cityScene.showSelectedTab();
            // The panel sits at the right edge, with left equal to the scaled width minus its own
            // width; the BoundsAction below moves top from screenY to 0 while left and size stay
            // the same.
            cityScene.left = ScreenMetrics.getScaledWidth();
            cityScene.left -= cityScene.screenX;
            cityScene.top = cityScene.screenY;
            BoundsAction boundsAction = new BoundsAction();
            BoundsAction.start(boundsAction, cityScene, false, 6, cityScene.left, cityScene.top, cityScene.screenX, cityScene.screenY, cityScene.left, 0, cityScene.screenX, cityScene.screenY);
            Widget.beginTask(cityScene, boundsAction, cityScene.left, cityScene.top, cityScene.layout.width2, cityScene.layout.height2);
            cityScene.interactive = false;
        }
        // Inside this block list is never null, so only the else branch runs: it adds the result
        // tab when missing and selects it.
        if (list != null) {
            int tabCount = cityScene.tabList.adapter.size();
            if (list == null) {
                if (cityScene.tabList.selectedIndex >= 2) {
                    cityScene.tabList.selectedIndex = 0;
                }
                if (tabCount > 2) {
                    cityScene.tabList.adapter.setSize(2);
                    cityScene.tabList.resizeToContent();
                }
            } else {
                // The result tab is always the last entry, so checking only the last value stops
                // repeated calls from adding it twice.
                if (((HeatList) cityScene.tabList.adapter.get(tabCount - 1)).value != 21) {
                    HeatList heatList3 = new HeatList();
                    heatList3.value = 21;
                    cityScene.tabList.adapter.add(heatList3);
                }
                cityScene.tabList.selectedIndex = cityScene.tabList.adapter.size() - 1;
            }
            // Must run before the adapter swap below, because it creates resultList the first time
            // the result tab is shown.
            cityScene.showSelectedTab();
            if (list != null) {
                cityScene.resultList.adapter = list;
            }
        }
    }

    /**
     * Returns true when the caller should attach target; a different current list is detached
     * first, and false means target is already showing, so nothing is added again.
     */
    private boolean switchList(Widget target) {
        boolean z = true;
        if (this.currentList != null) {
            if (this.currentList != target) {
                Group.removeChild(this, this.currentList, null);
                this.currentList = null;
            } else {
                z = false;
            }
        }
        return z;
    }

    @Override
    public final Widget findChild(Text text, boolean z) {
        return Group.findChildAt(this, text, z);
    }

    @Override
    public final Rect findById(int i) {
        return null;
    }

    @Override
    public final void update() {
        // Every list that has been built is updated here, whether or not it is attached right now.
        if (this.friendList != null) {
            this.friendList.update();
        }
        if (this.nearbyList != null) {
            this.nearbyList.update();
        }
        if (this.resultList != null) {
            this.resultList.update();
        }
        this.uiCache.clear();
        Group.updateChildren(this);
        // closeListener is called with null on every update; enter sets it to null.
        if (this.closeListener != null) {
            this.closeListener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget c, Action a) {
        Group.addChild(this, c, a);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.alpha = Canvas2.blend(this.pointerState, this.opacity);
        // Text 554234 gets the friend count for placeholder0 and the store size for placeholder1,
        // for example 12 and 50; this is rebuilt on every frame while the label is visible.
        if (this.countLabel.visible) {
            Text text = GameTextLookup.getText(554234);
            AppState appState = AppState.getInstance();
            Text count = Text.valueOf(appState.itemStore.records.views.size());
            Text withCount = text.replace(this.game.placeholder0, count);
            Text capacity = Text.valueOf(appState.itemStore.size);
            this.countLabel.image = withCount.replace(this.game.placeholder1, capacity);
        }
        this.layout.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int layoutIndex = this.layout.renderFrame();
        // Layout result 1 closes the panel: the city screen mode is reset, and a BoundsAction
        // moves top down to the scaled screen height before DialogManager shows the exit.
        switch (layoutIndex) {
            case 1:
                app.scene.state.CityScreen.setMode(0);
                BoundsAction boundsAction = new BoundsAction();
                int scaledHeight = ScreenMetrics.getScaledHeight();
                BoundsAction.start(boundsAction, this, true, 6, left, top, screenX, screenY, left, scaledHeight, screenX, screenY);
                DialogManager.show(this, boundsAction);
                break;
            default:
                break;
        }
        // Any positive layout result flushes pending input before the children receive
        // dispatchInput at the end of this method.
        if (layoutIndex > 0) {
            Input.flush();
        }
        this.layout.width2 = (short) this.screenX;
        this.layout.height2 = (short) this.screenY;
        Rect computeRect = this.layout.computeRect(20);
        // This only narrows the tab list; nothing here widens it again.
        if (computeRect.width < this.tabListWidth) {
            this.tabList.screenX = computeRect.width;
        }
        if (this.currentList != null) {
            Rect computeRect2 = this.layout.computeRect(9);
            // Switches on the tab position, not on its value: positions 1 and 2 move the list 14
            // units above the content area and make it 14 taller, so y 100 and height 300 become
            // 86 and 314.
            switch (this.tabList.selectedIndex) {
                case 1:
                    computeRect2.y = this.contentArea.y - 14;
                    computeRect2.height += 14;
                    break;
                case 2:
                    computeRect2.y = this.contentArea.y - 14;
                    computeRect2.height += 14;
                    break;
                default:
                    break;
            }
            // x always comes from the stored contentArea, while width and height come from the
            // freshly computed rect 9.
            Widget.setBounds(this.currentList, this.contentArea.x, computeRect2.y, computeRect2.width, computeRect2.height);
        }
        // With locationState 2, a request goes out only on the first pass or after the latitude or
        // longitude changed, and never while the player is hidden; lastLocation is updated even
        // while hidden.
        if (this.game.locationState == 2) {
            boolean z;
            if (this.lastLocation == null) {
                this.lastLocation = new GeoPoint2();
                z = true;
            } else {
                z = false;
            }
            if (!z && this.lastLocation.latitude != this.game.player.location.latitude) {
                z = true;
            }
            if (!z && this.lastLocation.longitude != this.game.player.location.longitude) {
                z = true;
            }
            if (z) {
                this.lastLocation.latitude = this.game.player.location.latitude;
                this.lastLocation.longitude = this.game.player.location.longitude;
                if (!this.game.player.hidden) {
                    UserApi userApi = this.game.session.userApi;
                    UserApi.updateLocation();
                }
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget c, Action a) {
        Group.removeChild(this, c, a);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void showSelectedTab() {
        // Each page is built once and reused after that; when switchList returns false, nothing is
        // changed.
        switch (((HeatList) this.tabList.adapter.get(this.tabList.selectedIndex)).value) {
            case 15:
                if (switchList(this.friendList)) {
                    this.countLabel.visible = true;
                    if (this.friendList == null) {
                        CitySceneClickHandler citySceneClickHandler = new CitySceneClickHandler();
                        citySceneClickHandler.configure(this, 1);
                        BuildingSprite buildingSprite = new BuildingSprite();
                        buildingSprite.initMode(0);
                        this.friendList = new ScrollList();
                        this.friendList.horizontal = false;
                        // The friend list takes sortedItems itself as its adapter, and rebuildSort
                        // then fills it, so later rebuildSort calls change the rows on screen.
                        ScrollList.init(this.friendList, false, this.sortedItems, buildingSprite, citySceneClickHandler);
                        this.friendList.scrollPos = 0;
                        this.friendList.spacing = 3;
                        rebuildSort();
                    }
                    this.currentList = this.friendList;
                    Group.addChild(this, this.currentList, null);
                }
                break;
            case 18:
                if (switchList(this.nearbyList)) {
                    this.countLabel.visible = false;
                    if (this.nearbyList == null) {
                        // The nearby snapshot is taken only when this list is first built and is
                        // reused on later visits to the tab.
                        ObjectList nearby = this.game.nearby.sortedCopy(50);
                        CitySceneClickHandler citySceneClickHandler2 = new CitySceneClickHandler();
                        citySceneClickHandler2.configure(this, 1);
                        BuildingSprite buildingSprite2 = new BuildingSprite();
                        buildingSprite2.initMode(1);
                        this.nearbyList = new ScrollList();
                        this.nearbyList.horizontal = false;
                        ScrollList.init(this.nearbyList, false, nearby, buildingSprite2, citySceneClickHandler2);
                        this.nearbyList.scrollPos = 0;
                        this.nearbyList.spacing = 3;
                    }
                    this.currentList = this.nearbyList;
                    Group.addChild(this, this.currentList, null);
                    // Without location access the nearby tab asks to enable it
                    if (!LocationService.isLocationEnabled() || this.game.player.hidden) {
                        GameDialog gameDialog = new GameDialog();
                        Text text = GameTextLookup.getText(554198);
                        CitySceneClickHandler citySceneClickHandler3 = new CitySceneClickHandler();
                        // Listener mode 2 makes the dialog's confirm call
                        // LocationService.requestLocation; the dialog appears each time the tab is
                        // switched to while this condition holds.
                        citySceneClickHandler3.configure(this, 2);
                        gameDialog.showWithListeners(text, GameTextLookup.getText(554209), 6, citySceneClickHandler3, null);
                    }
                }
                break;
            case 21:
                if (switchList(this.resultList)) {
                    this.countLabel.visible = false;
                    if (this.resultList == null) {
                        // Starts empty; enter replaces the adapter with the list it was given.
                        ObjectList objectList = new ObjectList();
                        CitySceneClickHandler citySceneClickHandler4 = new CitySceneClickHandler();
                        citySceneClickHandler4.configure(this, 1);
                        BuildingSprite buildingSprite3 = new BuildingSprite();
                        buildingSprite3.initMode(1);
                        this.resultList = new ScrollList();
                        this.resultList.horizontal = false;
                        ScrollList.init(this.resultList, false, objectList, buildingSprite3, citySceneClickHandler4);
                        this.resultList.scrollPos = 0;
                        this.resultList.spacing = 3;
                    }
                    this.currentList = this.resultList;
                    Group.addChild(this, this.currentList, null);
                }
                break;
            default:
                break;
        }
    }

    public final void rebuildSort() {
        boolean z = true;
        AppState appState = AppState.getInstance();
        // Cleared and refilled from the item store's views on every call, while the same list
        // object remains the friend list's adapter.
        this.sortedItems.clear();
        this.sortedItems.addAll(appState.itemStore.records.views);
        ValueComparator valueComparator = new ValueComparator();
        ViewSorter.sort(this.sortedItems, valueComparator, true);
        int size = this.sortedItems.size();
        if (size > 0 && this.sortedItems.get(size - 1) == null) {
            z = false;
        }
        // The list always ends with one null entry, its extra cell
        if (z) {
            this.sortedItems.add((Object) null);
        }
        // With a nonzero partner userId, that player's row is moved to the front of the list.
        if (this.game.weddingManager.coupleInfo.userId != 0) {
            int size2 = this.sortedItems.size();
            PlayerInfo playerInfo;
            // Scans from the end down to index 1 and never reads index 0, so a partner already in
            // first place stays there; if no row matches, the method returns without changes. For
            // example, [A, B, P, null] becomes [P, A, B, null].
            do {
                size2--;
                if (size2 <= 0) {
                    return;
                }
                playerInfo = (PlayerInfo) this.sortedItems.get(size2);
            } while (playerInfo == null || playerInfo.userId != this.game.weddingManager.coupleInfo.userId);
            this.sortedItems.remove(playerInfo);
            this.sortedItems.insert(0, playerInfo);
        }
    }
}
