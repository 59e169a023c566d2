/*
 * Shows a timed banner for one entry at a time from the wedding manager's pendingList. When
 * nothing is current, update takes the head of the list. A propose-type entry gets an avatar
 * picked by its ring. A wedding-type entry whose waitEnterTime exceeds the player's money gets
 * button element 14 and a longer limit, and is dropped otherwise. draw paints the label and counts
 * frames, and once shownCount passes showLimit it clears the entry so the next update dequeues
 * another.
 */
package m.aw.proposal;

import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.reader.TextPager;
import app.config.GameState;
import app.session2.RingMember;
import app.session2.WeddingManager;
import app.arena.ui2.WeddingScreen;
import app.ui.Action;
import app.ui.Widget;

public final class ProposalPanel extends Widget {
    public GroupElement textWidget;
    public UiCache frame;
    public LayoutNode container;
    /**
     * Frame list 6 of the container's owner; update indexes it with the entry's ring to pick the
     * avatar image.
     */
    public ObjectList imageSet = null;
    public int shownCount;
    /**
     * Frame budget for the current entry: 60, or 150 when the button is shown.
     */
    public int showLimit;
    public int elapsed;
    public int alpha;
    public Response avatarImage;
    public Text currentUserName;
    /**
     * Built lazily by draw on the first frame of each entry and nulled when the entry expires, so
     * each new label is laid out again.
     */
    public TextPager avatarPanel;
    public Point2 position;
    public RingMember currentItem;

    public ProposalPanel() {
        this.enabled = true;
        this.frame = GameState.getInstance().createUiCache();
        this.frame.loadScreen(162, -1);
        this.container = this.frame.createView(162);
        this.container.resourceId = 7;
        this.imageSet = this.container.owner.getFrames(6);
        this.textWidget = (GroupElement)this.container.findById(14);
        this.textWidget.visible = false;
    }

    @Override
    public void draw(Canvas2 g) {
        // No label means no current entry: draw skips everything, including the frame counter.
        if (GameState.isNullOrEmpty(this.currentUserName)) {
            return;
        }
        int alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.container.posX = (short)Widget.originX(this);
        this.container.posY = (short)Widget.originY(this);
        this.container.alpha = alpha;
        this.container.width2 = (short)this.screenX;
        this.container.height2 = (short)this.screenY;
        g.fillRect(this.container.posX, this.container.posY, this.container.width2, this.container.height2, Integer.MIN_VALUE);
        this.container.draw(g);
        if (this.avatarPanel == null) {
            this.avatarPanel = new TextPager();
            this.avatarPanel.setSize(this.screenX, this.screenY);
            this.avatarPanel.setOptions(this.screenY, 0, 0, -170, -16777216, 0, 6, 14);
            this.avatarPanel.layoutText(this.currentUserName);
            this.avatarPanel.measureContentWidth();
            this.position = new Point2();
            // Centres the text horizontally: with screenX 400 and contentWidth 100, x is posX plus
            // 150.
            this.position.x = this.container.posX + (this.screenX - this.avatarPanel.contentWidth) / 2;
            this.position.y = this.container.posY;
        }
        this.avatarPanel.draw(g, this.position.x, this.position.y);
        if (this.avatarImage != null) {
            // Scale is inversely proportional to the image width, e.g. a width of 100 gives 3000;
            // a width of 0 would throw ArithmeticException.
            int imgScale = 300000 / this.avatarImage.getWidth();
            int imgX = this.position.x - 15 - 5;
            int imgY = this.position.y + this.screenY / 2;
            g.drawImage(this.avatarImage, imgX, imgY, 0, false, imgScale, imgScale, -1);
        }
        // The check follows the drawing, so an entry with limit 60 is drawn at counts 0 through
        // 61, which is 62 frames, before its fields are cleared.
        if (this.shownCount > this.showLimit) {
            this.currentItem = null;
            this.currentUserName = null;
            this.avatarPanel = null;
            this.avatarImage = null;
        }
        ++this.shownCount;
    }

    @Override
    public void update() {
        RingMember nextItem;
        GameState game = GameState.getInstance();
        // Dequeue only when idle. The entry leaves the list before it is checked, so a dropped
        // entry is not retried.
        if (this.currentItem == null) {
            WeddingManager weddingMgr = game.weddingManager;
            if (weddingMgr.pendingList.size() > 0) {
                nextItem = (RingMember)weddingMgr.pendingList.get(0);
                weddingMgr.pendingList.removeAt(0);
            } else {
                nextItem = null;
            }
            this.currentItem = nextItem;
            if (this.currentItem != null) {
                this.textWidget.visible = false;
                this.showLimit = 60;
                // Propose and wedding types are tested in that order; an entry of neither type is
                // still shown for 60 frames, with no new avatar and no button.
                if (this.currentItem.type.contains(weddingMgr.proposeType)) {
                    this.avatarImage = (Response)this.imageSet.get(this.currentItem.ring);
                } else if (this.currentItem.type.contains(weddingMgr.weddingType)) {
                    if (game.player.getMoney() < this.currentItem.waitEnterTime) {
                        this.textWidget.visible = true;
                        this.showLimit = 150;
                    } else {
                        // The player already has enough money, so the entry is discarded and
                        // nothing shows until the next update dequeues again.
                        this.currentItem = null;
                    }
                }
                if (this.currentItem != null) {
                    this.currentUserName = this.currentItem.buildLabel();
                    this.shownCount = 0;
                    this.elapsed = 0;
                    this.alpha = 255;
                }
            }
        }
        int action = this.container.renderFrame();
        if (Input.isPressed()) {
            WeddingManager weddingMgr = game.weddingManager;
            switch (action) {
                case 14: {
                    // Every condition is checked again at press time, so a press after expiry, or
                    // after the money condition no longer holds, does nothing and the press is not
                    // consumed.
                    if (!this.textWidget.visible || this.currentItem == null || !this.currentItem.type.contains(weddingMgr.weddingType) || game.player.getMoney() >= this.currentItem.waitEnterTime) break;
                    WeddingScreen.openSubscreen(this.currentItem.chatId);
                    Input.consume();
                }
            }
        }
        Widget.updateTasks(this);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return null;
    }

    public void dispose() {
    }
}
