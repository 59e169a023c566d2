/*
 * Draws one prize slot as a list cell from a layout template. onShow fills the template from the
 * bound ItemSlot, and draw keeps the template in step with the slot's ready flag before drawing
 * it. newCell creates further cells, each with its own template copy, and setItem binds the slot a
 * cell displays. Cells report themselves as not tappable.
 */
package game.mission;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PreviewScene extends TileCell {
    public UiCache layoutFactory;
    public LayoutNode template;
    public ItemSlot selectedItem;
    /**
     * Ready flag of the slot as of the last onShow; draw compares it with the slot to notice a
     * reveal.
     */
    public boolean dirty2;

    @Override
    public final void addChild(Widget child, Action anim) {
        Group.addChild(this, child, anim);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void update() {
        // layoutFactory is set only on the prototype cell that TaskScene builds; cells from
        // newCell leave it null and skip the clear.
        if (layoutFactory != null) layoutFactory.clear();
        updateChildren(this);
    }

    @Override
    public final void queueTask(Action anim) {
        Widget.addTask(this, anim);
    }

    /**
     * Element 5 shows resource 2, with the count in element 4 and the cost in element 3, once the
     * slot is ready, and resource 1 before that. selectedItem must be bound before this runs.
     */
    @Override
    public final void onShow() {
        dirty2 = selectedItem.ready;
        IndexedElement indicator = (IndexedElement) template.findById(5);
        if (selectedItem.ready) {
            indicator.resourceIndex = 2;
            TextLayer countText = (TextLayer) template.findById(4);
            countText.setShiftedText(Text.valueOf(selectedItem.count), '0');
            TiledImageLayer costText = (TiledImageLayer) template.findById(3);
            costText.image = Text.valueOf(selectedItem.cost);
        } else {
            indicator.resourceIndex = 1;
        }
    }

    /**
     * Copies the template so that cells do not share position, size or text state.
     */
    @Override
    public final TileCell newCell() {
        LayoutNode copy = template.createCopy();
        PreviewScene s = new PreviewScene();
        s.setTemplate(copy);
        return s;
    }

    @Override
    public final void onLayout(Canvas2 b, int x, int y) {
        // Empty implementation
    }

    @Override
    public final void onHide() {
        // Empty implementation
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    /**
     * If the slot's ready flag changed since the last onShow, the cell refills itself before
     * drawing; this happens, for example, when the result phase marks all slots ready. The
     * template is then placed at this cell's origin and size with the blended alpha.
     */
    @Override
    public final void draw(Canvas2 c) {
        this.drawChildren(this, c);
        if (dirty2 != selectedItem.ready) this.onShow();
        template.posX = (short) Widget.originX(this);
        template.posY = (short) Widget.originY(this);
        template.width2 = (short) screenX;
        template.height2 = (short) screenY;
        int alpha = Canvas2.blend(opacity, pointerState);
        template.alpha = alpha;
        template.draw(c);
    }

    @Override
    public final Actor getItem() {
        return selectedItem;
    }

    /**
     * Also takes the cell's size from the template, so copies made by newCell keep the prototype's
     * size.
     */
    public final void setTemplate(LayoutNode node) {
        template = node;
        template.resourceId = 3;
        template.hasPendingTasks();
        screenX = template.width2;
        screenY = template.height2;
    }

    @Override
    public final void setItem(Actor actor) {
        selectedItem = (ItemSlot) actor;
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void removeChild(Widget child, Action anim) {
        Group.removeChild(this, child, anim);
    }

    @Override
    public final void runTasks() {
        layoutChildren(this);
        template.renderFrame();
        dispatchInput(this);
    }

    @Override
    public final Widget findChild(Text text, boolean b) {
        return Group.findChildAt(this, text, b);
    }
}
