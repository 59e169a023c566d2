/*
 * Runs the daily-target screen: a countdown, a progress bar over the reward tiers, a status line,
 * a scrolling list of targets and a claim action. On each pass runTasks reads the event id
 * returned by the layout's renderFrame and acts on it (menu, claim, paging by five). It also
 * rebuilds the list and both displays when the time left grows. A claim credits the reward to
 * GameState at once, then sends it to the server and shows a message built from the same amounts.
 * The pak layer pushed in the constructor is popped in update, which also notifies the listener.
 */
package game.action;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.dialog.DialogManager;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.stack.ViewSorter;
import app.tasks.RewardSlot;
import app.tasks.TaskBoard;
import app.tasks.TaskNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import m.village.Harvest;

public final class VillageScreen extends Group {
   public Rect bounds30;
   public ScrollList banner;
   public Widget cursorImage;
   public NestedEffectLayer button;
   public TiledImageLayer label;
   public Listener listener;
   public int lastProgress;
   public ScrollList overlay;
   public LayoutNode group;
   public Rect iconBounds;
   public Rect barBounds;
   public int visibleCount;
   public UiCache scene;
   public VillageScreen() {
      this.cursorImage = (Widget)this.placeholder;
      // This is paired with popLayer in update, and changing one without the other unbalances the
      // pushes and pops.
      game.pakCache.pushLayer();
      this.scene = game.createUiCache();
   }

   @Override
public Widget findChild(Text name, boolean immediate) {
      return Group.findChildAt(this, name, immediate);
   }

   /**
    * Fills text 112284 with the reward amounts: the yueLi entry replaces placeholder1 and the gold
    * entry replaces placeholder0, while other keys are ignored. Every entry value must be an
    * integer string, because Integer.parseInt throws otherwise.
    */
   public Text buildRewardParams(Harvest hv) {
      Text result = TaskNames.getTaskName(112284);
      int count = hv.entries.map.size();
      ObjectList keys = hv.entries.keys();

      for(int i = 0; i < count; ++i) {
         Text key = (Text)keys.get(i);
         int amount = Integer.parseInt(((Text)hv.entries.get(key)).value);
         if(key.matches(game.taskBoard.yueLiKey)) {
            Text value = Text.valueOf(amount);
            result = result.replace(game.placeholder1, value);
         } else if(key.matches(game.taskBoard.goldKey)) {
            Text value = Text.valueOf(amount);
            result = result.replace(game.placeholder0, value);
         }
      }

      return result;
   }

   @Override
public Rect findById(int id) {
      // Ids from 1000 up have no layout rect and give null.
      return id < 1000?this.group.computeRect(id):null;
   }

   @Override
public void update() {
      this.scene.clear();
      Group.updateChildren(this);
      game.pakCache.popLayer();
      if(this.listener != null) {
         this.listener.onComplete(this);
      }

   }

   @Override
public void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
public void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
public void draw(Canvas2 surface) {
      this.group.posX = (short)Widget.originX(this);
      this.group.posY = (short)Widget.originY(this);
      this.group.alpha = Canvas2.blend(this.opacity, this.pointerState);
      ((TiledImageLayer)this.group.findById(11)).image = Text.formatTime(game.taskBoard.activeFlag, 1, 3);
      // The countdown text is set from activeFlag just before the node is drawn, so it is
      // refreshed every frame.
      this.group.draw(surface);
      if(this.overlay != null) {
         // Rect 2 is converted by subtracting this group's left and top before it is applied to
         // the list.
         Rect overlayBounds = this.group.computeRect(2);
         overlayBounds.x -= this.left;
         overlayBounds.y -= this.top;
         Widget.setBounds(this.overlay, overlayBounds.x, overlayBounds.y, overlayBounds.width, overlayBounds.height);
      }

      // This is set up once, on the first draw after the effect has loaded. The scale is chosen so
      // that an effect as tall as the bar gives 10000; for example, a 40-pixel bar and an 80-pixel
      // effect give 5000 on both axes.
      if(!this.button.visible && this.button.effect.stage.isLoaded()) {
         this.button.visible = true;
         this.button.effect.setDirection(2);
         this.button.effect.setScreenXY(MathUtil.abs(this.button.effect.bounds.x) - this.barBounds.width / 2, this.barBounds.height / 2);
         this.button.effect.scaleY = this.barBounds.height * 10000 / this.button.effect.bounds.height;
         this.button.effect.scaleX = this.button.effect.scaleY;
      }

      Group.drawChildren(this, surface);
   }

