/*
 * Guides the player to the city building of type 3004, opens the village screen from its overlay,
 * and waits for a change in player attribute 7 or for a blocking popup. Entering step 0 centres
 * the city scene on the building, or ends at once via `DialogManager.show` if the building is not
 * cached. Steps 1 and 2 verify the building under the overlay and restart from step 0 if it is
 * wrong. Step 4 highlights a layer rectangle and ends the flow when the village screen is gone.
 * `runTasks` also filters pointer input, letting through only presses kept inside the highlighted
 * rectangle.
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
import m.by.village.VillageScreen;
import game.village.model.LandObject;

public final class ShopTask extends Widget {
   public Listener listener;
   public GameState context = (GameState)emptyState;
   /**
    * Compared with player attribute 7 in step 3; any difference advances.
    */
   public int amount;
   public int ticks;
   public boolean pending;

   public ShopTask() {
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
               // Looked up on each call; if no such building is cached, step 1 has no highlight.
               LandObject shop = this.context.buildingsCache.findByType(3004);
               if (shop != null) {
                  return Group.getItemAt(this.context.screens, this.context.cityScreenId, shop.itemId);
               }
               break;
            case 2:
               return Group.getItemAt(this.context.screens, this.context.targetNodeName, 22);
            case 3:
               return Group.getItemAt(this.context.screens, this.context.villageNodeName, 13);
            case 4:
               // Step 4 targets a rectangle computed by the screens' layer rather than a node
               // item.
               return this.context.screens.layer.computeRect(10);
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
         // Reports a null completion to the listener.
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
      // A requested step becomes current; returning to step 0 centres the scene again.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
         switch(this.width) {
            case 0:
               LandObject shop = this.context.buildingsCache.findByType(3004);
               if (shop != null) {
                  // The city node may be absent although the building is found.
                  CityScene scene = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                  if (scene != null) scene.centerOn(shop.posX, shop.posY);
               } else {
                  // No shop building means the flow ends immediately.
                  DialogManager.show(this, null);
               }
               break;
         }
      }

      switch(this.width) {
         case 0:
            // Waits past two ticks for the screen stack to empty, refreshing displays once at tick
            // 30.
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
               // Checks the building under the overlay's centre, computed as `left` plus half of
               // `screenX` and `top` plus half of `screenY`. Anything other than type 3004
               // restarts at step 0.
               LandObject didntWork = scene.getBuildingAt(homeOverlay.left + homeOverlay.screenX / 2, homeOverlay.top + homeOverlay.screenY / 2);
               if (didntWork == null) {
                  this.height = 0;
               } else if (didntWork.type.id == 3004) {
                  this.height = 2;
               } else {
                  this.height = 0;
               }
            }
            break;
         case 2:
            // Seeing the village node means the building was opened.
            if (Group.findChildAt(this.context.screens, this.context.villageNodeName, true) != null) {
               this.height = 3;
            } else {
               Widget overlay = this.context.screens.findChild(this.context.targetNodeName, true);
               if (overlay != null) {
                  CityScene cityScene = (CityScene)Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                  if (cityScene != null) {
                     LandObject building = cityScene.getBuildingAt(overlay.left + overlay.screenX / 2, overlay.top + overlay.screenY / 2);
                     // An overlay on another building sends the flow back to step 0.
                     if (building != null && building.type.id != 3004) {
                        this.height = 0;
                     }
                  }
               }
            }
            break;
         case 3:
            // Either a blocking popup or a change in attribute 7 from `amount` moves on to step 4.
            if (this.context.screens.findChild(this.context.blockingPopupName, true) == null) {
               int current = this.context.player.attributes.get(7);
               if (this.amount != current) {
                  this.height = 4;
               }
            } else {
               this.height = 4;
            }
            break;
         case 4:
            VillageScreen villageScreen = (VillageScreen)Group.findChildAt(this.context.screens, this.context.villageNodeName, true);
            // The flow ends once the village screen is no longer found.
            if (villageScreen == null) {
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
               // A press that began and stays inside the target, still held or just released,
               // skips the input reset.
               if (!Input.isConsumed() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
                  return;
               }
            } else {
               // Leaving the target cancels the tracked press.
               this.pending = false;
            }
         }
      }

      // Otherwise input is reset every tick.
      Input.reset();
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
