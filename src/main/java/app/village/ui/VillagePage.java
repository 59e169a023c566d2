package app.village.ui;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.api.UserApi;
import app.model3.GameTextLookup;
import app.social.store.StringTable;
import m.bc.pm.PmSyncDispatcher;
import app.home.friends.FriendAction;
import app.home.load.HomeScreen;
import app.home.invite.InviteScreen;
import app.village.ui.mentor.MentorPage;
import village.shop.ShopLogScene;
import village.shop.ShopScene;
import engine.Actor;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Root screen with five tabs chosen from a paged list; each tab's content widget is built lazily
 * on first selection and kept for reuse, so only activePage is attached as a child at any time.
 */
public final class VillagePage extends Group {
    public LayoutNode layoutNode;
    public PagedList pagedList;
    public ScrollList homeTab;
    public ScrollList shopTab;
    public InviteScreen mapTab;
    public PagedList rankTab;
    public ShopLogScene cityTab;
    public UiCache uiCache;
    public Listener listener;
    public Widget activePage;
    public GroupElement panel;
    public Rect anchor;
    public int baseHeight;
    public int nextRefresh;

    public VillagePage() {
        super();
        this.activePage = (Widget) VillagePage.placeholder;
        this.uiCache = this.game.createUiCache();
    }

    private void setBadge(int p0, int p1) {
        // p0 indexes pagedList children directly, so it must be a valid tab position (0 to 4); a
        // count of zero or below clears the badge instead of showing a number.
        ItemCell itemcell = (ItemCell)(this.pagedList.children.get(p0));
        if (p1 > 0) {
            itemcell.setSecondaryText(Text.valueOf(p1));
        } else {
            itemcell.setSecondaryText((Text) null);
        }
    }

    /**
     * Returns true when the caller should attach p0 as the new active page. Returns false only if
     * p0 is already active, so reselecting the same tab neither detaches nor re-adds it. When the
     * current page is detached, activePage is left null until the caller sets it again.
     */
    private boolean replaceActivePage(Widget p0) {
        boolean local16 = true;
        if (this.activePage != null) {
            if (this.activePage != p0) {
                Group.removeChild(this, this.activePage, null);
                this.activePage = null;
            } else {
                local16 = false;
            }
        }
        return local16;
    }

    @Override
    public final Widget findChild(Text p0, boolean p1) {
        return Group.findChildAt(this, p0, p1);
    }

    @Override
    public final Rect findById(int p0) {
        return null;
    }

