/*
 * Shows a dialog over a profile screen. ProfileScreen.onTransition builds it, loads its layout and
 * fades it in, and runTasks then checks the value stage.renderFrame() returns on each frame. The
 * values 9 and 14 start the reverse fade through DialogManager and then call onDecline or
 * onAccept. The constructor pushes a pak cache layer that update pops again, so the two calls stay
 * paired, and onClose fires at the very end of update.
 */
package game.screen;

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

public final class DialogScreen extends Group {

   public ProfileScreen profile;

   public Listener onAccept;

   public Listener onDecline;

   public Listener onClose;

   public UiCache audio;

   public LayoutNode stage;

    /**
     * The pak layer pushed here is popped in update, and the UI cache created here is cleared
     * there as well.
     */
    public DialogScreen() {
        game.pakCache.pushLayer();
        this.audio = game.createUiCache();
    }

    private void openDialog() {
        // The fade runs from 255 to 0, the opposite of the one ProfileScreen.onTransition starts
        // with, and DialogManager receives it together with this view.
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // The cache and children are cleaned up before the pak layer from the constructor is
        // popped, and onClose is notified last.
        this.audio.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if(this.onClose != null) {
            this.onClose.onComplete(null);
        }

    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The stage gets the widget's current origin and blended alpha on every frame, so it
        // follows the widget while it moves or fades.
        int alpha = Canvas2.blend(opacity, pointerState);
        this.stage.posX = (short)Widget.originX(this);
        this.stage.posY = (short)Widget.originY(this);
        this.stage.alpha = alpha;
        this.stage.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // In both handled cases openDialog runs before the listener; any other value does nothing.
        switch(this.stage.renderFrame()) {
        case 9:
            this.openDialog();
            if(this.onDecline != null) {
                this.onDecline.onComplete(null);
            }
            break;
        case 14:
            this.openDialog();
            if(this.onAccept != null) {
                this.onAccept.onComplete(null);
            }
            break;
        default:
            break;
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
