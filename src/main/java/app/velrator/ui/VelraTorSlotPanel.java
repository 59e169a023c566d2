/*
 * One row of the enroll panel's list, showing a ReportUser's two names and the win markers.
 * VelraTorEnrollPanel builds a template row, and newCell clones it for each visible row. setItem
 * marks the row dirty when the item changes, and the next runTasks calls onShow to fill in the
 * labels. A row whose reportId is not yet in the guild's report cache starts 1 high and grows to
 * 26 through a PositionAction. A known row is set to 26 at once.
 */
package app.velrator.ui;

import engine.Actor;
import app.anim.PositionAction;
import app.dialog.TileCell;
import app.guild.ReportUser;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VelraTorSlotPanel extends TileCell {
    public UiCache rootNode;

    public LayoutNode layout;

    public ReportUser data;

    public TiledImageLayer nameText;

    public TiledImageLayer countText;

    public TiledImageLayer bonusIcon;

    public TiledImageLayer penaltyIcon;

    public TiledImageLayer penaltyGlow;

    public TiledImageLayer statusIcon;

    /**
     * The reportId that was last applied; setItem compares against it.
     */
    public int lastLevel;

    /**
     * Set by setItem and cleared by onShow. runTasks calls onShow only while it is set.
     */
    public boolean dirty4;

    /**
     * Row width, as given to init; the enroll panel passes the list's width.
     */
    public int slot;

    public PositionAction effect;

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
        if (this.rootNode != null) this.rootNode.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action t) {
        Widget.addTask(this, t);
    }

    @Override
    public final void addChild(Widget w, Action cb) {
        Group.addChild(this, w, cb);
    }

    @Override
    public final void draw(Canvas2 g) {
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        // The layout is resized to the widget on every frame, so its height follows the grow
        // animation.
        this.layout.width2 = (short) this.screenX;
        this.layout.height2 = (short) this.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        g.save();
        // Clipping to the row keeps a partly grown row from drawing over its neighbours.
        g.clipRect(this.layout.posX, this.layout.posY, this.screenX, this.screenY);
        this.layout.draw(g);
        g.restore();
        Group.drawChildren(this, g);
    }

    @Override
    public final void onLayout(Canvas2 g, int maxWidth, int maxHeight) {
    }

    @Override
    public final void setItem(Actor item) {
        final ReportUser prev = this.data;
        this.data = (ReportUser)item;
        // A new item or a change of status rebuilds the row; giving it the same item again leaves
        // the labels and height as they are.
        if(this.data != prev || this.data.reportId != this.lastLevel) {
            this.dirty4 = true;
            this.lastLevel = this.data.reportId;
            
            final Text key = Text.valueOf(this.data.reportId);
            // busy is read before any new effect is added. While a task runs, the row keeps its
            // current height and no second animation is started.
            final boolean busy = Widget.hasPending(this);
            // an entry not seen before slides in, a known one is shown at full height
            if(!game.guild.reportCache.hasKey(key)) {
                // Stored immediately, so the same entry counts as known on every later setItem.
                game.guild.reportCache.put(key, key);
                if(!busy) {
                    this.effect = new PositionAction();
                    // The action receives the row width and the heights 1 and 26, matching the
                    // 1-high start from init and the 26 used for known rows.
                    PositionAction.start(this.effect, this, 15, this.slot, 1, this.slot, 26);
                    Widget.addTask(this, this.effect);
                }
            } else if(!busy) {
                this.screenY = 26;
            }
        } 
    }

    public final void init(LayoutNode layout, int slot) {
        this.layout = layout;
        this.layout.resourceId = 9;
        this.layout.hasPendingTasks();
        this.nameText = (TiledImageLayer)this.layout.findById(71);
        this.countText = (TiledImageLayer)this.layout.findById(76);
        this.bonusIcon = (TiledImageLayer)this.layout.findById(72);
        this.penaltyIcon = (TiledImageLayer)this.layout.findById(74);
        this.penaltyGlow = (TiledImageLayer)this.layout.findById(73);
        this.statusIcon = (TiledImageLayer)this.layout.findById(75);
        this.slot = slot;
        this.layout.width2 = (short)slot;
        this.screenX = this.layout.width2;
        // A fresh row starts collapsed to height 1 until setItem grows it or sets it.
        this.screenY = 1;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Labels are refreshed at most once per item change rather than on every frame.
        if(this.dirty4) this.onShow();
        this.layout.renderFrame();
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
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
        return this.data;
    }

    @Override
    public final TileCell newCell() {
        // Each row gets its own copy of the template layout, but all rows share the template's
        // width.
        LayoutNode copy = this.layout.createCopy();
        VelraTorSlotPanel cell = new VelraTorSlotPanel();
        cell.init(copy, this.slot);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        this.dirty4 = false;
        this.nameText.image = this.data.userName1;
        this.countText.image = this.data.userName2;
        // This uses the same sign rule as the enroll panel. For example, win 2 shows the bonus and
        // status icons, win -1 shows the penalty icon and glow, and 0 hides all four.
        if(this.data.win > 0) {
            this.bonusIcon.visible = true;
            this.penaltyIcon.visible = false;
            this.penaltyGlow.visible = false;
            this.statusIcon.visible = true;
        } else if(this.data.win < 0) {
            this.bonusIcon.visible = false;
            this.penaltyIcon.visible = true;
            this.penaltyGlow.visible = true;
            this.statusIcon.visible = false;
        } else {
            this.bonusIcon.visible = false;
            this.penaltyIcon.visible = false;
            this.penaltyGlow.visible = false;
            this.statusIcon.visible = false;
        } 
    }
}
