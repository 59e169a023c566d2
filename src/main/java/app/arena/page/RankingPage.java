/*
 * One row of the arena ranking list: a TileCell that shows a RankingEntry through its own
 * LayoutNode. bindFrame attaches a layout to the cell and copies the layout's size into screenX
 * and screenY. newCell makes further rows by binding a copy of this cell's frame. setItem stores
 * the entry, and onShow writes level, name, honor, background and rank badge into the frame's
 * elements. draw places the frame at the cell origin and sizes it from screenX and screenY.
 */
package app.arena.page;

import app.dialog.TileCell;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

final public class RankingPage extends TileCell {

    public RankingEntry entry;
    /**
     * Only the prototype built by RankingLoader receives a cache; cells made by newCell leave it
     * null, which update checks.
     */
    public UiCache scene;
    public LayoutNode frame;
    // Set while the cell is on screen (onShow, onHide).
    public boolean shown;

    public RankingPage() {
    }

    @Override
    public Widget findChild(Text name, boolean includeDescendants) {
        return Group.findChildAt(this, name, includeDescendants);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        if (scene != null) {
            scene.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public void draw(Canvas2 canvas) {
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.width2 = (short) screenX;
        frame.height2 = (short) screenY;
        frame.alpha = Canvas2.blend(opacity, pointerState);

        frame.draw(canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int parentX, int parentY) {

    }

    @Override
    public void setItem(Actor item) {
        // The item must be a RankingEntry, since it is cast without a check; onShow reads its
        // fields.
        entry = (RankingEntry) item;
    }

    public void bindFrame(LayoutNode ui) {
        this.frame = ui;
        // The size is read only after resource 2 is selected on the root.
        this.frame.resourceId = 2;
        LayoutNode root = ui;
        root.hasPendingTasks();
        screenX = root.width2;
        screenY = root.height2;
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action removalTask) {
        Group.removeChild(this, child, removalTask);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return entry;
    }

    @Override
    public TileCell newCell() {
        // Each new cell binds the result of createCopy rather than sharing the prototype's frame.
        LayoutNode rootEl = frame.createCopy();
        RankingPage cell = new RankingPage();
        cell.bindFrame(rootEl);

        return cell;
    }

    @Override
    public void onHide() {
        shown = false;
    }

    @Override
    public void onShow() {
        shown = true;

        // Resource 2 is set again before the element lookups below.
        frame.resourceId = 2;
        LayoutNode root = frame;
        root.hasPendingTasks();

        // Elements 6, 5 and 7 receive the level, name and honor; element 2 is always given the
        // text 1.
        TiledImageLayer userCountTextView = ((TiledImageLayer) frame.findById(6));
        userCountTextView.image = Text.valueOf(entry.level);

        TiledImageLayer userCountTextView2 = ((TiledImageLayer) frame.findById(5));
        userCountTextView2.image = entry.userName;

        TiledImageLayer userCountTextView3 = ((TiledImageLayer) frame.findById(2));
        userCountTextView3.image = Text.valueOf(1);

        TiledImageLayer userCountTextView4 = ((TiledImageLayer) frame.findById(7));
        userCountTextView4.image = Text.valueOf(entry.honor);

        // odd and even ranks use alternating backgrounds
        IndexedElement background = ((IndexedElement) frame.findById(9));
        // Example: rank 1 or 3 picks index 5, and rank 2 or 4 picks index 6.
        if (entry.arenaRank % 2 == 1) {
            background.resourceIndex = 5;
        } else {
            background.resourceIndex = 6;
        }

        TextLayer userCountTextView5 = ((TextLayer) frame.findById(3));
        TextLayer userCountTextView6 = ((TextLayer) frame.findById(8));

        userCountTextView6.size = -1;

        // Ranks below 11 show both badge texts. Element 3 gets rank minus one for ranks under 4
        // (rank 2 gives 1) and 3 for ranks 4 to 10, while element 8 gets the rank itself. A rank
        // of 0 would give -1. Rank 11 and above hides both elements.
        if (entry.arenaRank < 11) {
            userCountTextView5.visible = true;
            userCountTextView6.visible = true;
            if (entry.arenaRank < 4) {
                userCountTextView5.setShiftedText(Text.valueOf(entry.arenaRank - 1), '0');
            } else {
                userCountTextView5.setShiftedText(Text.valueOf(3), '0');
            }
            userCountTextView6.setShiftedText(Text.valueOf(entry.arenaRank), '0');
        } else {
            userCountTextView5.visible = false;
            userCountTextView6.visible = false;
        }
    }
}
