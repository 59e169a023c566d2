/*
 * List cell that shows a HeatList item as one frame of a sprite loaded from mjgrid.pak into
 * element 47. onShow always loads a fresh sprite and clears loaded. draw then waits until the
 * sprite stage reports loaded before setting the frame from the item's value, once per show.
 */
package app.map.page;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class ImagePage extends TileCell {

    public UiCache view;
    public LayoutNode frame;
    public HeatList parent;
    public NestedEffectLayer map;
    /**
     * False from each onShow until draw applies a frame to the loaded sprite; after that the frame
     * is not touched again until the next onShow.
     */
    public boolean loaded;
    public Sprite mapData = null;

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
        this.frame.width2 = (short) this.screenX;
        this.frame.height2 = (short) this.screenY;
        this.frame.alpha = Canvas2.blend(this.opacity, this.pointerState);
        if (!this.loaded && this.map.effect.stage.isLoaded()) {
            this.loaded = true;
            // The frame index is value + 30, so a value of 2 selects frame 32. The value is read
            // only once per show, so later changes to it are not redrawn.
            int mapId = this.parent.value + 29 + 1;
            this.map.effect.setFrame(mapId, 0);
        }
        this.frame.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor item) {
        // 网格单元是复用型结构，所以 setItem 只负责把最新数据挂上。
        this.parent = (HeatList) item;
    }

    public final void bindFrame(LayoutNode frame) {
        // 复制模板后，需要重新从新帧树里抓出地图容器。
        this.frame = frame;
        this.frame.resourceId = 28;
        this.map = (NestedEffectLayer) frame.findById(47);
        // mapData keeps the template's sprite reference; onShow replaces map.effect, and draw uses
        // map.effect.
        this.mapData = this.map.effect;
        this.frame.hasPendingTasks();
        this.screenX = this.frame.width2;
        this.screenY = this.frame.height2;
    }

    @Override
    public final void runTasks() {
        // Unlike GridPage, this cell does not watch the bound item for changes here.
        this.frame.renderFrame();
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
        return this.parent;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode clonedFrame = this.frame.createCopy();
        ImagePage page = new ImagePage();
        page.bindFrame(clonedFrame);
        return page;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        // Clearing loaded before swapping the sprite makes draw wait for the new stage rather than
        // relying on the frame set on the old sprite.
        this.loaded = false;
        Text mapFile = new Text("mjgrid.pak");
        SpriteFile resource = new SpriteFile();
        resource.loadResource(mapFile);
        this.map.effect = Sprite.create(resource);
    }

}
