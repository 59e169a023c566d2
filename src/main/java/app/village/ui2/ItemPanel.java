/*
 * A list cell that shows one GemStat by putting its label and current values into two image layers
 * of a layout node when it is drawn. build() makes a UI cache, loads screen 48 and binds the
 * template cell; newCell() copies the template's node for each further cell, so build must run
 * first. Drawing reads the model, so a cell needs an item before draw.
 */
package app.village.ui2;

import game.gem.GemStat;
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

public final class ItemPanel extends TileCell {
    public UiCache world;
    public LayoutNode layer;
    public GemStat model;
    public TiledImageLayer iconLeft;
    public TiledImageLayer iconRight;

    /**
     * Binds a node and takes the cell size from it; the casts expect ids 23 and 8 to be image
     * layers.
     */
    private void initView(LayoutNode l) {
        layer = l;
        layer.resourceId = 25;
        layer.hasPendingTasks();
        width = layer.width2;
        height = layer.height2;
        iconLeft = (TiledImageLayer) layer.findById(23);
        iconRight = (TiledImageLayer) layer.findById(8);
    }

    @Override
    public final TileCell newCell() {
        // Each new cell owns its own copy, since draw writes position, size and images into the
        // node.
        LayoutNode l = layer.createCopy();
        ItemPanel v = new ItemPanel();
        v.initView(l);
        return v;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void setItem(Actor item) {
        model = (GemStat) item;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final boolean isTappable() {
        // Cells without an item are not tappable.
        return model != null;
    }

    @Override
    public final Actor getItem() {
        return model;
    }

    @Override
    public final void onLayout(Canvas2 g, int idx, int total) {
    }

    @Override
    public final void update() {
        // Only the template from build() has a cache; cells from newCell leave world null and skip
        // the clear.
        if (world != null) {
            world.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void runTasks() {
    }

    @Override
    public final Widget findChild(Text text, boolean keep) {
        return Group.findChildAt(this, text, keep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action followUp) {
        Group.addChild(this, child, followUp);
    }

    @Override
    public final void removeChild(Widget child, Action followUp) {
        Group.removeChild(this, child, followUp);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void draw(Canvas2 g) {
        // Node geometry follows the widget each frame, cut to short.
        layer.posX = (short) originX(this);
        layer.posY = (short) originY(this);
        layer.width2 = (short) width;
        layer.height2 = (short) height;
        layer.alpha = Canvas2.blend(opacity, pointerState);
        iconLeft.image = model.label;
        iconRight.image = model.current;
        layer.draw(g);
    }

    public final void build() {
        world = game.createUiCache();
        world.loadScreen(48, -1);
        LayoutNode r = world.createView(48);
        initView(r);
    }
}
