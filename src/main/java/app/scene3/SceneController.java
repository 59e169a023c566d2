/*
 * Group that hosts a current Scene, drives it on each task pass and draws its children, then the
 * shared GameState header.
 */
package app.scene3;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/** Runs the current scene and notifies the success or failure listener when it ends. */
public final class SceneController extends Group {
    public Scene current;
    public Listener successTarget;
    public Listener failureTarget;

    @Override
    public Widget findChild(Text name, boolean search) {
        return Group.findChildAt(this, name, search);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        current = null;
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action cb) {
        Group.addChild(this, child, cb);
    }

    @Override
    public void draw(Canvas2 gfx) {
        Group.drawChildren(this, gfx);
        GameState.drawHeader(gfx);
    }

    private void clearDialog() {
        app.dialog.DialogManager.show(this, null);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void removeChild(Widget child, Action cb) {
        Group.removeChild(this, child, cb);
    }

    @Override
    public void runTasks() {
        // Order per pass is onExit, then update. runTasks is asked only when update returns false,
        // so one pass notifies at most one listener. A null listener skips both the notification
        // and the dialog clearing.
        current.onExit();
        if (current.update()) {
            if (successTarget != null) {
                successTarget.onComplete(null);
                clearDialog();
            }
        } else if (current.runTasks()) {
            if (failureTarget != null) {
                failureTarget.onComplete(null);
                clearDialog();
            }
        }
        // Layout and input dispatch run on every pass, whatever the scene returned.
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }
}
