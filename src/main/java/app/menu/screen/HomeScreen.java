/*
 * Draws its layout view each frame and closes with a fade when element 36 is chosen. The
 * constructor pushes a pakCache layer that update pops, and update then calls onBackListener with
 * a null result. HomeActionHandler reads onHelpListener and calls showHelpDialog from outside.
 */
package app.menu.screen;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/** Home menu screen. */
public final class HomeScreen extends Group {

    public Listener onBackListener;
    public Listener onHelpListener;
    public LayoutNode view;
    public UiCache resources;

    /** {@inheritDoc} */
    @Override
    public Widget findChild(Text text, boolean recurse) {
        return Group.findChildAt(this, text, recurse);
    }

    public HomeScreen() {
        // Paired with popLayer in update, so the pushes and pops must stay matched one to one.
        game.pakCache.pushLayer();
        this.resources = game.createUiCache();
    }

    /** {@inheritDoc} */
    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        int action = this.view.renderFrame();
        switch (action) {
            case 36:
                game.sound.play(0);
                this.showHelpDialog();
                break;
        }
        Group.dispatchInput(this);
    }

    /** Fades this screen out and removes it from its parent. */
    public final void showHelpDialog() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        container.removeChild(this, action);
    }

    /** {@inheritDoc} */
    @Override
    public void update() {
        this.resources.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (this.onBackListener != null) {
            this.onBackListener.onComplete(null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas2 canvas) {
        // The blended alpha and the widget origin are applied to the view before it draws, and the
        // children then draw on top.
        int alpha = Canvas2.blend(opacity, pointerState);
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.alpha = alpha;
        this.view.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    /** {@inheritDoc} */
    @Override
    public Rect findById(int id) {
        // This screen resolves no ids; every lookup returns null.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    /** {@inheritDoc} */
    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
