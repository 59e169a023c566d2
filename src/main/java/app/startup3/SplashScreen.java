/*
 * Splash screen group that draws a layout view and its children, advances the view's animation on
 * each task pass, and fades itself out at a set frame. update clears the cached resources, updates
 * the children, calls the optional listener with null, and then clears game.currentScreen.
 */
package app.startup3;

import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.anim.FadeAction;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class SplashScreen extends Group {
    /**
     * <p>
     * 该节点持有布局窗口.
     * </p>
     */
    public LayoutNode view;
    /**
     * <p>
     * 辅助监听类.
     * </p>
     */
    public Listener listener;
    /**
     * <p>
     * 缓存资源.
     * </p>
     */
    public UiCache resources = game.createUiCache();

    @Override
    public final Widget findChild(Text key, boolean recursive) {
        return Group.findChildAt(this, key, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Only position and alpha are set here, so the view keeps its own size, unlike the scene
        // cells that copy screenX and screenY into their layout.
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.alpha = Canvas2.blend(opacity, pointerState);
        view.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public final void addChild(Widget widget, Action onComplete) {
        addChild(this, widget, onComplete);
    }

    @Override
    public final void queueTask(Action onComplete_) {
        addTask(this, onComplete_);
    }

    @Override
    public final void runTasks() {
        layoutChildren(this);
        int t = view.renderFrame();
        switch (t) {
        // The layout reached the frame that starts the fade-out
        case 44: {
            game.messages.setMode(0);
            // The fade is started on this screen and passed to DialogManager together with it.
            final FadeAction action1 = new FadeAction();
            FadeAction.start(action1, this, true, 6, 255, 0);
            app.dialog.DialogManager.show(this, action1);
        }
            break;
        default:
            break;
        }
        // Input is dispatched after the frame check, so it still runs in the same pass that starts
        // the fade.
        dispatchInput(this);
    }

    @Override
    public final void update() {
        resources.clear();
        updateChildren(this);
        if (listener != null) {
            listener.onComplete(null);
        }
        game.currentScreen = null;
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public final void removeChild(Widget item, Action onComplete) {
        removeChild(this, item, onComplete);
    }

}
