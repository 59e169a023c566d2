/*
 * Effect whose draw has no output. While active, its visibility follows the target sprite's
 * overlap with the view; while inactive it reports itself visible. It starts active.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

public final class PassiveBehavior extends Effect {

   public PassiveBehavior() {
      this.kind = 3;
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
      boolean active = this.active;
   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean v = true;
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
