/*
 * Runs a modal scene over its own pak cache layer, pushed in the constructor and popped in update
 * before controller is told. runTasks plays a sound for frame codes 32, 44 and 59. Code 32 closes
 * the scene, 44 hands target to controller2 and then closes, and 59 places target into the
 * formation and closes only if that succeeds. Input is dispatched after every frame code.
 */
package app.battle.screen;

import app.mathutil.Rect;
import app.mathutil.Text;
import app.screen.GameScreen;
import app.ui.Action;
import app.ui.Widget;

public final class BattleRewardScene extends app.ui.Group {
    public app.layout2.LayoutNode layer;
    public app.ui.Listener controller;
    public app.ui.Listener controller2;
    public app.model2.Pet target;

    public app.layout2.UiCache context;

    public BattleRewardScene() {
        game.pakCache.pushLayer();
        this.context = game.createUiCache();
    }

    /**
     * Closes the scene: it fades it from 255 to 0 and removes it from game.screens.
     */
    private void openDialog() {
        final  app.anim.FadeAction fade = new app.anim.FadeAction();
        app.anim.FadeAction.start(fade, this, true, 6, 255, 0);

        game.screens.removeChild(this, fade);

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

        final int action = this.layer.renderFrame();
        switch (action) {

        case 32: {
            game.sound.play(0);

            this.openDialog();
            break;

        }
        case 44: {
            game.sound.play(0);

            if (this.controller2 != null) {
                this.controller2.onComplete(this.target);
            } else {}

            this.openDialog();
            break;
        }

        case 59: {
            game.sound.play(0);

            // Finds the formation screen by name anywhere under game.screens so its slots can be
            // read.
            final FormationScreen gameScreen = (FormationScreen) app.ui.Group.findChildAt(game.screens, game.formationName, true);

            final app.mathutil.ObjectList items = new app.mathutil.ObjectList();

            // Collect the pets currently placed in the formation slots
            {
                // Empty slots are skipped, so slots holding A, nothing and B give the list A, B.
                final int count = gameScreen.slots.size();
                for (int index = 0; index < count; ++index) {

                    final app.model2.Pet item = (app.model2.Pet) gameScreen.slots.get(index);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }


            // The scene closes only when pushModel returns true; otherwise it stays open.
            if (GameScreen.pushModel(items, target)) {
                this.openDialog();
            }
            break;
        }

        default : break;
        }

        app.ui.Group.dispatchInput(this);

    }

    @Override public final void removeChild(Widget child, app.ui.Action action) {
        app.ui.Group.removeChild(this, child, action);
    }

    @Override public final boolean hasPendingTasks() {
        return app.ui.Widget.hasPending(this);
    }
}
