/*
 * Overlay task that waits for the screen group to empty, then frames the layer rectangle
 * computeRect(10). It lets only presses on that frame through until a widget named childName
 * appears inside the widget named parentName, then goes to DialogManager.show. height holds a
 * requested next state (negative means none) and width the current one; runTasks applies the
 * request and runs the state's per-tick check. It then filters input against buildAction's
 * rectangle, which draw also frames.
 */
package app.bot.task;

import engine.Actor;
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

public final class WaitForDropTask extends Widget {
   public GameState context = (GameState)placeholder;
   public Listener completion;
   public int ticks;
   /**
    * Set by a press while a frame is shown, cleared when the pointer leaves it; gates the input
    * pass-through.
    */
   public boolean armed;

   public WaitForDropTask() {
      this.enabled = true;
      this.context = GameState.getInstance();
      // Starts directly in state 1; no transition here requests state 0.
      this.height = 1;
   }

   @Override
   public final void update() {
      if (this.completion != null) {
         this.completion.onComplete((Actor)null);
      }
   }

   @Override
   public final Widget findChild(Text name, boolean deep) {
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void queueTask(Action action) {
      addTask(this, action);
   }

   /**
    * Returns a rectangle only with no pending request, the widget attached and the screen group
    * idle. Case 2 falls into default, so state 2 returns the layer rectangle and other states
    * return null.
    */
   private Rect buildAction() {
      Rect highlight = null;
      if (this.height < 0 && !this.detached && !this.context.screens.hasPendingTasks() && !hasPending(this.context.screens)) {
         int state = this.width;
         switch(state) {
         case 2:
            highlight = this.context.screens.layer.computeRect(10);
         default:
            return highlight;
         }
      } else {
         return null;
      }
   }

   @Override
   public final void draw(Canvas2 canvas) {
      Rect highlight = this.buildAction();
      if (highlight != null) {
         int flags = Canvas2.blend(this.opacity, this.pointerState);
         this.context.highlighter.drawFrame(canvas, highlight.x, highlight.y, highlight.width, highlight.height, flags);
      }

   }

   @Override
   public final boolean hasPendingTasks() {
      return hasPending(this);
   }

   @Override
   public final void runTasks() {
      updateTasks(this);
      // Applying a request only resets ticks; no state has an entry step.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
         switch (this.width) {
         default:
         }
      }

      switch (this.width) {
      case 1:
         // Waits more than two ticks, then until the screen group has no children, refreshing
         // displays once at tick 30; an empty group requests state 2.
         if (this.ticks > 2) {
            if (this.context.screens.children.size() > 0) {
               if (this.ticks == 30) {
                  this.context.refreshDisplays();
               }
               break;
            }

            this.height = 2;
         }
         break;
      case 2:
         Widget parent = Group.findChildAt(this.context.screens, this.context.parentName, true);
         if (parent != null) {
            // The child is searched only under the parent widget, so a same-named widget elsewhere
            // doesn't end the task.
            Widget child = parent.findChild(this.context.childName, true);
            if (child != null) {
               DialogManager.show(this, null);
            }
         }
      }

      ++this.ticks;
      Rect highlight = this.buildAction();
      if (highlight != null) {
         // The pass-through is armed only by a press made while the frame is shown.
         if (Input.isPressed(134217728)) {
            this.armed = true;
         }

         // Only a press on the highlighted area reaches the game; all other input is swallowed.
         if (this.armed) {
            int mouseX = Input.getX();
            int mouseY = Input.getY();
            if (Rect.contains(highlight.x, highlight.y, highlight.width, highlight.height, mouseX, mouseY)) {
               // Returning skips Input.consume, letting a non-drag hold or release inside the
               // frame reach the game.
               if (!Input.isDragging() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
                  return;
               }
            } else {
               this.armed = false;
            }
         }
      }

      // Reached with no frame, no arming, a drag, or the pointer outside the frame.
      Input.consume();
   }
}
