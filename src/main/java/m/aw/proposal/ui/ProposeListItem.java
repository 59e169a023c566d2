/*
 * One row of the received-proposal list, bound to a StatsBlock. addChild(form, layout) wires the
 * row to its form and to layout resource 4, looking up each widget by element id. setItem swaps
 * the data and forces a refresh, which runTasks performs through onShow when the item's hits
 * differs from lastItemId. runTasks also picks the status text from the item's level and handles
 * two presses. Element 13 closes the list and shows the proposer's tip, and element 11 builds and
 * fades in a ProposalDetailForm.
 */
package m.aw.proposal.ui;

import app.anim.FadeAction;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.DateTime;
import app.config.NameResolver;
import app.mathutil.Response;
import app.dialog.TileCell;
import app.session2.Pair;
import app.session2.StatsBlock;
import app.session2.TextLookup;
import app.session2.WeddingManager;
import app.model3.PlayerInfo;
import app.ui.menu2.TipPopup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ProposeListItem extends TileCell {
    public GroupElement textWidget;
    public UiCache container9;
    public AnimatedLayer thumb;
    public LayoutNode frame;
    // true while the cell is in view (onShow until onHide)
    public boolean shown;
    public LabelLayer avatar;
    public TextureElement headerWidget;
    public ProposeHistoryForm historyForm;
    public TiledImageLayer statusWidget;
    public TiledImageLayer nameWidget;
    public StatsBlock item;
    /**
     * The hits value of the item last written into the widgets; -1 means nothing has been written
     * yet.
     */
    public int lastItemId;

    public ProposeListItem() {
        // pendingTarget is only a starting value; addChild sets the form again when the row is
        // wired.
        this.historyForm = (ProposeHistoryForm)ProposeListItem.pendingTarget;
    }

    @Override
    public void setItem(Actor item) {
        // Resetting to -1 makes the next runTasks call onShow, e.g. a row given an item with hits
        // 42 refreshes once and then records 42.
        this.lastItemId = -1;
        this.item = (StatsBlock)item;
    }

    @Override
    public void update() {
        // Only the template row gets container9, set in ProposeHistoryForm.rebuildView; rows made
        // by newCell leave it null.
        if (this.container9 != null) {
            this.container9.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void draw(Canvas2 g) {
        this.frame.posX = (short)Widget.originX(this);
        this.frame.posY = (short)Widget.originY(this);
        this.frame.width2 = (short)this.screenX;
        this.frame.height2 = (short)this.screenY;
        this.frame.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.frame.draw(g);
    }

    @Override
    public void onLayout(Canvas2 g, int offX, int offY) {
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return this.item;
    }

    @Override
    public void addChild(Widget widget, Action onError) {
        Group.addChild(this, widget, onError);
    }

    @Override
    public void removeChild(Widget widget, Action onComplete) {
        Group.removeChild(this, widget, onComplete);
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
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // item must be set beforehand, since runTasks reads it without a null check.
        if (this.lastItemId != this.item.hits) {
            this.shown = false;
            this.onShow();
        }
        // Level 0 shows element 11 and hides the status text; levels 1 to 3 each show a lookup
        // text, and any other level shows an empty Text.
        if (this.item.level == 0) {
            this.textWidget.visible = true;
            this.nameWidget.visible = false;
        } else {
            this.textWidget.visible = false;
            this.nameWidget.visible = true;
            TiledImageLayer layer = this.nameWidget;
            StatsBlock item = this.item;
            Text txt = new Text();
            switch (item.level) {
                case 1: {
                    txt = TextLookup.lookup(340675);
                    break;
                }
                case 2: {
                    txt = TextLookup.lookup(340668);
                    break;
                }
                case 3: {
                	txt = TextLookup.lookup(340645);
                	break;
                }
                case 0: {
                    txt = new Text();
                    break;
                }
            }
            layer.image = txt;
        }
        int action = this.frame.renderFrame();
        if (Input.isPressed()) {
            switch (action) {
                case 13: {
                    // The list form is closed before the tip opens; the tip still reads this row's
                    // item and frame.
                    this.historyForm.openHistoryForm();
                    this.openPartner();
                    break;
                }
                case 11: {
                    // The detail form is filled here: view 162 as resource 1, with widgets looked
                    // up by element ids 25, 41, 34, 5 and 6.
                    ProposalDetailForm form = new ProposalDetailForm();
                    StatsBlock item = this.item;
                    form.proposeItem = item;
                    form.closeListener = null;
                    form.container7.loadScreen(162, -1);
                    form.frame = form.container7.createView(162);
                    form.frame.resourceId = 1;
                    form.frame.width2 = (short)form.screenX;
                    form.frame.height2 = (short)form.screenY;
                    form.avatar = (LabelLayer)form.frame.findById(25);
                    form.nameLabel = (AnimatedLayer)form.frame.findById(41);
                    form.infoLabel = (TextureElement)form.frame.findById(34);
                    form.timeLabel = (AnimatedLayer)form.frame.findById(5);
                    form.actionButton = (TiledImageLayer)form.frame.findById(6);
                    // ringSlots is indexed by the item's tick; the same tick is also shown as text
                    // in the avatar label.
                    Pair rollEntry = (Pair)form.host.weddingManager.ringSlots.get(item.tick);
                    form.actionButton.image = rollEntry.firstText;
                    Response imgRef = form.host.loadAvatar(item.tag);
                    form.infoLabel.image = imgRef;
                    Text avatarText = Text.valueOf(item.tick);
                    form.avatar.setText(avatarText);
                    form.timeLabel.name = item.note;
                    form.nameLabel.name = item.name;
                    FadeAction action2 = new FadeAction();
                    // Fades the form in (0 to 255) and starts interaction over its full frame
                    // size.
                    FadeAction.start(action2, form, false, 6, 0, 255);
                    Widget.beginInteraction(form, action2, 0, 0, form.frame.width2, form.frame.height2);
                }
            }
        }
        Group.dispatchInput(this);
    }

    /**
     * The new cell reads pendingTarget in its constructor and is then rebound to this row's form
     * with a copy of this row's frame.
     */
    @Override
    public TileCell newCell() {
        ProposeListItem cell = new ProposeListItem();
        cell.addChild(this.historyForm, this.frame.createCopy());
        return cell;
    }

    @Override
    public void onHide() {
        this.shown = false;
    }

    /**
     * Fills the widgets from the item: avatar image from tag, tick as label text, a date string
     * from misses, and the thumb text. It records hits so runTasks does not refresh again for the
     * same item.
     */
    @Override
    public void onShow() {
        this.shown = true;
        this.lastItemId = this.item.hits;
        Response imgRef = this.host.loadAvatar(this.item.tag);
        this.headerWidget.image = imgRef;
        Text ringText = Text.valueOf(this.item.tick);
        this.avatar.setText(ringText);
        DateTime dateInfo = WeddingManager.createRingList(this.item.misses);
        this.statusWidget.image = dateInfo.dateString();
        Text timeText = this.item.note;
        Text text = TextLookup.lookup(340654);
        Text timeStr = NameResolver.nameOf(22118);
        // The composed text is shown in the row's thumb label.
        this.thumb.name = text.replace(this.host.placeholder0, this.item.name).replace(this.host.placeholder1, timeStr);
    }

    public void addChild(ProposeHistoryForm form, LayoutNode layout) {
        this.historyForm = form;
        this.frame = layout;
        // Resource 4 selects the row layout, and the row's size is taken from that layout.
        this.frame.resourceId = 4;
        this.frame.hasPendingTasks();
        this.screenX = this.frame.width2;
        this.screenY = this.frame.height2;
        this.avatar = (LabelLayer)this.frame.findById(24);
        this.nameWidget = (TiledImageLayer)this.frame.findById(26);
        this.headerWidget = (TextureElement)this.frame.findById(13);
        this.thumb = (AnimatedLayer)this.frame.findById(19);
        this.statusWidget = (TiledImageLayer)this.frame.findById(28);
        this.textWidget = (GroupElement)this.frame.findById(11);
    }

    // The partner's player tip (the proposer of this row), placed on the row's name button.
    private void openPartner() {
        PlayerInfo player = new PlayerInfo();
        player.userId = this.item.total;
        player.userName = this.item.name;
        player.avatar = this.item.tag;
        player.serverId = Text.valueOf(this.item.retries);
        // The tip is anchored to element 13's rectangle, the element whose press calls this
        // method.
        Rect rect = this.frame.computeRect(13);
        new TipPopup().showAt(player, rect.x, rect.y, rect.width, rect.height, 4);
    }
}
