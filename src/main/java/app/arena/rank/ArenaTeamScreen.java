/*
 * ArenaTeamScreen is one leaderboard row cell. setLayout adopts a layout node and takes its size,
 * and setItem stores the RankEntry to show. onShow writes the entry's fields into numbered layout
 * elements, and draw moves the layout to the widget's origin each frame. setLayout must run before
 * draw, onShow or newCell, and setItem must run before onShow, since each of them dereferences
 * those fields.
 */
package app.arena.rank;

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

/**
 * List cell that shows one {@link RankEntry} of the arena top-rank leaderboard.
 *
 * <p>Its size is taken from the layout it is initialised with.
 */
public final class ArenaTeamScreen extends TileCell {

    /**
     * Stays null until setLayout runs; every other method that touches it assumes it is set.
     */
    public LayoutNode hero;
    public RankEntry rankData;

    /**
     * May be null, so update clears it only when present; cells made by newCell never get one.
     */
    public UiCache timer;

    public ArenaTeamScreen() {
    }

    @Override
    public final Rect findById(int id) { return null; }
    @Override
    public final Widget findChild(Text name, boolean deep) { return Group.findChildAt(this, name, deep); }

    @Override
    public final void update() {
        if (timer != null) timer.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) { Widget.addTask(this, action); }
    @Override
    public final void addChild(Widget child, Action revInfo) { Group.addChild(this, child, revInfo); }

    // ---- render ------------------------------------------------------------

    @Override
    public final void draw(Canvas2 canvas) {
        hero.posX = (short) Widget.originX(this);
        hero.posY = (short) Widget.originY(this);
        // screenX and screenY hold the size setLayout copied from the layout, unless something
        // changes them later.
        hero.width2 = (short) this.screenX;
        hero.height2 = (short) this.screenY;
        hero.alpha = Canvas2.blend(this.opacity, this.pointerState);

        hero.draw(canvas);
    }

    // ---- TileCell contract ------------------------------------------------

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) { }

    @Override
    public final void setItem(Actor entry) {
        // Any entry that is not a RankEntry throws ClassCastException here.
        rankData = (RankEntry) entry;
    }

    /** Initialise the row from a layout definition and take over its size. */
    public final void setLayout(LayoutNode revInfo) {
        hero = revInfo;
        hero.resourceId = (byte) 2;
        hero.hasPendingTasks();
        // The cell's size comes from the layout node after the two calls above.
        this.screenX = hero.width2;
        this.screenY = hero.height2;
    }

    @Override
    public final void runTasks() { Group.layoutChildren(this); Group.dispatchInput(this); }
    @Override
    public final void removeChild(Widget w, Action revInfo) { Group.removeChild(this, w, revInfo); }
    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public final boolean isTappable() { return false; }
    @Override
    public final Actor getItem() { return rankData; }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copied layout rather than sharing hero, so filling one row's
        // text layers leaves the other rows alone.
        LayoutNode anim = hero.createCopy();
        ArenaTeamScreen cell = new ArenaTeamScreen();
        cell.setLayout(anim);
        return cell;
    }

    /**
     * onShow sets this flag back to true.
     */
    @Override
    public final void onHide() { this.ready = false; }

    @Override
    public final void onShow() {
        this.ready = true;
        hero.resourceId = (byte) 2;
        hero.hasPendingTasks();

        // Populate the cell.
        ((TiledImageLayer) hero.findById((byte) 6)).image = Text.valueOf(rankData.level);
        ((TiledImageLayer) hero.findById((byte) 5)).image = rankData.uName;
        ((TiledImageLayer) hero.findById((byte) 2)).image = Text.valueOf(rankData.rank);
        ((TiledImageLayer) hero.findById((byte) 7)).image = Text.valueOf(rankData.fightForce);

        // Alternate the display index for odd and even ranks.
        IndexedElement indexLayer = (IndexedElement) hero.findById((byte) 9);
        // Ranks with an odd value get index 5 and the rest get index 6, so rank 3 gives 5 and rank
        // 4 gives 6. A negative odd rank gives -1 under Java's remainder rule, so it also gets 6.
        if (rankData.rank % 2 == 1) {
            indexLayer.resourceIndex = 5;
        } else {
            indexLayer.resourceIndex = 6;
        }

        // Shift-formatted rank numbers; hidden from rank 11 on.
        TextLayer bigDigit = (TextLayer) hero.findById((byte) 3);
        TextLayer smallDigit = (TextLayer) hero.findById((byte) 8);
        smallDigit.size = -1;
        if (rankData.rank < 11) {
            bigDigit.visible = true;
            smallDigit.visible = true;
            // Ranks 1 to 3 show rank minus one in the big digit and ranks 4 to 10 show 3. For
            // example, rank 2 gives big "1" and small "2", and rank 7 gives big "3" and small "7".
            if (rankData.rank < 4) {
                bigDigit.setShiftedText(Text.valueOf(rankData.rank - 1), '0');
            } else {
                bigDigit.setShiftedText(Text.valueOf(3), '0');
            }
            smallDigit.setShiftedText(Text.valueOf(rankData.rank), '0');
        } else {
            bigDigit.visible = false;
            smallDigit.visible = false;
        }
    }
}
