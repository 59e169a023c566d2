/*
 * Fades a xunskill sprite in at the screen centre and then slides it onto its discard-layer cost
 * view. start picks the sprite by code from pakCache and calls update once. Nothing advances until
 * the sprite's stage is loaded. Phase 0 raises alpha over eleven frames. Phase 1 interpolates the
 * position from the centre to the cost view over maxSteps, optionally advancing tick. draw paints
 * the sprite only after loading.
 */
package game.battle.anim;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillCostView;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Widget;

/// Fades in a xunskill sprite at the screen centre, then moves it onto its cost view.
public final class ShowMarkerTask extends Action {

    /**
     * start overwrites this with the screen it is given.
     */
    public VillageShardScreen scene = (VillageShardScreen) placeholder;

    public int itemCode;
    /**
     * Stays false until the sprite stage loads. Until then, no phase runs and step does not
     * advance.
     */
    public boolean started;
    /**
     * Passed to setFrame on entering phase 0; start sets both to 0.
     */
    public int offsetX;
    public int offsetY;
    public int centerX;
    public int centerY;

    public Sprite sprite;
    /**
     * Centre of the target cost view, computed on entering phase 1.
     */
    public int spriteX;
    public int spriteY;
    public int maxSteps;
    public int step;
    /**
     * Defaults to false; when true, phase 1 also advances sprite.tick.
     */
    public boolean looping;

    public int phase;
    public int nextPhase;

    public ShowMarkerTask() {
        sprite = null;
    }

    @Override
    public final void update() {
        if (done) {
            return;
        }

        Input.consume();

        if (started) {
            // nextPhase starts at Java's default 0, so the first started frame enters phase 0.
            if (nextPhase != -1) {
                phase = nextPhase;
                nextPhase = -1;
                step = 0;
                switch (phase) {
                    case 0:
                        sprite.setFrame(offsetX, offsetY);
                        sprite.setScreenXY(centerX, centerY);
                        break;
                    case 1:
                        int index = itemCode - 9501;
                        // Cost views are indexed by code minus 9501, matching the page
                        // ItemGridTask selects.
                        XunSkillCostView item = (XunSkillCostView)scene.discardLayer.children.get(index);
                        spriteX = Widget.toParentX(item, 0);
                        spriteX += item.screenX / 2;

                        spriteY = Widget.toParentY(item, 0);
                        spriteY += item.screenY / 2;
                        break;
                    default:
                        // do nothing
                }
            }

            switch (phase) {
                case 0:
                    if (step > 10) {
                        nextPhase = 1;
                    } else {
                        // Steps 0..10 map alpha from 0 to 0xFF, and step 11 switches to phase 1.
                        int alpha = MathUtil.scaleBetween(step, 0, 0, 10, 0xFF);

                        sprite.lastFrame = Canvas2.setAlpha(sprite.lastFrame, alpha);
                    }
                    break;

                case 1:
                    // Step 0 gives the screen centre and step maxSteps gives the cost view centre.
                    int x = MathUtil.scaleBetween(step, 0, centerX, maxSteps, spriteX);
                    int y = MathUtil.scaleBetween(step, 0, centerY, maxSteps, spriteY);
                    sprite.setScreenXY(x, y);
                    if (looping) {
                        // At 100000 per frame, tick wraps every 36 frames.
                        sprite.tick  += 100000;
                        // keep the value within one full turn
                        if (sprite.tick >= 3600000) {
                            sprite.tick -= 3600000;
                        } else if (sprite.tick < 0) {
                            sprite.tick += 3600000;
                        }
                    }

                    // With maxSteps 10, the task finishes on the eleventh frame of phase 1, with
                    // the sprite on its target.
                    if (step == maxSteps) {
                        done = true;
                    }
                    break;

                default:
                    // do nothing
            }

            step++;

        } else if (sprite.stage.isLoaded()) {
            // Phase logic starts on the frame after loading is detected.
            started = true;
        }
    }

    public final void start(VillageShardScreen screen, int code) {
        scene = screen;
        itemCode = code;

        offsetX = 0;
        offsetY = 0;
        int w = screen.screenX;
        centerX = w / 2;
        int h = screen.screenY;
        centerY = h / 2;

        Text rPath = new Text("xunskill").append(code);
        sprite = game.pakCache.getPakByName(rPath, null);
        maxSteps = 10;
        step = 0;
        // Sets started at once if the sprite is already loaded.
        update();
    }

    @Override
    public final void draw(Canvas2 g) {
        if (started) {
            sprite.draw(g, 0, 0);
        }
    }
}
