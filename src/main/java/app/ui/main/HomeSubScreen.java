/*
 * List cell drawing one Flags entry of the home list. bindLayout ties a layout to the cell and
 * takes the cell's size from it, and newCell copies the template's layout for each row. runTasks
 * shows the selection frame and picks one of two frame styles. onShow sets the label to an hour or
 * a fixed text, and nothing is drawn while no item is set.
 */
package app.ui.main;

import app.dialog.TileCell;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.session2.Flags;
import app.session2.TextLookup;
import app.session2.WeddingManager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class HomeSubScreen extends TileCell {

    public UiCache canvas;
    public LayoutNode sprite;
    public FillLayer primaryFrame;
    public FillLayer frameOff;
    public FillLayer frameOn;

    public Flags data;

    public HomeSubScreen() {
    }

    public final void bindLayout(LayoutNode layout) {
        sprite = layout;
        sprite.resourceId = 4;
        sprite.hasPendingTasks();
        primaryFrame = (FillLayer) sprite.findById(11);
        frameOff = (FillLayer) sprite.findById(9);
        frameOn = (FillLayer) sprite.findById(10);
        // Cell size comes from the layout, not from the list.
        screenX = sprite.width2; screenY = sprite.height2;
    }

    @Override
    public final void update() {
        // Cells made by newCell have no canvas, so only the template clears one.
        if (canvas != null) {
            canvas.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void addChild(Widget x, Action cb) {
        Group.addChild(this, x, cb);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.width2 = (short) screenX;
        sprite.height2 = (short) screenY;
        sprite.alpha = Canvas2.blend(opacity, pointerState);
        // Position, size and alpha are updated even without an item, but drawing is skipped.
        if (data != null) {
            sprite.draw(canvas);
        }
    }

    @Override
    public final void queueTask(Action x) {
        Widget.addTask(this, x);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = sprite.createCopy();
        HomeSubScreen x = new HomeSubScreen();
        x.bindLayout(copy);
        return x;
    }

    @Override
    public final void runTasks() {
        sprite.renderFrame();
        if (data != null) {
            // The selection frame follows the list's selected flag.
            primaryFrame.visible = selected;
            // Alternate the frame style by version parity
            if (data.version % 2 == 0) {
                frameOn.visible = true;
                frameOff.visible = false;
            }
            else {
                frameOn.visible = false;
                frameOff.visible = true;
            }
        }
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor object) {
        data = (Flags) object;
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void removeChild(Widget x, Action cb) {
        Group.removeChild(this, x, cb);
    }

    @Override
    public final void onShow() {
        TiledImageLayer label = (TiledImageLayer) sprite.findById(34);
        if (data != null) {
            if (data.enabled) {
                // Enabled entries show the hour of the date built from code, so hour 9 gives
                // "9:00"; disabled entries show text 340677, and with no item the label is empty.
                label.image = Text.valueOf(WeddingManager.createRingList(data.code).hour()).append(":00");
            }
            else {
                label.image = TextLookup.lookup(340677);
            }
        }
        else {
            label.image = new Text("");
        }
    }

    @Override
    public final Actor getItem() {
        return data;
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }
}
