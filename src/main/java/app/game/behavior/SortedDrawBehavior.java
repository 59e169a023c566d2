/*
 * Draws the actors in the target's command list from top to bottom by screen Y. Each draw sorts
 * the list in place by selection sort, then calls each actor's update and draws its sprite. The
 * effect reports visible only if every actor's sprite overlaps the view. It also reports visible
 * when inactive or when there is no command list.
 */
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

            for(int j = i + 1; j < count; ++j) {
               BaseActor best = (BaseActor)this.target.commands.get(bestPos);
               BaseActor candidate = (BaseActor)this.target.commands.get(j);
               bestPos = best.sprite.screenY > candidate.sprite.screenY ? j : bestPos;
            }

            if (bestPos != i) {
               this.target.commands.swap(i, bestPos);
            }
         }

         int cmdCount = this.target.commands.size();

         for(int i = 0; i < cmdCount; ++i) {
            BaseActor best = (BaseActor)this.target.commands.get(i);
            // Sorting used the screen Y from before this update, so an actor that moves now is
            // reordered on the next draw.
            best.update();
            int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
            int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
            best.sprite.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
         }
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean result = true;
      if (this.active && this.target.commands != null) {
         int count = this.target.commands.size();

         for(int i = 0; i < count; ++i) {
            // Returns false as soon as one actor's sprite is outside the view.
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
