/*
 * Animates a widget's left, top, screenX and screenY together from one set of values to another,
 * one step per update call. When the last step is reached, the widget is either handed back to
 * input or removed from its container. start fills the fields and applies step 0 at once; later
 * steps come from update calls such as those Widget.updateTasks makes.
 */
package app.anim;

import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.ui.Widget;
import app.ui.WidgetAction;

public final class BoundsAction extends WidgetAction {
    public int step;
    public int length;
    public int fromX;
    public int fromY;
    public int fromW;
    public int fromH;
    public int toX;
    public int toY;
    public int toW;
    public int toH;
    public boolean reverse;

    public BoundsAction() {
    }

    /**
     * The action still has to be put on some widget's task list to advance. duration is the number
     * of steps, so duration 0 applies the end bounds and finishes inside this call.
     */
    public static void start(BoundsAction action, Widget widget, boolean reverse, int duration,
            int fromX, int fromY, int fromW, int fromH, int toX, int toY, int toW, int toH) {
        action.widget = widget;
        action.reverse = reverse;
        action.step = 0;
        action.length = duration;
        action.fromX = fromX;
        action.fromY = fromY;
        action.fromW = fromW;
        action.fromH = fromH;
        action.toX = toX;
        action.toY = toY;
        action.toW = toW;
        action.toH = toH;
        action.update();
    }

    public final void update() {
        if (done) {
            return;
        }

        // Each value is passed to scaleBetween with the step against the range 0..length and its
        // from/to pair; setBounds then stores w and h in screenX and screenY.
        int x = MathUtil.scaleBetween(step, 0, fromX, length, toX);
        int y = MathUtil.scaleBetween(step, 0, fromY, length, toY);
        int w = MathUtil.scaleBetween(step, 0, fromW, length, toW);
        int h = MathUtil.scaleBetween(step, 0, fromH, length, toH);
        Widget.setBounds(widget, x, y, w, h);
        // With length 3, calls at steps 0, 1 and 2 apply in-between bounds and the fourth call
        // applies the end bounds and sets done. length must be zero or more for this step to be
        // reached.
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

        // While running, the widget is kept inactive and paused, so Group.dispatchInput neither
        // enables input for it nor hit-tests it.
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
