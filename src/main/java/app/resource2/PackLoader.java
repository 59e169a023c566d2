/*
 * Renders one entry of the requirement scroll list. init binds a layout and records the layer
 * values it will later restore. onShow fills the entry from its Range: an item sprite loaded from
 * a pack named after the item id, the owned-against-needed count and the item name. onHide puts
 * the original sprite back, so a recycled cell starts from the template state. newCell clones the
 * layout so each cell owns its own nodes, and draw resizes the layout to the cell on every frame.
 */
package app.resource2;

import engine.Actor;
import app.config.GameState;
import app.village.image.ImageLookup;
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

public final class PackLoader extends TileCell {

    public UiCache timer;
    public LayoutNode frame;
    public Range info;
    public NestedEffectLayer scriptFile;
    /**
     * The sprite that node 30 held when init ran. draw compares against it to tell whether an item
     * sprite has replaced it.
     */
    public Sprite current = null;
    private int baseOriginY;

    @Override
    public final Widget findChild(Text tag, boolean recursive) {
        return Group.findChildAt(this, tag, recursive);
    }

    @Override
    public final Rect findById(int nodeId) {
        // No id resolves to a rect for this cell.
        return null;
    }

    @Override
    public final void update() {
        if (timer != null) {
            timer.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action interactionType) {
        Group.addChild(this, child, interactionType);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.width2 = (short) screenX;
        frame.height2 = (short) screenY;
        frame.alpha = Canvas2.blend(opacity, pointerState);

        // The camera is adjusted to the rect of node 30 only when the sprite has been replaced.
        if (scriptFile.effect != current) {
            Rect v = frame.computeRect(30);
            GameState.adjustCamera(
                    scriptFile, v, 3);
        }

        frame.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int beadRealRow, int index) {}

    @Override
    public final void setItem(Actor actor) {
        info = (Range) actor;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action interactionType) {
        Group.removeChild(this, child, interactionType);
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
        return info;
    }

    @Override
    public final TileCell newCell() {
        // Each cell needs its own layout copy because onShow writes sprite, text and offset into
        // the nodes.
        LayoutNode copy = frame.createCopy();
        PackLoader v = new PackLoader();
        v.init(copy);
        return v;
    }

    public final void init(LayoutNode fm) {
        frame = fm;
        frame.resourceId = 23;
        frame.hasPendingTasks();

        scriptFile = (NestedEffectLayer) frame.findById(30);
        current = scriptFile.effect;
        // The count label's own offset is kept so a reused cell can clear the shortfall highlight.
        baseOriginY = ((TiledImageLayer) frame.findById(29)).originY;

        // inherit cell dimensions from the layout node
        screenX = frame.width2;
        // The cell size comes from the layout, and draw writes it back into the frame each time.
        screenY = frame.height2;
    }

    @Override
    public final void onHide() {
        ready = false;

        // restore the layout's original effect
        scriptFile.effect = current;
    }

    @Override
    public final void onShow() {
        ready = true;

        frame.resourceId = 23;
        frame.hasPendingTasks();

        // ScriptRunner builds its entries with visible false, so those entries are filled here.
        if (!info.visible) {
            scriptFile = (NestedEffectLayer) frame.findById(30);

            // The pack name is the item id followed by .pak; for example, item 101 loads 101.pak.
            Text id = Text.valueOf(info.from).append(
                    ".pak");
            SpriteFile f = new SpriteFile();
            f.loadWithListener(id, current);
            scriptFile.effect = Sprite.create(f);

            TiledImageLayer scriptMax =
                    (TiledImageLayer) frame.findById(29);

            // owned / needed count, highlighted while short
            Text vt = new Text();
            int giftCount = game.giftCounter.getCount(info.from);
            // Example: needing 5 and owning 3 shows 3/5 with the shifted offset. Owning 7 shows
            // 5/5, so a surplus is never displayed.
            if (giftCount < info.to) {
                vt = vt.append(giftCount);
                scriptMax.originY = -0x10000;
            } else {
                scriptMax.originY = baseOriginY;
                vt = vt.append(info.to);
            }
            vt = vt.append("/").append(info.to);
            scriptMax.image = vt;

            // update script name
            TiledImageLayer scriptName =
                    (TiledImageLayer) frame.findById(23);
            scriptName.image = ImageLookup.lookupImage(info.from);
        }
    }
}
