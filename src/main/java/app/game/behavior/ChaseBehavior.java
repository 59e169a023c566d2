/*
 * Moves a small sprite around its owner's sprite using three phases. Phase 0 waits for the sprite
 * stage to load. Phase 1 stays at an offset from the owner for a random number of ticks. Phase 2
 * walks toward a random point inside one of the owner's frames. A phase change is written to
 * nextPhase and applied at the start of the next update, which also runs that phase's setup and
 * resets the tick counter spareY. Positions are fixed-point offsets added to the owner sprite's
 * fixed coordinates, so the sprite follows the owner as it moves.
 */
package app.game.behavior;

import app.model2.Pet;
import app.game.task.UnitAction;
import app.ui.stage.SettlementStep;
import app.config.GameState;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.sprite.Margin;

public final class ChaseBehavior extends BaseActor {

   public int phase;
   public UnitAction state;
   public Point2 targetPoint;
   public Pet path;
   public GameState rnd;
   public SettlementStep target;
   /**
    * -1 means no change is pending; any other value becomes the phase at the start of the next
    * update.
    */
   public int nextPhase;

   public ChaseBehavior() {
      super();
      this.state = (UnitAction) ChaseBehavior.placeholder;
      this.rnd = (GameState) ChaseBehavior.placeholder;
   }

   @Override
   public final void update() {
      if (this.nextPhase != -1) {
         this.phase = this.nextPhase;
         this.nextPhase = -1;
         this.sprite.spareY = 0;
         switch(this.phase) {
         case 1:
            this.sprite.setFrame(0, 0);
            break;
         case 2:
            // pick a random point inside the current frame area as the new target
            Margin area = (Margin)this.state.sprite.frameList.get(this.path.template.stage);
            int right = area.left + area.bottom;
            int bottom = area.top + area.offsetX;
            int randomX = this.rnd.random.nextInt(area.left, right);
            int randomY = this.rnd.random.nextInt(area.top, bottom);
            this.targetPoint.x = FixedMath.fromInt(randomX);
            this.targetPoint.y = FixedMath.fromInt(randomY);
            // Both axes use the same speed. The sign points toward the target, and an axis already
            // level with the target gets zero speed. Direction 0 faces left, 2 faces right, and
            // the direction is left unchanged when x is already equal.
            this.sprite.velX = (short)FixedMath.addScaled(0, 400);
            if (this.targetPoint.x < this.posX) {
               this.sprite.velX *= -1;
               this.sprite.setDirection(0);
            } else if (this.targetPoint.x == this.posX) {
               this.sprite.velX = 0;
            } else {
               this.sprite.setDirection(2);
            }

            this.sprite.velY = (short)FixedMath.addScaled(0, 400);
            if (this.targetPoint.y < this.posY) {
               this.sprite.velY *= -1;
            } else if (this.targetPoint.y == this.posY) {
               this.sprite.velY = 0;
            }

            // Animation 2 is restarted only if it is not already playing, so a new target picked
            // while walking does not reset the walk cycle.
            if (this.sprite.animIndex != 2) {
               this.sprite.setFrame(2, 0);
            }
            break;
         default:
            break;
         }
      }

      switch(this.phase) {
      case 0:
         if (this.sprite.stage.isLoaded()) {
            this.nextPhase = 1;
         }
         break;
      case 1: {
         this.sprite.cycleFrame();
         int x = this.posX + this.state.sprite.fixX;
         int y = this.posY + this.state.sprite.fixY;
         int zVal = this.state.sprite.fixZ;
         // With template stage 2 the sprite sits 30 units higher in z than the owner.
         if (this.path.template.stage == 2) {
            zVal = FixedMath.fromInt(30) + this.state.sprite.fixZ;
         }

         this.sprite.setFixedPosition(x, y, zVal);
         // The limit is drawn again every tick between 40 and 80. For example, at spareY 60 the
         // idle ends only if that tick's roll is below 60, so idle length varies.
         int waitTicks = this.rnd.random.nextInt(40, 80);
         if (this.sprite.spareY > waitTicks) {
            this.nextPhase = 2;
         }
         break;
      }
      case 2: {
         this.sprite.cycleFrame();
         this.posX += this.sprite.velX;
         this.posY += this.sprite.velY;
         int x = this.posX + this.state.sprite.fixX;
         int y = this.posY + this.state.sprite.fixY;
         int zVal = this.state.sprite.fixZ;
         if (this.path.template.stage == 2) {
            zVal = FixedMath.fromInt(30) + this.state.sprite.fixZ;
         }

         this.sprite.setFixedPosition(x, y, zVal);
         int distX = MathUtil.abs(this.targetPoint.x - this.posX);
         int distY = MathUtil.abs(this.targetPoint.y - this.posY);
         // Within one unit on an axis counts as arrived, and that axis stops.
         int epsilon = FixedMath.fromInt(1);
         if (distX <= epsilon) {
            this.sprite.velX = 0;
         }

         if (distY <= epsilon) {
            this.sprite.velY = 0;
         }

         // With template stage 2 the sprite never idles: reaching the target on either axis picks
         // a new point right away. Otherwise reaching it on either axis, not both, switches to
         // idle phase 1.
         if (this.path.template.stage == 2) {
            if (this.sprite.velX == 0) {
               this.nextPhase = 2;
               break;
            }

            if (this.sprite.velY == 0) {
               this.nextPhase = 2;
            }
            break;
         }

         if (this.sprite.velX == 0) {
            this.nextPhase = 1;
            break;
         }

         if (this.sprite.velY == 0) {
            this.nextPhase = 1;
         }
         break;
      }
      default:
         break;
      }

      // spareY counts ticks since the last phase change; a pending change resets it to 0.
      this.sprite.spareY++;
   }
}
