/*
 * Renders one row of a scrolling list of couple summaries. bind attaches a layout tree and caches
 * five of its elements by id, setItem stores the Summary to show, and runTasks refreshes the row
 * on each call. onShow fills the avatar and number label only when the item's count differs from
 * lastId, while the panel text, info date and caption are rebuilt on every runTasks call. newCell
 * clones the layout tree so each row gets its own copy bound to the same owner screen. When input
 * is active and the layout reports frame 13, the row opens the owner's dialog and relays the
 * summary's height and depth.
 */
package app.couple;

import engine.Actor;
import app.config.NameResolver;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.LayoutElement;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.DateTime;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.session2.Summary;
import app.session2.TextLookup;
import app.session2.WeddingManager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.battle2.BattleState;

public final class CouplePanel extends TileCell {
    public TextureElement badge;
    public AnimatedLayer caption;
    public UiCache context;
    public TiledImageLayer infoPanel;
    public int lastId;
    public LabelLayer nameLabel;
    public TiledImageLayer panel;
    public Summary proposal;
    public LayoutNode state;
    /**
     * Starts as the current owner cast to CoupleScreen; bind replaces it with the screen passed
     * in.
     */
    public CoupleScreen owner = (CoupleScreen) CouplePanel.currentOwner;

    /**
     * Must run before draw, runTasks or onShow, since they dereference state and the cached
     * elements; each cast assumes the element with that id has that type, and a non-null element
     * of another type throws ClassCastException.
     */
    public final void bind(CoupleScreen owner, LayoutNode tree) {
        this.owner = owner;
        this.state = tree;
        this.state.resourceId = 5;
        LayoutNode layoutNode = this.state;
        layoutNode.hasPendingTasks();
        // Cell size is copied from the tree here, and draw writes it back into the tree before
        // every draw.
        this.screenX = this.state.width2;
        this.screenY = this.state.height2;
        LayoutElement child = this.state.findById(27);
        this.nameLabel = (LabelLayer) child;
        LayoutElement child2 = this.state.findById(44);
        this.panel = (TiledImageLayer) child2;
        LayoutElement child3 = this.state.findById(9);
        this.badge = (TextureElement) child3;
        LayoutElement child4 = this.state.findById(20);
        this.caption = (AnimatedLayer) child4;
        LayoutElement child5 = this.state.findById(29);
        this.infoPanel = (TiledImageLayer) child5;
    }

    @Override
    public final Widget findChild(Text path, boolean deep) {
        return Group.findChildAt(this, path, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // context can be null here, so it is only cleared when it has been set.
        if (this.context != null) {
            this.context.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action cb) {
        Group.addChild(this, child, cb);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Position, size and alpha are pushed into the tree before it draws itself; position and
        // size are narrowed to short, so values outside that range wrap.
        this.state.posX = (short) Widget.originX(this);
        this.state.posY = (short) Widget.originY(this);
        this.state.width2 = (short) this.screenX;
        this.state.height2 = (short) this.screenY;
        this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.state.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    @Override
    public final void setItem(Actor data) {
        // Resetting lastId to -1 makes the next runTasks call onShow even when the new item's
        // count equals the old one, unless that count is itself -1.
        this.lastId = -1;
        Summary summary = (Summary) data;
        this.proposal = summary;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int id = this.proposal.count;
        // item changed since last shown: refresh its contents
        if (id != this.lastId) {
            this.ready = false;
            onShow();
        }
        TiledImageLayer tiledImageLayer = this.panel;
        Summary summary = this.proposal;
        Text type = new Text();
        // startX chooses the panel text: 1 and 2 each pick their own lookup, and any other value,
        // such as 0 or 3, gets the third.
        tiledImageLayer.image = summary.startX == 1 ? type.append(TextLookup.lookup(340685)) : summary.startX == 2 ? type.append(TextLookup.lookup(340668)) : type.append(TextLookup.lookup(340686));
        // The ring list is built from the summary's rank, and its date string becomes the info
        // panel's image.
        DateTime rank = WeddingManager.createRingList(this.proposal.rank);
        this.infoPanel.image = rank.dateString();
        Text w2 = TextLookup.lookup(340654);
        Text title = w2.replace(game.placeholder0, NameResolver.nameOf(22118));
        Text t2 = title.replace(game.placeholder0, this.proposal.subtitle);
        this.caption.name = t2;
        int frame = this.state.renderFrame();
        // Frame 13 is only acted on while input is active; every other frame falls through to
        // normal input dispatch.
        boolean ready = Input.isActive();
        if (ready) {
            switch (frame) {
                case 13:
                    this.owner.openDialog();
                    BattleState.relay(Text.valueOf(this.proposal.height), this.proposal.depth);
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action cb) {
        Group.removeChild(this, child, cb);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.proposal;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the layout tree, so rows do not overwrite each
        // other's position, alpha or text.
        LayoutNode copy = this.state.createCopy();
        CouplePanel cell = new CouplePanel();
        cell.bind(this.owner, copy);
        return cell;
    }

    @Override
    public final void onHide() {
        // Clearing ready marks the row as not filled; runTasks also clears it before calling
        // onShow.
        this.ready = false;
    }

    @Override
    public final void onShow() {
        this.ready = true;
        // Recording the count here is what stops runTasks from calling onShow again for the same
        // item on the next call.
        this.lastId = this.proposal.count;
        this.badge.image = game.loadAvatar(this.proposal.footer);
        Text name = Text.valueOf(this.proposal.startY);
        LabelLayer labelLayer = this.nameLabel;
        labelLayer.setText(name);
        this.panel.visible = true;
    }
}
