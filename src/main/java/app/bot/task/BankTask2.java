/*
 * Drives a multi-step guided upgrade flow as an overlay widget that watches the shared GameState
 * screens and highlights one control per step. `height` is used as a pending step request and
 * `width` as the current step. `runTasks` promotes the request, checks the screens to decide the
 * next step, then gates pointer input against the rectangle `pickAction` returns. `draw` outlines
 * that same rectangle. Steps pass through 0, 1, 2, 3, 6, 7, 8, 13, 14, 15 and 16, and the last one
 * hands the widget to `DialogManager.show`.
 */
package app.bot.task;

import app.config.GameState;
import app.dialog.DialogManager;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.team.DataUtil;
import app.battle.hero.EquipItem;
import app.resource2.VillageScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BankTask2 extends Widget {
   /**
    * Offset added to 2000 to form the item id highlighted in step 3, so 5 selects item 2005.
    */
   public int regionX;
   /**
    * Screen state that step 7 waits for, and the offset added to 1000 for the building item
    * highlighted in that step.
    */
   public int regionY;
   /**
    * Level threshold: once the upgraded item's level reaches it, steps 8, 14 and 16 move on.
    */
   public int level;
   public Listener listener;
   public GameState context = (GameState)emptyState;
   /**
    * Ticks since the current step was entered; reset with `stage` on every step change.
    */
   public int ticks;
   public int stage;
   /**
    * Set when a press starts while a target is highlighted, and cleared when the pointer leaves
    * the target.
    */
   public boolean pending;

   public BankTask2() {
      this.enabled = true;
      this.context = GameState.getInstance();
      // A non-negative `height` is a step request, so 0 makes the first `runTasks` enter step 0.
      this.height = 0;
   }

   @Override
   public final void queueTask(Action a) {
      Widget.addTask(this, a);
   }

   // Area to highlight for the current step, or null when nothing should be highlighted
   private Rect pickAction() {
      // Nothing is highlighted while a step change is still pending, while the widget is detached,
      // or while the screens have queued tasks.
      if (this.height < 0 && !this.detached && !this.context.screens.hasPendingTasks() && !Widget.hasPending(this.context.screens)) {
         switch(this.width) {
            case 1:
               return Group.getItemAt(this.context.screens, this.context.firstNodeName, 13);
            case 2:
               return Group.getItemAt(this.context.screens, this.context.secondNodeName, 13);
            case 3:
               // The item id depends on `regionX`, so with `regionX` 3 this highlights item 2003
               // of the third node.
               return Group.getItemAt(this.context.screens, this.context.thirdNodeName, 2000 + this.regionX);
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            // Steps with no case here get no highlight, and `runTasks` then blocks all pointer
            // input for them.
            default:
               break;
            case 6:
               return Group.getItemAt(this.context.screens, this.context.fifthNodeName, 0);
            case 7:
               return Group.getItemAt(this.context.screens, this.context.buildingNodeName, 1000 + this.regionY);
            case 8:
            case 14:
            case 16:
               return Group.getItemAt(this.context.screens, this.context.ribbonNodeName, 18);
            case 13:
               return Group.getItemAt(this.context.screens, this.context.buildingNodeName, 1002);
            case 15:
               return Group.getItemAt(this.context.screens, this.context.buildingNodeName, 1003);
         }
      }

      return null;
   }

   @Override
   public final Widget findChild(Text n, boolean deep) {
      // The widget exposes no children or ids to lookups.
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      if (this.listener != null) {
         // Passes a null result to the listener given by `StartBankTask`.
         this.listener.onComplete(null);
      }

   }

   @Override
   public final void draw(Canvas2 canvas) {
      Rect a = this.pickAction();
      if (a != null) {
         // The frame value mixes the widget's opacity with the pointer state for the highlighter.
         int frame = Canvas2.blend(this.opacity, this.pointerState);
         this.context.highlighter.drawFrame(canvas, a.x, a.y, a.width, a.height, frame);
      }

   }

   @Override
   public final void runTasks() {
      Widget.updateTasks(this);
      // Promotes a requested step to current, marks no request pending with -1, and restarts both
      // counters, so every step's checks run from a fresh count.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         this.ticks = 0;
         this.stage = 0;
      }

      switch(this.width) {
         case 0:
            // Waits more than two ticks, then stays in step 0 while any screen is open, refreshing
            // displays once when the wait reaches 30.
            if (this.stage > 2) {
               if (this.context.screens.children.size() > 0) {
                  if (this.stage == 30) {
                     this.context.refreshDisplays();
                  }
                  break;
               }

               // The screen stack is empty, so the flow can begin at step 1.
               this.height = 1;
            }
            break;
         case 1:
            if (Group.findChildAt(this.context.screens, this.context.secondNodeName, true) != null) {
               this.height = 2;
            } else {
               if (this.context.screens.children.size() > 0 && this.ticks == 30) {
                  this.context.refreshDisplays();
               }
            }
            break;
         case 2:
            if (Group.findChildAt(this.context.screens, this.context.thirdNodeName, true) != null) {
               this.height = 3;
            }
            break;
         case 3:
            if (Group.findChildAt(this.context.screens, this.context.fourthNodeName, true) != null) {
               // Step 3 jumps straight to 6, so 4 and 5 are never entered from here.
               this.height = 6;
            }
            break;
         case 4:
         case 5:
         case 9:
         case 10:
         case 11:
         case 12:
         default:
            break;
         case 6:
            if (Group.findChildAt(this.context.screens, this.context.resourceNodeName, true) != null) {
               this.height = 7;
            }
            break;
         case 7:
            VillageScreen selectedScreen = (VillageScreen)Group.findChildAt(this.context.screens, this.context.resourceNodeName, true);
            // Waits until the resource screen reports the state given by `regionY`.
            if (selectedScreen.state == this.regionY) {
               this.height = 8;
            }
            break;
         case 8:
            VillageScreen upgradeScreen = (VillageScreen)Group.findChildAt(this.context.screens, this.context.resourceNodeName, true);
            EquipItem upgradeItem = upgradeScreen.cityData;
            // Any of three conditions ends this step: the upgrade is not affordable, the item
            // already reached `level`, or the blocking popup is open. Each of them writes the same
            // value, so their order does not matter.
            if (!upgradeScreen.isAffordable()) {
               this.height = 13;
            }

            if (upgradeItem.level >= this.level) {
               this.height = 13;
            }

            if (this.context.screens.findChild(this.context.blockingPopupName, true) != null) {
               this.height = 13;
            }
            break;
         case 13:
            VillageScreen nextScreen = (VillageScreen)Group.findChildAt(this.context.screens, this.context.resourceNodeName, true);
            // Either screen state 2 or state 7 advances the flow.
            if (nextScreen.state == 2) {
               this.height = 14;
            } else if (nextScreen.state == 7) {
               this.height = 14;
            }
            break;
         case 14:
            VillageScreen retryScreen = (VillageScreen)Group.findChildAt(this.context.screens, this.context.resourceNodeName, true);
            EquipItem retryItem = retryScreen.cityData;
            if (!retryScreen.isAffordable()) {
               this.height = 15;
            }

            if (retryItem.level >= this.level) {
               this.height = 15;
            }

            if (this.context.screens.findChild(this.context.blockingPopupName, true) != null) {
               this.height = 15;
            }
            break;
         case 15:
            VillageScreen lastScreen = (VillageScreen)Group.findChildAt(this.context.screens, this.context.resourceNodeName, true);
            if (lastScreen.state == 3) {
               this.height = 16;
            }
            break;
         case 16:
            VillageScreen finalScreen = (VillageScreen)Group.findChildAt(this.context.screens, this.context.resourceNodeName, true);
            EquipItem finalItem = finalScreen.cityData;
            // Uses `|` rather than `||`, so all three conditions are evaluated on each tick.
            boolean finished = !finalScreen.isAffordable() | finalItem.level >= this.level | this.context.screens.findChild(this.context.blockingPopupName, true) != null;
            if (finished) {
               // Final step: the widget is handed to `DialogManager.show` once the upgrade can no
               // longer go on.
               DialogManager.show(this, null);
            }
      }

      // Counted after the step checks, so a newly entered step sees 0 on its first tick.
      ++this.stage;
      ++this.ticks;
      Rect target = this.pickAction();
      if (target != null) {
         // A press while a target is shown starts a tracked press.
         if (Input.isPressed(134217728)) {
            this.pending = true;
         }

         if (this.pending) {
            int mx = Input.getX();
            int my = Input.getY();
            if (Rect.contains(target.x, target.y, target.width, target.height, mx, my)) {
               // A tracked press that stays inside the target and is still held or just released
               // returns early and skips the `Input.reset` below, leaving it in place for the
               // control.
               if (!Input.isConsumed() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
                  return;
               }
            } else {
               // Moving outside the target drops the tracked press, so returning later needs a
               // fresh press.
               this.pending = false;
            }
         }
      }

      // Reached whenever there is no target, no tracked press, or a press that does not qualify.
      Input.reset();
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
