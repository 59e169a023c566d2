/*
 * Draws one tile cell for a quest entry: a layout frame placed at the cell's origin, then an
 * animated sprite clipped to the dialog area. setLayers must run before any draw, because it
 * resolves the header and image elements and takes the cell size from the layout. The item is a
 * QuestNode, and draw compares its missionId with the cached mode, rerunning onShow when they
 * differ, so swapping the item refreshes the portrait on the next frame. newCell clones the layout
 * but shares the back layer and the sprite with the cell it was made from.
 */
package app.game.hud;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.dialog.TileCell;
import app.condition.QuestNode;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BattleMapScene extends TileCell {
    public UiCache timer;
    /**
     * <p>
     * 容器.
     * </p>
     */
    public LayoutNode layer;
    public LayoutNode backLayer;
    /**
     * <p>
     * 当前任务的Id.
     * </p>
     */
    public int mode;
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
     * The actual data owned by this view structure.
     * </p>
     */
    public QuestNode sprites = (QuestNode) placeholder;
    /**
     * <p>
     * 要绘制的动画.
     * </p>
     */
    public Sprite renderer = null;

    @Override
    public final Widget findChild(Text key, boolean recursive) {
        return Group.findChildAt(this, key, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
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
    public final void draw(Canvas2 canvas) {
        // mode holds the missionId last applied by onShow, so repeated draws of the same item skip
        // the frame lookup and only a mission change triggers it.
        if (sprites.missionId != mode) {
            onShow();
        }
        int x = Widget.originX(this);
        int y = Widget.originY(this);
        layer.posX = (short) x;
        layer.posY = (short) y;
        layer.width2 = (short) screenX;
        layer.height2 = (short) screenY;
        layer.alpha = Canvas2.blend(opacity, pointerState);
        layer.draw(canvas);
        // Saving here lets restore undo the clip below, so the clip affects only the sprite drawn
        // between them.
        canvas.save();
        // Clip to the dialog area unless this cell lies fully inside it
        boolean topVisible = (top >= 0) && (top + screenY <= container.screenY);
        // Example: with container.screenY 300, top 40 and screenY 100, the bottom is 140 <= 300,
        // so the whole scaled screen is allowed; with top -10 or top 250 the test fails and the
        // clip narrows to the container band.
        if (topVisible) {
            canvas.clipRect(0, 0, ScreenMetrics.getScaledWidth(),
                    ScreenMetrics.getScaledHeight());
        } else {
            canvas.clipRect(0, container.top, ScreenMetrics.getScaledWidth(),
                    container.screenY);
        }
        renderer.drawAligned(canvas, x, y, screenX, screenY);
        canvas.restore();
    }

    @Override
    public final void onLayout(Canvas2 canvas, int dx, int dy) {
    }

    @Override
    public final void setItem(Actor data) {
        this.sprites = (QuestNode) data;
    }

    /**
     * Each findById lookup runs while resourceId holds the value set just before it: the header is
     * id 30 under 9 and the image is id 31 under 8. The value 7 is left in place afterward. The
     * cell size is then copied from the layout's width2 and height2, which draw and the clip test
     * use.
     */
    public final void setLayers(LayoutNode layout, LayoutNode back, Sprite sprite) {
        this.backLayer = back;
        this.renderer = sprite;
        this.layer = layout;
        this.layer.resourceId = 9;
        this.headerView = (SpriteElement) this.layer.findById(30);
        this.layer.resourceId = 8;
        this.listView = (CenteredImageElement) this.layer.findById(31);
        this.layer.resourceId = 7;
        this.layer.hasPendingTasks();
        screenX = this.layer.width2;
        screenY = this.layer.height2;
    }

    @Override
    public final void runTasks() {
        layer.renderFrame();
    }

    @Override
    public final void removeChild(Widget item, Action onComplete) {
        Group.removeChild(this, item, onComplete);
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
        return sprites;
    }

    @Override
    public final TileCell newCell() {
        // The layout is copied for the new cell. backLayer and renderer are passed by reference,
        // so every cell made this way shares them with this one.
        LayoutNode layerCopy = this.layer.createCopy();
        BattleMapScene copy = new BattleMapScene();
        copy.setLayers(layerCopy, this.backLayer, renderer);
        return copy;
    }

    @Override
    public final void onHide() {
    }

    /**
     * Caches missionId, then takes the npc's frame from list 0 of the back layer's owner and gives
     * that same frame to both the image and header elements.
     */
    @Override
    public final void onShow() {
        mode = sprites.missionId;
        ObjectList ol = backLayer.owner.getFrames(0);
        // Frames are indexed from npc id 501; larger ids use the last frame
        int nid = sprites.npcId - 501;
        int count = ol.size();
        // Example: npcId 507 gives index 6, and with 4 frames it is clamped to 3.
        if (nid >= count) {
            nid = count - 1;
        }
        listView.image = headerView.image = (Response) ol.get(nid);
    }

}
