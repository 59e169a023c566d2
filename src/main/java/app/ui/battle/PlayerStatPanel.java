/*
 * List cell for the battle result screen's left-hand list, one cell per group of three ladder
 * levels. Besides the group's name and minimum points, onShow places element 45 inside slot 55.
 * Its height comes from the cell's position in the list, and it is shifted down by the cell height
 * minus that value. Binding, drawing, copying and cleanup follow the same pattern as the
 * right-hand panel, with resource 45.
 */
package app.ui.battle;

import app.dialog.ScrollList;
import app.dialog.TileCell;
import engine.Actor;
import app.ladder.data.LadderLevel;
import app.layout2.IndexedElement;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PlayerStatPanel extends TileCell {

    public UiCache uiCache;
    public LayoutNode sprite;
    public LadderLevel unit;

    @Override
    public final Widget findChild(Text key, boolean ignoreCase) { return Group.findChildAt(this, key, ignoreCase); }

    @Override
    public final void addChild(Widget child, Action onDone) { Group.addChild(this, child, onDone); }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public final void queueTask(Action task) { Widget.addTask(this, task); }

    @Override
    public final void removeChild(Widget child, Action onDone) { Group.removeChild(this, child, onDone); }

    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final void draw(Canvas2 gfx) {
        LayoutNode view = sprite;
        view.posX = (short)originX(this);
        view.posY = (short)originY(this);
        view.width2 = (short)screenX;
        view.height2 = (short)screenY;
        view.alpha = Canvas2.blend(opacity, pointerState);
        sprite.draw(gfx);
    }

    @Override
    public final boolean isTappable() { return unit != null; }

    @Override
    public final Actor getItem() { return unit; }

    @Override
    public final void setItem(Actor item) { unit = (LadderLevel) item; }

    @Override
    public final void onLayout(Canvas2 gfx, int index, int stackHeight2) {}

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the sprite, so cells can be positioned and filled
        // independently.
        LayoutNode sprite2 = sprite.createCopy();
        PlayerStatPanel cell = new PlayerStatPanel();
        cell.setSprite(sprite2);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        if (unit != null) {
            Rect slot = sprite.computeRect(55);
            // The container is cast to ScrollList, so this cell must be shown inside one. rank is
            // the bound level's position in that list's items.
            var handler = (ScrollList) container;
            int rank = handler.adapter.indexOf(unit);
            // The rank passes through scaleBetween with the bounds 0 and 70 and 6 and 120. The
            // result sets element 45's height and how far down it starts.
            int speed = MathUtil.scaleBetween(rank, 0, 70, 6, 120);
            // With slot y 10, cell height 130 and a value of 40, the element starts at 10 + 90 =
            // 100, so a larger value starts it higher.
            int offsetY = slot.y + (screenY - speed);
            var state = (IndexedElement)sprite.findById(45);
            state.applyLayout(screenX, speed, slot.x, offsetY, slot.width, slot.height);
            ((LabelLayer)sprite.findById(76)).setText(Text.valueOf(rank));
            var code = (TiledImageLayer)sprite.findById(49);
            // label is shown only up to character 8546
            int cp = unit.label.indexOf(8546);
            // If the label has no such character, indexOf returns -1 and the whole label is shown.
            code.image = cp < 0 ? unit.label : unit.label.substring(0, cp);
            var flag = (TiledImageLayer)sprite.findById(50);
            // Minimum points are shown open-ended, so 250 becomes "250+".
            flag.image = Text.valueOf(unit.minPoints).append("+");
        }
    }

    @Override
    public final void runTasks() {
    }

    public final void setSprite(LayoutNode newSprite) {
        sprite = newSprite;
        sprite.resourceId = 45;
        sprite.hasPendingTasks();
        screenX = sprite.width2;
        screenY = sprite.height2;
    }

    @Override
    public final void update() {
        if (uiCache != null)
            uiCache.clear();
        Group.updateChildren(this);
    }
}
