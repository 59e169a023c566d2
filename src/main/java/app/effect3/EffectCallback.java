/*
 * Listener that reacts when a card effect finishes, and mode picks the reaction. Mode 1 sets the
 * revealed flag on every card in the owner's list, which is the flag EffectStage waits on before
 * it shows a reward. Mode 2 takes the finished NestedEffectLayer and finds the chosen card. It
 * then shows layout element 21 and queues a LinearMoveTask that flies a sprite from that card's
 * element 24 to toolbar element 17 of the current village scene. bind must set owner and mode
 * before onComplete runs.
 */
package app.effect3;

import app.config.GameState;
import engine.Actor;
import app.layout2.LayoutElement;
import app.layout2.NestedEffectLayer;
import app.mathutil.Rect;
import app.battle.task.LinearMoveTask;
import app.sprite.Sprite;
import app.city.view.VillageScene;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class EffectCallback extends Listener {
    public int mode;
    /**
     * Holds the shared owner until bind replaces it; onComplete reads the owner's view and scene,
     * so this must be an EffectScene.
     */
    public EffectScene owner = (EffectScene)EffectCallback.sharedOwner;

    public final void bind(Widget node, int mode) {
        this.owner = (EffectScene)node;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor actor) {
        int index = 0;
        // Modes other than 1 and 2 match no case and do nothing.
        switch(this.mode) {
            case 1:
                int count = this.owner.view.adapter.size();

                for(; index < count; ++index) {
                    ((Player)this.owner.view.adapter.get(index)).revealed = true;
                }
                break;
            case 2:
                NestedEffectLayer layer = (NestedEffectLayer)actor;
                int total = this.owner.view.adapter.size();
                int found = 0;

                // 查找被选中的卡位，找不到时为 -1
                while(true) {
                    if (found >= total) {
                        found = -1;
                        break;
                    }
                    if (((Player)this.owner.view.adapter.get(found)).chosen) {
                        break;
                    }
                    ++found;
                }

                this.owner.scene.findById(21).visible = true;
                Rect from = ((EffectStage)this.owner.view.children.get(found)).scene.computeRect(24);
                // Both ends of the move are rectangle centres, so a rect at x 100 with width 40
                // gives startX 120.
                int startX = from.x + from.width / 2;
                int startY = from.y + from.height / 2;
                Rect to = ((VillageScene)Group.findChildAt(this.owner.game.screens, this.owner.game.sceneName, false)).toolbar.computeRect(17);
                int endX = to.x + to.width / 2;
                int top = to.y;
                int endY = to.height / 2 + top;
                LinearMoveTask task = new LinearMoveTask();
                Sprite effect = layer.effect;
                task.marker = null;
                task.startX = startX;
                task.startY = startY;
                task.endX = endX;
                task.endY = endY;
                task.actor = effect;
                task.marker = layer;
                GameState service = GameState.getInstance();
                task.scene = (VillageScene)Group.findChildAt(service.screens, service.sceneName, false);
                // The task moves a sprite made from the effect's stage and set to that effect's
                // current frame and scale, and it replaces the actor assigned above.
                task.actor = Sprite.create(effect.stage);
                task.actor.setFrame(effect.animIndex, effect.frameIndex);
                task.actor.scaleX = effect.scaleX;
                task.actor.scaleY = effect.scaleY;
                task.duration = 15;
                task.step = 0;
                task.update();
                Widget.addTask(this.owner, task);
        }

    }
}
