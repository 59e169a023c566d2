/*
 * Runs one drifting particle as an action: each draw moves it by dx and dy, changes its sprite
 * alpha by phase, and marks it done once it has faded in past 255 and back below 0. Starting at
 * alpha 0 with phase 20, it reaches the cap on the thirteenth draw and then loses 20 per draw.
 */
package game.village.magic;

import app.mathutil.Canvas2;
import app.sprite.Sprite;
import app.ui.Action;

public final class MagicParticle extends Action {
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int index;
    public int phase;

    public Sprite sprite;

    public MagicParticle() {
        this.sprite = null;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.x += this.dx;
        this.y += this.dy;
        int frame_alpha = Canvas2.getAlpha(this.sprite.lastFrame) + this.phase;
        if (frame_alpha > 255) {
            // fully faded in: start fading out again
            this.phase = -20;
            frame_alpha = 255;
        }
        else if (frame_alpha < 0) {
            this.done = true;
            frame_alpha = 0;
        }
        final Sprite sprite = this.sprite;
        sprite.lastFrame = Canvas2.setAlpha(sprite.lastFrame, frame_alpha);
        this.sprite.setFixPosition(this.x, this.y);
        this.sprite.draw(canvas, 0, 0);
    }
}
