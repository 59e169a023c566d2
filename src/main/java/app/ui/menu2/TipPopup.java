/*
 * A popup menu anchored to a player on screen. showAtWithButtons filters a label list by the
 * relation between the anchored player, the local player and the open player card. It puts the
 * kept labels into a ScrollList of PopupPage cells inside a layout page and grows that page to fit
 * the list. It then picks a side of the anchor from the alignment, clamps the vertical position to
 * the screen and starts a fade-in interaction. runTasks hides the popup when a press lands outside
 * its bounds and sets closed. Until then, update calls the listener on every update.
 */
package app.ui.menu2;

import app.anim.FadeAction;
import app.config.AppState;
import app.dialog.ScrollList;
import app.dialog.DialogManager;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.RenderContext;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model3.GameTextLookup;
import app.model3.GameTextLookupAlt;
import app.model3.PlayerInfo;
import app.session.BaseHandler;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class TipPopup extends Group {
    public Listener listener;
    public BaseHandler callback;
    /**
     * Anchor rectangle in screen coordinates, saved by showAtWithButtons and used only for
     * placement.
     */
    public int anchorX;
    public int anchorY;
    public int anchorWidth;
    public int anchorHeight;
    /**
     * Placement side: 4, 8, 16 and 32 are handled in the switch in showAtWithButtons, and any
     * other value puts the popup at 0,0.
     */
    public int alignment;
    public PlayerInfo anchor;
    public ScrollList tooltip;
    public LayoutNode contentPage;
    /**
     * Rectangle of element 4 of the content page; the list is placed in it, and the page grows by
     * how much the list is taller than it.
     */
    public Rect sizeInfo;
    /**
     * Its values are appended as extra labels after the filtered ones in showAtWithButtons.
     */
    public RenderContext pending;
    /**
     * Second copy of the content page. Its resourceId and position are set per side, and its
     * width2 or height2 is the gap kept between anchor and popup.
     */
    public LayoutNode tipPage;
    public Text titleText;
    public Text okText;
    public Text cancelText;
    public Text helpText;
    public Text noticeText;
    public Text shareText;
    public Text inviteText;
    public UiCache state;
    /**
     * Set when an outside press hides the popup. It stops update from calling the listener again.
     */
    public boolean closed;

    public TipPopup() {
        super();
        this.pending = null;
        // Labels are looked up once here. Both the default button list and the label matching in
        // showAtWithButtons compare against these same objects.
        this.titleText = GameTextLookup.getText(554226);
        this.okText = GameTextLookup.getText(554229);
        this.cancelText = GameTextLookup.getText(554221);
        this.helpText = GameTextLookup.getText(554231);
        this.noticeText = GameTextLookup.getText(554197);
        this.shareText = GameTextLookup.getText(554195);
        this.inviteText = GameTextLookupAlt.getText(554252);
        this.state = game.createUiCache();
        this.closed = false;
        this.pending = new RenderContext();
    }

    @Override
    public final Widget findChild(Text id, boolean recursive) {
        return Group.findChildAt(this, id, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        this.state.clear();
        Group.updateChildren(this);
        // The listener is called on every update while the popup is open, not only once.
        if(!this.closed && this.listener != null) {
            this.listener.onComplete(this);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The page is drawn before the children, so the list appears on top of the page
        // background.
        this.contentPage.posX = ((short)Widget.originX(this));
        this.contentPage.posY = ((short)Widget.originY(this));
        this.contentPage.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.contentPage.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // A press outside the popup closes it.
        if(Input.isPressed(0x8000000)) {
            if(!Input.isInside(((short)Widget.originX(this)), ((short)Widget.originY(this)), this.screenX, this.screenY)) {
                this.hide();
                this.closed = true;
            }
        }

        // Input still reaches the children after an outside press, so a press inside the bounds is
        // handled by the list.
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

    /**
     * A null button list makes showAtWithButtons use the default six labels.
     */
    public final void showAt(PlayerInfo item, int x, int y, int width, int height, int align) {
        this.showAtWithButtons(item, x, y, width, height, align, null);
    }

    public final void showAtWithButtons(PlayerInfo item, int x, int y, int width, int height, int align, ObjectList buttons) {
        this.anchor = item;
        this.anchorX = x;
        this.anchorY = y;
        this.anchorWidth = width;
        this.anchorHeight = height;
        this.alignment = align;
        // Everything below runs only when the anchored player is not the local player. For the
        // local player nothing is built or shown, though the anchor fields are still stored.
        if (item.userId != game.player.userId) {
            this.state.loadScreen(24, -1);
            this.contentPage = this.state.createView(24);
            this.contentPage.hasPendingTasks();
            this.sizeInfo = this.contentPage.computeRect(4);

            ObjectList items = new ObjectList();
            AppState appState = AppState.getInstance();
            // The default order (title, ok, help, cancel, share, invite) is also the order the
            // kept labels appear in, because the loop preserves input order.
            if(buttons == null) {
                ObjectList defaults = new ObjectList();
                defaults.add(this.titleText);
                defaults.add(this.okText);
                defaults.add(this.helpText);
                defaults.add(this.cancelText);
                defaults.add(this.shareText);
                defaults.add(this.inviteText);
                buttons = defaults;
            }

            Text label;

            // Each requested label is kept, replaced or dropped by the rules below. A label
            // matching none of the known texts is dropped, and duplicates in the input give
            // duplicates in the list.
            int i = 0;
            int l = buttons.size();
            for(; i < l; ++i) {
                label = (Text) buttons.get(i);
                if(label.matches(this.titleText)) {
                    // Players in itemStore get noticeText in place of titleText, except the
                    // card's player while the player card is open.
                    if(appState.itemStore.contains(item.userId)) {
                        // The player card counts as open when a child with game.panelId is found
                        // anywhere under game.screens.
                        if(Group.findChildAt(game.screens, game.panelId, true) != null) {
                            if(game.visit.player.userId != item.userId) {
                                items.add(this.noticeText);
                            }
                        }
                        else {
                            items.add(this.noticeText);
                        }
                    }
                    else if(item.userId != game.player.userId) {
                        // Players not in itemStore get titleText only when they are not the local
                        // player.
                        items.add(this.titleText);
                    }
                }
                else if(label.matches(this.okText)) {
                    items.add(this.okText);
                }
                else if(label.matches(this.helpText)) {
                    if(item.userId != game.player.userId) {
                        items.add(this.helpText);
                    }
                }
                else if(label.matches(this.cancelText)) {
                    items.add(this.cancelText);
                }
                else if(label.matches(this.shareText)) {
                    // Share is shown when no player card is open, or when one is open for a
                    // different player than the anchored one.
                    if(Group.findChildAt(game.screens, game.panelId, true) == null) {
                        items.add(this.shareText);
                    }
                    else if(game.visit.player.userId != item.userId) {
                        items.add(this.shareText);
                    }
                }
                else if(label.matches(this.inviteText)) {
                    // Invite uses the opposite rule for an open card: it is shown only when the
                    // open card belongs to the anchored player.
                    if(Group.findChildAt(game.screens, game.panelId, true) == null) {
                        items.add(this.inviteText);
                    }
                    else if(game.visit.player.userId == item.userId) {
                        items.add(this.inviteText);
                    }
                }
            }
            // Extra labels from pending are added after the filtered ones, with no filtering.
            ObjectList extraButtons = this.pending.values();
            i = 0;
            int count = extraButtons.size();
            while(i < count) {
                items.add((Text) extraButtons.get(i));
                ++i;
            }
            // Handler passed to the list with the labels; it is configured with this popup and 0.
            JoinApply handler = new JoinApply();
            handler.configure(this, 0);

            // Template cell for the list, with its own cache and its own view of screen 24, the
            // same screen the content page uses.
            PopupPage cell = new PopupPage();
            cell.state = cell.game.createUiCache();
            cell.state.loadScreen(24, -1);
            LayoutNode cellPage = cell.state.createView(24);
            cell.setPage(cellPage);
            this.tooltip = new ScrollList();
            // The list is built from the kept labels, the template cell and the handler, with no
            // spacing. It is then sized to its content and scrolled to the top.
            ScrollList.init(this.tooltip, false, items, cell, handler);
            this.tooltip.spacing = 0;
            this.tooltip.resizeToContent();
            this.tooltip.scrollPos = 0;
            // The list takes the position and width of rect 4; its height comes from its content.
            this.tooltip.left = this.sizeInfo.x;
            this.tooltip.top = this.sizeInfo.y;
            this.tooltip.screenX = this.sizeInfo.width;
            // The page grows by the list height minus the rect height. For example, page 200, rect
            // 100 and list 160 give a page height of 260.
            this.contentPage.height2 = ((short)(this.contentPage.height2 + (this.tooltip.screenY - this.sizeInfo.height)));
            Group.addChild(this, this.tooltip, null);
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, this, false, 6, 0, 255);
            // The popup's own size is fixed here from the content page. That size is used for
            // placement below and for the outside-press test in runTasks.
            this.screenX = this.contentPage.width2;
            this.screenY = this.contentPage.height2;
            this.tooltip.resizeToContent();
            this.contentPage.hasPendingTasks();
            this.contentPage.height2 = ((short)(this.contentPage.height2 + (this.tooltip.screenY - this.sizeInfo.height)));
            this.tipPage = this.contentPage.createCopy();

            // Place the popup beside the anchor on the side given by the alignment, then keep it on screen.
            int popupX;
            int popupY;
            switch(this.alignment) {
                case 4: {
                    // Left is preferred. The popup goes left of the anchor only if anchorX exceeds
                    // popup width plus gap; otherwise it goes right. For example, anchorX 300,
                    // width 200 and gap 20 give popupX 80 and tipPage.posX 260.
                    if(this.anchorX > this.screenX + this.tipPage.width2) {
                        this.tipPage.resourceId = 3;
                        this.tipPage.hasPendingTasks();
                        popupX = this.anchorX - this.screenX - this.tipPage.width2;
                        this.tipPage.posX = ((short)(popupX + this.screenX - this.tipPage.width2));
                    }
                    else {
                        this.tipPage.resourceId = 2;
                        this.tipPage.hasPendingTasks();
                        // Right of the anchor, past the gap. For example, anchorX 100, anchorWidth
                        // 50 and gap 20 give popupX 170.
                        popupX = this.anchorX + this.anchorWidth + this.tipPage.width2;
                        this.tipPage.posX = ((short)popupX);
                    }

                    // The popup is centred vertically on the anchor with integer division. For
                    // example, anchorY 400, anchorHeight 40 and popup height 120 give popupY 360.
                    // tipPage is centred with its own height.
                    popupY = this.anchorY + (this.anchorHeight - this.screenY) / 2;
                    this.tipPage.posY = ((short)(this.anchorY + (this.anchorHeight - this.tipPage.height2) / 2));
                    break;
                }
                case 8: {
                    // Right is preferred. The test uses the space between the anchor's right edge
                    // and the scaled screen width.
                    if(ScreenMetrics.getScaledWidth() - (this.anchorX + this.anchorWidth) > this.screenX + this.tipPage.width2) {
                        this.tipPage.resourceId = 2;
                        this.tipPage.hasPendingTasks();
                        popupX = this.anchorX + this.anchorWidth + this.tipPage.width2;
                        this.tipPage.posX = ((short)popupX);
                    }
                    else {
                        this.tipPage.resourceId = 3;
                        this.tipPage.hasPendingTasks();
                        popupX = this.anchorX - this.screenX - this.tipPage.width2;
                        this.tipPage.posX = ((short)(popupX + this.screenX - this.tipPage.width2));
                    }

                    popupY = this.anchorY + (this.anchorHeight - this.screenY) / 2;
                    this.tipPage.posY = ((short)(this.anchorY + (this.anchorHeight - this.tipPage.height2) / 2));
                    break;
                }
                case 16: {
                    // Above is preferred when anchorY exceeds popup height plus gap; otherwise the
                    // popup goes below the anchor.
                    if(this.anchorY > this.screenY + this.tipPage.height2) {
                        this.tipPage.resourceId = 4;
                        this.tipPage.hasPendingTasks();
                        popupY = this.anchorY - this.screenY - this.tipPage.height2;
                        this.tipPage.posY = ((short)(popupY + this.screenY - this.tipPage.height2));
                    }
                    else {
                        this.tipPage.resourceId = 5;
                        this.tipPage.hasPendingTasks();
                        popupY = this.anchorY + this.anchorHeight + this.tipPage.height2;
                    }

                    // The popup is centred horizontally on the anchor, then kept within 0 and
                    // screen width minus popup width. For example, screen 480, popup 200, anchor
                    // at 400 with width 60 gives 330, clamped to 280.
                    int centeredX = this.anchorX + (this.anchorWidth - this.screenX) / 2;
                    if(centeredX < 0) {
                        popupX = 0;
                    }
                    else {
                        popupX = ScreenMetrics.getScaledWidth() - this.screenX;
                        if(centeredX <= popupX) {
                            popupX = centeredX;
                        }
                    }

                    this.tipPage.posX = ((short)(this.anchorX + (this.anchorWidth - this.tipPage.width2) / 2));
                    break;
                }
                case 32: {
                    // Below is preferred when the space under the anchor's bottom edge exceeds
                    // popup height plus gap; otherwise the popup goes above.
                    if(ScreenMetrics.getScaledHeight() - (this.anchorY + this.anchorHeight) > this.screenY + this.tipPage.height2) {
                        this.tipPage.resourceId = 5;
                        this.tipPage.hasPendingTasks();
                        popupY = this.anchorY + this.anchorHeight + this.tipPage.height2;
                        this.tipPage.posY = ((short)popupY);
                    }
                    else {
                        this.tipPage.resourceId = 4;
                        this.tipPage.hasPendingTasks();
                        popupY = this.anchorY - this.screenY - this.tipPage.height2;
                        this.tipPage.posY = ((short)(popupY + this.screenY - this.tipPage.height2));
                    }

                    int centeredX = this.anchorX + (this.anchorWidth - this.screenX) / 2;
                    if(centeredX < 0) {
                        popupX = 0;
                    }
                    else {
                        popupX = ScreenMetrics.getScaledWidth() - this.screenX;
                        if(centeredX <= popupX) {
                            popupX = centeredX;
                        }
                    }

                    this.tipPage.posX = ((short)(this.anchorX + (this.anchorWidth - this.tipPage.width2) / 2));
                    break;
                }
                default: {
                    // Any other alignment places the popup at the top-left corner and leaves
                    // tipPage unpositioned.
                    popupY = 0;
                    popupX = 0;
                    break;
                }
            }

            // Only the vertical position is clamped: first to the top, then to the bottom. A popup
            // taller than the screen ends with a negative y, because the bottom clamp runs last.
            if(popupY < 0) {
                popupY = 0;
            }

            int screenHeight = ScreenMetrics.getScaledHeight();
            if(this.screenY + popupY > screenHeight) {
                popupY = screenHeight - this.screenY;
            }

            this.contentPage.posX = ((short)popupX);
            this.contentPage.posY = ((short)popupY);
            // The interaction starts with the fade and the final page bounds, so the fade-in runs
            // at the placed position.
            Widget.beginInteraction(this, fade, this.contentPage.posX, this.contentPage.posY, this.contentPage.width2, this.contentPage.height2);
        }
    }

    public final void hide() {
        // DialogManager.show is called with no action, so hiding runs without a fade.
        DialogManager.show(this, null);
    }
}
