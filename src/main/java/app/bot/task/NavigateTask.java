/*
 * Overlay task that walks the player to the building of type id 3001 returned by
 * buildingsCache.findByType. In state 0 it centers the city on that building and waits for the
 * screen group to empty. In state 1 it frames the building until the target widget sits over it,
 * and in state 2 it frames item 15 of the target group, dropping back to state 0 if the target
 * moves onto another building. The height field holds a requested next state (negative means none)
 * and width the current one. runTasks applies requests, runs entry and per-tick steps, and lets
 * only presses on the framed area reach the game.
 */
package app.bot.task;

import engine.Actor;
import app.config.GameState;
import app.dialog.DialogManager;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

public final class NavigateTask extends Widget {
   public GameState context = (GameState)placeholder;
   public Listener completion;
   /**
    * Ticks since the current state began; reset on every state change.
    */
   public int ticks;
   /**
    * Set by a press while a frame is shown, cleared when the pointer leaves it; gates the input
    * pass-through.
    */
   public boolean armed;

   public NavigateTask() {
      this.enabled = true;
      this.context = GameState.getInstance();
      // Requests state 0 for the first runTasks.
      this.height = 0;
   }

   @Override
   public final void update() {
      // Reports completion, with a null source, to the listener set by the starting action.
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
    * Returns a rectangle only with no pending state request, the widget attached and the screen
    * group idle. State 1 frames the 3001 building's item in the city screen, state 2 frames item
    * 15 of the targetName group, and any other state gets null.
    */
   private Rect buildAction() {
      Rect highlight = null;
      if (this.height < 0 && !this.detached && !this.context.screens.hasPendingTasks() && !hasPending(this.context.screens)) {
         int state = this.width;
         LandObject building;
         switch(state) {
         case 1:
            building = this.context.buildingsCache.findByType(3001);
            if (building != null) {
               highlight = Group.getItemAt(this.context.screens, this.context.cityScreenId, building.itemId);
            }
            break;
         case 2:
            highlight = Group.getItemAt(this.context.screens, this.context.targetName, 15);
         }

         return highlight;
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
      // A request becomes the current state once, the request resets to -1 and ticks restarts, so
      // entry steps run only on a change.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
         LandObject building;
         switch (this.width) {
         case 0:
            // State 0 waits only when the guide widget is absent and a 3001 building exists;
            // otherwise the task goes to DialogManager.show. Every return to state 0 repeats the
            // centering.
            Widget guide = Group.findChildAt(this.context.screens, this.context.guideName, true);
            if (guide == null) {
               building = this.context.buildingsCache.findByType(3001);
               if (building != null) {
                  CityScene city = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                  if (city != null) city.centerOn(building.posX, building.posY);
                  break;
               }
            }

            DialogManager.show(this, null);
         }
      }

      switch (this.width) {
      case 0:
         // Waits more than two ticks, then until the screen group has no children, refreshing
         // displays once at tick 30; an empty group requests state 1.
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
         // The city is probed at the target's middle, left + screenX / 2 and top + screenY / 2.
         // Without a target widget the state keeps waiting.
         Widget target = this.context.screens.findChild(this.context.targetName, true);
         if (target != null) {
            CityScene city = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
            int centerX = target.left + target.screenX / 2;
            int top = target.top;
            LandObject hit = city.getBuildingAt(centerX, top + target.screenY / 2);
            // Empty ground or any building other than type 3001 returns to state 0; a 3001
            // building advances to state 2.
            if (hit == null) {
               this.height = 0;
               break;
            }

            if (hit.type.id == 3001) {
               this.height = 2;
               break;
            }

            this.height = 0;
         }
         break;
      case 2:
         // In state 2 the appearance of the guide widget ends the task through DialogManager.show.
         Widget widget = Group.findChildAt(this.context.screens, this.context.guideName, true);
         if (widget != null) {
            DialogManager.show(this, null);
            break;
         }

         // Only a different building under the target resets to state 0; empty ground, a missing
         // target or a missing city leave state 2 unchanged.
         widget = this.context.screens.findChild(this.context.targetName, true);
         if (widget != null) {
            CityScene city = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
            if (city != null) {
               int centerX = widget.left + widget.screenX / 2;
               int top = widget.top;
               LandObject hit = city.getBuildingAt(centerX, top + widget.screenY / 2);
               if (hit != null && hit.type.id != 3001) {
                  this.height = 0;
               }
            }
         }
      }

      // Counted after the state checks, so each state's first run sees 0.
      ++this.ticks;
      Rect highlight = this.buildAction();
      if (highlight != null) {
         // The pass-through is armed only by a press made while a frame is shown.
         if (Input.isPressed(134217728)) {
            this.armed = true;
         }

         // Only a press on the highlighted area reaches the game; all other input is swallowed.
         if (this.armed) {
            int mouseX = Input.getX();
            int mouseY = Input.getY();
            if (Rect.contains(highlight.x, highlight.y, highlight.width, highlight.height, mouseX, mouseY)) {
               // Returning skips Input.consume, so a hold or release inside the frame that isn't a
               // drag reaches the game.
               if (!Input.isDragging() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
                  return;
               }
            } else {
               // Leaving the frame disarms, so a fresh press over it is required.
               this.armed = false;
            }
         }
      }

      // Reached with no frame, no arming, or a drag in progress.
      Input.consume();
   }
}
