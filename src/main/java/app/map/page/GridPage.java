/*
 * List cell that shows a GridState: a sprite from mjgrid.pak in element 47 whose frame follows the
 * item's mode, plus an "x/y" label in element 54. onShow reloads the sprite while no frame has
 * been applied yet. draw polls the sprite stage and applies the frame once the stage is ready or
 * when mode changes. runTasks re-runs onShow whenever the item's x or y changes.
 */
package app.map.page;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class GridPage extends TileCell {

    public UiCache view;
    public LayoutNode frame;
    public NestedEffectLayer map;

    /**
     * lastRow and lastCol cache parent.x and parent.y from the last onShow; runTasks compares
     * against them to spot a changed item.
     */
    public int lastCol;
    public int lastRow;
    public GridState parent;
    /**
     * Set once a frame has been applied to a loaded sprite; from then on onShow stops loading a
     * new sprite.
     */
    public boolean loaded;
    public Sprite mapData = null;
    /**
     * The mode of the frame last applied, compared with parent.mode in draw.
     */
    private int shownMode;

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
        // Load polling: setFrame is applied on the first draw after the sprite stage is loaded,
        // and again only when the bound item's mode differs from the one last shown.
        if (this.map.effect.stage.isLoaded() && (!this.loaded || this.shownMode != this.parent.mode)) {
            this.loaded = true;
            int mapId = this.parent.mode;
            this.shownMode = mapId;
            // For example, mode 4 on a loaded stage sets frame 4 at index 0; a later item with the
            // same mode 4 leaves the sprite untouched.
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
        this.parent = (GridState) item;
    }

    public final void bindFrame(LayoutNode frame) {
        // 复制模板后，需要重新从新帧树里抓出地图容器。
        this.frame = frame;
        this.frame.resourceId = 28;
        this.map = (NestedEffectLayer) frame.findById(47);
        // mapData keeps the template's sprite, but onShow may later replace map.effect, and draw
        // uses map.effect rather than this field.
        this.mapData = this.map.effect;
        this.frame.hasPendingTasks();
        this.screenX = this.frame.width2;
        this.screenY = this.frame.height2;
    }

    @Override
    public final void runTasks() {
        this.frame.renderFrame();
        // x and y are checked separately; a change in either clears ready and re-runs onShow,
        // which refreshes the label and the cached pair.
        if (this.lastRow != this.parent.x) {
            this.ready = false;
            onShow();
        } else if (this.lastCol != this.parent.y) {
            this.ready = false;
            onShow();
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
        return this.parent;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode clonedFrame = this.frame.createCopy();
        GridPage page = new GridPage();
        page.bindFrame(clonedFrame);
        return page;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        // 记下当前数据，未加载时重新载入动画资源，并刷新 “x/y” 文本。
        this.lastRow = this.parent.x;
        this.lastCol = this.parent.y;
        // Once loaded is true the existing sprite is kept, so a rebound cell only relabels and
        // relies on draw to switch frames by mode.
        if (!this.loaded) {
            Text mapFile = new Text("mjgrid.pak");
            SpriteFile resource = new SpriteFile();
            resource.loadResource(mapFile);
            this.map.effect = Sprite.create(resource);
        }
        TiledImageLayer image = (TiledImageLayer) this.frame.findById(54);
        // With x 3 and y 5, the label reads "3/5".
        image.image = Text.valueOf(this.parent.x).append("/").append(this.parent.y);
    }

}
