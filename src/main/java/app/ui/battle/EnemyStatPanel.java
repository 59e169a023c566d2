/*
 * List cell that shows one reached ladder group in the battle result screen's right-hand list,
 * with its group number and label. setSprite binds a view, sets its resource to 49 and takes the
 * cell size from it. draw pushes position, size and alpha into that view each frame. newCell makes
 * further cells from a copy of the sprite, and onShow fills the views from the bound level.
 */
package app.ui.battle;

import app.dialog.TileCell;
import engine.Actor;
import app.ladder.data.LadderLevel;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class EnemyStatPanel extends TileCell {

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

    /**
     * Cells with no bound level are not tappable.
     */
    @Override
    public final boolean isTappable() { return unit != null; }

    @Override
    public final Actor getItem() { return unit; }

    /**
     * Items must be LadderLevel; any other actor type fails the cast.
     */
    @Override
    public final void setItem(Actor item) { unit = (LadderLevel) item; }

    @Override
    public final void onLayout(Canvas2 gfx, int index, int stackHeight2) {}

    @Override
    public final TileCell newCell() {
        LayoutNode sprite2 = sprite.createCopy();
        EnemyStatPanel cell = new EnemyStatPanel();
        cell.setSprite(sprite2);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        if (unit != null) {
            var scoreView = (LabelLayer)sprite.findById(77);
            // The group number is the level's index in the full ladder divided by three, matching
            // the numbers on the result screen.
            int rankIndex = game.ladder.levels.indexOf(unit) / 3;
            scoreView.setText(Text.valueOf(rankIndex));
            var levelView = (TiledImageLayer)sprite.findById(74);
            levelView.image = unit.label;
        }
    }

    @Override
    public final void runTasks() {
    }

    public final void setSprite(LayoutNode newSprite) {
        sprite = newSprite;
        sprite.resourceId = 49;
        sprite.hasPendingTasks();
        // Cell width and height come from the view's own size, so each copy made by newCell
        // matches the template's size.
        screenX = sprite.width2;
        screenY = sprite.height2;
    }

    @Override
    public final void update() {
        // Only the template panel is given a cache; cells from newCell leave it null and just
        // update their children.
        if (uiCache != null)
            uiCache.clear();
        Group.updateChildren(this);
    }
}
