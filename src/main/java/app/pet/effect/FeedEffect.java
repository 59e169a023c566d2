/*
 * Animates a thrown sprite that lands, bounces, settles and fades. Phase 0 keeps it hidden for
 * frameLimit frames. Phase 1 launches it with a random vertical speed of 20 to 25 and a horizontal
 * speed of 1 to 3 in fixed point, mirrored when direction is 4. In flight, the sprite grows from
 * scale 6000 to 10000 and windForce is added to velZ each frame. Each landing reverses a downward
 * velZ at 3/5 of its size until it is no more than four times windForce. Phase 2 keeps bouncing at
 * 3/4 and fades out over 10 frames before marking the action done. Every update reapplies the
 * effectId frame once the sprite has loaded.
 */
package app.pet.effect;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;

public final class FeedEffect
extends Action {
    public int frameCount;
    public int frameLimit;
    public int phase;
    /**
     * Phase to enter on the next update, with -1 meaning none; the default of 0 makes the first
     * update enter phase 0.
     */
    public int nextPhase;
    public int effectId;
    public int direction;
    public int windForce;
    public int accel;
    public Sprite sprite = null;

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        GameState game = GameState.getInstance();
        if (this.sprite.stage.isLoaded()) {
            this.sprite.setFrame(this.effectId, 0);
        }
        if (this.nextPhase != -1) {
            this.phase = this.nextPhase;
            this.nextPhase = -1;
            this.frameCount = 0;
            switch (this.phase) {
                case 0: {
                    this.sprite.visible = false;
                    break;
                }
                case 1: {
                    this.sprite.visible = true;
                    int frm = FixedMath.fromInt(20);
                    int tln = FixedMath.fromInt(25);
                    int frm2 = FixedMath.fromInt(1);
                    int tln2 = FixedMath.fromInt(3);
                    short top = (short)game.random.nextInt(frm, tln);
                    short left = (short)game.random.nextInt(frm2, tln2);
                    if (this.direction == 4) {
                        left = (short)(left * -1);
                    }
                    this.sprite.velX = left;
                    this.sprite.velZ = top;
                    this.sprite.scaleX = 6000;
                    this.sprite.scaleY = this.sprite.scaleX;
                }
            }
        }
        switch (this.phase) {
            case 0: {
                if (this.frameCount < this.frameLimit) break;
                this.nextPhase = 1;
                break;
            }
            case 1: {
                // The launch frame itself, with frameCount 0, does not move the sprite.
                if (this.frameCount <= 0) break;
                // Scale grows 400 per frame from 6000, reaching the 10000 cap after 10 moving
                // frames.
                this.sprite.scaleX += 400;
                if (this.sprite.scaleX > 10000) {
                    this.sprite.scaleX = 10000;
                }
                this.sprite.scaleY = this.sprite.scaleX;
                this.sprite.stepWithDepth();
                this.sprite.velZ = (short)(this.sprite.velZ + this.windForce);
                // Landing handling only runs once the sprite is at or below the ground.
                if (this.sprite.screenZ > 0) break;
                this.sprite.screenZ = 0;
                if (this.sprite.velZ >= 0) break;
                // Integer maths: a velZ of -50 becomes 30, since -150 / 5 = -30, then negated.
                this.sprite.velZ = (short)(0 - (this.sprite.velZ * 3 / 5));
                // With windForce -2, the limit is 8, so a bounce of 30 keeps phase 1 and a bounce
                // of 6 moves to phase 2.
                if (MathUtil.abs(this.sprite.velZ) > MathUtil.abs(this.windForce * 4)) break;
                this.nextPhase = 2;
                break;
            }
            case 2: {
                this.sprite.stepWithDepth();
                this.sprite.velZ = (short)(this.sprite.velZ + this.windForce);
                if (this.sprite.screenZ <= 0) {
                    this.sprite.screenZ = 0;
                    if (this.sprite.velZ < 0) {
                        // A velZ of -40 rebounds as 30, since -120 / 4 = -30, then negated.
                        this.sprite.velZ = (short)(0 - (this.sprite.velZ * 3 / 4));
                    }
                }
                // The alpha pairs frameCount 0 with 255 and 10 with 0, so the fade lasts 10
                // frames.
                int a = MathUtil.scaleBetween(this.frameCount, 0, 255, 10, 0);
                this.sprite.lastFrame = Canvas2.setAlpha(-1, a);
                if (this.frameCount != 10) break;
                this.done = true;
            }
        }
        ++this.frameCount;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (this.sprite.visible) {
            this.sprite.drawOffset(canvas, 0, 0);
        }
    }
}
