/*
 * While inactive, each draw checks the target's order, which must be a CropInputStep. When that
 * order has crop data, the effect turns itself on and starts drawing on the next call. While
 * active, and once the target stage is loaded, it draws the target's auxiliary sprite at the
 * centre of each target frame from index 1 on. The auxiliary sprite's animation advances once per
 * draw. The target must be a MoveAction or the cast fails.
 */
package app.game.behavior;

import app.game.task.MoveAction;
import app.game.task.UnitAction;
import app.ui.stage.CropInputStep;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.sprite.Margin;

public final class TrailDrawer extends Effect {

   public TrailDrawer() {
      this.kind = 0;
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
         MoveAction a = (MoveAction)this.target;
         if (this.target.sprite.stage.isLoaded() && a.auxSprite != null) {
            // Frame 0 is skipped; only frames from index 1 get a copy of the auxiliary sprite.
            int count = this.target.sprite.frameList.size();

            for(int i = 1; i < count; ++i) {
               Margin frame = (Margin)this.target.sprite.frameList.get(i);
               // The centre is the left edge plus half of bottom, and the top edge plus half of
               // offsetX.
               int centerX = this.target.posX + frame.left + frame.bottom / 2;
               int frameTop = this.target.posY + frame.top;
               int centerY = frame.offsetX / 2 + frameTop;
               a.auxSprite.setScreenPosition(centerX, centerY, this.target.sprite.screenZ);
               int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
               int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
               a.auxSprite.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
            }

            // Advancing once per draw, after the loop, makes every copy show the same animation
            // frame.
            a.auxSprite.cycleFrame();
         }
      } else if (((CropInputStep)this.target.order).cropData != null) {
         this.active = true;
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean v = true;
      // When inactive the drawer reports itself visible without testing the sprite.
      if (this.active) {
         v = Viewport.overlapsView(this.target.sprite, vp);
      }

      return v;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
