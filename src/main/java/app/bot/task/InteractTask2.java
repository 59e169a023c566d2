/*
 * Guides the player to the city building of type 3008 and through two controls of its boost panel.
 * Entering step 0 centres the city scene on that building, or ends at once via
 * `DialogManager.show` if none is cached. Step 1 checks that the selection overlay sits over the
 * right building, and restarts at step 0 if it does not. Steps 3 and 4 finish when the boost panel
 * closes, except that step 3 moves on to step 4 when the player level is not 0. As in the other
 * step widgets, `height` requests a step, `width` holds the current one, and `runTasks` filters
 * pointer input against the rectangle from `pickAction`.
 */
package app.bot.task;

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

public final class InteractTask2 extends Widget {
   public Listener listener;
   public GameState context = (GameState)emptyState;
   public int ticks;
   public boolean pending;

   public InteractTask2() {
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
      if (this.height < 0 && !this.detached && !this.context.screens.hasPendingTasks() && !Widget.hasPending(this.context.screens)) {
         switch(this.width) {
            case 1:
               // Looked up again on each call, so the highlight follows the cached building's
               // current item id.
               LandObject home = this.context.buildingsCache.findByType(3008);
               if (home != null) {
                  // A missing building leaves step 1 with no highlight, which blocks all pointer
                  // input.
                  return Group.getItemAt(this.context.screens, this.context.cityScreenId, home.itemId);
               }
               break;
            case 2:
               return Group.getItemAt(this.context.screens, this.context.targetNodeName, 21);
            case 3:
               return Group.getItemAt(this.context.screens, this.context.boostNodeName, 34);
            case 4:
               return Group.getItemAt(this.context.screens, this.context.boostNodeName, 44);
         }
      }

      return null;
   }

   @Override
   public final Widget findChild(Text n, boolean deep) {
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      if (this.listener != null) {
         // Completion goes to the listener from `StartInteractTask`, with a null argument.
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
      // Applies a requested step; re-entering step 0 from step 1 or 2 re-runs the centring below.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
         switch(this.width) {
            case 0:
               LandObject home = this.context.buildingsCache.findByType(3008);
               if (home != null) {
                  CityScene scene = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                  if (scene != null) scene.centerOn(home.posX, home.posY);
               } else {
                  // With no building of type 3008, the flow ends right away.
                  DialogManager.show(this, null);
               }
               break;
         }
      }

      switch(this.width) {
         case 0:
            // After two ticks, waits for the screen stack to empty, refreshing displays once at
            // tick 30.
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
            Widget homeOverlay = this.context.screens.findChild(this.context.targetNodeName, true);
            if (homeOverlay != null) {
               CityScene scene = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
               // Samples the building under the overlay's centre: with `left` 100 and `screenX` 40
               // the x is 120. A null result or the wrong type restarts at step 0.
               LandObject didntWork = scene.getBuildingAt(homeOverlay.left + homeOverlay.screenX / 2, homeOverlay.top + homeOverlay.screenY / 2);
               if (didntWork == null) {
                  this.height = 0;
               } else if (didntWork.type.id == 3008) {
                  this.height = 2;
               } else {
                  this.height = 0;
               }
            }
            break;
         case 2:
            Widget boostPanel = this.context.screens.findChild(this.context.boostNodeName, true);
            // The boost panel opening means the building was activated.
            if (boostPanel != null) {
               this.height = 3;
            } else {
               Widget overlay = this.context.screens.findChild(this.context.targetNodeName, true);
               if (overlay != null) {
                  CityScene scene = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                  if (scene != null) {
                     LandObject building = scene.getBuildingAt(overlay.left + overlay.screenX / 2, overlay.top + overlay.screenY / 2);
                     // If the overlay moved to a different building, the flow starts over from
                     // centring.
                     if (building != null && building.type.id != 3008) {
                        this.height = 0;
                     }
                  }
               }
            }
            break;
         case 3:
            // At player level 0, the flow ends once the boost panel is closed; any other level
            // advances to step 4.
            if (this.context.player.getLevel() == 0) {
               Widget openPanel = this.context.screens.findChild(this.context.boostNodeName, true);
               if (openPanel == null) {
                  DialogManager.show(this, null);
               }
            } else {
               this.height = 4;
            }
            break;
         case 4:
            Widget remainingPanel = this.context.screens.findChild(this.context.boostNodeName, true);
            // Closing the boost panel ends the flow.
            if (remainingPanel == null) {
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
               // Only a press that began and stays inside the target, still held or just released,
               // returns here without resetting input.
               if (!Input.isConsumed() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
                  return;
               }
            } else {
               // The tracked press is dropped once the pointer leaves the target.
               this.pending = false;
            }
         }
      }

      // All other paths reset input.
      Input.reset();
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
