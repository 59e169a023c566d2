/*
 * Draws one reel of the reward counter as a list cell. The bound DigitSlot is shown as its current
 * digit, pushed down by the fractional part of its value. While that part is nonzero, the
 * following digit comes in from above. A template cell is set up once with bindLayout, and newCell
 * makes further cells by copying the layout node. The cell only draws: its tap, show, hide and
 * layout hooks do nothing.
 */
package game.village;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ResultView extends TileCell {
    public DigitSlot slot;
    public LayoutNode cityData;
    public UiCache animation;

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout node is moved to this widget's origin and sized to the cell on every draw,
        // just before it is drawn.
        int sx = Widget.originX(this);
        int sy = Widget.originY(this);
        cityData.posX = (short) sx;
        cityData.posY = (short) sy;
        cityData.width2 = (short) screenX;
        cityData.height2 = (short) screenY;
        cityData.alpha = Canvas2.blend(pointerState, opacity);
        cityData.draw(canvas);

        int leadingDigits = slot.getLeadingDigits();
        int trailingDigits = slot.getTrailingDigits();
        // The 0..10000 offset is scaled onto the cell height. With a cell 40 high and value 37500,
        // the offset 7500 moves digit 3 down by 30 pixels.
        sy += MathUtil.scaleBetween(trailingDigits, 0, 0, 10000, screenY);
        int style = 0;
        Canvas2.setFont(24);
        canvas.drawTextAligned(Text.valueOf(leadingDigits), -1, style, sx, sy, screenX, screenY, 0, 3);
        if (trailingDigits != 0) {
            // the following digit scrolls in from above
            sy -= screenY;
            int next = leadingDigits + 1;
            // Wraps 9 to 0, matching the 100000 wraparound in SlotAnimator. For example, value
            // 95000 shows 9 sliding down with 0 above it.
            if (next >= 10) {
                next = 0;
            }
            canvas.drawTextAligned(Text.valueOf(next), -1, style, sx, sy, screenX, screenY, 0, 3);
        }
    }

    @Override
    public final void setItem(Actor item) {
        // Items must be DigitSlot; any other Actor makes this cast throw.
        slot = (DigitSlot) item;
    }

    @Override
    public final Actor getItem() {
        return slot;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int remaining, int spacing) {
    }

    /**
     * The size of the screen 112 layout becomes the cell's own size, which the list uses to place
     * reel cells.
     */
    public final void bindLayout(LayoutNode node) {
        cityData = node;
        cityData.resourceId = 2;
        cityData.hasPendingTasks();
        screenX = cityData.width2;
        screenY = cityData.height2;
    }

    @Override
    public final TileCell newCell() {
        var node = cityData.createCopy();
        var cell = new ResultView();
        cell.bindLayout(node);
        return cell;
    }

    @Override
    public final void update() {
        // Only the template built in VillageScene.setupScene has a cache here; cells made by
        // newCell leave animation null and skip the clear.
        if (animation != null) {
            animation.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final Widget findChild(Text key, boolean deep) {
        return Group.findChildAt(this, key, deep);
    }

    @Override
    public final void runTasks() {
    }

    @Override
    public final void removeChild(Widget child, Action onComplete) {
        Group.removeChild(this, child, onComplete);
    }
}
