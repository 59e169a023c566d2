package app.game.behavior;

import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

public final class SortedDrawBehavior extends Effect {

   public SortedDrawBehavior() {
      this.kind = 4;
      this.active = true;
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
      if (this.active && this.target.commands != null) {
         int count = this.target.commands.size();
         int last = count - 1;

         // selection sort by screen Y so lower actors are drawn last
         for(int i = 0; i < last; ++i) {
            int bestPos = i;

            for(int var6x = i + 1; var6x < count; ++var6x) {
               BaseActor best = (BaseActor)this.target.commands.get(bestPos);
               BaseActor var9x = (BaseActor)this.target.commands.get(var6x);
               bestPos = best.sprite.screenY > var9x.sprite.screenY ? var6x : bestPos;
            }

            if (bestPos != i) {
               this.target.commands.swap(i, bestPos);
            }
         }

         int cmdCount = this.target.commands.size();

         for(int i = 0; i < cmdCount; ++i) {
            BaseActor best = (BaseActor)this.target.commands.get(i);
            best.update();
            int var7x = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
            int var8x = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
            best.sprite.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, var7x, var8x, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
         }
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean result = true;
      if (this.active && this.target.commands != null) {
         int count = this.target.commands.size();

         for(int i = 0; i < count; ++i) {
            result = Viewport.overlapsView(((BaseActor)this.target.commands.get(i)).sprite, vp);
            if (!result) {
               return false;
            }
         }

         return result;
      }

      return result;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
