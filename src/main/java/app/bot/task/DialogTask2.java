/*
 * Guides a single-target flow. After the screen stack empties, it moves straight from step 0 to
 * step 2, highlights item 2034 of the first node, and finishes through `DialogManager.show` when a
 * screen opens or the inventory node is missing. `runTasks` promotes the step requested in
 * `height` into `width` and then lets through only pointer presses that start and stay inside the
 * highlighted rectangle. `draw` outlines the same rectangle that `pickAction` returns.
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

public final class DialogTask2 extends Widget {
   public Listener listener;
   public GameState context = (GameState)emptyState;
   public int ticks;
   public boolean pending;

   public DialogTask2() {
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
      // Highlighting waits until no step change is pending, the widget is attached, and the
      // screens have no queued tasks.
      if (this.height < 0 && !this.detached && !this.context.screens.hasPendingTasks() && !Widget.hasPending(this.context.screens)) {
         switch(this.width) {
            case 1:
            default:
               break;
            case 2:
               return Group.getItemAt(this.context.screens, this.context.firstNodeName, 2034);
         }
      }

      return null;
   }

   @Override
   public final Widget findChild(Text n, boolean deep) {
      // No children or ids are exposed.
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      // Forwards a null completion to the listener set by `StartDialogTask`.
      if (this.listener != null) {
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
      // The requested step becomes current and `ticks` starts again from 0.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
      }

      switch(this.width) {
         case 0:
            // The first two ticks are skipped; after that, open screens hold the step, with one
            // display refresh at tick 30.
            if (this.ticks > 2) {
               if (this.context.screens.children.size() > 0) {
                  if (this.ticks == 30) {
                     this.context.refreshDisplays();
                  }
                  break;
               }

               // Step 1 is skipped and the flow goes directly to the highlighted step.
               this.height = 2;
            }
            break;
         case 1:
         default:
            break;
         case 2:
            // Ends as soon as any screen is open, or when none is open and the inventory node
            // cannot be found.
            if (this.context.screens.children.size() > 0) {
               DialogManager.show(this, null);
            } else if (Group.findChildAt(this.context.screens, this.context.inventoryNodeName, true) == null) {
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
               // A qualifying press inside the target returns early, bypassing the `Input.reset`
               // below.
               if (!Input.isConsumed() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
                  return;
               }
            } else {
               // Pointer outside the target clears the tracked press.
               this.pending = false;
            }
         }
      }

      // Runs when no target is shown or the press does not qualify.
      Input.reset();
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
