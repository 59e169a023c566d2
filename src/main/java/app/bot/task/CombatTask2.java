/*
 * Guides a short flow that walks through four screens and then waits for player attribute 3 to
 * change. It uses the same pattern as the other step widgets: `height` holds a requested step,
 * `width` the current one, `pickAction` picks the control to highlight and `runTasks` advances
 * steps and filters pointer input. On entering step 0 it records attribute 3, and step 5 compares
 * against that value. Steps 5 and 6 end in `DialogManager.show` when a blocking popup appears.
 */
package app.bot.task;

import app.config.GameState;
import app.dialog.DialogManager;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CombatTask2 extends Widget {
   public Listener listener;
   public GameState context = (GameState)emptyState;
   /**
    * Added to 2000 for the item highlighted in step 3, and set from `StartCombatTask.statLevel`.
    */
   public int regionX;
   public int ticks;
   /**
    * Value of player attribute 3, captured once when step 0 is entered.
    */
   public int startLevel;
   public boolean pending;

   public CombatTask2() {
      this.enabled = true;
      this.context = GameState.getInstance();
      this.height = 0;
   }

   @Override
   public final void queueTask(Action a) {
      Widget.addTask(this, a);
   }

   // Area to highlight for the current step, or null when nothing should be highlighted
   private Rect pickAction() {
      // No highlight while a step change is pending, while the widget is detached, or while the
      // screens are busy with tasks.
      if (this.height < 0 && !this.detached && !this.context.screens.hasPendingTasks() && !Widget.hasPending(this.context.screens)) {
         switch(this.width) {
            default:
               break;
            case 1:
               return Group.getItemAt(this.context.screens, this.context.firstNodeName, 13);
            case 2:
               return Group.getItemAt(this.context.screens, this.context.secondNodeName, 13);
            case 3:
               // With `regionX` 4, this targets item 2004 of the third node.
               return Group.getItemAt(this.context.screens, this.context.thirdNodeName, 2000 + this.regionX);
            case 4:
               return Group.getItemAt(this.context.screens, this.context.fourthNodeName, 2);
            case 5:
               return Group.getItemAt(this.context.screens, this.context.dialogNodeName, 20);
            case 6:
               return Group.getItemAt(this.context.screens, this.context.dialogNodeName, 3);
         }
      }

      return null;
   }

   @Override
   public final Widget findChild(Text n, boolean deep) {
      // Child and id lookups always find nothing in this widget.
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      if (this.listener != null) {
         // Reports completion with a null argument to the listener supplied by `StartCombatTask`.
         this.listener.onComplete(null);
      }

   }

   @Override
   public final void draw(Canvas2 canvas) {
      Rect a = this.pickAction();
      if (a != null) {
         int frame = Canvas2.blend(this.opacity, this.pointerState);
         this.context.highlighter.drawFrame(canvas, a.x, a.y, a.width, a.height, frame);
      }

   }

   @Override
   public final void runTasks() {
      Widget.updateTasks(this);
      // Applies the requested step and resets `ticks`; only step 0 has entry work.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
         switch(this.width) {
            case 0:
               // Baseline for step 5, which advances once the attribute differs from it.
               this.startLevel = this.context.player.attributes.get(3);
               break;
         }
      }

      switch(this.width) {
         case 0:
            // After two ticks, leaves step 0 only once no screen is open, refreshing displays once
            // at tick 30 if screens stay open.
            if (this.ticks > 2) {
               if (this.context.screens.children.size() > 0) {
                  if (this.ticks == 30) {
                     this.context.refreshDisplays();
                  }
                  break;
               }

               this.height = 1;
            }
            break;
         case 1:
            if (Group.findChildAt(this.context.screens, this.context.secondNodeName, true) != null) {
               this.height = 2;
            }
            break;
         case 2:
            if (Group.findChildAt(this.context.screens, this.context.thirdNodeName, true) != null) {
               this.height = 3;
            }
            break;
         case 3:
            if (Group.findChildAt(this.context.screens, this.context.fourthNodeName, true) != null) {
               this.height = 4;
            }
            break;
         case 4:
            if (Group.findChildAt(this.context.screens, this.context.bubbleNodeName, true) != null) {
               this.height = 5;
            }
            break;
         case 5:
            // Either the blocking popup or the overlay node ends the flow before the attribute
            // check runs.
            if (this.context.screens.findChild(this.context.blockingPopupName, true) != null) {
               DialogManager.show(this, null);
            } else if (this.context.screens.findChild(this.context.overlayNodeName, true) != null) {
               DialogManager.show(this, null);
            } else {
               int currentLevel = this.context.player.attributes.get(3);
               // Any change counts, up or down: a start of 2 and a current value of 3 advance to
               // step 6.
               if (this.startLevel != currentLevel) {
                  this.height = 6;
               }
            }
            break;
         case 6:
            if (this.context.screens.findChild(this.context.blockingPopupName, true) != null) {
               // Step 6 stays until the blocking popup shows.
               DialogManager.show(this, null);
            }
      }

      ++this.ticks;
      Rect target = this.pickAction();
      if (target != null) {
         if (Input.isPressed(134217728)) {
            this.pending = true;
         }

         if (this.pending) {
            int mx = Input.getX();
            int my = Input.getY();
            if (Rect.contains(target.x, target.y, target.width, target.height, mx, my)) {
               // A press that began and stays inside the target, and is still held or just
               // released, returns here and skips `Input.reset`.
               if (!Input.isConsumed() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
                  return;
               }
            } else {
               // Leaving the target forgets the press.
               this.pending = false;
            }
         }
      }

      // Every other path ends by resetting input.
      Input.reset();
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
