/*
 * Sprinkles star effects over a target sprite's box. On each update, once the owner's target has
 * loaded, it builds a screen rectangle from the target's position and the margins in the second
 * frame-list entry. It then hands one FixedEffectTask at a random point in that rectangle to the
 * map view. Apart from the null-owner case, nothing here sets done, so spawning repeats every
 * update.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Daily box star task.
 * Once the owner's target is ready, spawns a FixedEffectTask (tmDailyBoxStar)
 * at a random point inside the target's box on every update.
 */
public final class DailyBoxStarTask extends Action {
    public app.action.Action owner;
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public DailyBoxStarTask() {
    }

    @Override
    public final void update() {
        // A null owner ends the task before the target is touched.
        if (owner == null) done = true;
        if (done) return;
        if (!owner.target.stage.isLoaded()) return;
        Margin margin = (Margin) owner.target.frameList.get(1);
        int x = margin.left;
        int ox = margin.top;
        Rect frame = new Rect();
        frame.x = owner.target.screenX + x;
        frame.y = owner.target.screenY + ox;
        frame.x = scene.mapView.viewport.toScreenX(frame.x);
        frame.y = scene.mapView.viewport.toScreenY(frame.y);
        // Despite their names, width and height hold the far corner: a screen x of 100 with
        // margin.bottom 30 gives width 130, so the random x is drawn between 100 and 130.
        frame.width = frame.x + margin.bottom;
        frame.height = frame.y + margin.offsetX;
        // This loop body runs exactly once per update.
        for (int i = 0; i <= 0; i++) {
            int fx = scene.host.random.nextInt(frame.x, frame.width);
            int fy = scene.host.random.nextInt(frame.y, frame.height);
            FixedEffectTask task = new FixedEffectTask();
            task.listener = null;
            GameState game = GameState.getInstance();
            task.scene = (VillageScene) Group.findChildAt(game.screens, game.sceneName, false);
            task.actor = task.scene.host.pakCache.getPakByName(new Text("tmDailyBoxStar"), null);
            task.x = fx;
            task.y = fy;
            Widget.addTask(scene.mapView, task);
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
    }
}
