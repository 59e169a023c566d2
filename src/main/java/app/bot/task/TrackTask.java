/*
 * Highlights one item, named by a screen key and an index, after a countdown, and blocks other
 * input. Each frame, runTasks lowers the delay and fetches the rectangle through findRect, which
 * draw also uses to paint a frame. It lets a press or hold on the rectangle through; a press on it
 * also opens a dialog.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class TrackTask extends Widget {

    /**
     * Set by a 0x08000000 press while the target exists and cleared when the pointer is off it; it
     * gates pass-through and does not end the task.
     */
    public boolean done;

    public Listener callback;

    public Text target;

    public GameState context;

    /**
     * Index of the item within the screen named by target, passed to Group.getItemAt.
     */
    public int targetX;

    /**
     * Frames to wait before highlighting; runTasks lowers it before calling findRect, so a delay
     * of 3 first shows the highlight on the third call.
     */
    public int delay;

    public TrackTask() {
        this.context = (GameState) Widget.defaultContext;
        this.enabled = true;
        this.context = GameState.getInstance();
    }

    /**
     * Looks the item up from rootScreen rather than screens; it returns null while the widget is
     * detached, while the screens are busy, or while the delay has not run out.
     */
    private Rect findRect() {
        return (!this.detached && !this.context.screens.hasPendingTasks()
                       && !Widget.hasPending(this.context.screens) && this.delay <= 0)
                       ? Group.getItemAt(this.context.rootScreen, this.target, this.targetX)
                       : null;
    }

    @Override
    public final Widget findChild(Text _key, boolean _recurse) {
        return null;
    }

    @Override
    public final Rect findById(int _key) {
        return null;
    }

    /**
     * Notifies the listener supplied by MoveTask, passing null.
     */
    @Override
    public final void update() {
        if (this.callback != null) {
            this.callback.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action _action) {
        Widget.addTask(this, _action);
    }

    @Override
    public final void draw(Canvas2 gfx) {
        Rect r = this.findRect();
        if (r != null) {
            int c = Canvas2.blend(this.opacity, this.pointerState);
            this.context.highlighter.drawFrame(gfx, r.x, r.y, r.width, r.height, c);
        }
    }

    @Override
    public final void runTasks() {
        Widget.updateTasks(this);

        // Stops at 0, so findRect's delay <= 0 check stays true from then on.
        if (this.delay > 0) {
            this.delay--;
        }

        Rect r = this.findRect();
        if (r != null) {
            if (Input.isPressed(0x08000000)) {
                this.done = true;
            }

            if (this.done) {
                if (Rect.contains(r.x, r.y, r.width, r.height, Input.getX(), Input.getY())) {
                    // on target
                    if (!Input.isDragging()) {
                        // A press on the target opens a dialog and returns, so the press also
                        // reaches the item; a hold passes through without a dialog, and a release
                        // is not exempt here.
                        if (Input.isPressed(0x08000000)) {
                            DialogManager.show(this, null);
                            return;
                        }

                        if (Input.isHeld(0x08000000)) {
                            return;
                        }
                    }
                } else {
                    // not on target
                    this.done = false;
                }
            }
        }

        // Consumes input on every path that did not return, including whenever no rectangle is
        // available.
        Input.consume();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
