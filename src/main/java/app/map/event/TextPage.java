/*
 * Row cell for the event-kind ScrollList: it shows one Text item on a cloned button layout and
 * switches the layout's resource between 44 and 45 to mark selection. The list calls newCell to
 * clone the template frame, setItem to bind a label, and onShow to push that label into element
 * 12.
 */
package app.map.event;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class TextPage extends TileCell {

    public UiCache view;
    public LayoutNode frame;
    public Text text;

    @Override
    public final Widget findChild(Text name, boolean bfs) {
        return Group.findChildAt(this, name, bfs);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Only the template built in EventScreen.setup has a view; cells made by newCell leave it
        // null, hence the check.
        if (this.view != null) {
            this.view.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action callback) {
        Group.addChild(this, child, callback);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.frame.posX = (short) Widget.originX(this);
        this.frame.posY = (short) Widget.originY(this);
        // The frame is resized to the widget's size, so bounds set on the widget win over the
        // layout's own size.
        this.frame.width2 = (short) this.screenX;
        this.frame.height2 = (short) this.screenY;
        this.frame.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.frame.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor item) {
        // 网格单元是复用型结构，所以 setItem 只负责把最新数据挂上。
        this.text = (Text) item;
    }

    public final void bindFrame(LayoutNode frame) {
        // 列表项只用一张按钮页，选中状态靠切换 resourceId 表现。
        this.frame = frame;
        this.frame.resourceId = 44;
        this.frame.hasPendingTasks();
        // The widget's size starts as the layout's own size.
        this.screenX = this.frame.width2;
        this.screenY = this.frame.height2;
    }

    @Override
    public final void runTasks() {
        this.frame.renderFrame();
        // Checked again on every frame, so the highlight tracks the selected flag set by the list.
        if (this.selected) {
            this.frame.resourceId = 45;
        } else {
            this.frame.resourceId = 44;
        }
    }

    @Override
    public final void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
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
        return this.text;
    }

    @Override
    public final TileCell newCell() {
        // Each cell gets its own copy of the layout tree, so cells do not share layer state such
        // as label text.
        LayoutNode clonedFrame = this.frame.createCopy();
        TextPage page = new TextPage();
        page.bindFrame(clonedFrame);
        return page;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        this.ready = true;
        // onShow reads text as setItem left it, so calling it before setItem leaves the label
        // null.
        TiledImageLayer label = (TiledImageLayer) this.frame.findById(12);
        label.image = this.text;
    }

}
