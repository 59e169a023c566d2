/*
 * Draws one row of the horn price list for a HornPrice. setPage attaches layout 26 and takes its
 * size. onShow writes the amount, prefixed with "X", into layer 27 and the price into layer 28.
 * draw copies the widget's position, size and alpha onto the layout on each frame. newCell clones
 * the template layout so the scroll list can create more rows. Rows are not tappable.
 */
package app.village.screen2;

import engine.Actor;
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
import village.chat.model.HornPrice;

public final class VillageInfoPage extends TileCell {
    public LayoutNode page;
    /**
     * Set through setItem; onShow reads its amount and fbMoney.
     */
    public HornPrice mapInfo;
    public UiCache resources;

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Only the template cell built in VillagePage.build gets a cache; rows made by newCell
        // leave resources null, which is why it is checked here.
        UiCache cache = this.resources;
        if(cache != null) {
            cache.clear();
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
    public final void draw(Canvas2 canvas) {
        this.page.posX = (short)Widget.originX(this);
        this.page.posY = (short)Widget.originY(this);
        this.page.width2 = (short)screenX;
        this.page.height2 = (short)screenY;
        this.page.alpha = Canvas2.blend(opacity, pointerState);
        this.page.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    @Override
    public final void setItem(Actor item) {
        // Throws ClassCastException unless the item is a HornPrice.
        mapInfo = (HornPrice)item;
    }

    @Override
    public final void runTasks() {
        this.page.renderFrame();
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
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
        return this.mapInfo;
    }

    @Override
    public final TileCell newCell() {
        VillageInfoPage cell = new VillageInfoPage();
        // Each new row receives a copy of the template layout made by createCopy rather than the
        // same node.
        cell.setPage(this.page.createCopy());
        return cell;
    }

    public final void setPage(LayoutNode node) {
        this.page = node;
        this.page.resourceId = 26;
        this.page.hasPendingTasks();
        screenX = this.page.width2;
        screenY = this.page.height2;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        Text prefix = new Text("X");
        TiledImageLayer label = (TiledImageLayer)this.page.findById(27);
        // Example: amount 5 shows "X5", and fbMoney 20 shows "20".
        label.image = prefix.append(this.mapInfo.amount);
        label = (TiledImageLayer)this.page.findById(28);
        label.image = Text.valueOf(this.mapInfo.fbMoney);
    }
}
