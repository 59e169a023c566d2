/*
 * Draws a second sprite on top of the target unit, built from the target's stage and showing
 * animation 1 at the target's screen position. Its alpha pulses as the level posY rises and falls
 * between 0 and maxLevel. The copy is created the first time the target stage is loaded during
 * draw. It is never rebuilt, so later changes to the target's scale do not reach it.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.sprite.Sprite;

public final class PulseBehavior extends Effect {

   /**
    * True while the level is counting down toward 0.
    */
   public boolean rising;
   public Sprite pulseSprite;
   public int maxLevel;

   public PulseBehavior() {
      this.pulseSprite = null;
      this.kind = 12;
      this.active = true;
      this.maxLevel = 30;
   }

   @Override
   public final void reset() {
      this.active = true;
   }

   @Override
   public final void attach(UnitAction state) {
      this.target = state;
   }

   @Override
   public final void draw(Canvas2 canvas) {
      if (this.active && this.target.sprite.stage.isLoaded()) {
         if (this.pulseSprite == null) {
            this.pulseSprite = Sprite.create(this.target.sprite.stage);
            this.pulseSprite.scaleX = this.target.sprite.scaleX;
            // Both axes take the target's horizontal scale.
            this.pulseSprite.scaleY = this.pulseSprite.scaleX;
            this.pulseSprite.setFrame(1, 0);
         }

         this.pulseSprite.setScreenPosition(this.target.sprite.screenX, this.target.sprite.screenY, this.target.sprite.screenZ);
         // bounce the level between 0 and maxLevel
         if (this.rising) {
            --this.posY;
            if (this.posY < 0) {
               this.posY = 0;
               this.rising = false;
            }
         } else {
            ++this.posY;
            if (this.posY > this.maxLevel) {
               this.posY = this.maxLevel;
               this.rising = true;
            }
         }

         int alpha = MathUtil.scaleBetween(this.posY, 0, 0, this.maxLevel, 255);
         // Only the alpha of the existing lastFrame colour is changed.
         this.pulseSprite.lastFrame = Canvas2.setAlpha(this.pulseSprite.lastFrame, alpha);
         int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
         int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
         this.pulseSprite.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      return true;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
