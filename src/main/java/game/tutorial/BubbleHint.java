package game.tutorial;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.game.behavior.CityScene;
import app.game.behavior.Viewport;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * A sprite that waits, pops out with random velocities while growing,
 * bounces with shrinking height and finally fades away.
 */
public final class BubbleHint extends Action {

    // ---- Reference fields (top of object) ----
    public CityScene world = (CityScene) placeholder;

    public Sprite sprite = null;

    // ---- Timing / state ----
    public int elapsed;              // frames since the last phase change
    public int duration;             // frames to wait before popping out

    // ---- Animation state machine ----
    public int phase;                // current animation phase
    //   0 = waiting (hidden)
    //   1 = popping out (scale up, bounce)
    //   2 = final bounces + fade out
    public int nextPhase;            // pending phase change, -1 = none
    public int baseY;                // sprite frame index
    public int direction;            // 4 mirrors the sideways velocity

    public int drift;                // added to the vertical velocity every step

    public int offset;

    @Override
    public final void update() {
        if (!done) {

            GameState gs = GameState.getInstance();

            /* keep the sprite on its frame */
            if (sprite.stage.isLoaded())
                sprite.setFrame(baseY, 0);

            // --- phase transition from control values ---
            if (nextPhase != -1) {
                // Applying the pending phase before the frame actions lets a phase requested last
                // frame run its setup and first step in the same update.
                phase = nextPhase;
                nextPhase = -1;
                // Resetting here means elapsed counts frames within the new phase, so the wait and
                // fade checks below measure from the change.
                elapsed = 0;

                switch (phase) {

                    // waiting phase
                    case 0:
                        /* just hide */
                        sprite.visible = false;

                        break;

                    // popping phase
                    case 1:
                        /* random start velocities */
                        sprite.visible = true;
                        int minZ = FixedMath.fromInt(20);
                        int maxZ = FixedMath.fromInt(25);
                        int minX = FixedMath.fromInt(1);
                        int maxX = FixedMath.fromInt(3);

                        // The tile map call is used here as a random pick between the two
                        // fixed-point bounds, giving a vertical speed of 20 to 25 and a sideways
                        // speed of 1 to 3.
                        int z = gs.random.nextInt(minZ, maxZ);
                        int dx = gs.random.nextInt(minX, maxX);

                        /* mirror the sideways velocity */
                        if (direction == 4)
                            dx *= -1;

                        // Velocities are stored as shorts, so the fixed-point values must stay
                        // within short range.
                        sprite.velX = (short) dx;
                        sprite.velZ = (short) z;
                        // Scale 10000 is full size, so 6000 is 60 percent; at 400 per frame it
                        // reaches full size after 10 frames.
                        sprite.scaleX = 6000;   // start small (60%)
                        sprite.scaleY = sprite.scaleX;
                        break;
                }
            }

            // --- frame actions ---
            switch (phase) {

                // 1. wait before popping out
                case 0:

                    /* pause before popping out */
                    if (elapsed >= duration)
                        nextPhase = 1;

                    // With nextPhase set at elapsed == duration, the switch happens next update,
                    // so the sprite stays hidden for duration + 1 frames.
                    break;

                // 2. pop out
                case 1:

                    /* skip the first frame of the phase */
                    if (elapsed > 0) {

                        /* gradual scale up */
                        sprite.scaleX += 400;   // per-frame zoom-up

                        // The clamp keeps the growth from passing full size while the bounce
                        // continues.
                        if (sprite.scaleX > 10000) sprite.scaleX = 10000;
                        sprite.scaleY = sprite.scaleX;

                        sprite.stepWithDepth();

                        // Drift is applied after the step, so the new velocity first moves the
                        // sprite on the next frame.
                        sprite.velZ += drift;

                        if (sprite.screenZ <= 0) {

                            // Snapping to zero keeps the sprite from sinking below the ground
                            // between bounces.
                            sprite.screenZ = 0;

                            /* moving downward when hitting the ground */
                            if (sprite.velZ < 0) {

                                /* bounce with 3/5 of the speed */
                                sprite.velZ = (short) (0 - sprite.velZ * 3 / 5);

                                /* bounce has died down */
                                if (MathUtil.abs(sprite.velZ) <= MathUtil.abs(drift * 4))
                                    nextPhase = 2;
                            }
                        }
                    }

                    break;

                // 3. settle and fade
                case 2:

                    // This phase keeps the motion of the pop phase but no longer grows, and
                    // bounces lose less speed (3/4) while it fades.
                    sprite.stepWithDepth();

                    sprite.velZ += drift;

                    if (sprite.screenZ <= 0) {

                        sprite.screenZ = 0;

                        /* moving downward when hitting the ground */
                        if (sprite.velZ < 0)
                            /* bounce with 3/4 of the speed */
                            sprite.velZ = (short) (0 - sprite.velZ * 3 / 4);
                    }

                    /* alpha goes from 255 to 0 over 10 frames */
                    int zoomedAlpha = MathUtil.scaleBetween(elapsed, 0, 255, 10, 0);

                    // With elapsed running 0 to 10, alpha falls linearly, e.g. about 128 at
                    // elapsed 5 and 0 at elapsed 10.
                    sprite.lastFrame = Canvas2.setAlpha(-1, zoomedAlpha);

                    /* remove */
                    if (elapsed == 10)
                        done = true;

                    break;
            }

            elapsed++;
        }
    }

    /**
     * Draws the sprite through the scene camera.
     */
    @Override
    public final void draw(Canvas2 g) {

        // The hidden wait phase skips drawing entirely.
        if (sprite.visible) {
            Viewport cam = world.camera;
            // The camera offset is taken off the camera position so the sprite is drawn relative
            // to the visible origin, scaled by zoomNum / zoomDen.
            int spDx = cam.cameraX - cam.offsetX;
            int spDy = cam.cameraY - cam.offsetY;
            sprite.drawScaled(g,
                    cam.originX,
                    cam.originY,
                    spDx,
                    spDy,
                    cam.zoomNum,
                    cam.zoomDen);
        }
    }

}
