/*
 * Tile cell that shows one village scene from a HeatList item as a header and image taken from
 * frame list 26. setLayers must run before use to resolve both elements and size the cell; newCell
 * runs it on a copied layout. draw compares the cached mode with the item's value and reruns
 * onShow on a mismatch, so an item assigned through setItem refreshes the images on the next draw.
 */
package app.game.hud;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Response;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageMapScene extends TileCell {
    /**
     * <p>
     * 容器.
     * </p>
     */
    public LayoutNode layer;
    /**
     * <p>
     * 场景节点.
     * </p>
     */
    public HeatList sceneNode;
    public UiCache timer;
    /**
     * Resolved by setLayers from id 22. onShow gives it the same frame as headerView.
     */
    public CenteredImageElement listView;
    public SpriteElement headerView;
    /**
     * <p>
     * 当前场景的id.
     * </p>
     */
    public int mode;

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return sceneNode;
    }

    @Override
    public final TileCell newCell() {
        // The layout is copied per cell. The copy has no item until setItem is called.
        LayoutNode layerCopy = this.layer.createCopy();
        VillageMapScene copy = new VillageMapScene();
        copy.setLayers(layerCopy);
        return copy;
    }

    @Override
    public final void runTasks() {
        layer.renderFrame();
    }

    @Override
    public final void onShow() {
        mode = sceneNode.value;
        // The scene value indexes frame list 26 directly, with no offset or clamp, and both
        // elements receive the same frame.
        listView.image = headerView.image = (Response) layer.owner
                .getFrames(26).get(sceneNode.value);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int dx, int dy) {
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (mode != this.sceneNode.value) {
            onShow();
        }
        layer.posX = (short) Widget.originX(this);
        layer.posY = (short) Widget.originY(this);
        layer.width2 = (short) screenX;
        layer.height2 = (short) screenY;
        layer.alpha = Canvas2.blend(opacity, pointerState);
        layer.draw(canvas);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void setItem(Actor data) {
        this.sceneNode = (HeatList) data;
    }

    @Override
    public final void update() {
        if (timer != null) {
            timer.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final Widget findChild(Text key, boolean recursive) {
        return Group.findChildAt(this, key, recursive);
    }

    @Override
    public final void queueTask(Action onComplete) {
        Widget.addTask(this, onComplete);
    }

    @Override
    public final void addChild(Widget widget, Action onComplete) {
        Group.addChild(this, widget, onComplete);
    }

    /**
     * Uses the same element ids and resourceId sequence as MapScene: the header is id 23 under 13
     * and the image is id 22 under 12, then 10 is left set. The size comes from the layout.
     */
    public final void setLayers(LayoutNode layout) {
        this.layer = layout;
        this.layer.resourceId = 13;
        this.headerView = (SpriteElement) this.layer.findById(23);
        this.layer.resourceId = 12;
        this.listView = (CenteredImageElement) this.layer.findById(22);
        this.layer.resourceId = 10;
        this.layer.hasPendingTasks();
        screenX = this.layer.width2;
        screenY = this.layer.height2;
    }

    @Override
    public final void removeChild(Widget item, Action onComplete) {
        Group.removeChild(this, item, onComplete);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