   @Override
public void runTasks() {
      Group.layoutChildren(this);
      // renderFrame returns the id of this pass's layout event, and 0 or an unknown id does
      // nothing.
      switch(this.group.renderFrame()) {
         case 0:
         default:
            break;
         case 1:
            game.sound.play(0);
            this.showMenu();
            break;
         case 10:
            game.sound.play(0);
            Harvest harvest = game.taskBoard.findReward(false);
            if(harvest != null) {
               // With stale manor data only a refresh is requested and nothing is claimed, so the
               // claim event has to come again.
               if(game.isManorStale()) {
                  ManorRequests.refreshManor();
                  break;
               }

               // Apply the reward locally, then send the claim request
               harvest.limit = 2;
               // rewardProgress moves to this tier's interval. updateStatusText compares it with
               // the last tier to decide that every reward is taken.
               game.taskBoard.rewardProgress = harvest.interval;
               TaskBoard taskBoard = game.taskBoard;
               GameState gameState = GameState.getInstance();
               int n = harvest.entries.map.size();
               ObjectList list = harvest.entries.keys();

               for(int i = 0; i < n; ++i) {
                  Text key = (Text)list.get(i);
                  int amount = Integer.parseInt(((Text)harvest.entries.get(key)).value);
                  if(key.matches(taskBoard.yueLiKey)) {
                     gameState.addYueLi(amount);
                  } else if(key.matches(taskBoard.goldKey)) {
                     gameState.addCoins(amount);
                  }
               }

               // Request amounts use the same keys except gold, which is sent as Amt; a gold entry
               // of "100" becomes Amt: 100, and other keys are unchanged.
               RenderContext params = new RenderContext();
               int j = harvest.entries.map.size();
               ObjectList list2 = harvest.entries.keys();

               for(int i=0; i<j; ++i) {
                  Text key = (Text)list2.get(i);
                  Text val = (Text)harvest.entries.get(key);
                  if(key.matches(taskBoard.goldKey)) {
                     key = new Text("Amt");
                  }
                  params.put(key, val);
               }

               int progress = taskBoard.rewardProgress;
               GameState g = GameState.getInstance();
               Text pathVillageCp = new Text("villagecp");
               Text pathDailyTarget = new Text("dailytarget");
               Text pathGetReward = new Text("getReward");
               JsonObject body = new JsonObject();
               JsonObject rewardAmounts = new JsonObject();
               int listSize = params.map.size();
               ObjectList paramKeys = params.keys();

               for(int l = 0; l < listSize; ++l) {
                  Text k = (Text)paramKeys.get(l);
                  rewardAmounts.put(k, Integer.parseInt(((Text)params.get(k)).value));
               }

               // The body takes the form {reward: {amounts}, rewardProgress: n}, where n is the
               // interval just claimed.
               Text localString = new Text();
               localString.value = "reward";
               body.put(localString, rewardAmounts);
               localString.value = "rewardProgress";
               body.put(localString, progress);
               AppState app = AppState.getInstance();
               g.session.send(app.baseUrl, pathVillageCp, pathDailyTarget, pathGetReward, 1094, body, true, true, false, null);
               Text spellParams = buildRewardParams(harvest);
               (new MatchScreen()).castSpell(spellParams, 6, 1, null);
               this.updateStatusText();
            }
            break;
         case 13:
            // Paging moves visibleCount by five and clamps it to 0..number of slots; with 8 slots,
            // 5 + 5 gives 8, not 10.
            int maxCount = game.taskBoard.slots.size();
            this.visibleCount += 5;
            if(this.visibleCount > maxCount) {
               this.visibleCount = maxCount;
            }

            this.updateStatusText();
            this.updateProgressBar();
            break;
         case 14:
            this.visibleCount -= 5;
            if(this.visibleCount < 0) {
               this.visibleCount = 0;
            }

            this.updateStatusText();
            this.updateProgressBar();
      }

      // Any increase of the time left (a new target day) rebuilds the list and both displays. lastProgress then
      // follows the time left, so its countdown does not trigger a rebuild.
      if(game.taskBoard.activeFlag > this.lastProgress) {
         game.taskBoard.updateStatuses();
         this.updateStatusText();
         this.updateProgressBar();
         this.rebuildOverlay();
      }

      this.lastProgress = game.taskBoard.activeFlag;
      if(this.cursorImage != null) {
         // The cursor sits at iconBounds with the size of layout rect 21, re-applied on every
         // pass.
         Rect cursorRect = this.group.computeRect(21);
         Widget.setBounds(this.cursorImage, this.iconBounds.x, this.iconBounds.y, cursorRect.width, cursorRect.height);
      }

      Group.dispatchInput(this);
   }

