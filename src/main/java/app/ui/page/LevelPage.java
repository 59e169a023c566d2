/*
 * Tile used in a list to show one MapArea through its own layout node. setCanvas installs the node
 * and adopts its size. newCell clones the node into a fresh tile for the list. runTasks renders
 * the node and swaps its resource between 39 and 40 on selection. draw copies the widget's
 * position, size and blended alpha onto the node before drawing it.
 */
package app.ui.page;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.dungeon.stage.MapArea;

public final class LevelPage extends TileCell {

    public UiCache ticker;
    public LayoutNode canvas;
    public MapArea board;

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public boolean isTappable() {
        // The tile reports itself as not tappable.
        return false;
    }

    @Override
    public Rect findById(int id) {
        // It has no id lookup of its own and answers null for every id.
        return null;
    }

    @Override
    public void update() {
        // ticker is only cleared when something has assigned it, because newCell copies never set
        // one.
        if (ticker != null) {
            ticker.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void onLayout(Canvas2 g2, int parentWx, int parentWy) {
    }

    @Override
    public Actor getItem() {
        return board;
    }

    @Override
    public void setItem(Actor item) {
        this.board = (MapArea) item;
    }

    public void setCanvas(LayoutNode canvas) {
        this.canvas = canvas;
        // Resource 39 is the unselected look; runTasks swaps it to 40 while the cell is
        // selected.
        this.canvas.resourceId = 39;
        this.canvas.hasPendingTasks();

        // The tile's size comes from the layout node's own size, so every copy starts at the
        // template's dimensions.
        screenX = this.canvas.width2;
        screenY = this.canvas.height2;
    }

    @Override
    public TileCell newCell() {
        // The copy gets its own canvas but no board, so setItem has to be called on it.
        LayoutNode newLe = canvas.createCopy();
        LevelPage np = new LevelPage();
        np.setCanvas(newLe);
        return np;
    }

    @Override
    public void runTasks() {
        canvas.renderFrame();
        if (selected) {
            canvas.resourceId = 40;
        } else {
            canvas.resourceId = 39;
        }
    }

    @Override
    public void addChild(Widget c, Action task) {
        Group.addChild(this, c, task);
    }

    @Override
    public void removeChild(Widget c, Action task) {
        Group.removeChild(this, c, task);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void onHide() {
        ready = false;
    }

    @Override
    public void onShow() {
        ready = true;

        canvas.findById(8);
    }

    @Override
    public void draw(Canvas2 g2) {
        // Position and size are narrowed to short, so values outside the short range wrap.
        canvas.posX = (short) Widget.originX(this);
        canvas.posY = (short) Widget.originY(this);
        canvas.width2 = (short) screenX;
        canvas.height2 = (short) screenY;
        // Alpha is recomputed on every draw from the current height and pointer state.
        canvas.alpha = Canvas2.blend(height, pointerState);

        canvas.draw(g2);
    }

}
