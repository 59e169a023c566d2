/*
 * Root screen of a five-tab social page. showTab builds the layout and a tab strip whose step 0
 * VillageHandler calls showSelectedTab on each selection. showSelectedTab builds a tab's page on
 * first use and swaps it in through replaceActivePage. runTasks is the per-frame driver: it reacts
 * to layout results 44 and 52, refreshes badges from chat and friend-search counters, throttles
 * server refreshes on touch, and sizes the active page and invite panel. showTab must run before
 * runTasks or draw, since both use layoutNode, pagedList, anchor and panel.
 */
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

public final class VillagePage extends Group {
    public LayoutNode layoutNode;
    public PagedList pagedList;
    /**
     * Tab pages stay null until their tab is first selected. After that they are kept and
     * reattached rather than rebuilt.
     */
    public ScrollList homeTab;
    public ScrollList shopTab;
    public InviteScreen mapTab;
    public PagedList rankTab;
    public ShopLogScene cityTab;
    public UiCache uiCache;
    public Listener listener;
    /**
     * The tab page currently attached as a child. It is null while no page is attached.
     */
    public Widget activePage;
    /**
     * Layout element 52. It is shown only on tab 1 when at least two invites are pending.
     */
    public GroupElement panel;
    /**
     * Top-left of layout rect 6, captured in showTab. Every tab page is placed at this point.
     */
    public Rect anchor;
    /**
     * Despite its name, this holds the tab strip's width after resizeToContent. runTasks compares
     * the width of rect 20 against it.
     */
    public int baseHeight;
    /**
     * Game-clock time that must be passed before a touch triggers another refresh.
     */
    public int nextRefresh;

    public VillagePage() {
        super();
        this.activePage = (Widget) VillagePage.placeholder;
        // The page owns this cache. update clears it, and showTab loads screen 26 into it.
        this.uiCache = this.game.createUiCache();
    }

    private void setBadge(int tab, int count) {
        // tab indexes pagedList children directly, so it must be a valid tab position (0 to 4); a
        // count of zero or below clears the badge instead of showing a number.
        ItemCell itemcell = (ItemCell)(this.pagedList.children.get(tab));
        if (count > 0) {
            itemcell.setSecondaryText(Text.valueOf(count));
        } else {
            itemcell.setSecondaryText((Text) null);
        }
    }

    /**
     * Returns true when the caller should attach page as the new active page. Returns false only if
     * page is already active, so reselecting the same tab neither detaches nor re-adds it. When the
     * current page is detached, activePage is left null until the caller sets it again.
     */
    private boolean replaceActivePage(Widget page) {
        boolean attach = true;
        if (this.activePage != null) {
            if (this.activePage != page) {
                Group.removeChild(this, this.activePage, null);
                this.activePage = null;
            } else {
                attach = false;
            }
        }
        return attach;
    }

    @Override
    public final Widget findChild(Text p0, boolean p1) {
        return Group.findChildAt(this, p0, p1);
    }

    @Override
    public final Rect findById(int p0) {
        return null;
    }

    @Override
    public final void update() {
        // Each built tab page is ticked even when it is not active, so hidden lists keep updating.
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
            // This class only ever sets listener to null, in showTab. When it is non-null, it is
            // notified with a null Actor on every update.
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
        // The layout is drawn first at the widget's origin with blended opacity, then the children
        // over it, so tab pages sit on top of the layout background.
        int frameAlpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layoutNode.posX = (short)Widget.originX(this);
        this.layoutNode.posY = (short)Widget.originY(this);
        this.layoutNode.alpha = frameAlpha;
        this.layoutNode.draw(p0);
        Group.drawChildren(this, p0);
    }

