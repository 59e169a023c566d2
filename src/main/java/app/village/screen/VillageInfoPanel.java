/*
 * Shows one VillageCounters entry as a list cell that cannot be tapped. setItem stores the entry,
 * and onShow writes its primary value, prefixed with X, into layer 2 and its secondary value into
 * layer 3. draw only positions and draws the bound node, and onLayout draws nothing. bindLayer
 * must run first, either called directly or reached through newCell, which copies the template
 * node.
 */
package app.village.screen;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Widget;

public final class VillageInfoPanel extends app.dialog.TileCell {

    public app.layout2.UiCache context;
    public app.layout2.LayoutNode layer;
    public app.village.state.VillageCounters counters;

    @Override public final Widget findChild(Text name, boolean recursive) {
        return app.ui.Group.findChildAt(this, name, recursive);
    }

    @Override public final Rect findById(int id) { return null; }

    @Override public final void update() {
        if (this.context != null) this.context.clear();
        app.ui.Group.updateChildren(this);
    }

    @Override public final void queueTask(app.ui.Action action) {
        app.ui.Widget.addTask(this, action);
    }

    @Override public final void addChild(Widget widget, app.ui.Action action) {
        app.ui.Group.addChild(this, widget, action);
    }

    /**
     * The texts come only from onShow; draw does not refresh them.
     */
    @Override public final void draw(app.mathutil.Canvas2 canvas) {
        this.layer.posX = (short) app.ui.Widget.originX(this);
        this.layer.posY = (short) app.ui.Widget.originY(this);

        this.layer.width2  = (short) this.screenX;
        this.layer.height2 = (short) this.screenY;

        this.layer.alpha = app.mathutil.Canvas2.blend(opacity, this.pointerState);
        this.layer.draw(canvas);
    }

    @Override public final void runTasks() {
        this.layer.renderFrame();
    }

    @Override public final void removeChild(Widget child, app.ui.Action action) {
        app.ui.Group.removeChild(this, child, action);
    }

    @Override public final boolean hasPendingTasks() {
        return app.ui.Widget.hasPending(this);
    }

    @Override public final boolean isTappable() { return false; }

    @Override public final engine.Actor getItem() { return this.counters; }

    /**
     * Each copy gets its own layer tree but no UiCache, so its update skips the clear.
     */
    @Override public final app.dialog.TileCell newCell() {
        final app.layout2.LayoutNode copy = this.layer.createCopy();
        final VillageInfoPanel result = new VillageInfoPanel();
        result.bindLayer(copy);
        return result;
    }

    @Override public final void onHide() {
    }

    /**
     * Needs counters set by setItem first. For example, primary 5 and secondary 100 put X5 on
     * layer 2 and 100 on layer 3.
     */
    @Override public final void onShow() {
        {
            final Text x = new Text("X");

            final app.layout2.TiledImageLayer amountLayer = (app.layout2.TiledImageLayer) this.layer.findById(2);
            final Text amount     = x.append(counters.getPrimary());
            amountLayer.image = amount;

            final app.layout2.TiledImageLayer goldLayer = (app.layout2.TiledImageLayer) this.layer.findById(3);

            final Text gold = app.mathutil.Text.valueOf(counters.getSecondary());
            goldLayer.image = gold;
        }
    }

    @Override public final void onLayout(Canvas2 canvas, int x, int y) { }

    @Override public final void setItem(engine.Actor item) {
        this.counters = (app.village.state.VillageCounters) item;
    }
    /**
     * Public so the scene can bind the template cell. It sets resource id 2 before reading the
     * node's size into the cell size.
     */
    public final void bindLayer(app.layout2.LayoutNode layerNode) {
        this.layer = layerNode;
        this.layer.resourceId = 2;
        this.layer.hasPendingTasks();

        screenX = this.layer.width2;
        screenY = this.layer.height2;
    }

}
