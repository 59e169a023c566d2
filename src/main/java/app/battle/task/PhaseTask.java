package app.battle.task;

import app.city.view.VillageScene;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * Drops the actor toward a target with bouncing, then plays a final
 * animation row, waits a little and finishes.
 *
 * The task starts once draw() finds the actor's stage ready.
 *
 * Phase 0: switch to phase 1 right away.
 * Phase 1: move toward the target and bounce until the bounce speed is small.
 * Phase 2: play animation row limit - 1 to its end.
 * Phase 3: short pause, then done.
 */
public final class PhaseTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public boolean moving;             // set by draw() once the actor is ready
    public int currentPhase;           // 0=start, 1=bounce, 2=final animation, 3=pause
    public int pendingPhase;           // next phase pending transition (-1 = no pending)
    public int counter;                // steps in current phase
    public int moveDelta;              // vertical acceleration per step
    public int targetX;                // target position
    public int targetY;
    public int limit;            // final animation row is limit - 1
    public int bounceCount;           // ground contacts so far

    public PhaseTask() {
    }

    /**
     * update does nothing until draw has seen the stage ready. The actor therefore has to be drawn
     * for the task to advance at all.
     */
    @Override
    public final void update() {
        if (done) return;
        if (!moving) return; // wait until draw has started the animation

        // apply any pending phase change before running phase logic
        if (pendingPhase != -1) {
            currentPhase = pendingPhase;
            pendingPhase = -1;
            counter = 0;
            switch (currentPhase) {
                case 1:
                    // Horizontal and vertical speeds are 1/20 of the remaining distance, so the
                    // actor eases toward the target: with a 200 pixel gap it moves 10 per step.
                    // Integer division stops it moving once it is within 20.
                    int dz = (targetX - actor.screenX) / 20;
                    int dy = (targetY - actor.screenY) / 20;
                    actor.velX = (short) FixedMath.fromInt(dz);
                    actor.velY = (short) FixedMath.fromInt(dy);
                    // Starts going up at 25 units per step, and moveDelta then changes this every
                    // step.
                    actor.velZ = (short) FixedMath.fromInt(25);
                    // Phase 1 uses animation row 6, which cycleFrame advances in a loop.
                    actor.setFrame(6, 0);
                    break;
                case 2:
                    int end = limit - 1;
                    actor.setFrame(end, 0);
                    break;
            }
        }

        switch (currentPhase) {

            case 0: // start bouncing on the next update
                pendingPhase = 1;
                break;

            case 1: { // bounce toward the target
                actor.cycleFrame();
                // update velocities based on distance from target and stepWithDepth.
                int a = (targetX - actor.screenX) / 20;
                int b = (targetY - actor.screenY) / 20;
                actor.velX = (short) FixedMath.fromInt(a);
                actor.velY = (short) FixedMath.fromInt(b);
                // moveDelta has to be negative to pull the actor back down. Otherwise it never
                // touches the ground and phase 1 never ends.
                actor.velZ += moveDelta; // apply vertical acceleration
                actor.stepWithDepth();
                if (actor.screenZ <= 0) {
                    actor.screenZ = 0;
                    // A bounce only counts when the actor is falling, so resting at zero with no
                    // speed adds nothing.
                    if (actor.velZ < 0) {
                        bounceCount += 1;
                        if (bounceCount == 1) {
                            scene.host.sound.play(49);
                        }
                        // bounce back up with 4/5 of the speed
                        actor.velZ = (short) -(actor.velZ * 4 / 5);
                        // Bouncing ends once the rebound is no faster than one step of
                        // acceleration. The first bounce plays 49, later ones play 50, and the
                        // final one plays 51.
                        if (MathUtil.abs(actor.velZ) <= MathUtil.abs(moveDelta)) {
                            scene.host.sound.play(51);
                            pendingPhase = 2;
                        } else {
                            {
                                if (bounceCount > 1) {
                                    scene.host.sound.play(50);
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 2: // wait for the final animation to finish
                if (actor.advanceFrame()) {
                    pendingPhase = 3;
                }
                break;

            case 3: // short pause, then done
                // The pause lasts about 11 updates after phase 3 starts.
                if (counter > 10) {
                    done = true;
                }
                break;
        }

        counter++;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Once done, nothing more is drawn, so the actor disappears.
        if (done) return;
        if (moving) {
            actor.drawOffset(canvas, 0, 0);
        } else {
            if (actor.stage.isLoaded()) {
                moving = true;
            }
        }
    }
}
