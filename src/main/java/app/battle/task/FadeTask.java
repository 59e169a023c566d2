/*
 * Fades the map view menu's alpha from one level to another. init sets the end points, a duration
 * of 10 and the scene. Each update then writes the interpolated alpha and swallows input.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.ui.Group;

public final class FadeTask extends app.ui.Action {
    public VillageScene scene = (VillageScene) placeholder;
    public int duration;
    public int elapsed;
    public int from;
    public int to;

    public FadeTask() {
    }

    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        int alpha = MathUtil.scaleBetween(elapsed, 0, from, duration, to);
        scene.mapView.menu.alpha = Canvas2.setAlpha(scene.mapView.menu.alpha, alpha);

        elapsed++;
        // elapsed runs from 0 to 10 inclusive, so the fade takes 11 updates and the last one
        // writes exactly the value to.
        if (elapsed > duration) {
            done = true;
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
    }

    public final void init(int from, int to) {
        listener = null;
        duration = 10;
        this.from = from;
        this.to = to;
        GameState app = GameState.getInstance();
        scene = (VillageScene) Group.findChildAt(app.screens, app.sceneName, false);
        elapsed = 0;
    }
}
