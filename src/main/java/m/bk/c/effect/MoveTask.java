/*
 * Moves a pet's sprite from a start point to an end point while scaling it, over a fixed run of 10
 * steps. The sprite is fetched from the pak cache by the pet's template id. start must be called
 * first: it stores the targets, resets stepIndex and runs the first update. Position and scale
 * only apply once the sprite's stage has loaded. The listener hears of the pet one step before
 * done is set.
 */
package m.bk.c.effect;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.config.GameState;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Listener;

/*
 * Moves and scales a pet's sprite over a fixed number of steps, notifying a listener one step before the end.
 */
public final class MoveTask extends Action {
    public boolean started;
    public int endX;
    public int endY;
    public int startX;
    public int startY;
    public int steps;
    public int stepIndex;
    public Pet path;
    public int dx;
    public int dy;
    public Listener listener6;
    public Sprite effect = null;

    @Override
    public final void draw(Canvas2 surface) {
        if (started) {
            effect.draw(surface, 0, 0);
        }
    }

    @Override
    public final void update() {
        if (!done) {
            Input.consume();

            if (started) {
                int x = MathUtil.scaleBetween(stepIndex, 0, endX, steps, startX);
                int y = MathUtil.scaleBetween(stepIndex, 0, endY, steps, startY);
                // dx and dy hold the scaleX and scaleY given to start, not offsets, so the scale
                // follows stepIndex the same way the position does.
                int scale = MathUtil.scaleBetween(stepIndex, 0, dx, steps, dy);

                if (started) {
                    effect.setScreenXY(x, y);
                    effect.scaleX = scale;
                    effect.scaleY = effect.scaleX;
                }
            } else if (effect.stage.isLoaded()) {
                started = true;
            }

            // With steps at 10, the listener fires on the update where stepIndex is 9, and done is
            // set on the one where it is 10. Counting the call inside start, those are the tenth
            // and eleventh updates. Steps advance even while the stage is still loading.
            int finalIndex = steps - 1;

            if (stepIndex == steps) {
                done = true;
            } else if (stepIndex == finalIndex) {
                listener6.onComplete(path);
            }

            stepIndex += 1;
        }
    }

    public final void start(Listener listener, Pet pet, int dx, int dy, int startX, int startY, int scaleX, int scaleY) {
        listener6 = listener;
        path = pet;
        endX = dx;
        endY = dy;
        this.startX = startX;
        this.startY = startY;
        this.dx = scaleX;
        this.dy = scaleY;
        GameState state = GameState.getInstance();
        effect = state.pakCache.getPakById(path.template.id, null);
        steps = 10;
        stepIndex = 0;
        update();
    }
}
