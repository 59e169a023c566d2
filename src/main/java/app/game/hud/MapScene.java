/*
 * Tile cell that shows one scene entry from a HeatList item as a header and image chosen by the
 * scene value, plus an optional highlight. A cell becomes usable either through loadLayout, which
 * builds a fresh cache and layout from screen 19, or through newCell on an already prepared cell,
 * which copies that cell's layout. Images are set only in onShow. draw only positions and fades
 * the layout, so it never refreshes the images when the item changes.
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

public final class MapScene extends TileCell {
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
        LayoutNode layerCopy = this.layer.createCopy();
        MapScene copy = new MapScene();
        copy.setLayers(layerCopy);
        return copy;
    }

    @Override
    public final void runTasks() {
        layer.renderFrame();
    }

    @Override
    public final void onShow() {
        // The scene value is used directly as the index into frame list 6, with no offset or
        // clamp, and the header and image share the resulting frame.
        listView.image = headerView.image = (Response) layer.owner
                .getFrames(6).get(sceneNode.value);
        // The highlight is shown only for scenes 5 and 19 when their condition holds
        CenteredImageElement highlight = (CenteredImageElement) layer
                .findById(29);
        // Hiding first means that any scene other than 5 or 19, including one that replaces them
        // on this cell, leaves the highlight hidden.
        highlight.visible = false;
        switch (sceneNode.value) {
        case 5: {
            highlight.visible = game.tutorialFlag.isSet();
        }
            break;
        case 19: {
            highlight.visible = game.holiday.active;
        }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onLayout(Canvas2 canvas, int dx, int dy) {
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
    public final void onHide() {
    }

    /**
     * Only newCell and loadLayout call this. The header comes from id 23 under resourceId 13 and
     * the image from id 22 under 12, and 10 is left set. The cell size is copied from the layout.
     */
    private void setLayers(LayoutNode layout) {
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

    /**
     * Each call creates a new UiCache, loads screen 19 and builds this cell's layout from it.
     * update clears this cache on every pass.
     */
    public final void loadLayout() {
        timer = game.createUiCache();
        timer.loadScreen(19, -1);
        this.setLayers(timer.createView(19));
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
    public final void queueTask(Action onComplete_) {
        Widget.addTask(this, onComplete_);
    }

    @Override
    public final void addChild(Widget item, Action onComplete) {
        Group.addChild(this, item, onComplete);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        layer.posX = (short) Widget.originX(this);
        layer.posY = (short) Widget.originY(this);
        layer.width2 = (short) screenX;
        layer.height2 = (short) screenY;
        layer.alpha = Canvas2.blend(opacity, pointerState);
        layer.draw(canvas);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void removeChild(Widget item, Action onComplete) {
        Group.removeChild(this, item, onComplete);
    }

}
