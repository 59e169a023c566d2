/*
 * Fades a widget by stepping the alpha held in its pointerState from one value to another on each
 * update, and hides the widget while that alpha is zero. start applies step 0 at once. On the last
 * step the widget is removed from its container when reverse is set and reactivated otherwise, and
 * done then stops further updates.
 */
package app.anim;

import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.ui.Widget;
import app.ui.WidgetAction;

public final class FadeAction extends WidgetAction {
    public int step;
    public int length;
    public int from;
    public int to;
    public boolean reverse;

    public FadeAction() {
    }

    public static void start(FadeAction action, Widget widget, boolean reverse, int duration, int fromAlpha, int toAlpha) {
        action.widget = widget;
        action.reverse = reverse;
        action.step = 0;
        action.length = duration;
        action.from = fromAlpha;
        action.to = toAlpha;
        action.update();
    }

    public final void update() {
        if (done) {
            return;
        }

        int alpha = MathUtil.scaleBetween(step, 0, from, length, to);
        // Group.drawChildren blends pointerState into the opacity it gives children. Setting ready
        // to false makes drawChildren and dispatchInput skip the widget.
        widget.pointerState = Canvas2.setAlpha(widget.pointerState, alpha);
        widget.ready = MathUtil.notEqual(alpha, 0);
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
            widget.ready = MathUtil.notEqual(alpha, 0);
        }
        step++;
    }

    public final void draw(Canvas2 g) {
    }
}
