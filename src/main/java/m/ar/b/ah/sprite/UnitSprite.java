/*
 * Draws one list cell for a ServerInfo through a cloned layout with resource 21. bindLayout must
 * run before draw: it stores the layout and takes the cell's width and height from it. newCell
 * copies the layout for each new cell, and setItem stores the entry that onShow reads. onShow
 * writes the entry's name into element 13.
 */
package m.ar.b.ah.sprite;

import app.game.session.ServerInfo;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class UnitSprite extends TileCell {

    public UiCache  view;

    public LayoutNode sprite;

    public ServerInfo target;

    @Override
    public final Widget findChild(Text tag, boolean recursive) {
        return Group.findChildAt(this, tag, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.view != null) this.view.clear();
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
    public final void draw(Canvas2 canvas) {
        // Position, size and blended opacity are pushed into the layout each frame, so the cell
        // follows list scrolling.
        this.sprite.posX = (short) Widget.originX(this);
        this.sprite.posY = (short) Widget.originY(this);
        this.sprite.width2 = (short) this.screenX;
        this.sprite.height2 = (short) this.screenY;
        this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.sprite.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor item) {
        // Non-ServerInfo items throw ClassCastException.
        this.target = (ServerInfo) item;
    }

    public final void bindLayout(LayoutNode layout) {
        this.sprite = layout;
        this.sprite.resourceId = 21;
        this.sprite.hasPendingTasks();
        this.screenX = this.sprite.width2;
        this.screenY = this.sprite.height2;
    }

    @Override
    public final TileCell newCell() {
        // Copies the layout, because draw writes per-cell geometry into its node.
        LayoutNode clone = this.sprite.createCopy();
        UnitSprite cell = new UnitSprite();
        cell.bindLayout(clone);
        return cell;
    }

    @Override
    public final void runTasks() {
        this.sprite.renderFrame();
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
        return this.target;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Requires target to be set; the layer is looked up on every show.
        TiledImageLayer layer = (TiledImageLayer) this.sprite.findById(13);
        layer.image = this.target.name;
    }
}
