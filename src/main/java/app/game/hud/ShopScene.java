/*
 * Tile cell that shows a ResultData item as a framed image with a line of text. setLayers must run
 * first to resolve the header and image elements and to size the cell; newCell does this on a
 * copied layout. onShow takes the frame from list 6 by the item's mode and fills text layer 8 with
 * the item's text. draw reruns onShow whenever the item's mode differs from the cached one, so a
 * changed item is refreshed on its next frame.
 */
package app.game.hud;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ShopScene extends TileCell {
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
    public ResultData data;
    public UiCache timer;
    /**
     * <p>
     * 图像区域.
     * </p>
     */
    public CenteredImageElement listView;
    /**
     * <p>
     * 标题区域.
     * </p>
     */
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
        return data;
    }

    @Override
    public final TileCell newCell() {
        // The copy gets its own layout but no item; setItem must supply one before it is drawn.
        LayoutNode layerCopy = this.layer.createCopy();
        ShopScene copy = new ShopScene();
        copy.setLayers(layerCopy);
        return copy;
    }

    @Override
    public final void runTasks() {
        layer.renderFrame();
    }

    @Override
    public final void onShow() {
        mode = data.mode;
        listView.image = headerView.image = (Response) layer.owner
                .getFrames(6).get(data.mode);
        // The text layer is made visible on every show, whatever the item's text is.
        TiledImageLayer texts = (TiledImageLayer) layer.findById(8);
        texts.visible = true;
        texts.image = data.text;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int dx, int dy) {
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Only a change of mode triggers onShow, so a changed text under the same mode is not
        // reapplied until onShow runs again.
        if (mode != this.data.mode) {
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
        this.data = (ResultData) data;
    }

    @Override
    public final void onHide() {
    }

    /**
     * The header comes from id 23 under resourceId 13 and the image from id 22 under 12, and 10 is
     * left set afterward. The cell size is copied from the layout's width2 and height2.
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
    public final Widget findChild(Text key, boolean recursive) {
        return Group.findChildAt(this, key, recursive);
    }

    @Override
    public final void update() {
        if (timer != null)
            timer.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action onComplete) {
        Widget.addTask(this, onComplete);
    }

    @Override
    public final void addChild(Widget widget, Action onComplete) {
        Group.addChild(this, widget, onComplete);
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
