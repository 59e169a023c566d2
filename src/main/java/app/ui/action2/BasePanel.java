/*
 * Holds the layout view and the UI cache shared by its subclasses and supplies their defaults.
 * findChild and findById return null. update, draw and runTasks do nothing. queueTask and
 * hasPendingTasks delegate to the static helpers on Widget.
 */
package app.ui.action2;

import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public class BasePanel extends Widget {
    /**
     * The view each subclass creates from loader and draws on every frame.
     */
    public LayoutNode widget;
    public UiCache loader;

    @Override
    public Widget findChild(Text text, boolean includeChildren) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {

    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void draw(Canvas2 canvas) {

    }

    @Override
    public void runTasks() {

    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
