/*
 * A list cell for one ServerInfo entry: setItem stores the entry, onShow writes its name into
 * layout element 31, and draw places the cell's layout at the widget origin. newCell makes fresh
 * cells by copying this cell's layout into a new instance through setView, which takes the cell
 * size from the layout. The cell reports itself as not tappable.
 */
package app.menu.screen;

import engine.Actor;
import app.dialog.TileCell;
import app.game.session.ServerInfo;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/** Tile cell that shows a server entry's name. */
public final class SubScreen extends TileCell {

    public LayoutNode view;
    /**
     * Current entry, set by setItem and returned by getItem.
     */
    public ServerInfo listener;
    public UiCache resources;

    /** {@inheritDoc} */
    @Override
    public Widget findChild(Text text, boolean recurse) {
        return Group.findChildAt(this, text, recurse);
    }

    public SubScreen() {
        this.listener = (ServerInfo) placeholder;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTappable() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        this.view.renderFrame();
        Group.dispatchInput(this);
    }

    /** {@inheritDoc} */
    @Override
    public TileCell newCell() {
        // The new cell is built on createCopy of this layout rather than on this view itself, then
        // set up by setView.
        LayoutNode viewCopy = this.view.createCopy();
        SubScreen copy = new SubScreen();
        copy.setView(viewCopy);
        return copy;
    }

    /** {@inheritDoc} */
    @Override
    public void update() {
        // resources may be null here, so it is cleared only when present.
        if (this.resources != null) {
            this.resources.clear();
        }
        Group.updateChildren(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onLayout(Canvas2 canvas, int tileW, int tileH) {
    }

    /** {@inheritDoc} */
    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas2 canvas) {
        // Children are drawn before the layout, so the layout paints over them; its size is taken
        // again from screenX and screenY each frame.
        Group.drawChildren(this, canvas);
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = Canvas2.blend(opacity, pointerState);
        this.view.draw(canvas);
    }

    /** {@inheritDoc} */
    @Override
    public void setItem(Actor item) {
        this.listener = (ServerInfo) item;
    }

    public void setView(LayoutNode viewElement) {
        this.view = viewElement;
        this.view.resourceId = 23;
        this.view.hasPendingTasks();
        // The cell size comes from the layout's own size; draw writes it back to the view, so the
        // two stay equal unless screenX or screenY change.
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
    }

    /** {@inheritDoc} */
    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /** {@inheritDoc} */
    @Override
    public Actor getItem() {
        return this.listener;
    }

    /** {@inheritDoc} */
    @Override
    public void onHide() {
    }

    /** {@inheritDoc} */
    @Override
    public void onShow() {
        // Assumes setItem ran first and that element 31 is a GroupElement; the entry's name
        // becomes that label's image reference.
        GroupElement nameLabel =
                (GroupElement) this.view.findById(31);
        nameLabel.imageRef = this.listener.name;
    }

    /** {@inheritDoc} */
    @Override
    public Rect findById(int id) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }
}
