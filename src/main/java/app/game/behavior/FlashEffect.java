/*
 * Draws a flash sprite 7 units right of the target unit at depth 40, taken from the pak cache by
 * the context's flashSpriteId and fetched again whenever that id changes. Each draw while active
 * advances the counter posY, which fades the sprite in over the first 10 draws. reset only sets
 * active and does not rewind posY, so a reused effect does not fade in again.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.sprite.Sprite;

public final class FlashEffect extends Effect {

   public Sprite frame;
   /**
    * The first loadFrame call fetches a frame even if the context id equals this initial value,
    * because frame starts null.
    */
   public int frameId;

   public FlashEffect() {
      this.frame = null;
      this.kind = 8;
      this.active = false;
      this.frameId = 161;
   }

   private void loadFrame() {
      boolean upToDate = true;
      int id = this.target.context.flashSpriteId;
      // A new frame is fetched only when the context id differs from the cached one or nothing has
      // been loaded yet.
      if (id != this.frameId || this.frame == null) {
         upToDate = false;
      }
      if (!upToDate) {
         this.frameId = id;
         this.frame = this.target.context.game.pakCache.getPakById(this.frameId, null);
      }

   }

   @Override
   public final void reset() {
      this.active = true;
   }

   @Override
   public final void attach(UnitAction state) {
      this.target = state;
      this.loadFrame();
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.loadFrame();
      if (this.active && this.target.sprite.stage.isLoaded()) {
         this.frame.setDirection(2);
         this.frame.cycleFrame();
         // fade in during the first ticks
         if (this.posY <= 10) {
            int alpha = MathUtil.scaleBetween(this.posY, 0, 0, 10, 255);
            // The alpha is set on the base colour -1. Once posY passes 10, lastFrame keeps the
            // last value set here.
            this.frame.lastFrame = Canvas2.setAlpha(-1, alpha);
         }

         this.frame.setScreenPosition(this.target.posX + 7, this.target.posY, 40);
         int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
         int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
         this.frame.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
         ++this.posY;
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      // Inactive counts as visible; active with an unloaded frame counts as not visible; otherwise
      // visibility follows the frame's overlap with the view.
      return this.active ? (this.frame.stage.isLoaded() ? Viewport.overlapsView(this.frame, vp) : false) : true;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