    @Override
    public final void runTasks() {
        FadeAction fadeOut;
        VillageHandler confirmHandler;
        GameDialog confirmDialog;
        Text confirmTitle;
        Text confirmBody;
        Group.layoutChildren(this);
        // The value returned by renderFrame selects an action. Values other than 44 and 52 do
        // nothing here.
        switch (this.layoutNode.renderFrame()) {
            case 44:
                this.game.sound.play(0);
                fadeOut = new FadeAction();
                // Fade from 255 down to 0 over 6, handed to DialogManager.show together with this
                // page.
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                DialogManager.show(this, fadeOut);
                break;
            case 52:
                this.game.sound.play(0);
                confirmHandler = new VillageHandler();
                // This step 3 handler is the dialog's listener, and its onComplete clears invites
                // and sends rejectAllAddFriend.
                confirmHandler.configure(this, 3);
                confirmTitle = StringTable.lookupText(386782);
                confirmBody = StringTable.lookupText(386779);
                confirmDialog = new GameDialog();
                confirmDialog.showWithListeners(confirmTitle, confirmBody, 6, confirmHandler, null);
                break;
        }
        // Badges are refreshed every frame from live counters: tab 0 from conversations, tab 1
        // from invites, tab 3 from the PM list. Tabs 2 and 4 never get a badge.
        this.setBadge(0, this.game.chat.conversations.unreadCount);
        this.setBadge(1, this.game.friendSearch.inviteBadge);
        this.setBadge(3, this.game.chat.pmList.unreadCount);
        // Touch refreshes are throttled. A press fetches data only once nextRefresh has passed,
        // then moves it 60 ahead. For example, with nextRefresh 990 and now 1000, data is fetched
        // and nextRefresh becomes 1060; presses before 1061 fetch nothing.
        if (Input.isPressed()) {
            int now = this.game.clock.now();
            if (this.nextRefresh < now) {
                this.nextRefresh = now + 60;
                // Only tabs 0 and 1 fetch anything on a press; on other tabs the throttle time
                // still advances.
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
        Rect listRect = this.layoutNode.computeRect(20);
        // The tab strip only shrinks here. If rect 20 is narrower than the content width saved in
        // showTab, the strip is clamped to it, so a 300 strip in a 240 rect becomes 240. This
        // method never widens it back.
        if (listRect.width < this.baseHeight) {
            this.pagedList.screenX = listRect.width;
        }
        if (this.activePage != null) {
            Rect pageRect = this.layoutNode.computeRect(6);
            // The active page is placed at the anchor every frame with rect 6's current size, so
            // layout size changes reach the page.
            Widget.setBounds(this.activePage, this.anchor.x, this.anchor.y, pageRect.width, pageRect.height);
            switch (this.pagedList.selectedIndex) {
                case 1:
                    // The panel shows only on tab 1 with two or more invites; with 0 or 1 invite,
                    // or on any other tab, it is hidden. When no page is active, its visibility is
                    // left as it was.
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
        // Input is dispatched last, after this frame's badges, bounds and panel state are set.
        Group.dispatchInput(this);
    }

    /**
     * Builds the layout from screen 26, creates the five-entry tab list with tabIndex preselected, shows
     * that tab, and fades in from 0 to 255. Any previous listener is cleared first.
     */
    public final void showTab(int tabIndex) {
        this.listener = null;
        this.uiCache.loadScreen(26, -1);
        this.layoutNode = this.uiCache.createView(26);
        // The layout takes this widget's size at call time. Nothing in this class copies a later
        // resize to layoutNode.
        this.layoutNode.width2 = (short)super.screenX;
        this.layoutNode.height2 = (short)super.screenY;
        this.panel = (GroupElement)this.layoutNode.findById(52);
        this.anchor = this.layoutNode.computeRect(6);
        Rect listRect = this.layoutNode.computeRect(20);
        VillageHandler tabHandler = new VillageHandler();
        // Step 0 handler: each selection reported by the strip makes showSelectedTab swap pages.
        tabHandler.configure(this, 0);
        ObjectList tabLabels = new ObjectList();
        // Labels are added in tab order 0 to 4. This order must match the cases in showSelectedTab
        // and the badge indices in runTasks.
        tabLabels.add(GameTextLookup.getText(554221));
        tabLabels.add(StringTable.lookupText(386783));
        tabLabels.add(StringTable.lookupText(386780));
        tabLabels.add(StringTable.lookupText(386778));
        tabLabels.add(StringTable.lookupText(386777));
        ItemCell tabCell = new ItemCell();
        tabCell.init(true);
        this.pagedList = new PagedList();
        PagedList.init(this.pagedList, true, tabLabels, tabCell, tabHandler);
        this.pagedList.scrollbarWidth = 0;
        this.pagedList.spacing = 1;
        this.pagedList.left = listRect.x;
        this.pagedList.top = listRect.y;
        this.pagedList.resizeToContent();
        // The content width is saved after resizeToContent and before the height is forced to rect
        // 20's height.
        this.baseHeight = this.pagedList.screenX;
        this.pagedList.screenY = listRect.height;
        this.pagedList.scrollPos = 0;
        // The index is preselected before showSelectedTab, so the requested page is built right
        // away.
        this.pagedList.selectedIndex = tabIndex;
        Group.addChild(this, this.pagedList, null);
        this.showSelectedTab();
        FadeAction fadeIn = new FadeAction();
        FadeAction.start(fadeIn, this, false, 6, 0, 255);
        // Fade in from 0 to 255 over the whole widget area.
        Widget.beginInteraction(this, fadeIn, 0, 0, super.screenX, super.screenY);
        // A newly built tab 0 or 1 has just fetched its data in showSelectedTab, so the first
        // touch refresh waits 60 clock units.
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

    public final void showSelectedTab() {
        // Selecting the tab that is already active does nothing, because replaceActivePage returns
        // false. An index outside 0 to 4 changes nothing.
        switch (this.pagedList.selectedIndex) {
            case 0:
                if (this.replaceActivePage(this.homeTab)) {
                    if (this.homeTab == null) {
                        ObjectList conversationList = this.game.chat.conversations.conversations;
                        VillageHandler rowHandler = new VillageHandler();
                        // Step 1 row handler: tapping a conversation opens a PM window for its
                        // user.
                        rowHandler.configure(this, 1);
                        HomeScreen rowTemplate = new HomeScreen();
                        // Each row template gets its own cache loaded with its screen, here 58,
                        // and the list builds its row cells from that template.
                        rowTemplate.loader = rowTemplate.game.createUiCache();
                        rowTemplate.loader.loadScreen(58, -1);
                        rowTemplate.setLayout(rowTemplate.loader.createView(58));
                        this.homeTab = new ScrollList();
                        this.homeTab.clickable = false;
                        ScrollList.init(this.homeTab, false, conversationList, rowTemplate, rowHandler);
                        this.homeTab.spacing = 2;
                        PmSyncDispatcher pmSync = this.game.session.pmSync;
                        // PMs are fetched only when the list is first built. Later visits rely on
                        // the touch refresh in runTasks.
                        PmSyncDispatcher.requestUserNewPm();
                    }
                    this.activePage = this.homeTab;
                    Group.addChild(this, this.activePage, null);
                }
                break;
            case 1:
                if (this.replaceActivePage(this.shopTab)) {
                    if (this.shopTab == null) {
                        FriendAction rowTemplate = new FriendAction();
                        rowTemplate.loader = rowTemplate.game.createUiCache();
                        rowTemplate.loader.loadScreen(62, -1);
                        rowTemplate.setLayout(rowTemplate.loader.createView(62));
                        this.shopTab = new ScrollList();
                        this.shopTab.clickable = false;
                        // Rows come from friendSearch.invites and have no row handler, so taps are
                        // handled inside the row widgets.
                        ScrollList.init(this.shopTab, false, this.game.friendSearch.invites, rowTemplate, null);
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
                        // Unlike the list tabs, this page is attached first, then placed at the
                        // anchor with rect 6's size and loaded.
                        Group.addChild(this, this.mapTab, null);
                        Rect pageRect = this.layoutNode.computeRect(6);
                        Widget.setBounds(this.mapTab, this.anchor.x, this.anchor.y, pageRect.width, pageRect.height);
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
                        MentorPage rowTemplate = new MentorPage();
                        rowTemplate.loader = rowTemplate.game.createUiCache();
                        rowTemplate.loader.loadScreen(56, -1);
                        rowTemplate.setLayout(rowTemplate.loader.createView(56));
                        this.rankTab = new PagedList();
                        this.rankTab.clickable = false;
                        // Rows come from pmList.items, the same list that MentorPage and
                        // MentorHandler append to.
                        PagedList.init(this.rankTab, false, this.game.chat.pmList.items, rowTemplate, null);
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
                        Rect pageRect = this.layoutNode.computeRect(6);
                        Widget.setBounds(this.cityTab, this.anchor.x, this.anchor.y, pageRect.width, pageRect.height);
                        this.cityTab.clickable = false;
                        // The ShopLogScene is set up inline: screen 132, list rect 3 and title
                        // element 6, then a scroll list of catalog entries using a ShopScene row
                        // template built from the same screen.
                        ShopLogScene shopLog = this.cityTab;
                        shopLog.ui.loadScreen(132, -1);
                        shopLog.canvas = shopLog.ui.createView(132);
                        shopLog.canvas.hasPendingTasks();
                        shopLog.screenY = shopLog.canvas.height2;
                        shopLog.list = shopLog.canvas.computeRect(3);
                        shopLog.titleLabel = (TiledImageLayer)shopLog.canvas.findById(6);
                        ObjectList catalogEntries = shopLog.game.catalog.entries;
                        ShopScene rowTemplate = new ShopScene();
                        rowTemplate.ui = rowTemplate.game.createUiCache();
                        rowTemplate.ui.loadScreen(132, -1);
                        rowTemplate.attachCanvas(rowTemplate.ui.createView(132));
                        shopLog.pager = new ScrollList();
                        Group.addChild(shopLog, shopLog.pager, null);
                        ScrollList.init(shopLog.pager, false, catalogEntries, rowTemplate, null);
                        shopLog.pager.spacing = 2;
                        shopLog.pager.scrollPos = 0;
                        // start of the current day in local time, as seconds
                        shopLog.beginTime = ((shopLog.game.clock.now() + shopLog.game.timeZoneOffset * 3600) / 86400 * 24 - shopLog.game.timeZoneOffset) * 3600;
                        // maxTime starts equal to beginTime, and the title shows that time before
                        // requestLog runs.
                        shopLog.maxTime = shopLog.beginTime;
                        shopLog.titleLabel.image = ShopLogScene.formatTimeLabel(shopLog.maxTime);
                        shopLog.requestLog();
                    } else {
                        Group.addChild(this, this.cityTab, null);
                    }
                    this.activePage = this.cityTab;
                }
                break;
        }
    }
}
