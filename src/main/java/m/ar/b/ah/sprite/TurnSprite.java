/*
 * Draws one list cell for a ServerInfo through a cloned layout (resource 25). bindLayout must run
 * before draw or onShow: it stores the layout, finds text element 11 and sizes the cell from the
 * layout. newCell gives every cell its own layout copy, and setItem stores the entry. On each show
 * the entry's status becomes a single digit in element 11, and its name goes into element 10.
 */
package m.ar.b.ah.sprite;

import app.game.session.ServerInfo;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class TurnSprite extends TileCell {

    public UiCache  view;

    public LayoutNode sprite;

    public TextLayer  frame;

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
        // Copies the cell's position, size and blended opacity into the layout on every frame.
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
        // The item must be a ServerInfo; any other Actor throws ClassCastException.
        this.target = (ServerInfo) item;
    }

    public final void bindLayout(LayoutNode layout) {
        this.sprite = layout;
        this.sprite.resourceId = 25;
        this.frame = (TextLayer) this.sprite.findById(11);
        this.sprite.hasPendingTasks();
        this.screenX = this.sprite.width2;
        this.screenY = this.sprite.height2;
    }

    @Override
    public final TileCell newCell() {
        // Each cell needs its own node because draw writes per-cell position and size into it.
        LayoutNode clone = this.sprite.createCopy();
        TurnSprite cell = new TurnSprite();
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
        // Status maps to a digit out of order: 2 gives "1", 1 gives "0", and anything else, for
        // example 3, gives "2". Each digit is passed with '0' to setShiftedText. target must be
        // set by setItem first.
        switch (this.target.status) {
            case 2:
                this.frame.setShiftedText(Text.valueOf(1), '0');
                break;
            case 1:
                this.frame.setShiftedText(Text.valueOf(0), '0');
                break;
            default:
                this.frame.setShiftedText(Text.valueOf(2), '0');
                break;
        }
        // Element 10 is looked up on every show rather than cached like frame.
        TiledImageLayer layer = (TiledImageLayer) this.sprite.findById(10);
        layer.image = this.target.name;
    }
}
