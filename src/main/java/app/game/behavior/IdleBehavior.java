/*
 * Effect that draws nothing and always reports itself not visible; its other methods only store
 * the target and switch the active flag.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

public final class IdleBehavior extends Effect {

   public IdleBehavior() {
      this.kind = 1;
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
   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      return false;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
