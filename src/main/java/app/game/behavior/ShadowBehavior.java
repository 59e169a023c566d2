/*
 * Draws a progress panel centred on the target unit. reset copies the HUD layout, takes the image
 * of HUD element 21, and computes element 21's rectangle in the copy; it reads target.context, so
 * attach must run first. draw places the copy, then draws the image as a nine-patch clipped to a
 * width that grows with target.progress from 0 to 100. The fill width is kept as the largest value
 * reached, so the bar never shrinks. finish drops the copy, so reset is needed again before
 * drawing.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Response;

public final class ShadowBehavior extends Effect {

   /**
    * Holds the largest fill width in pixels. It starts at -1 so the first max call takes the
    * computed width.
    */
   public int alpha;
   public LayoutNode shadow;
   public Response shadowImage;
   public Rect owner;

   public ShadowBehavior() {
      this.kind = 5;
      this.active = false;
      this.alpha = -1;
   }

   @Override
   public final void reset() {
      this.active = true;
      this.shadow = this.target.context.hud.createCopy();
      // The returned value is not used.
      this.shadow.hasPendingTasks();
      this.shadowImage = ((CenteredImageElement)this.target.context.hud.findById(21)).image;
      this.owner = this.shadow.computeRect(21);
   }

   @Override
   public final void attach(UnitAction state) {
      this.target = state;
   }

   @Override
   public final void draw(Canvas2 canvas) {
      if (this.active) {
         int screenX = this.target.context.viewport.toScreenX(this.target.posX);
         int screenY = this.target.context.viewport.toScreenY(this.target.posY);
         this.shadow.posX = (short)(screenX - this.shadow.width2 / 2);
         // The copy's size is halved and subtracted from the screen point so the panel is centred
         // on it.
         this.shadow.posY = (short)(screenY - this.shadow.height2 / 2);
         this.shadow.draw(canvas);
         // the filled part never shrinks
         int fillWidth = this.alpha = MathUtil.max(MathUtil.scaleBetween(this.target.progress, 0, 0, 100, this.owner.width), this.alpha);
         canvas.save();
         int clipX = this.shadow.posX + this.owner.x;
         int clipY = this.shadow.posY + this.owner.y;
         canvas.clipRect(clipX, clipY, fillWidth, this.owner.height);
         // The nine-patch uses a 2×2 stretch area at the image centre. The full owner width is
         // drawn, and the clip shows only the filled part.
         int patchX = (this.shadowImage.getWidth() - 2) / 2;
         int patchY = (this.shadowImage.getHeight() - 2) / 2;
         canvas.drawNinePatch(this.shadowImage, patchX, patchY, 2, 2, clipX, clipY, this.owner.width, this.owner.height, -1);
         canvas.restore();
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean v = true;
      if (this.active) {
         Rect rR = new Rect();
         rR.x = 0;
         rR.y = 0;
         rR.width = vp.width;
         rR.height = vp.height;
         LayoutNode r = this.shadow;
         // Compares the copy's screen rectangle with a rectangle at the origin that has the
         // viewport's size. A visible copy overlapping it makes this method return false.
         if (r.visible && r.posX < rR.x + rR.width && r.posX + r.width2 > rR.x && r.posY < rR.y + rR.height) {
            if (r.height2 + r.posY > rR.y) {
               v = false;
            }
         }
      }

      return v;
   }

   @Override
   public final void finish() {
      this.active = false;
      this.shadow = null;
   }
}
