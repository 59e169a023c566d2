/*
 * Draws the target unit's move sprite at the unit's position at depth 20, using the viewport's
 * camera and zoom. Drawing needs view mode 0 and a move sprite that exists, is loaded and is
 * visible. It does not depend on the active flag that reset and finish set. When the viewport has
 * a layer index, the sprite's lastFrame colour is blended with it before drawing.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.sprite.Sprite;

public final class BarBehavior extends Effect {

   public BarBehavior() {
      this.kind = 6;
      this.active = false;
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
      if (this.target.context.viewMode == 0 && this.target.moveSprite != null && this.target.moveSprite.stage.isLoaded() && this.target.moveSprite.visible) {
         int color = this.target.moveSprite.lastFrame;
         // A layer index of -1 means no blend. The blended colour is written back to lastFrame, so
         // the next draw blends starting from the result.
         if (this.target.context.viewport.layerIndex != -1) {
            this.target.moveSprite.lastFrame = Canvas2.blend(color, this.target.context.viewport.layerIndex);
         }

         this.target.moveSprite.setScreenPosition(this.target.posX, this.target.posY, 20);
         int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
         int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
         // The view origin passed here is the camera position minus the viewport offset.
         this.target.moveSprite.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean v = true;
      Sprite moveSprite = this.target.moveSprite;
      // With no move sprite the bar counts as visible; otherwise visibility follows the sprite's
      // overlap with the view rectangle.
      if (moveSprite != null) {
         v = Viewport.overlapsView(moveSprite, vp);
      }

      return v;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