    /**
     * Updates every tab that has ever been built, not just the visible one, so hidden tabs keep
     * receiving their per-frame updates while detached.
     */
    @Override
    public final void update() {
        if (this.homeTab != null) {
            this.homeTab.update();
        }
        if (this.shopTab != null) {
            this.shopTab.update();
        }
        if (this.mapTab != null) {
            this.mapTab.update();
        }
        if (this.rankTab != null) {
            this.rankTab.update();
        }
        if (this.cityTab != null) {
            this.cityTab.update();
        }
        this.uiCache.clear();
        if (this.listener != null) {
            // Fires the listener with a null actor every frame while it is set; showTab clears it.
            this.listener.onComplete((Actor) null);
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action p0) {
        Widget.addTask(this, p0);
    }

    @Override
    public final void addChild(Widget p0, Action p1) {
        Group.addChild(this, p0, p1);
    }

    @Override
    public final void draw(Canvas2 p0) {
        // The layout node is redrawn at this widget's current origin and effective alpha each
        // frame, so the position and fade follow the widget rather than the node's stored values.
        int local1 = Canvas2.blend(this.opacity, this.pointerState);
        this.layoutNode.posX = (short)Widget.originX(this);
        this.layoutNode.posY = (short)Widget.originY(this);
        this.layoutNode.alpha = local1;
        this.layoutNode.draw(p0);
        Group.drawChildren(this, p0);
    }

    /**
     * Handles the frame's button result from the layout, refreshes tab badges, throttles server
     * refreshes on input, and keeps the active page and panel sized to the layout.
     */
    @Override
    public final void runTasks() {
        FadeAction local5;
        VillageHandler local4;
        GameDialog local9;
        Text local13;
        Text local15;
        Group.layoutChildren(this);
        // Result 44 fades the page out from alpha 255 to 0 over 6 steps; result 52 asks for
        // confirmation in a dialog and passes step 3 to the handler.
        switch (this.layoutNode.renderFrame()) {
            case 44:
                this.game.sound.play(0);
                local5 = new FadeAction();
                FadeAction.start(local5, this, true, 6, 255, 0);
                DialogManager.show(this, local5);
                break;
            case 52:
                this.game.sound.play(0);
                local4 = new VillageHandler();
                local4.configure(this, 3);
                local13 = StringTable.lookupText(386782);
                local15 = StringTable.lookupText(386779);
                local9 = new GameDialog();
                local9.showWithListeners(local13, local15, 6, local4, null);
                break;
        }
        // Badge slots 0, 1 and 3 follow counters from game state; slots 2 and 4 never get a badge.
        this.setBadge(0, this.game.chat.conversations.unreadCount);
        this.setBadge(1, this.game.friendSearch.inviteBadge);
        this.setBadge(3, this.game.chat.pmList.unreadCount);
        if (Input.isPressed()) {
            int local7 = this.game.clock.now();
            // A tap triggers at most one refresh per 60 clock units; nextRefresh is set before the
            // request so repeated taps inside the window do nothing. Only tabs 0 and 1 refresh
            // this way.
            if (this.nextRefresh < local7) {
                this.nextRefresh = local7 + 60;
                switch (this.pagedList.selectedIndex) {
                    case 0: {
                        PmSyncDispatcher pmSync = this.game.session.pmSync;
                        PmSyncDispatcher.requestUserNewPm();
                        break;
                    }
                    case 1: {
                        UserApi userApi = this.game.session.userApi;
                        UserApi.fetchFriendInvites();
                        break;
                    }
                }
            }
        }
        Rect local10 = this.layoutNode.computeRect(20);
        // baseHeight holds the list width measured after resizeToContent in showTab; the list is
        // narrowed only when layout rect 20 is smaller than that, never widened.
        if (local10.width < this.baseHeight) {
            this.pagedList.screenX = local10.width;
        }
        if (this.activePage != null) {
            Rect local12 = this.layoutNode.computeRect(6);
            Widget.setBounds(this.activePage, this.anchor.x, this.anchor.y, local12.width, local12.height);
            switch (this.pagedList.selectedIndex) {
                case 1:
                    // The panel shows only on tab 1 and only when there are at least two notices,
                    // for example two notices show it and one hides it.
                    if (this.game.friendSearch.invites.size() < 2) {
                        this.panel.visible = false;
                    } else {
                        this.panel.visible = true;
                    }
                    break;
                default:
                    this.panel.visible = false;
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    /**
     * Builds the layout from screen 26, creates the five-entry tab list with p0 preselected, shows
     * that tab, and fades in from 0 to 255. Any previous listener is cleared first.
     */
    public final void showTab(int p0) {
        this.listener = null;
        this.uiCache.loadScreen(26, -1);
        this.layoutNode = this.uiCache.createView(26);
        this.layoutNode.width2 = (short)super.screenX;
        this.layoutNode.height2 = (short)super.screenY;
        // Anchor and rect 20 are read once here; layoutChildren uses the anchor to place every tab
        // page.
        this.panel = (GroupElement)this.layoutNode.findById(52);
        this.anchor = this.layoutNode.computeRect(6);
        Rect local5 = this.layoutNode.computeRect(20);
        VillageHandler local6 = new VillageHandler();
        local6.configure(this, 0);
        ObjectList local7 = new ObjectList();
        local7.add(GameTextLookup.getText(554221));
        local7.add(StringTable.lookupText(386783));
        local7.add(StringTable.lookupText(386780));
        local7.add(StringTable.lookupText(386778));
        local7.add(StringTable.lookupText(386777));
        ItemCell local8 = new ItemCell();
        local8.init(true);
        this.pagedList = new PagedList();
        PagedList.init(this.pagedList, true, local7, local8, local6);
        this.pagedList.scrollbarWidth = 0;
        this.pagedList.spacing = 1;
        this.pagedList.left = local5.x;
        this.pagedList.top = local5.y;
        // resizeToContent must run before baseHeight is captured, because baseHeight records the
        // list width that fits all labels.
        this.pagedList.resizeToContent();
        this.baseHeight = this.pagedList.screenX;
        this.pagedList.screenY = local5.height;
        this.pagedList.scrollPos = 0;
        // selectedIndex must be set before showSelectedTab, which reads it to pick the page to
        // build.
        this.pagedList.selectedIndex = p0;
        Group.addChild(this, this.pagedList, null);
        this.showSelectedTab();
        FadeAction local12 = new FadeAction();
        FadeAction.start(local12, this, false, 6, 0, 255);
        Widget.beginInteraction(this, local12, 0, 0, super.screenX, super.screenY);
        // The first refresh on a tap waits a full 60 units after the tab is opened.
        this.nextRefresh = this.game.clock.now() + 60;
    }

    @Override
    public final void removeChild(Widget p0, Action p1) {
        Group.removeChild(this, p0, p1);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Tabs 0, 1 and 3 are attached after they are stored in activePage; tabs 2 and 4 are attached
     * before their bounds are set and initialized, because their loading depends on already being
     * children.
     */
    public final void showSelectedTab() {
        switch (this.pagedList.selectedIndex) {
            case 0:
                if (this.replaceActivePage(this.homeTab)) {
                    if (this.homeTab == null) {
                        ObjectList local13 = this.game.chat.conversations.conversations;
                        VillageHandler local14 = new VillageHandler();
                        local14.configure(this, 1);
                        HomeScreen local12 = new HomeScreen();
                        local12.loader = local12.game.createUiCache();
                        local12.loader.loadScreen(58, -1);
                        local12.setLayout(local12.loader.createView(58));
                        this.homeTab = new ScrollList();
                        this.homeTab.clickable = false;
                        ScrollList.init(this.homeTab, false, local13, local12, local14);
                        this.homeTab.spacing = 2;
                        PmSyncDispatcher pmSync = this.game.session.pmSync;
                        // The first build of the home tab also requests new messages; later visits
                        // reuse the list without a new request.
                        PmSyncDispatcher.requestUserNewPm();
                    }
                    this.activePage = this.homeTab;
                    Group.addChild(this, this.activePage, null);
                }
                break;
            case 1:
                if (this.replaceActivePage(this.shopTab)) {
                    if (this.shopTab == null) {
                        FriendAction local12 = new FriendAction();
                        local12.loader = local12.game.createUiCache();
                        local12.loader.loadScreen(62, -1);
                        local12.setLayout(local12.loader.createView(62));
                        this.shopTab = new ScrollList();
                        this.shopTab.clickable = false;
                        ScrollList.init(this.shopTab, false, this.game.friendSearch.invites, local12, null);
                        this.shopTab.spacing = 2;
                        UserApi userApi = this.game.session.userApi;
                        UserApi.fetchFriendInvites();
                    }
                    this.activePage = this.shopTab;
                    Group.addChild(this, this.activePage, null);
                }
                break;
            case 2:
                if (this.replaceActivePage(this.mapTab)) {
                    if (this.mapTab == null) {
                        this.mapTab = new InviteScreen();
                        Group.addChild(this, this.mapTab, null);
                        Rect local17 = this.layoutNode.computeRect(6);
                        Widget.setBounds(this.mapTab, this.anchor.x, this.anchor.y, local17.width, local17.height);
                        this.mapTab.clickable = false;
                        this.mapTab.loadInviteScreen();
                    } else {
                        Group.addChild(this, this.mapTab, null);
                    }
                    this.activePage = this.mapTab;
                }
                break;
            case 3:
                if (this.replaceActivePage(this.rankTab)) {
                    if (this.rankTab == null) {
                        MentorPage local17 = new MentorPage();
                        local17.loader = local17.game.createUiCache();
                        local17.loader.loadScreen(56, -1);
                        local17.setLayout(local17.loader.createView(56));
                        this.rankTab = new PagedList();
                        this.rankTab.clickable = false;
                        PagedList.init(this.rankTab, false, this.game.chat.pmList.items, local17, null);
                        this.rankTab.spacing = 2;
                    }
                    this.activePage = this.rankTab;
                    Group.addChild(this, this.activePage, null);
                }
                break;
            case 4:
                if (this.replaceActivePage(this.cityTab)) {
                    if (this.cityTab == null) {
                        this.cityTab = new ShopLogScene();
                        Group.addChild(this, this.cityTab, null);
                        Rect local19 = this.layoutNode.computeRect(6);
                        Widget.setBounds(this.cityTab, this.anchor.x, this.anchor.y, local19.width, local19.height);
                        this.cityTab.clickable = false;
                        ShopLogScene local10 = this.cityTab;
                        local10.ui.loadScreen(132, -1);
                        local10.canvas = local10.ui.createView(132);
                        local10.canvas.hasPendingTasks();
                        local10.screenY = local10.canvas.height2;
                        local10.list = local10.canvas.computeRect(3);
                        local10.titleLabel = (TiledImageLayer)local10.canvas.findById(6);
                        ObjectList local20 = local10.game.catalog.entries;
                        ShopScene local21 = new ShopScene();
                        local21.ui = local21.game.createUiCache();
                        local21.ui.loadScreen(132, -1);
                        local21.attachCanvas(local21.ui.createView(132));
                        local10.pager = new ScrollList();
                        Group.addChild(local10, local10.pager, null);
                        ScrollList.init(local10.pager, false, local20, local21, null);
                        local10.pager.spacing = 2;
                        local10.pager.scrollPos = 0;
                        // start of the current day in local time, as seconds
                        local10.beginTime = ((local10.game.clock.now() + local10.game.timeZoneOffset * 3600) / 86400 * 24 - local10.game.timeZoneOffset) * 3600;
                        local10.maxTime = local10.beginTime;
                        local10.titleLabel.image = ShopLogScene.formatTimeLabel(local10.maxTime);
                        local10.requestLog();
                    } else {
                        Group.addChild(this, this.cityTab, null);
                    }
                    this.activePage = this.cityTab;
                }
                break;
        }
    }
}
