/*
 * While active, draws the context's grid sprite at the target unit's position with the viewport's
 * camera and zoom. It starts inactive, so nothing is drawn until reset is called. It always
 * reports itself visible.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

public final class MapDrawer extends Effect {

   public MapDrawer() {
      this.kind = 11;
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
      if (this.active) {
         // The grid sprite belongs to the context, so this call also moves it for any other code
         // that draws it.
         this.target.context.gridSprite.setScreenXY(this.target.posX, this.target.posY);
         int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
         int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
         this.target.context.gridSprite.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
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
