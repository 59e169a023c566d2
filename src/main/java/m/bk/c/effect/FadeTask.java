/*
 * Each update fades a sprite by how far its screen x lies from the centre of startBox, using half
 * of endBox's width as the distance range, and hides the sprite when alpha reaches 0. Drawing
 * happens only while the sprite is loaded and visible.
 */
package m.bk.c.effect;

import app.anim2.FrameAnimation;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.sprite.Sprite;

/*
 * Fades a sprite by its horizontal distance from the centre of the start box.
 */
public final class FadeTask extends FrameAnimation {
    public int baseY;
    public boolean fadeDone;
    public int petId;
    public int fadeStart;
    public int fadeEnd;
    public Rect startBox;
    public int fadeStep;
    public Rect endBox;
    public Sprite effect = null;

    @Override
    public final void update() {
        if (!done) {
            if (!fadeDone) {
                // The fixed scale of 8000 is applied once, on the first update that finds the
                // stage loaded, and fadeDone keeps it from being applied again.
                if (effect.stage.isLoaded()) {
                    effect.scaleX = 8000;
                    effect.scaleY = effect.scaleX;
                    fadeDone = true;
                }
            }

            int centerX = startBox.x + startBox.width / 2;
            int width = endBox.width / 2;
            int distance = effect.screenX - centerX;
            distance = MathUtil.abs(distance);
            // Example: startBox x 100 and width 40 give centerX 120. A sprite at screenX 150 is
            // then 30 away, and with endBox width 100 the range is 0 to 50, so 30 passes through
            // unclamped.
            int clamped = MathUtil.clamp(distance, 0, width);
            int alpha = MathUtil.scaleBetween(clamped, 0, 255, width, 0);
            effect.lastFrame = Canvas2.setAlpha(effect.lastFrame, alpha);

            if (alpha == 0) {
                effect.visible = false;
            } else {
                effect.visible = true;
            }
        }
    }

    @Override
    public final void draw(Canvas2 surface) {
        if (effect.stage.isLoaded()) {
            if (effect.visible) {
                effect.cycleFrame();
                effect.draw(surface, 0, 0);
            }
        }
    }
}
