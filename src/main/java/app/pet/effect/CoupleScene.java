/*
 * Animates two sprites whose alpha and scale depend on how far the male sprite sits horizontally
 * from the centre of bounds14. Until both sprites load, only the fade logic runs and nothing is
 * drawn. Once loaded, the male sprite is set to full scale and animation 2, and from then on the
 * female sprite's frame follows the selected pet's state each update. The female sprite copies the
 * male sprite's alpha, and its scale is derived from that alpha.
 */
package app.pet.effect;

import game.chase.HouseScene;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.pet.data2.PetManager;
import app.anim2.FrameAnimation;
import app.sprite.Sprite;

public final class CoupleScene
extends FrameAnimation {
    public int slot;
    public boolean started;
    public int x;
    public int baseY;
    public int order;
    public Rect bounds14;
    public int petId;
    public Rect pointer;
    public Sprite maleSprite = null;
    public Sprite femaleSprite = null;
    public HouseScene pet = (HouseScene)CoupleScene.placeholder;

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        if (this.started) {
            PetManager pm = this.pet.game.petManager;
            PetManager.updateState(this.pet.selectedPet);
            this.femaleSprite.setFrame(this.pet.selectedPet.stateCode, this.pet.selectedPet.stateParam);
        } else if (this.maleSprite.stage.isLoaded() && this.femaleSprite.stage.isLoaded()) {
            this.started = true;
            this.maleSprite.scaleX = 10000;
            this.maleSprite.scaleY = this.maleSprite.scaleX;
            this.maleSprite.setFrame(2, 0);
        }
        // scaleBetween is given the pairs (0, 255) and (maxDist, 0), so the alpha depends on the
        // distance from the centre, with the distance clamped to half the pointer width.
        int threshold = this.bounds14.x + this.bounds14.width / 2;
        int maxDist = this.pointer.width / 2;
        int dist = MathUtil.abs(this.maleSprite.screenX - threshold);
        dist = MathUtil.clamp(dist, 0, maxDist);
        int oldAlpha = MathUtil.scaleBetween(dist, 0, 255, maxDist, 0);
        this.maleSprite.lastFrame = Canvas2.setAlpha(this.maleSprite.lastFrame, oldAlpha);
        // A fully transparent male sprite is hidden, which also stops its animation in draw.
        if (oldAlpha == 0) {
            this.maleSprite.visible = false;
        } else {
            this.maleSprite.visible = true;
        }
        int currentAlpha = Canvas2.getAlpha(this.maleSprite.lastFrame);
        this.femaleSprite.lastFrame = Canvas2.setAlpha(this.femaleSprite.lastFrame, currentAlpha);
        // Alpha 0 pairs with scale 2000 and alpha 255 with scale 10000.
        int currentScale = MathUtil.scaleBetween(currentAlpha, 0, 2000, 255, 10000);
        this.femaleSprite.scaleX = currentScale;
        this.femaleSprite.scaleY = currentScale;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (!this.started) {
            return;
        }
        if (this.maleSprite.visible) {
            // The male sprite advances its animation only while it is drawn.
            this.maleSprite.cycleFrame();
            this.maleSprite.draw(canvas, 0, 0);
        }
        if (this.femaleSprite.visible) {
            this.femaleSprite.draw(canvas, 0, 0);
        }
    }
}
