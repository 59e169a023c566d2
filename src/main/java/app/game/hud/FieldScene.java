/*
 * Panel that hosts a scroll list of MapScene cells over a background layout built from screen 19
 * and bounded by the game's base view. The constructor builds the layout and takes its size from
 * it. ui must be assigned before runTasks or findById runs, since both read it. Each task pass
 * lays out the children, fits the list width between equal left and right margins, and then
 * dispatches input.
 */
package app.game.hud;

import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.ScrollList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class FieldScene extends Group {
    public LayoutNode layer;
    public UiCache timer;
    public ScrollList ui;

    public FieldScene() {
        bounds = game.baseView;
        timer = game.createUiCache();
        timer.loadScreen(19, -1);
        layer = timer.createView(19);
        layer.resourceId = 5;
        layer.hasPendingTasks();
        screenX = layer.width2;
        screenY = layer.height2;
    }

    @Override
    public final void update() {
        updateChildren(this);
    }

    @Override
    public final Widget findChild(Text key, boolean recursive) {
        return Group.findChildAt(this, key, recursive);
    }

    /**
     * Returns the parent-relative position and size of the first list cell whose scene value
     * equals id. It returns null while paused or when nothing matches. Every list child must be a
     * MapScene, or the cast fails.
     */
    @Override
    public final Rect findById(int id) {
        if (!paused) {
            for (int index = 0, c = ui.children.size(); index < c; ++index) {
                final MapScene cell = (MapScene) ui.children.get(index);
                if (cell.sceneNode.value == id) {
                    final Rect positionInfo = new Rect();
                    positionInfo.x = Widget.toParentX(cell, 0);
                    positionInfo.y = Widget.toParentY(cell, 0);
                    positionInfo.width = cell.screenX;
                    positionInfo.height = cell.screenY;
                    return positionInfo;
                }
            }
        }
        return null;
    }

    @Override
    public final void queueTask(Action onComplete) {
        Widget.addTask(this, onComplete);
    }

    @Override
    public final void addChild(Widget widget, Action onComplete) {
        Group.addChild(this, widget, onComplete);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        layer.posX = (short) Widget.originX(this);
        layer.posY = (short) Widget.originY(this);
        layer.width2 = (short) screenX;
        layer.height2 = (short) screenY;
        layer.alpha = Canvas2.blend(opacity, pointerState);
        layer.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        layoutChildren(this);
        // Example: screenX 480 and ui.left 16 give a list width of 448, leaving 16 on each side.
        ui.screenX = screenX - (ui.left << 1);
        dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget item, Action onComplete) {
        Group.removeChild(this, item, onComplete);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

}
