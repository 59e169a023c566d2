/*
 * Shows one Command as a cell of a tiled list by driving a layout node. bindLayout finds the
 * node's two sprite elements and label layer and takes the node's size. onShow fills those parts
 * from the command, and draw pushes position, size and alpha into the node before drawing it.
 * newCell clones the layout for each new cell. The cell caches the type and value it last showed,
 * and draw re-runs onShow when the bound command changes.
 */
package m.bk.c.layout;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/*
 * List cell that shows one command.
 */
public final class Slot extends TileCell {
    public Command command;
    public LayoutNode layoutNode;
    public UiCache layout;
    public SpriteElement cacheA;
    public SpriteElement cacheB;
    public TiledImageLayer label;
    /**
     * commandType and commandValue hold what onShow last displayed, so draw can notice when the
     * bound command has changed.
     */
    public int commandType;
    public int commandValue;

    public Slot() { }

    /*
     * Binds the layout, looks up its parts and takes over its size.
     */
    public final void bindLayout(LayoutNode node) {
        layoutNode = node;
        // Each resourceId assignment must stay directly before the findById it belongs to.
        layoutNode.resourceId = 20;
        cacheB = (SpriteElement) layoutNode.findById(23);
        layoutNode.resourceId = 19;
        cacheA = (SpriteElement) layoutNode.findById(22);
        layoutNode.resourceId = 17;
        label = (TiledImageLayer) layoutNode.findById(8);
        layoutNode.hasPendingTasks();
        // screenX and screenY hold the cell's width and height, not a position, and draw writes
        // them back as the node's size.
        screenX = layoutNode.width2;
        screenY = layoutNode.height2;
    }

    @Override
    public final void onShow() {
        commandType = command.type;
        commandValue = command.value;
        // The image is taken from the owner's frame list 6 at the index of the command type, and
        // the same image goes to both sprite elements.
        Response res = (Response) layoutNode.owner.getFrames(6).get(command.type);
        cacheA.image = res;
        cacheB.image = res;

        // Entries built without a payload, such as the panel's mode 7 entry, show no label.
        if (command.payload != null) {
            label.visible = true;
            label.image = command.payload;
        } else {
            label.visible = false;
        }
    }

    @Override
    public final void onHide() {}

    @Override
    public final void setItem(Actor item) {
        command = (Command) item;
    }

    @Override
    public final void onLayout(Canvas2 surface, int width, int height) {}

    @Override
    public final Actor getItem() {
        return command;
    }

    @Override
    public final void update() {
        if (layout != null) {
            layout.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final TileCell newCell() {
        // The copy gives each new cell a node of its own, since draw writes position, size and
        // alpha into it.
        LayoutNode node = layoutNode.createCopy();
        Slot slot = new Slot();
        slot.bindLayout(node);
        return slot;
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 surface) {
        // A change to either the type or the value of the bound command refreshes the parts before
        // drawing.
        if (commandType != command.type) {
            onShow();
        } else if (commandValue != command.value) {
            onShow();
        }

        int x = Widget.originX(this);
        int y = Widget.originY(this);
        // The cast to short keeps only the low 16 bits, so coordinates or sizes outside -32768 to
        // 32767 wrap around.
        layoutNode.posX = (short) x;
        layoutNode.posY = (short) y;
        layoutNode.width2 = (short) screenX;
        layoutNode.height2 = (short) screenY;
        int alpha = Canvas2.blend(pointerState, opacity);
        layoutNode.alpha = alpha;
        layoutNode.draw(surface);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Widget findChild(Text name, boolean fuzzy) {
        return Group.findChildAt(this, name, fuzzy);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void runTasks() {
        layoutNode.renderFrame();
    }

    @Override
    public final void addChild(Widget child, Action listener) {
        Group.addChild(this, child, listener);
    }

    @Override
    public final void removeChild(Widget child, Action listener) {
        Group.removeChild(this, child, listener);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }
}
