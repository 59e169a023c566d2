/*
 * Moves a widget by stepping its screenX and screenY fields from one pair to another over length
 * updates. Unlike the other animations, start does not call update: it places the widget at the
 * start pair and runs the widget's own tasks, so step 0 is applied by the first later update.
 */
package app.anim;

import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.ui.Widget;
import app.ui.WidgetAction;

public final class PositionAction extends WidgetAction {
    public int step;
    public int length;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
    public boolean reverse;

    public PositionAction() {
    }

    public static void start(PositionAction action, Widget widget, int duration, int fromX, int fromY, int toX, int toY) {
        action.widget = widget;
        // reverse is always cleared here, so the removal branch below runs only if the caller sets
        // the public field afterwards.
        action.reverse = false;
        action.step = 0;
        action.length = duration;
        action.fromX = fromX;
        action.fromY = fromY;
        action.toX = toX;
        action.toY = toY;
        widget.screenX = fromX;
        widget.screenY = fromY;
        widget.runTasks();
    }

    public final void update() {
        if (done) {
            return;
        }

        widget.screenX = MathUtil.scaleBetween(step, 0, fromX, length, toX);
        widget.screenY = MathUtil.scaleBetween(step, 0, fromY, length, toY);
        // For example, duration 2 finishes on the third update after start, because step goes 0,
        // 1, 2.
        if (step == length) {
            if (reverse) {
                widget.container.removeChild(widget, null);
                widget = null;
            } else {
                widget.active = true;
                widget.paused = false;
            }
            done = true;
            return;
        }

        if (widget != null) {
            widget.active = false;
            widget.paused = true;
            widget.autoUpdate = MathUtil.invert(reverse);
            widget.ready = true;
        }
        step++;
    }

    public final void draw(Canvas2 g) {
    }
}
