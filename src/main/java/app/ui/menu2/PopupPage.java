/*
 * A list cell that wraps a layout page and shows one text item. setPage adopts a page and takes
 * its size, and draw lays out the child widgets before placing and sizing that page at the cell's
 * origin. onShow writes the bound item into element 1 of the page, so setItem must run before the
 * cell is shown. newCell builds a fresh cell around a copy of the page, so no two cells share one
 * page object.
 */
package app.ui.menu2;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PopupPage extends app.dialog.TileCell {
    /**
     * Optional cache: cells made by newCell never get one, so update checks for null before
     * clearing it.
     */
    public UiCache state;
    public LayoutNode page;
    public Text data;

    public PopupPage() {
        super();
    }

    @Override
    public final Widget findChild(Text id, boolean recursive) {
        return Group.findChildAt(this, id, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if(this.state != null) {
            this.state.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
        // Position, size and alpha are copied into the page on every draw, so the page follows any
        // move, resize or fade of the cell. Values are narrowed to short before being stored.
        this.page.posX = ((short)Widget.originX(this));
        this.page.posY = ((short)Widget.originY(this));
        this.page.width2 = ((short)this.screenX);
        this.page.height2 = ((short)this.screenY);
        // Alpha combines the widget's fade opacity with its pointer state, so a pressed cell can
        // render differently from an idle one.
        this.page.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.page.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor data) {
        // The item is stored as Text; an Actor that is not a Text fails here with a
        // ClassCastException.
        this.data = ((Text)data);
    }

    public final void setPage(LayoutNode xmlPage) {
        this.page = xmlPage;
        // Element resource 1 is selected before hasPendingTasks runs, and the cell size is read
        // afterwards. The cell therefore takes the page size that results from that call.
        this.page.resourceId = 1;
        this.page.hasPendingTasks();
        this.screenX = this.page.width2;
        this.screenY = this.page.height2;
    }

    @Override
    public final void runTasks() {
        // Children are laid out first, then the page renders its frame, and only then is input
        // passed to the children.
        Group.layoutChildren(this);
        this.page.renderFrame();
        Group.dispatchInput(this);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // The cell reports itself as not tappable, so it is not treated as a tap target itself.
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.data;
    }

    @Override
    public final app.dialog.TileCell newCell() {
        // Each new cell gets its own copy of this page, so positions written in draw and the image
        // set in onShow never leak between cells.
        LayoutNode copy = this.page.createCopy();
        PopupPage cell = new PopupPage();
        cell.setPage(copy);
        return cell;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        this.ready = true;
        // The element with id 1 is cast to GroupElement and given the item text as its image
        // reference. A page without such an element fails here.
        GroupElement element = (GroupElement)this.page.findById(1);
        element.imageRef = this.data;
    }
}
