/*
 * Full-screen group that draws its layout tree and then its children, and opens a faded dialog
 * when the layout reports frame 43. The constructor pushes a pak cache layer, and update pops it
 * after clearing the UI cache and updating children; the callback, if set, is then notified with
 * null. CouplePanel rows call openDialog on this screen, and CoupleResponseHandler resyncs the
 * list held in the dialog field.
 */
package app.couple;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.DialogManager;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CoupleScreen extends Group {
    public UiCache context;
    public ScrollList dialog;
    public LayoutNode state;

    public CoupleScreen() {
        game.pakCache.pushLayer();
        this.context = game.createUiCache();
    }

    public Listener callback;

    @Override
    public final Widget findChild(Text path, boolean deep) {
        return Group.findChildAt(this, path, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        this.context.clear();
        Group.updateChildren(this);
        // Pops the layer pushed in the constructor, before the callback runs.
        game.pakCache.popLayer();
        Listener listener = this.callback;
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action cb) {
        Group.addChild(this, child, cb);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The blend of opacity and pointer state becomes the tree's alpha; the tree is drawn
        // before the children, so the children are painted over it.
        int flags = Canvas2.blend(this.opacity, this.pointerState);
        this.state.posX = (short) Widget.originX(this);
        this.state.posY = (short) Widget.originY(this);
        this.state.alpha = flags;
        this.state.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int frame = this.state.renderFrame();
        switch (frame) {
            case 43:
                game.sound.play(0);
                openDialog();
                break;
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action cb) {
        Group.removeChild(this, child, cb);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void openDialog() {
        FadeAction transition = new FadeAction();
        // The same FadeAction that was started on this screen is passed to DialogManager.show, so
        // the dialog opens with that transition.
        FadeAction.start(transition, this, true, 6, 255, 0);
        DialogManager.show(this, transition);
    }
}
