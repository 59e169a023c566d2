/*
 * Cell of a scroll list that shows one RankEntry through a layout view: init sizes the view,
 * newCell builds further cells from it, setItem stores the entry and onShow fills three elements
 * from it. onShow records the entry's uId, and runTasks compares against that value so a changed
 * entry is shown again. draw copies the cell's position, size and blended alpha into the view
 * before drawing it. The reached marker depends on the mentee selected in the MentorScene that
 * holds the list.
 */
package app.mentor.page;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.RankEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MentorPanel extends TileCell {
    /**
     * Set only on the cell that MentorScene.refreshPanels builds; cells made by newCell leave it
     * null, so their update skips the clear.
     */
    public UiCache resources;
    public LayoutNode view;
    public RankEntry mentorRecord;
    /**
     * uId of the entry onShow last filled in; a mismatch in runTasks triggers a refill.
     */
    public int recordVersion;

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
        if (this.resources != null) {
            this.resources.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas2) {
        LayoutNode layoutNode = this.view;
        // Layout values are pushed from the cell on every draw, so the view follows the cell's
        // current position and size.
        layoutNode.posX = (short) originX(this);
        layoutNode.posY = (short) originY(this);
        layoutNode.width2 = (short) this.width;
        layoutNode.height2 = (short) this.height;
        layoutNode.alpha = Canvas2.blend(this.opacity, this.pointerState);
        layoutNode.draw(canvas2);
    }

    @Override
    public final void onLayout(Canvas2 canvas2, int i, int i2) {
    }

    @Override
    public final void setItem(Actor actor) {
        this.mentorRecord = (RankEntry) actor;
    }

    public final void init(LayoutNode layoutNode, int i) {
        this.view = layoutNode;
        // The cell takes the view's own height but the caller's width; in refreshPanels that width
        // is the thanks area divided by the number of rank entries.
        this.view.resourceId = 48;
        this.view.width2 = (short) i;
        this.width = this.view.width2;
        this.height = this.view.height2;
    }

    @Override
    public final void runTasks() {
        GameState instance = GameState.getInstance();
        // A changed uId clears ready and fills the cell again, and onShow sets ready once more.
        if (this.mentorRecord.uId != this.recordVersion) {
            this.ready = false;
            onShow();
        }
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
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
        return this.mentorRecord;
    }

    @Override
    public final TileCell newCell() {
        // Builds a further cell from createCopy of this view with the same width; setItem and
        // onShow fill it afterwards.
        LayoutNode layoutNode = this.view.createCopy();
        MentorPanel mentorPanel = new MentorPanel();
        mentorPanel.init(layoutNode, this.width);
        return mentorPanel;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        this.ready = true;
        // Storing uId here stops runTasks from refilling the cell until the entry's uId changes.
        this.recordVersion = this.mentorRecord.uId;
        // The cell sits in a scroll list whose parent is the mentor scene
        ((GroupElement) this.view.findById(1)).hasStates = MathUtil.greaterOrEqual(((MentorScene) this.container.container).selectedMentee.getPendingReward(), this.mentorRecord.uId);
        ((TiledImageLayer) this.view.findById(28)).image = Text.valueOf(this.mentorRecord.diamond);
        ((TextLayer) this.view.findById(3)).setShiftedText(Text.valueOf(this.mentorRecord.uId), '0');
    }
}
