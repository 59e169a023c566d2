/*
 * Draws one list cell for a Text item through a cloned layout. bindLayout must run first: it
 * captures the layout, its motion layer (element 14) and that layer's loaded offset. newCell gives
 * each new cell its own copy of the layout. onShow puts the item text into element 14. On each
 * draw, the selected flag picks resource 33 with the motion offset at -1, or resource 34 with the
 * saved offset restored.
 */
package m.ar.b.ah.sprite;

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

public final class EffectSprite extends TileCell {

    public UiCache  view;

    public LayoutNode sprite;

    public TiledImageLayer motion;

    // Offset of the motion layer as loaded from the layout
    public int      speed;

    public Text     source;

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
        // Copies the cell's position, size and blended opacity into the layout on every frame, so
        // it follows list scrolling.
        this.sprite.posX = (short) Widget.originX(this);
        this.sprite.posY = (short) Widget.originY(this);
        this.sprite.width2 = (short) this.screenX;
        this.sprite.height2 = (short) this.screenY;
        this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // The offset is overwritten while selected, so speed is the only record of the value to
        // restore when the cell is deselected.
        if (this.selected) {
            this.sprite.resourceId = 33;
            motion.originX = -1;
        } else {
            this.sprite.resourceId = 34;
            motion.originX = this.speed;
        }
        this.sprite.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor item) {
        // The item must be a Text; any other Actor throws ClassCastException here.
        this.source = (Text) item;
    }

    /**
     * Reads motion.originX before draw ever changes it, so speed holds the layout's own value; the
     * cell then takes its width and height from the layout.
     */
    public final void bindLayout(LayoutNode layout) {
        this.sprite = layout;
        this.sprite.resourceId = 34;
        this.motion = (TiledImageLayer) this.sprite.findById(14);
        this.speed = this.motion.originX;
        this.sprite.hasPendingTasks();
        this.screenX = this.sprite.width2;
        this.screenY = this.sprite.height2;
    }

    @Override
    public final TileCell newCell() {
        // Copies this cell's layout rather than sharing it, since draw writes position and size
        // into the node per cell.
        LayoutNode clone = this.sprite.createCopy();
        EffectSprite cell = new EffectSprite();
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
        return this.source;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        TiledImageLayer layer = (TiledImageLayer) this.sprite.findById(14);
        layer.image = this.source;
    }
}
