/*
 * Renders one ladder list cell for a LadderItem: an icon chosen by the item's type and a count
 * text. runTasks refreshes the cell through onShow whenever setItem has placed a different item
 * from the one last shown, so setItem alone does not redraw the contents. init loads screen 171
 * for the prototype, and newCell gives each further cell a copy of that tree.
 */
package app.ladder;

import engine.Actor;
import app.dialog.TileCell;
import app.ladder.data.LadderItem;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.Response;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ChargePanel extends TileCell {

    public UiCache window;
    public LayoutNode state;
    public LadderItem item;
    /**
     * Item that onShow last displayed; runTasks compares it by reference.
     */
    public LadderItem lastItem;

    private void bindState(LayoutNode tree) {
        this.state = tree;
        this.state.resourceId = 42;
        this.state.hasPendingTasks();
        this.screenX = this.state.width2;
        this.screenY = this.state.height2;
    }

    @Override
    public final Widget findChild(Text name, boolean b) {
        return Group.findChildAt(this, name, b);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Cells made by newCell have no window, hence the check.
        if (window != null)
            window.clear();

        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 ctx) {
        state.posX = (short)originX(this);
        state.posY = (short)originY(this);
        state.width2 = (short)screenX;
        state.height2 = (short)screenY;
        state.alpha = Canvas2.blend(opacity, pointerState);
        state.draw(ctx);
    }

    @Override
    public final void onLayout(Canvas2 ctx, int i, int i2) {
    }

    @Override
    public final void setItem(Actor obj) {
        this.item = (LadderItem)obj;
    }

    @Override
    public final void runTasks() {
        if (item != lastItem) {
            onShow();
        }

        return;
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // A cell with no item reports not tappable.
        return (item != null);
    }

    @Override
    public final Actor getItem() {
        return item;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = state.createCopy();
        ChargePanel ret = new ChargePanel();
        ret.bindState(copy);
        return ret;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // The item is recorded first, so a null item also stops runTasks from calling onShow
        // again.
        lastItem = item;
        if (item == null) {
            return;
        }

        // The icon is acquired from the image cache with 41 and the item type, then placed on
        // element 37.
        Response icon = game.imageCache.acquire(41, item.type, false);
        TextureElement el = (TextureElement)state.findById(37);
        el.image = icon;

        Text text = new Text();
        // Negative amounts are shown as ">" followed by the absolute value; for example -5 gives
        // ">5" and 12 gives "12".
        if (item.amount < 0)
            text.value = ">";

        text = text.append(Text.valueOf(MathUtil.abs(item.amount)));
        TextLayer textLayer = (TextLayer)state.findById(36);
        textLayer.setShiftedText(text, '0');
    }

    public final void init() {
        this.window = game.createUiCache();
        // Loads screen 171 and binds its view; bindState sets resource id 42 and takes the cell
        // size from the tree.
        this.window.loadScreen(171, -1);

        LayoutNode state = this.window.createView(171);
        this.bindState(state);
    }
}