   @Override
public void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
public boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Splits the bar into one equal segment per reward tier. It fills full segments for tiers
    * reached plus a scaled share of the segment toward the next tier, with at least 10 pixels. If
    * the last tier's interval is not positive, the width stays 0.
    */
   public void updateProgressBar() {
      int taskCount = game.taskBoard.getTotalScore();
      TaskBoard taskBoard = game.taskBoard;
      Harvest prevReward = null;
      int lastRewardIdx = taskBoard.rewards.views.size() - 1;
      Harvest lastReward = (Harvest)taskBoard.rewards.getView(lastRewardIdx);
      int lastRewardInterval = lastReward.interval;
      game.taskBoard.slots.size();
      int barIndex = -1;
      Rect destBounds = new Rect();
      destBounds.x = this.bounds30.x + this.left;
      destBounds.y = this.bounds30.y + this.top;
      destBounds.width = this.bounds30.width;
      destBounds.height = this.bounds30.height;
      int barWidth = 0;
      if (lastRewardInterval > 0) {
         int n = taskBoard.rewards.views.size();
         int i;
         // Find the highest reached reward tier and the tier after it
         for (i = n - 1; i >= 0; --i) {
            prevReward = (Harvest) taskBoard.rewards.getView(i);
            if (taskCount >= prevReward.interval) {
               barIndex = i + 1;
               if (barIndex < n) {
                  lastReward = (Harvest) taskBoard.rewards.getView(barIndex);
               } else {
                  lastReward = null;
               }
               break;
            }
         }
         // No tier is reached, so only the first segment is filled, in proportion to the score
         // against tier 0's interval.
         if (i < 0) {
            barIndex = 0;
            prevReward = null;
         }
         // For example, with tiers 20, 50, 100 and a score of 35, the scan stops at tier 0, so
         // barIndex is 1 and the next tier is 50. On a 300-pixel bar each segment is 100, giving
         // 100 plus the 15-of-30-point share scaled into 100.
         int progressPixelPerSegment = destBounds.width / n;
         if (prevReward == null) {
            barWidth = MathUtil.scaleBetween(taskCount, 0, 0, ((Harvest) taskBoard.rewards.getView(0)).interval, progressPixelPerSegment);
         } else if (lastReward == null) {
            // Every tier is reached, so the bar is full.
            barWidth = destBounds.width;
         } else {
            int a = barIndex * progressPixelPerSegment;
            int startPos = prevReward.interval;
            int b = MathUtil.scaleBetween(taskCount - startPos, 0, 0, lastReward.interval - startPos, progressPixelPerSegment);
            barWidth = a + b;
         }
         barWidth = MathUtil.max(barWidth, 10);
      }

      Rect sourceBounds = new Rect();
      sourceBounds.x = this.group.posX;
      sourceBounds.y = this.group.posY;
      sourceBounds.width = this.group.width2;
      sourceBounds.height = this.group.height2;
      LayoutElement barLayer = this.group.findById(7);
      // Element 7 is laid out relative to the group's origin, so bounds30, shifted by left and
      // top, becomes an offset from that origin.
      int offsetX = destBounds.x - sourceBounds.x;
      int offsetY = destBounds.y - sourceBounds.y;
      barLayer.applyLayout(sourceBounds.width, sourceBounds.height, offsetX, offsetY, barWidth, destBounds.height);
   }

