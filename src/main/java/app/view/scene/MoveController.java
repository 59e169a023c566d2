/*
 * Makes a pet wander inside its SlotList container. While the container's ready flag is false,
 * runTasks loads the sprite on first use and places it at a random point. It then moves the sprite
 * by 32 fixed-point units per axis per tick toward a random target, and picks a new target once
 * both screen coordinates match. It also turns the sprite to face the target and resizes the cell
 * to the sprite's bounds scaled by 0.7. draw renders the moving sprite when the cell is not
 * highlighted, using the container's offset, and onLayout renders it when highlighted, at (x,y).
 * onShow writes level and star text into the template layout.
 */
package app.view.scene;

import dialog.SlotList;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class MoveController extends TileCell {

   /**
    * The same EntityState objects are compared by YOrderComparator, which reads the sprite
    * position this class updates.
    */
   public EntityState state;
   public UiCache timer;
   public LayoutNode sprite;

   @Override
   public final Widget findChild(final Text name, final boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      if(timer != null) {
         timer.clear();
      }
      Group.updateChildren(this);
   }

   @Override
   public final Actor getItem() {
      return this.state;
   }

   @Override
   public final void  queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final boolean isTappable() {
      return true;
   }

   @Override
   public final void addChild(Widget child, Action onComplete) {
      Group.addChild(this, child, onComplete);
   }

   @Override
   public final TileCell newCell() {
      // Copies this cell's layout node; the new cell has no timer, so its update skips the clear.
      LayoutNode spriteCopy = this.sprite.createCopy();
      MoveController cell = new MoveController();
      cell.setLayout(spriteCopy);
      return cell;
   }

   @Override
   public final void draw(Canvas2 canvas) {
      // Draw and onLayout split the work by highlight state, so a moving sprite is rendered by
      // only one of them each frame; nothing is drawn before movement starts.
      if(!this.highlighted && this.state.moving) {
         this.state.sprite.cycleFrame();
         // The frame advance and lastFrame from pointerState come before drawing, matching
         // onLayout.
         this.state.sprite.lastFrame = this.pointerState;
         this.state.sprite.drawOffset(canvas, this.container.left, this.container.top);
      }
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      TextLayer level = (TextLayer)this.sprite.findById(44);
      int levelNumber = this.state.entity.getLevel();
      // Level text has a fixed literal prefix: level 12 becomes ">:" followed by 12.
      level.setShiftedText(new Text(">:").append(levelNumber), '0');
      TextLayer starLevel = (TextLayer)this.sprite.findById(45);
      int starNumber = this.state.entity.getStarLevel();
      starLevel.setShiftedText(Text.valueOf(starNumber), '0');
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
      if(this.highlighted && this.state.moving) {
         this.state.sprite.cycleFrame();
         this.state.sprite.lastFrame = this.pointerState;
         int tx = x - this.state.sprite.screenX;
         int ty = y - this.state.sprite.screenY;
         this.state.sprite.drawOffset(canvas, tx, ty);
      }

   }

   @Override
   public final void removeChild(Widget c, Action onComplete) {
      Group.removeChild(this, c, onComplete);
   }

   @Override
   public final void runTasks() {
      // All movement stops once the container's SlotList reports ready.
      if(this.container == null || !((SlotList)this.container).ready) {
         // First tick only: loads the pet's pak and picks a random start and target, each within 0
         // to the container's width and height.
         if(this.state.sprite == null) {
            this.state.sprite = game.pakCache.getPakById(this.state.entity.template.id, (Sprite)null);
            int targetX = game.random.nextInt(0, this.container.screenX);
            int targetY = game.random.nextInt(0, this.container.screenY);
            this.state.sprite.setScreenXY(targetX, targetY);
            this.state.lastX = game.random.nextInt(0, this.container.screenX);
            this.state.lastY = game.random.nextInt(0, this.container.screenY);
         }

         // Movement waits until the sprite stage loads; the scale of 7000 matches the 7000/10000
         // factor used for the bounds below.
         if(!this.state.moving && this.state.sprite.stage.isLoaded()) {
            this.state.moving = true;
            this.state.sprite.scaleX = 7000;
            this.state.sprite.scaleY = 7000;
            this.state.sprite.setFrame(2, 0);
         }

         if(this.state.moving) {
            // step toward the target; pick a new one once it is reached
            if(this.state.sprite.screenX == this.state.lastX && this.state.sprite.screenY == this.state.lastY) {
               this.state.lastX = game.random.nextInt(0, this.container.screenX);
               this.state.lastY = game.random.nextInt(0, this.container.screenY);
            } else {
               // The axes step independently, so the sprite moves diagonally until one coordinate
               // matches the target, then straight along the other axis.
               int newX;
               if(this.state.sprite.screenX > this.state.lastX) {
                  this.state.sprite.setFixX(newX = this.state.sprite.fixX - 32);
               } else if(this.state.sprite.screenX < this.state.lastX) {
                  this.state.sprite.setFixX(newX = this.state.sprite.fixX + 32);
               }

               int newY;
               if(this.state.sprite.screenY > this.state.lastY) {
                  this.state.sprite.setFixY(newY = this.state.sprite.fixY - 32);
               } else if(this.state.sprite.screenY < this.state.lastY) {
                  this.state.sprite.setFixY(newY = this.state.sprite.fixY + 32);
               }
            }

            // Faces direction 0 when the target is to the left and 2 when it is to the right; the
            // direction stays the same when X already matches.
            if(this.state.sprite.screenX > this.state.lastX) {
               this.state.sprite.setDirection(0);
            } else if(this.state.sprite.screenX < this.state.lastX) {
               this.state.sprite.setDirection(2);
            }

            // The cell's bounds follow the sprite at 70% scale: bounds.x -20 gives an offset of
            // -14, and width 100 gives 70.
            this.left = this.state.sprite.screenX + (this.state.sprite.bounds.x * 7000 / 10000);
            this.top = this.state.sprite.screenY + (this.state.sprite.bounds.y * 7000 / 10000);
            this.screenX = this.state.sprite.bounds.width * 7000 / 10000;
            this.screenY = this.state.sprite.bounds.height * 7000 / 10000;
         }
      }

   }

   @Override
   public final void setItem(Actor item) {
      // The item must be an EntityState, or this cast throws.
      this.state = (EntityState)item;
   }

   /**
    * Binds a layout node (resource 37); onShow looks up nodes 44 and 45 in it.
    */
   public final void setLayout(LayoutNode sprite) {
      this.sprite = sprite;
      this.sprite.resourceId = 37;
      this.sprite.hasPendingTasks();
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
