/*
 * A tile cell that draws a text label inside its own copy of a layout, using resource 22 when
 * selected and 23 otherwise. setPet must run first: it stores the layout, records its width as
 * minZ and sizes the cell to it. setItem puts the text into layout element 69 and, when resumed is
 * set, widens the cell by how far the measured text exceeds that element, never below minZ.
 * newCell clones the layout so each cell draws its own copy with the same resumed setting.
 */
package app.pet.feed;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class  PetTransition extends TileCell {
    public UiCache animator;
    public LayoutNode pet;
    public Text result;
    public boolean resumed;
    public int minZ;

    @Override
    public final Widget findChild(Text name, boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (animator != null) {
            animator.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (selected) {
            pet.resourceId = 22;
        } else {
            pet.resourceId = 23;
        }
        pet.posX = (short) Widget.originX(this);
        pet.posY = (short) Widget.originY(this);
        // The cell's size is copied into the layout each draw, so a cell widened by setItem draws
        // wider.
        pet.width2 = (short) screenX;
        pet.height2 = (short) screenY;
        pet.alpha = Canvas2.blend(this.opacity, this.pointerState);
        pet.draw(canvas);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final boolean isTappable() {
        // Cells of this type never report themselves as tappable.
        return false;
    }

    @Override
    public final Actor getItem() {
        return result;
    }

    @Override
    public final void setItem(Actor item) {
        result = (Text) item;
        TiledImageLayer sprite = (TiledImageLayer) pet.findById(69);
        sprite.image = result;

        if (resumed) {
            // widen the cell to fit the measured text
            new Canvas2();
            Canvas2.setFont(sprite.frameIndex);
            int width = Canvas2.measureText(result);
            Rect r = pet.computeRect(69);
            // Example: minZ 120, element 69 width 80 and text width 150 give 190; text width 50
            // gives 90, which is raised back to 120.
            screenX = minZ + width - r.width;
            if (screenX < minZ) {
                screenX = minZ;
            }
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = pet.createCopy();
        PetTransition cell = new PetTransition();
        cell.setPet(copy, resumed);
        return cell;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {

    }

    public final void setPet(LayoutNode pet, boolean padding) {
        resumed = padding;
        this.pet = pet;
        this.pet.resourceId = 23;
        this.pet.hasPendingTasks();
        // minZ keeps the layout's unwidened width as the floor for setItem.
        minZ = this.pet.width2;
        screenX = this.pet.width2;
        screenY = this.pet.height2;
    }
}