   /**
    * Chooses one of three status texts by resource index: 17 when rewardProgress has reached the
    * last tier, and 16 with the reward text when findReward(false) finds a tier to claim.
    * Otherwise it uses 15 with the points left to the next tier, so a next tier of 50 and a score
    * of 35 gives 15. The total score text is set in every case.
    */
   public void updateStatusText() {
      int progress = game.taskBoard.getTotalScore();
      IndexedElement indexedText = (IndexedElement)this.group.runTasks().getChildById(16);
      TaskBoard taskBoard = game.taskBoard;
      int lastIndex = taskBoard.rewards.views.size() - 1;
      Harvest lastReward = (Harvest)taskBoard.rewards.getView(lastIndex);
      boolean allComplete = taskBoard.rewardProgress >= lastReward.interval;
      if (allComplete) {
         indexedText.resourceIndex = 17;
      } else if (game.taskBoard.findReward(false) != null) {
         indexedText.resourceIndex = 16;
         AnimatedLayer rewardText = (AnimatedLayer)this.group.findById(12);
         Text rewardParams = buildRewardParams(game.taskBoard.findReward(false));
         rewardText.name = rewardParams;
      } else {
         indexedText.resourceIndex = 15;
         Harvest nextReward = game.taskBoard.findReward(true);
         int threshold = nextReward.interval;
         Text taskName = TaskNames.getTaskName(112283);
         AnimatedLayer timerText = (AnimatedLayer)this.group.findById(9);
         Text remaining = Text.valueOf(threshold - progress);
         timerText.name = taskName.replace(game.placeholder0, remaining);
      }

      Text progressVal = Text.valueOf(progress);
      ((TiledImageLayer)this.group.findById(22)).image = TaskNames.getTaskName(112286).replace(game.placeholder0, progressVal);
   }

   /**
    * Replaces the list instead of updating it: the old ScrollList is removed and a new one is
    * built over all slots sorted by ReadyStateComparator. Its DailyTargetPanel template is laid
    * out from screen 96 in its own UiCache.
    */
   public void rebuildOverlay() {
      if(this.overlay != null) {
         Group.removeChild(this, this.overlay, (Action)null);
         this.overlay = null;
      }

      Rect listBounds = this.group.computeRect(2);
      int taskTotal = game.taskBoard.slots.views.size();
      ObjectList itemList = new ObjectList();

      for(int i = 0; i < taskTotal; ++i) {
         itemList.add((RewardSlot)game.taskBoard.slots.getView(i));
      }

      ViewSorter.sort(itemList, new ReadyStateComparator(), false);
      ActionHandler itemCallback = new ActionHandler();
      itemCallback.init(this, 1);
      DailyTargetPanel template = new DailyTargetPanel();
      template.scene = game.createUiCache();
      template.scene.loadScreen(96, -1);
      template.setup(template.scene.createView(96));
      this.overlay = new ScrollList();
      ScrollList overlay = this.overlay;
      ScrollList.init(overlay, false, itemList, template, itemCallback);
      overlay.scrollPos = 0;
      overlay.spacing = 1;
      Widget.setBounds(this.overlay, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
      Group.addChild(this, this.overlay, (Action)null);
   }

   /**
    * Starts a fade on this screen and hands it to DialogManager to show.
    */
   public void showMenu() {
      FadeAction diag = new FadeAction();
      FadeAction.start(diag, this, true, 6, 255, 0);
      DialogManager.show(this, diag);
   }
}
