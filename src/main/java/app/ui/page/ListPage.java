/*
 * Tile used by MainPage's stage list to show one DungeonStage through its own layout node.
 * setCanvas installs the node with the unselected resource 39 and adopts its size. newCell clones
 * the node for each new tile. onShow writes the stage id into image element 8. runTasks renders
 * the node and switches between resources 39 and 40 on selection, and draw pushes position, size
 * and alpha into the node before drawing.
 */
package app.ui.page;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.dungeon.stage.DungeonStage;

public final class ListPage extends TileCell {

    public UiCache ticker;
    public LayoutNode canvas;
    /**
     * The stage this tile shows, set through setItem.
     */
    public DungeonStage model;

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
        // Every id lookup returns null here.
        return null;
    }

    @Override
    public void update() {
        // MainPage sets ticker only on the template tile, so copies from newCell skip this clear.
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
        return model;
    }

    @Override
    public void setItem(Actor item) {
        this.model = (DungeonStage) item;
    }

    public void setCanvas(LayoutNode canvas) {
        this.canvas = canvas;
        this.canvas.resourceId = 39;
        this.canvas.hasPendingTasks();

        // The tile adopts the layout node's width and height as its screen size.
        screenX = this.canvas.width2;
        screenY = this.canvas.height2;
    }

    @Override
    public TileCell newCell() {
        // The copy shares no canvas with this tile and has no model until setItem.
        LayoutNode newLe = canvas.createCopy();
        ListPage np = new ListPage();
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

    /**
     * setItem must have run first, because element 8's image is taken from model.dungeonId and a
     * null model throws here.
     */
    @Override
    public void onShow() {
        ready = true;
        TiledImageLayer el = (TiledImageLayer) canvas.findById(8);
        el.image = model.dungeonId;
    }

    @Override
    public void draw(Canvas2 g2) {
        // The coordinates are cast to short, so values beyond the short range wrap.
        canvas.posX = (short) Widget.originX(this);
        canvas.posY = (short) Widget.originY(this);
        canvas.width2 = (short) screenX;
        canvas.height2 = (short) screenY;
        canvas.alpha = Canvas2.blend(height, pointerState);

        canvas.draw(g2);
    }

}
