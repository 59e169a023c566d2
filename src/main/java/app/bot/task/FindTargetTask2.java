/*
 * Overlay task that guides the player to the building at slot's position. Each time state 0
 * starts, it centers the city on that spot, then waits for the screen group to empty. In state 1
 * it frames the building and watches the target scene until that scene sits over a building whose
 * type id equals slot. The height field holds a requested next state (negative means none) and
 * width holds the current one. runTasks applies a request, runs that state's entry step and
 * per-tick check, then filters input against the rectangle from buildAction, which draw also uses,
 * so what is framed and what is clickable always match.
 */
package app.bot.task;

import engine.Actor;
import app.battle.scene.BattleScene;
import app.config.GameState;
import app.dialog.DialogManager;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

public final class FindTargetTask2 extends Widget {
   public GameState context = (GameState)placeholder;
   /**
    * Used both as the key for buildingsCache.positionOf and as the type id the building under the
    * target scene must have.
    */
   public int slot;
   public Listener completion;
   /**
    * Ticks since the current state began; reset to 0 on every state change.
    */
   public int ticks;
   /**
    * Set by a button press while a frame is shown and cleared when the pointer leaves the frame;
    * only while set can input pass through.
    */
   public boolean armed;

   public FindTargetTask2() {
      this.enabled = true;
      this.context = GameState.getInstance();
      // Requests state 0, which the first runTasks applies.
      this.height = 0;
   }

   @Override
   public final void update() {
      // Reports completion, with a null source, to the listener installed by whoever started this
      // task.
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
    * Returns a rectangle only when no state request is pending, the widget is attached and the
    * screen group has no queued tasks or pending actions, so nothing is framed during transitions.
    * Only state 1 yields one: the city-screen item of the building standing at slot's position.
    */
   private Rect buildAction() {
      Rect highlight = null;
      if (this.height < 0 && !this.detached && !this.context.screens.hasPendingTasks() && !hasPending(this.context.screens)) {
         int state = this.width;
         switch(state) {
         case 1:
            Point2 position = this.context.buildingsCache.positionOf(this.slot);
            if (position != null) {
               LandObject building = this.context.buildingsCache.findAt(position.x, position.y);
               if (building != null) {
                  highlight = Group.getItemAt(this.context.screens, this.context.cityScreenId, building.itemId);
               }
            }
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
      // A request is applied once: it becomes the current state, the request is reset to -1 and
      // ticks restarts, so the entry step below runs only on a change.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
         Point2 position;
         switch (this.width) {
         case 0:
            // If slot's position holds a building, state 0 waits. With no position or no building
            // there, the task goes straight to DialogManager.show.
            position = this.context.buildingsCache.positionOf(this.slot);
            if (position != null) {
               // The city scene may be absent under the root when state 0 starts.
               CityScene city = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
               if (city != null) city.centerOn(position.x, position.y);
               if (this.context.buildingsCache.findAt(position.x, position.y) != null) {
                  break;
               }
            }

            DialogManager.show(this, null);
         }
      }

      switch (this.width) {
      case 0:
         // Waits more than two ticks, then until the screen group has no children, refreshing
         // displays once at exactly tick 30. An empty group requests state 1.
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
         BattleScene target = (BattleScene)this.context.screens.findChild(this.context.targetName, true);
         if (target != null) {
            CityScene city = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
            // The city is probed at the target's middle, for example left 100, screenX 40, top
            // 200, screenY 60 gives (120, 230).
            int centerX = target.left + target.screenX / 2;
            int top = target.top;
            LandObject building = city.getBuildingAt(centerX, top + target.screenY / 2);
            // No building, or one of another type, requests state 0 again, which recenters. A
            // match goes to DialogManager.show.
            if (building == null || building.type.id != this.slot) {
               this.height = 0;
               break;
            }

            DialogManager.show(this, null);
         }
      }

      // Counted after the state checks, so the first run of a state sees ticks equal to 0.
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
               // Leaving the frame disarms, so the player has to press again over it.
               this.armed = false;
            }
         }
      }

      // Reached when there is no frame, the pass-through is unarmed, or the pointer is dragging.
      Input.consume();
   }
}
