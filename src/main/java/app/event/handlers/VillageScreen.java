/*
 * Runs the village screen built by VillageEntryState. Each tick it polls the layout's render
 * frame. Frame 9 fades the screen out and calls onLose, and frame 14 does the same and calls
 * onWin. The constructor pushes a pak cache layer that update pops, and update then notifies
 * onExit.
 */
package app.event.handlers;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScreen extends Group {
    /**
     * Set by VillageEntryState.onTransition.
     */
    public VillageEntryState parentScreen;
    public LayoutNode scene;
    public UiCache ui;
    public Listener onWin;
    public Listener onLose;
    public Listener onExit;

    public VillageScreen() {
        game.pakCache.pushLayer();
        this.ui = game.createUiCache();
    }

    /**
     * Fades from 255 to 0 through DialogManager, the same pattern SkyScreen uses on frame 14.
     */
    private void showPanel() {
        FadeAction fadeAction = new FadeAction();
        FadeAction.start(fadeAction, this, true, 6, 255, 0);
        DialogManager.show(this, fadeAction);
    }

    @Override
    public Widget findChild(Text id, boolean recursive) {
        return Group.findChildAt(this, id, recursive);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        // The pak layer from the constructor is popped before onExit is called with null.
        this.ui.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (this.onExit != null) {
            this.onExit.onComplete(null);
        }
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        int blendAlpha = Canvas2.blend(this.opacity, this.pointerState);
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.alpha = blendAlpha;
        this.scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Only frames 9 and 14 act. The fade starts before the listener runs, and each listener is
        // skipped when null.
        switch (this.scene.renderFrame()) {
            case 9:
                showPanel();
                if (this.onLose != null) {
                    this.onLose.onComplete(null);
                }
                break;
            case 14:
                showPanel();
                if (this.onWin != null) {
                    this.onWin.onComplete(null);
                }
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
