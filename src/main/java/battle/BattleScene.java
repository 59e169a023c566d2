/*
 * Runs a battle result panel as a UI group. The constructor pushes a pak cache layer and creates a
 * UI cache, then FightResultScreen loads the layout into battleState and wires the listeners. Each
 * frame, runTasks decides when to close: with resourceId 24 it closes when the layout reports
 * frame 59, otherwise once frameCounter reaches 21. Closing fades the scene out and passes owner
 * to fallbackScreen. update clears the cache, updates the children, pops the pak layer and passes
 * owner to pendingScreen when one is set.
 */
package battle;

import app.anim.FadeAction;
import app.match.screen.BattleScreenBase;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleScene extends Group {

    /**
     * Root layout drawn under the children; it must be assigned before the first draw or runTasks
     * call.
     */
    public LayoutNode battleState;
    public Listener pendingScreen;
    public BattleScreenBase owner;
    public Listener nextScreen;
    public Listener fallbackScreen;
    public UiCache timer;
    public int frameCounter;

    public BattleScene() {
        game.pakCache.pushLayer();
        this.timer = game.createUiCache();
        this.frameCounter = 0;
    }

    /**
     * Fades the scene with 255, 0, where the opening fade in FightResultScreen passes 0, 255, and
     * hands that fade to DialogManager.
     */
    private final void showOverlay() {
        FadeAction fadeAct = new FadeAction();
        FadeAction.start(fadeAct, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fadeAct);
    }

    @Override
    public final Widget findChild(Text name, boolean is_allowed) {
        return Group.findChildAt(this, name, is_allowed);
    }

    @Override
    public final Rect findById(int id) {
        // No id lookup here: this scene always answers null.
        return null;
    }

    @Override
    public final void update() {
        this.timer.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();

        if (this.pendingScreen != null) {
            this.pendingScreen.onComplete(this.owner);
        }
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout is drawn at the widget origin with the blended alpha before the children, so
        // the children paint over it.
        int alpha = Canvas2.blend(opacity, pointerState);
        this.battleState.posX = (short) Widget.originX(this);
        this.battleState.posY = (short) Widget.originY(this);
        this.battleState.alpha = alpha;
        this.battleState.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        if (this.battleState.resourceId == 24) {
            // Only a renderFrame result of 59 closes this layout; any other result is ignored.
            switch (this.battleState.renderFrame()) {
                case 59:
                    showOverlay();
                    if (this.fallbackScreen != null) {
                        this.fallbackScreen.onComplete(this.owner);
                    }
                    break;
                default:
                    break;
            }
        } else if (this.frameCounter == 21) {
            // the failure screen closes by itself after a short delay
            showOverlay();
            if (this.fallbackScreen != null) {
                this.fallbackScreen.onComplete(this.owner);
            }
        }

        // The counter keeps going after close; the non-win layout closes only on the frame where
        // the count first passes 20.
        this.frameCounter++;
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

}
