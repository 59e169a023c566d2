/*
 * Scatters spark sprites over the target's sprite bounds. The effect is active only while
 * particleImage exists and its wLevel is 6; this is checked again on every draw, so it overrides
 * what reset and finish set. Each draw removes sparks marked finished last time, adds eight new
 * sparks from the pak cache at random points, and then steps every spark. A spark whose animation
 * ends is marked instead of drawn and is removed on the next draw.
 */
package app.game.behavior;

import app.friendscreen.FriendEntry;
import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;

public final class ParticleBehavior extends Effect {

   /**
    * Sparks still running; flipY marks one that has finished and is waiting to be removed.
    */
   public ObjectList particles;
   public FriendEntry particleImage;
   public Text particleName;

   public ParticleBehavior() {
      this.particles = null;
      // Until this is set to a real entry whose wLevel is 6, draw shows nothing.
      this.particleImage = (FriendEntry) ParticleBehavior.placeholder;
      this.kind = 9;
      this.active = true;
      this.particles = new ObjectList();
      this.particleName = new Text("3022_6_shine");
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
      if (this.particleImage != null) {
         if (this.particleImage.wLevel == 6) {
            this.active = true;
         } else {
            this.active = false;
         }
      } else {
         this.active = false;
      }

      if (this.active && this.target.sprite.stage.isLoaded()) {
         // drop particles that finished in the previous frame
         for(int i = this.particles.size() - 1; i >= 0; --i) {
            if (((Sprite)this.particles.get(i)).flipY) {
               this.particles.removeAt(i);
            }
         }

         if (this.target.context.frameCount % 1 == 0) {
            for(int j = 0; j < 8; ++j) {
               Sprite spark = this.target.context.game.pakCache.getPakByName(this.particleName, null);
               this.particles.add(spark);
               Rect bounds = new Rect();
               bounds.x = this.target.posX + this.target.sprite.bounds.x;
               bounds.y = this.target.posY + this.target.sprite.bounds.y;
               // width and height are set to the right and bottom coordinates here, used as upper
               // bounds for the random position. For example, posX 100, bounds.x -10 and bounds
               // width 20 give an x range starting at 90 and bounded by 110.
               bounds.width = bounds.x + this.target.sprite.bounds.width;
               bounds.height = bounds.y + this.target.sprite.bounds.height;
               spark.setScreenXY(this.target.context.game.random.nextInt(bounds.x, bounds.width), this.target.context.game.random.nextInt(bounds.y, bounds.height));
            }
         }

         for(int k = this.particles.size() - 1; k >= 0; --k) {
            Sprite sprite = (Sprite)this.particles.get(k);
            // A true result from advanceFrame is treated as the end of the spark's animation.
            if (sprite.advanceFrame()) {
               sprite.flipY = true;
            } else {
               int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
               int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
               sprite.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
            }
         }
      }
   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      // Always reported visible, even while inactive.
      return true;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
