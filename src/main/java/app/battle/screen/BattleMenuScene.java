/*
 * Runs a modal scene over its own pak cache layer. The constructor pushes the layer, and update
 * pops it before telling controller. runTasks acts on the code returned by renderFrame: 0x13 just
 * closes the scene, 0x29 first passes target to controller2, and any other code only dispatches
 * input. Closing fades the scene from 255 to 0 and removes it from game.screens.
 */
package app.battle.screen;

import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class BattleMenuScene extends app.ui.Group {
    public app.layout2.LayoutNode layer;
    public app.ui.Listener controller;
    public app.ui.Listener controller2;
    public app.model2.Pet target;

    public app.layout2.UiCache context;

    /**
     * Each scene pushes one layer here that its update pops, so every construction must be matched
     * by an update.
     */
    public BattleMenuScene(){
        game.pakCache.pushLayer();
        this.context = game.createUiCache();
    }

    @Override public final Widget findChild(Text name, boolean recursive) {
        return app.ui.Group.findChildAt(this, name, recursive);
    }

    @Override public final Rect findById(int id) { return null; }

    @Override public final void update() {
        this.context.clear();
        app.ui.Group.updateChildren(this);
        game.pakCache.popLayer();
        if (this.controller != null) this.controller.onComplete(null);
    }

    @Override public final void queueTask(Action action) {
        app.ui.Widget.addTask(this, action);
    }

    @Override public final void addChild(Widget child, Action action) {
        app.ui.Group.addChild(this, child, action);
    }

    @Override public final void draw(app.mathutil.Canvas2 canvas) {
        this.layer.posX       = (short) app.ui.Widget.originX(this);
        this.layer.posY       = (short) app.ui.Widget.originY(this);
        this.layer.alpha = app.mathutil.Canvas2.blend(opacity, this.pointerState);

        this.layer.draw(canvas);
        app.ui.Group.drawChildren(this, canvas);
    }

    @Override public final void runTasks() {
        app.ui.Group.layoutChildren(this);

        // Cases that break fall through to the fade-out below. The default case returns early, so
        // the scene stays open.
        switch (this.layer.renderFrame()) {
        case 0x13 : {
            game.sound.play(0);
            break;
        }

        case 0x0029 : {
            game.sound.play(0);

            if (this.controller2 != null) {
                this.controller2.onComplete(this.target);
            } else {}
            break;
        }
        default : {
            app.ui.Group.dispatchInput(this);
            return;
        }
        } // end switch

        final  app.anim.FadeAction fade = new app.anim.FadeAction();
        app.anim.FadeAction.start(fade, this, true, 6, 255, 0);

        game.screens.removeChild(this, fade);
        app.ui.Group.dispatchInput(this);
    }

    @Override public final void removeChild(Widget child, app.ui.Action action) {
        app.ui.Group.removeChild(this, child, action);
    }

    @Override public final boolean hasPendingTasks() {
        return app.ui.Widget.hasPending(this);
    }
}
