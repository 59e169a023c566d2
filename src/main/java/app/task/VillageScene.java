/*
 * Runs the village trading screen as a small state machine that steps forward once per runTasks
 * call. initialize loads screen 91, looks up its widgets, builds the list of pending entries and
 * asks the server for the current trade. The inherited height field holds a requested state (-1
 * for none) and width holds the current one. runTasks promotes a request, calls applyState to
 * reset widget visibility, then acts on the id returned by layout.renderFrame() for the current
 * state. Buttons send trade requests, advance quest goals in game.guide and set pendingResult,
 * which update passes to the listener. draw shows each effect once its assets have loaded.
 */
package app.task;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.condition.QuestNode;
import m.bx.quest.Quest;
import app.achievement.IncrementGoal;
import app.achievement.ScoreGoal;
import quest.step.QuestStepParser;
import app.model3.PlayerInfo;
import app.trade.TradeNpcConfig;
import app.trade.TradeStrings;
import app.trade.net.TradeProtocol;
import m.cf.vip.VipRewardItem;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.layout.AnchorPanel;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.ui.Group;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;
import app.stack.ViewSorter;

/**
 * Scene controller for the village trading screen. Manages four states:
 * idle (a trade can be started), running (timer counting down), finished
 * (the award can be claimed) and the initial state that waits for the
 * trade data to arrive. Handles goods selection, timer display, reward
 * display and the trade requests to the server.
 */
public final class VillageScene extends Group {

   // ── Effect slots: the selected goods in the center and the five goods ──
   public NestedEffectLayer selectedEffect; // currently selected goods effect (view 3)
   /**
    * Each slot effect starts hidden and non-looping in initialize, and draw makes it visible once
    * its effect stage reports loaded.
    */
   public NestedEffectLayer slotEffect0; // goods effect in slot 0 (view 11)
   public NestedEffectLayer slotEffect1; // goods effect in slot 1 (view 12)
   public NestedEffectLayer slotEffect2; // goods effect in slot 2 (view 13)
   public NestedEffectLayer slotEffect3; // goods effect in slot 3 (view 14)
   public NestedEffectLayer slotEffect4; // goods effect in slot 4 (view 15)

   // ── Bounds computed from the layout ──
   public Rect selectedRect; // center bounds (index 3)
   /**
    * The five slot rects are computed once in initialize and passed to GameState.adjustCamera on
    * every draw to fit each slot effect.
    */
   public Rect slotRect0; // slot 0 bounds (index 11)
   public Rect slotRect1; // slot 1 bounds (index 12)
   public Rect slotRect2; // slot 2 bounds (index 13)
   public Rect slotRect3; // slot 3 bounds (index 14)
   public Rect slotRect4; // slot 4 bounds (index 15)

   /**
    * Set to 1 after a trade is sent and to 2 after the award is claimed; nothing in this class
    * reads it.
    */
   public int lastAction; // last trade action done: 1 = sent, 2 = award claimed
   public ScrollList itemList; // list of the pending trade entries
   /**
    * Zero means nothing to report. While it is positive and a listener is set, every update call
    * hands it to the listener inside a HeatList.
    */
   public int pendingResult; // result code reported to the listener on update
   public LayoutNode layout; // root view loaded for screen 91
   public Listener listener; // receives the result on update
   public NestedEffectLayer background; // scene background (view 1)
   /**
    * Lets draw compute the background scale only once, on the first frame after the background
    * effect has loaded.
    */
   public boolean backgroundScaled; // background has been scaled to its bounds

   // ── UI widget references (extracted from the view tree by id) ──
   public TiledImageLayer timerLabel; // countdown time display (view 26)
   public TiledImageLayer goldLabel; // gold amount (view 27)
   public TiledImageLayer cashLabel; // cash amount (view 28)
   public TiledImageLayer countLabel; // number of entries (view 29)
   public AnimatedLayer idleIcon; // shown while idle (view 37)
   public AnimatedLayer emptyIcon; // shown when there are no entries (view 38)
   public TiledImageLayer rewardCaption; // view 39
   public TiledImageLayer countCaption; // view 40
   public TiledImageLayer titleLabel; // view 41
   public TiledImageLayer hintLabel; // view 42
   public AnimatedLayer offerLabel; // offer text of the selected goods (view 31)
   /**
    * Holds three placeholders that are filled in order with the goods name, the money amount and
    * the reputation amount.
    */
   public Text offerTemplate; // template for the offer text
   public TiledImageLayer pendingLabel; // pending count display (view 30)
   /**
    * Chosen in applyState: text 527136 normally, or 527145 once tradeTimes reaches 20. Its
    * placeholder0 takes the tradeTimes value.
    */
   public Text pendingTemplate; // template for the pending count text
   public GroupElement startButton; // starts a trade (view 34)
   public GroupElement claimButton; // claims the award (view 33)
   public GroupElement speedUpButton; // finishes the trade early (view 32)
   /**
    * Cleared at the start of every update, and used by initialize to load and create the views for
    * screen 91.
    */
   public UiCache cache;

   /**
    * The cache comes from the game object, so initialize has to run after construction before the
    * scene can be drawn or stepped.
    */
   public VillageScene() {
      this.bounds = this.game.tradeSceneName;
      this.cache = this.game.createUiCache();
   }

   // ══════════════════════════════════════════════════════════════════════
   //  showOffer — display a floating panel with the chosen goods' offer
   // ══════════════════════════════════════════════════════════════════════

   private void showOffer(int rectId, int npcIndex, int textId) {
      // The rect of the tapped goods button anchors the floating panel, so the panel opens next to
      // the slot that was pressed.
      Rect area = this.layout.computeRect(rectId);
      // npcIndex is 0–4 and is used directly as a list index, so npcList needs at least five
      // entries.
      TradeNpcConfig npcCfg = (TradeNpcConfig) this.game.trade.npcList.get(npcIndex);
      new Text();
      Text label = this.game.nameTable.nameOf(textId);
      Text message = this.offerTemplate.replace(this.game.placeholder0, label);
      // The money figure is a percentage of the base amount, truncated by integer division. For
      // example, baseMoney 1000 with incomeRatioMoney 150 gives 1000 * 150 / 100 = 1500, and ratio
      // 33 on base 10 gives 3.
      Text amountText = Text.valueOf(this.game.trade.baseMoney * npcCfg.incomeRatioMoney / 100);
      message = message.replace(this.game.placeholder1, amountText);
      int repBase = this.game.trade.baseReputation;
      // The reputation figure is worked out the same way: incomeRatioRep 120 with baseReputation
      // 50 gives 60.
      Text repText = Text.valueOf(npcCfg.incomeRatioRep * repBase / 100);
      message = message.replace(this.game.placeholder2, repText);
      AnchorPanel dialog = new AnchorPanel();
      // The panel is given the whole slot rect and the screen width. closeCountdown then sets how
      // long it stays before it closes.
      dialog.place(message, area.x, area.y, area.width, area.height, 16, this.screenX);
      dialog.closeCountdown = 90;
   }

   // ══════════════════════════════════════════════════════════════════════
   //  applyState — bulk-set widget visibility based on game phase
   // ══════════════════════════════════════════════════════════════════════

   private void applyState(int phase) {
      // Every widget is hidden first, so each phase only has to switch on what it shows, and no
      // widget from the previous state stays visible.
      this.idleIcon.visible = false;
      this.emptyIcon.visible = false;
      this.rewardCaption.visible = false;
      this.countCaption.visible = false;
      this.titleLabel.visible = false;
      this.hintLabel.visible = false;
      this.pendingLabel.visible = false;
      this.startButton.visible = false;
      this.claimButton.visible = false;
      this.speedUpButton.visible = false;
      this.timerLabel.visible = false;
      this.goldLabel.visible = false;
      this.cashLabel.visible = false;
      this.countLabel.visible = false;
      // itemList is still null when applyState runs before initialize has built it; once it exists
      // it is disabled and then re-enabled only when there are entries to list.
      if (this.itemList != null) {
         this.itemList.active = false;
      }

      // Re-applies the current goods selection. Callers set width to the new state before calling,
      // so selectTrade already sees the new state when it decides whether buttons 35 and 36 may
      // show. npcBaseId has to be 161–165 at this point.
      this.selectTrade(this.game.trade.npcBaseId);

      // Phase 1 is idle, phase 2 is finished with the award ready, and phase 3 is running. Any
      // other value, such as the -1 used in initialize, leaves everything hidden.
      switch (phase) {
      case 1:
         this.idleIcon.visible = true;
         this.startButton.visible = true;
         // Entering idle drops any leftover entry ids, so the list starts empty for the next
         // trade.
         this.game.trade.tradeIds.clear();
         break;
      case 2: {
         this.claimButton.visible = true;
         this.titleLabel.visible = true;
         Text readyTitle = this.game.texts.strings.tradeReadyTitle;
         this.titleLabel.image = readyTitle;
         this.hintLabel.visible = true;
         Text readyHint = this.game.texts.strings.tradeReadyHint;
         this.hintLabel.image = readyHint;
         this.rewardCaption.visible = true;
         this.countCaption.visible = true;
         this.countLabel.visible = true;
         int count = this.game.trade.tradeIds.size();
         this.countLabel.image = Text.valueOf(count);
         // With no entries, the empty icon takes the empty-list text and the scroll list stays
         // inactive. Otherwise the list is enabled and the pending count is shown.
         if (count <= 0) {
            this.emptyIcon.visible = true;
            Text emptyText = TradeStrings.getText(527141);
            this.emptyIcon.name = emptyText;
         } else {
            this.itemList.active = true;
            this.pendingLabel.visible = true;
            this.pendingTemplate = TradeStrings.getText(527136);
            // At 20 or more, a different template is used for the pending count. For example,
            // tradeTimes 7 fills template 527136 with "7", and tradeTimes 25 fills 527145 with
            // "25".
            if (this.game.trade.tradeTimes >= 20) {
               this.pendingTemplate = TradeStrings.getText(527145);
            }

            Text pending = Text.valueOf(this.game.trade.tradeTimes);
            this.pendingLabel.image = this.pendingTemplate.replace(this.game.placeholder0, pending);
         }

         // The gold and cash labels show the totals that game.trade computes for the current
         // trade. The same getters supply the amounts in the claim notice.
         Text gold = Text.valueOf(this.game.trade.getMoneyIncome());
         this.goldLabel.image = gold;
         this.goldLabel.visible = true;
         Text cash = Text.valueOf(this.game.trade.getReputationIncome());
         this.cashLabel.image = cash;
         this.cashLabel.visible = true;
         break;
      }
      case 3: {
         // The running phase shows the countdown label and the speed-up button. runTasks then
         // rewrites the timer text on every step while time remains.
         this.timerLabel.visible = true;
         this.speedUpButton.visible = true;
         this.titleLabel.visible = true;
         Text title = TradeStrings.getText(527143);
         this.titleLabel.image = title;
         this.hintLabel.visible = true;
         Text hint = TradeStrings.getText(527144);
         this.hintLabel.image = hint;
         int count = this.game.trade.tradeIds.size();
         this.countLabel.image = Text.valueOf(count);
         Text gold = Text.valueOf(this.game.trade.getMoneyIncome());
         this.goldLabel.image = gold;
         this.goldLabel.visible = true;
         Text cash = Text.valueOf(this.game.trade.getReputationIncome());
         this.cashLabel.image = cash;
         this.cashLabel.visible = true;
         this.rewardCaption.visible = true;
         this.countCaption.visible = true;
         this.countLabel.visible = true;
         int listed = this.game.trade.tradeIds.size();
         this.countLabel.image = Text.valueOf(listed);
         // An empty list ends this phase early, leaving the pending label hidden and itemList
         // inactive.
         if (listed <= 0) {
            this.emptyIcon.visible = true;
            Text emptyHint = this.game.texts.strings.tradeEmptyHint;
            this.emptyIcon.name = emptyHint;
            break;
         }

         this.itemList.active = true;
         this.pendingLabel.visible = true;
         this.pendingTemplate = TradeStrings.getText(527136);
         // Uses the same 20-trade threshold as the finished phase to pick the template.
         if (this.game.trade.tradeTimes >= 20) {
            this.pendingTemplate = TradeStrings.getText(527145);
         }

         Text pending = Text.valueOf(this.game.trade.tradeTimes);
         this.pendingLabel.image = this.pendingTemplate.replace(this.game.placeholder0, pending);
         break;
      }
      default:
         break;
      }
   }

   // Starts the fade-out transition of this screen.
   private void openPanel() {
      // The flag is true here and alpha runs from 255 to 0. initialize uses the opposite
      // direction, false with 0 to 255, to fade the screen in.
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, true, 6, 255, 0);
      DialogManager.show(this, fade);
   }

   /**
    * Looks up a child by text through the shared Group helper.
    */
   @Override
   public final Widget findChild(Text text, boolean flag) {
      return Group.findChildAt(this, text, flag);
   }

   /**
    * Returns a rect computed from the layout for the given view id, not the widget itself.
    */
   @Override
   public final Rect findById(int id) {
      return this.layout.computeRect(id);
   }

   /**
    * Runs every update: clears the UI cache, then updates the children, then reports any pending
    * result.
    */
   @Override
   public final void update() {
      this.cache.clear();
      Group.updateChildren(this);
      // pendingResult is set to 1 when a trade is sent and to 2 when the award is claimed. The
      // listener may therefore receive the same value on several updates in a row.
      if (this.pendingResult > 0 && this.listener != null) {
         HeatList result = new HeatList();
         result.value = this.pendingResult;
         this.listener.onComplete(result);
      }
   }

   /**
    * Queues an action on this widget through the Widget helper.
    */
   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   /**
    * Must run once before the scene is drawn or stepped, because draw, runTasks and applyState all
    * use the fields assigned here.
    */
   public final void initialize(Listener target) {
      this.listener = target;
      // Screen 91 supplies the whole view tree. The -1 argument is passed through to loadScreen
      // unchanged.
      this.cache.loadScreen(91, -1);
      this.layout = this.cache.createView(91);
      this.layout.width2 = (short) this.screenX;
      this.layout.height2 = (short) this.screenY;
      // Requests state 3, so the first runTasks call enters the waiting state until the getmytrade
      // reply fills game.trade.
      this.height = 3;
      TradeProtocol tradeApi = this.game.session.tradeProtocol;
      GameState session = GameState.getInstance();
      Text module = new Text("villagecp");
      Text controller = new Text("trade");
      Text action = new Text("getmytrade");
      JsonObject params = new JsonObject();
      AppState appState = AppState.getInstance();
      // Sends getmytrade with request code 5500 and an empty parameter object. The reply is
      // handled outside this class, and runTasks only sees its effect through game.trade.state and
      // game.trade.loaded.
      session.session.send(appState.baseUrl, module, controller, action, 5500, params, false, true, true, null);
      this.background = (NestedEffectLayer) this.layout.findById(1);
      Text backgroundKey = new Text("bg_trade");
      // The background effect is fetched by name. draw scales it to view 1 once its stage has
      // loaded.
      this.background.effect = this.game.pakCache.getPakByName(backgroundKey, null);
      this.startButton = (GroupElement) this.layout.findById(34);
      this.claimButton = (GroupElement) this.layout.findById(33);
      this.speedUpButton = (GroupElement) this.layout.findById(32);
      this.timerLabel = (TiledImageLayer) this.layout.findById(26);
      this.goldLabel = (TiledImageLayer) this.layout.findById(27);
      this.cashLabel = (TiledImageLayer) this.layout.findById(28);
      this.countLabel = (TiledImageLayer) this.layout.findById(29);
      this.idleIcon = (AnimatedLayer) this.layout.findById(37);
      this.emptyIcon = (AnimatedLayer) this.layout.findById(38);
      this.rewardCaption = (TiledImageLayer) this.layout.findById(39);
      this.countCaption = (TiledImageLayer) this.layout.findById(40);
      this.titleLabel = (TiledImageLayer) this.layout.findById(41);
      this.hintLabel = (TiledImageLayer) this.layout.findById(42);
      this.offerLabel = (AnimatedLayer) this.layout.findById(31);
      this.offerTemplate = TradeStrings.getText(527134);
      this.pendingLabel = (TiledImageLayer) this.layout.findById(30);
      // The center effect takes its content in selectTrade, which sets its effect and hides it
      // until draw sees it loaded.
      this.selectedEffect = (NestedEffectLayer) this.layout.findById(3);
      this.selectedRect = this.layout.computeRect(3);
      this.slotRect0 = this.layout.computeRect(11);
      this.slotRect1 = this.layout.computeRect(12);
      this.slotRect2 = this.layout.computeRect(13);
      this.slotRect3 = this.layout.computeRect(14);
      this.slotRect4 = this.layout.computeRect(15);

      // Slot idx uses effect view 11+idx and name view 16+idx, and shows npcList entry idx. For
      // example, idx 2 fills effect view 13 and name view 18 from the third NPC config.
      for (int idx = 0; idx < 5; ++idx) {
         TradeNpcConfig npcCfg = (TradeNpcConfig) this.game.trade.npcList.get(idx);
         // Defaults to view 16, which is the name view for slot 0, so only slots 1–4 reassign it
         // in the switch.
         TiledImageLayer iconView = (TiledImageLayer) this.layout.findById(16);
         switch (idx) {
         case 0:
            this.slotEffect0 = (NestedEffectLayer) this.layout.findById(11);
            this.slotEffect0.effect = this.game.pakCache.getPakById(npcCfg.id, null);
            this.slotEffect0.loop = false;
            this.slotEffect0.visible = false;
            break;
         case 1:
            iconView = (TiledImageLayer) this.layout.findById(17);
            this.slotEffect1 = (NestedEffectLayer) this.layout.findById(12);
            this.slotEffect1.effect = this.game.pakCache.getPakById(npcCfg.id, null);
            this.slotEffect1.loop = false;
            this.slotEffect1.visible = false;
            break;
         case 2:
            iconView = (TiledImageLayer) this.layout.findById(18);
            this.slotEffect2 = (NestedEffectLayer) this.layout.findById(13);
            this.slotEffect2.effect = this.game.pakCache.getPakById(npcCfg.id, null);
            this.slotEffect2.loop = false;
            this.slotEffect2.visible = false;
            break;
         case 3:
            iconView = (TiledImageLayer) this.layout.findById(19);
            this.slotEffect3 = (NestedEffectLayer) this.layout.findById(14);
            this.slotEffect3.effect = this.game.pakCache.getPakById(npcCfg.id, null);
            this.slotEffect3.loop = false;
            this.slotEffect3.visible = false;
            break;
         case 4:
            iconView = (TiledImageLayer) this.layout.findById(20);
            this.slotEffect4 = (NestedEffectLayer) this.layout.findById(15);
            this.slotEffect4.effect = this.game.pakCache.getPakById(npcCfg.id, null);
            this.slotEffect4.loop = false;
            this.slotEffect4.visible = false;
            break;
         default:
            break;
         }

         // The slot caption is the name-table entry for the NPC config id. The same id selects the
         // slot's effect.
         iconView.image = this.game.nameTable.nameOf(npcCfg.id);
      }

      // The list adapter gets its own cache and its own copy of screen 91, separate from this
      // scene's layout.
      VillageScene2 adapter = new VillageScene2();
      adapter.view = adapter.game.createUiCache();
      adapter.view.loadScreen(91, -1);
      adapter.state = adapter.view.createView(91);
      adapter.init(adapter.state);
      this.itemList = new ScrollList();
      // The scroll list is backed directly by game.trade.tradeIds, so clearing that list elsewhere
      // empties the displayed rows.
      ScrollList.init(this.itemList, false, this.game.trade.tradeIds, adapter, null);
      // -1 means no row is selected at the start.
      this.itemList.selectedIndex = -1;
      // View 2 supplies the list's on-screen rectangle.
      Rect area = this.layout.computeRect(2);
      Widget.setBounds(this.itemList, area.x, area.y, area.width, area.height);
      Group.addChild(this, this.itemList, null);
      // Phase -1 hides every widget and only re-applies the goods selection, so nothing stateful
      // shows before the server reply arrives.
      this.applyState(-1);
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, false, 6, 0, 255);
      // Starts the fade-in over the full screen area.
      Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
   }

   /**
    * Adds a child through the shared Group helper.
    */
   @Override
   public final void addChild(Widget child, Action cleanup) {
      Group.addChild(this, child, cleanup);
   }

   /**
    * Draws the layout, then the children. Before that it finishes any lazy setup whose assets have
    * only just finished loading.
    */
   @Override
   public final void draw(Canvas2 canvas) {
      if (!this.backgroundScaled && this.background.effect.stage.isLoaded()) {
         this.backgroundScaled = true;
         Rect bgArea = this.layout.computeRect(1);
         // Scale uses units of 1/10000. For example, a 640-pixel-high view over a 320-pixel-high
         // effect gives 640 * 10000 / 320 = 20000, which is twice the size. Width and height are
         // scaled separately, so the aspect ratio can change.
         this.background.effect.scaleY = bgArea.height * 10000 / this.background.effect.bounds.height;
         this.background.effect.scaleX = bgArea.width * 10000 / this.background.effect.bounds.width;
      }

      // Each effect stays hidden until its stage has loaded, so half-loaded content is never
      // drawn. Once shown, it is not hidden again here.
      if (!this.slotEffect0.visible && this.slotEffect0.effect.stage.isLoaded()) {
         this.slotEffect0.visible = true;
      }

      if (!this.slotEffect1.visible && this.slotEffect1.effect.stage.isLoaded()) {
         this.slotEffect1.visible = true;
      }

      if (!this.slotEffect2.visible && this.slotEffect2.effect.stage.isLoaded()) {
         this.slotEffect2.visible = true;
      }

      if (!this.slotEffect3.visible && this.slotEffect3.effect.stage.isLoaded()) {
         this.slotEffect3.visible = true;
      }

      if (!this.slotEffect4.visible && this.slotEffect4.effect.stage.isLoaded()) {
         this.slotEffect4.visible = true;
      }

      if (!this.selectedEffect.visible && this.selectedEffect.effect.stage.isLoaded()) {
         this.selectedEffect.visible = true;
      }

      // Runs on every frame so each effect stays fitted to its slot rect, including effects
      // replaced later by selectTrade.
      GameState.adjustCamera(this.slotEffect0, this.slotRect0, 3);
      GameState.adjustCamera(this.slotEffect1, this.slotRect1, 3);
      GameState.adjustCamera(this.slotEffect2, this.slotRect2, 3);
      GameState.adjustCamera(this.slotEffect3, this.slotRect3, 3);
      GameState.adjustCamera(this.slotEffect4, this.slotRect4, 3);
      GameState.adjustCamera(this.selectedEffect, this.selectedRect, 3);
      // Combines the widget's own opacity with its pointer state. During the fades this is the
      // alpha that changes.
      int alpha = Canvas2.blend(this.opacity, this.pointerState);
      // The layout is moved to this widget's current origin before drawing, so it follows the
      // widget as it moves.
      this.layout.posX = (short) Widget.originX(this);
      this.layout.posY = (short) Widget.originY(this);
      this.layout.alpha = alpha;
      this.layout.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   /**
    * Called once per step. It lays out the children, applies any requested state change, handles
    * the current state's input and timer, and finally dispatches input.
    */
   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // Fresh trade data forces a return to the waiting state. State 3 clears loaded again after
      // reading it, so this fires only once for each load.
      if (this.game.trade.loaded) {
         this.height = 3;
      }

      // Promotes a requested state: width becomes the current state and the request is cleared.
      // State 0 maps to phase 1 (idle), 1 to phase 3 (running) and 2 to phase 2 (finished). State
      // 3 applies no phase and keeps the current widgets.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         switch (this.width) {
         case 0:
            this.applyState(1);
            break;
         case 1:
            this.applyState(3);
            break;
         case 2:
            this.applyState(2);
            break;
         default:
            break;
         }
      }

      // renderFrame returns the id of the view acted on in this frame. Ids 21–25 open the offer
      // panel for goods slots 0–4, and 44 fades the screen out.
      switch (this.width) {
      case 0:
         switch (this.layout.renderFrame()) {
         case 21:
            this.showOffer(21, 0, 161);
            break;
         case 22:
            this.showOffer(22, 1, 162);
            break;
         case 23:
            this.showOffer(23, 2, 163);
            break;
         case 24:
            this.showOffer(24, 3, 164);
            break;
         case 25:
            this.showOffer(25, 4, 165);
            break;
         // Starts a trade. Setting height to 1 first makes the next step switch to the running
         // state.
         case 34: {
            this.game.sound.play(0);
            this.height = 1;
            AppState appState = AppState.getInstance();
            ObjectList owned = new ObjectList();
            owned.addAll(appState.itemStore.records.views);
            // Sorts the player records with IndexComparator before taking the first ones, so the
            // candidate pool follows that order.
            ViewSorter.sort(owned, new IndexComparator(), true);
            int ownedCount = owned.size();
            Text separator = new Text(":");
            ObjectList ids = new ObjectList();
            // The break is checked after adding, so the pool holds up to inviteUserNum + 2
            // entries. For example, inviteUserNum 3 adds i = 0 to 4 and stops after i = 4, giving
            // 5 entries.
            for (int i = 0; i < ownedCount; ++i) {
               PlayerInfo info = (PlayerInfo) owned.get(i);
               ids.add(Text.valueOf(info.userId).append(separator).append(info.serverId));
               if (i > this.game.trade.inviteUserNum) {
                  break;
               }
            }

            // pick up to maxItems entries at random, comma separated
            Text picked = new Text();
            Text comma = new Text(",");
            int remaining = ids.size();
            int taken = 0;
            // Each round removes the chosen entry, so no entry is picked twice. It stops after
            // inviteUserNum picks or when the pool runs out. For example, a pool of 5 and
            // inviteUserNum 3 gives "a,b,c". With inviteUserNum 0 it still takes one entry, and an
            // empty pool leaves picked empty.
            while (remaining > 0) {
               ++taken;
               int choice = this.game.random.nextInt(0, remaining);
               picked = picked.append((Text) ids.get(choice));
               ids.removeAt(choice);
               remaining = ids.size();
               if (taken >= this.game.trade.inviteUserNum) {
                  break;
               }

               // A comma is added only when another pick will follow. The break above stops before
               // adding one, so the result never ends with a comma.
               if (remaining > 0) {
                  picked = picked.append(comma);
               }
            }

            TradeProtocol tradeApi = this.game.session.tradeProtocol;
            GameState session = GameState.getInstance();
            Text module = new Text("villagecp");
            Text controller = new Text("trade");
            Text action = new Text("sendtrade");
            JsonObject params = new JsonObject();
            new Text();
            // The request carries the current clock time, the picked "userId:serverId" list and
            // the player's user id under one reused key object.
            Text key = new Text("opdate");
            params.put(key, session.clock.now());
            key.value = "fuids";
            params.put(key, picked);
            key.value = "sid";
            params.put(key, session.player.userId);
            AppState requestState = AppState.getInstance();
            // sendtrade uses request code 5501.
            session.session.send(requestState.baseUrl, module, controller, action, 5501, params, true, true, true, null);
            // Counts one sent trade on the task board.
            this.game.taskBoard.addProgress(this.game.taskBoard.sendTradeKey, 1);
            GuideController guide = this.game.guide;
            // Advances every type-260 goal in the guide's entries, groups and layers. An entry is
            // marked started when advance returns true. A layer quest is saved once if any of its
            // goals reported a change, so the save runs after that quest's loop, not once per
            // goal.
            for (int k = guide.entries.size() - 1; k >= 0; --k) {
               QuestNode node = (QuestNode) guide.entries.get(k);
               int linkCount = node.conditionLinks.size();
               for (int j = 0; j < linkCount; ++j) {
                  ConditionParser goal = (ConditionParser) node.conditionLinks.get(j);
                  if (goal.type == 260 && ((ScoreGoal) goal).advance()) {
                     node.started = true;
                  }
               }
            }

            for (int k = guide.groups.size() - 1; k >= 0; --k) {
               QuestStepParser quest = (QuestStepParser) guide.groups.get(k);
               int stepCount = quest.doneSteps.size();
               for (int j = 0; j < stepCount; ++j) {
                  ConditionParser goal = (ConditionParser) quest.doneSteps.get(j);
                  if (goal.type == 260) {
                     ((ScoreGoal) goal).advance();
                  }
               }
            }

            for (int k = guide.layers.size() - 1; k >= 0; --k) {
               Quest quest = (Quest) guide.layers.get(k);
               int conditionCount = quest.conditions.size();
               int changed = 0;
               for (int j = 0; j < conditionCount; ++j) {
                  ConditionParser goal = (ConditionParser) quest.conditions.get(j);
                  changed = goal.type == 260 && ((ScoreGoal) goal).advance() ? 1 : changed;
               }

               if (changed != 0) {
                  quest.save(true);
               }
            }

            int now = this.game.clock.now();
            // The local deadline is the current clock time plus tradeTime. The running state
            // counts down to it.
            this.game.trade.endDate = now + this.game.trade.tradeTime;
            this.game.trade.state = 0;
            this.lastAction = 1;
            // Clears the entry ids and reports result 1 to the listener on the next updates, then
            // fades the screen out.
            this.game.trade.tradeIds.clear();
            this.pendingResult = 1;
            this.openPanel();
            break;
         }
         case 35: {
            // Asks for confirmation before buying. The TaskAction is set up with action 1, and the
            // dialog shows the cost.
            TaskAction confirm = new TaskAction();
            confirm.setup(this, 1);
            // The price rises with each refresh: fbPrice + refreshNpcTimes * fbPriceSpan. For
            // example, 10 + 2 * 5 = 20. The claim handler resets refreshNpcTimes to 0.
            Text cost = Text.valueOf(this.game.trade.fbPrice + this.game.trade.refreshNpcTimes * this.game.trade.fbPriceSpan);
            Text message = TradeStrings.getText(527140).replace(this.game.placeholder0, cost);
            new GameDialog().showWithListeners(this.game.texts.strings.tradeBuyTitle, message, 6, confirm, null);
            break;
         }
         case 36: {
            // Uses the same confirmation flow with action 2. The price here is the fixed
            // fbPriceHighNpc.
            TaskAction confirm = new TaskAction();
            confirm.setup(this, 2);
            Text amount = Text.valueOf(this.game.trade.fbPriceHighNpc);
            Text message = TradeStrings.getText(527142).replace(this.game.placeholder0, amount);
            new GameDialog().showWithListeners(TradeStrings.getText(527135), message, 6, confirm, null);
            break;
         }
         case 44:
            this.game.sound.play(0);
            this.openPanel();
            break;
         default:
            break;
         }
         break;
      // Running state: updates the countdown until the deadline passes, then requests state 2
      // (finished).
      case 1: {
         int now = this.game.clock.now();
         int left = this.game.trade.endDate - now;
         if (left > 0) {
            // Splits the remaining seconds into hours, minutes and seconds, each padded to two
            // digits. For example, 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 % 60
            // = 5 seconds, shown as "01:02:05". Hours are not capped, so 100 or more hours shows
            // three digits.
            int hours = left / 3600;
            int minutes = (left - hours * 3600) / 60;
            int seconds = left % 60;
            Text hoursText = Text.valueOf(hours).padLeft(2, '0');
            Text minutesText = Text.valueOf(minutes).padLeft(2, '0');
            Text secondsText = Text.valueOf(seconds).padLeft(2, '0');
            Text colon = Text.ofChar(':');
            Text time = new Text().append(hoursText).append(colon).append(minutesText).append(colon).append(secondsText);
            this.timerLabel.image = time;
         } else {
            // At zero or below, the timer label keeps its last text and the next step switches to
            // the finished phase.
            this.height = 2;
         }

         switch (this.layout.renderFrame()) {
         case 21:
            this.showOffer(21, 0, 161);
            break;
         case 22:
            this.showOffer(22, 1, 162);
            break;
         case 23:
            this.showOffer(23, 2, 163);
            break;
         case 24:
            this.showOffer(24, 3, 164);
            break;
         case 25:
            this.showOffer(25, 4, 165);
            break;
         case 32: {
            this.game.sound.play(0);
            TaskAction confirm = new TaskAction();
            // Speed-up asks for confirmation with action 0. The price comes from the cooldown
            // table for the seconds left at the moment of the tap.
            confirm.setup(this, 0);
            int current = this.game.clock.now();
            int remaining = this.game.trade.endDate - current;
            Text cost = Text.valueOf(this.game.cooldownPrices.priceFor(remaining));
            Text message = TradeStrings.getText(527137).replace(this.game.placeholder0, cost);
            new GameDialog().showWithListeners(this.game.texts.strings.tradeSpeedUpTitle, message, 6, confirm, null);
            break;
         }
         case 44:
            this.game.sound.play(0);
            this.openPanel();
            break;
         default:
            break;
         }
         break;
      }
      // Finished state: only the offer panels, the claim button and the close button respond.
      case 2:
         switch (this.layout.renderFrame()) {
         case 21:
            this.showOffer(21, 0, 161);
            break;
         case 22:
            this.showOffer(22, 1, 162);
            break;
         case 23:
            this.showOffer(23, 2, 163);
            break;
         case 24:
            this.showOffer(24, 3, 164);
            break;
         case 25:
            this.showOffer(25, 4, 165);
            break;
         // Claims the award. Every type-270 goal in the guide advances by tradeTimes, following
         // the same entries, groups and layers pattern as the trade-start handler. tradeTimes is
         // read before it is reset below.
         case 33: {
            this.game.sound.play(0);
            GuideController guide = this.game.guide;
            int pendingCount = this.game.trade.tradeTimes;
            for (int k = guide.entries.size() - 1; k >= 0; --k) {
               QuestNode node = (QuestNode) guide.entries.get(k);
               int linkCount = node.conditionLinks.size();
               for (int j = 0; j < linkCount; ++j) {
                  ConditionParser goal = (ConditionParser) node.conditionLinks.get(j);
                  if (goal.type == 270 && ((IncrementGoal) goal).addProgress(pendingCount)) {
                     node.started = true;
                  }
               }
            }

            for (int k = guide.groups.size() - 1; k >= 0; --k) {
               QuestStepParser quest = (QuestStepParser) guide.groups.get(k);
               int stepCount = quest.doneSteps.size();
               for (int j = 0; j < stepCount; ++j) {
                  ConditionParser goal = (ConditionParser) quest.doneSteps.get(j);
                  if (goal.type == 270) {
                     ((IncrementGoal) goal).addProgress(pendingCount);
                  }
               }
            }

            for (int k = guide.layers.size() - 1; k >= 0; --k) {
               Quest quest = (Quest) guide.layers.get(k);
               int conditionCount = quest.conditions.size();
               int changed = 0;
               for (int j = 0; j < conditionCount; ++j) {
                  ConditionParser goal = (ConditionParser) quest.conditions.get(j);
                  changed = goal.type == 270 && ((IncrementGoal) goal).addProgress(pendingCount) ? 1 : changed;
               }

               if (changed != 0) {
                  quest.save(true);
               }
            }

            TradeProtocol tradeApi = this.game.session.tradeProtocol;
            GameState session = GameState.getInstance();
            Text module = new Text("villagecp");
            Text controller = new Text("trade");
            Text action = new Text("gettradeaward");
            JsonObject params = new JsonObject();
            AppState appState = AppState.getInstance();
            // gettradeaward uses request code 5503.
            session.session.send(appState.baseUrl, module, controller, action, 5503, params, true, true, true, null);
            // The notice amounts are read before the trade fields are reset, so they show the
            // income of the trade just finished.
            int gold = this.game.trade.getMoneyIncome();
            int cash = this.game.trade.getReputationIncome();
            MatchScreen notice = new MatchScreen();
            Text template = TradeStrings.getText(527138);
            Text goldText = Text.valueOf(gold);
            Text withGold = template.replace(this.game.placeholder0, goldText);
            Text cashText = Text.valueOf(cash);
            notice.castSpell(withGold.replace(this.game.placeholder1, cashText), 6, 1, null);
            // Requests the idle state and resets the trade fields to start a fresh cycle: no
            // entries, state 1, and zero trade and refresh counts.
            this.height = 0;
            this.game.trade.tradeIds.clear();
            this.game.trade.state = 1;
            this.game.trade.tradeTimes = 0;
            this.game.trade.refreshNpcTimes = 0;
            this.lastAction = 2;
            // Resets the selection to the first goods (161). Width is still 2 at this point, so
            // buttons 35 and 36 stay hidden until applyState(1) re-runs selectTrade in the idle
            // state.
            this.selectTrade(161);
            this.pendingResult = 2;
            break;
         }
         case 44:
            this.game.sound.play(0);
            this.openPanel();
            break;
         default:
            break;
         }
         break;
      // Waiting state: a trade.state of -1 means no data yet, so nothing changes. State 0 with
      // endDate 0 goes to idle, a past endDate goes to finished, and a future one goes to running.
      // State 1 goes to idle. Any other value only clears loaded and stays waiting.
      case 3:
         if (this.game.trade.state != -1) {
            if (this.game.trade.state == 0) {
               if (this.game.trade.endDate == 0) {
                  this.height = 0;
               } else {
                  int now = this.game.clock.now();
                  if (this.game.trade.endDate - now < 0) {
                     this.height = 2;
                  } else {
                     this.height = 1;
                  }
               }
            } else if (this.game.trade.state == 1) {
               this.height = 0;
            }

            // Clears loaded; otherwise the check at the top of runTasks would force the waiting
            // state again on every step.
            this.game.trade.loaded = false;
         }
         break;
      default:
         break;
      }

      // Input is dispatched after all state handling, so a change requested in this step takes
      // effect on the next call.
      Group.dispatchInput(this);
   }

   /**
    * idx must be 161–165: it maps to the highlighted cell (views 4, 5, 6, 9, 10 in order) and to
    * npcList index idx - 161. For example, 163 highlights view 6 and reads the third config.
    */
   public final void selectTrade(int idx) {
      GroupElement cell = (GroupElement) this.layout.findById(4);
      // Each cell is reset before it is checked, so exactly one cell keeps hasStates set for a
      // valid idx.
      cell.hasStates = false;
      if (idx == 161) {
         cell.hasStates = true;
      }

      cell = (GroupElement) this.layout.findById(5);
      cell.hasStates = false;
      if (idx == 162) {
         cell.hasStates = true;
      }

      cell = (GroupElement) this.layout.findById(6);
      cell.hasStates = false;
      if (idx == 163) {
         cell.hasStates = true;
      }

      cell = (GroupElement) this.layout.findById(9);
      cell.hasStates = false;
      if (idx == 164) {
         cell.hasStates = true;
      }

      cell = (GroupElement) this.layout.findById(10);
      cell.hasStates = false;
      if (idx == 165) {
         cell.hasStates = true;
      }

      // Stores the selection in the shared trade data, where applyState reads it back on every
      // state change.
      this.game.trade.npcBaseId = idx;
      this.selectedEffect.effect = this.game.pakCache.getPakById(this.game.trade.npcBaseId, null);
      // Hidden until draw sees the new effect loaded, so the previous goods never shows with
      // half-loaded content.
      this.selectedEffect.visible = false;
      // Goods 165 never shows buttons 35 and 36. For other goods, button 36 shows only when
      // counter 18 of the VIP item at the player's level (attribute 12) is nonzero, and button 35
      // always shows.
      if (this.game.trade.npcBaseId == 165) {
         ((GroupElement) this.layout.findById(36)).visible = false;
         ((GroupElement) this.layout.findById(35)).visible = false;
      } else {
         cell = (GroupElement) this.layout.findById(36);
         int level = this.game.player.attributes.get(12);
         cell.visible = ((VipRewardItem) this.game.vip.vipItems.get(level)).counters.get(18) != 0;
         ((GroupElement) this.layout.findById(35)).visible = true;
      }

      // Outside the idle state (width 0), both buttons are hidden whatever the goods or VIP level.
      if (this.width != 0) {
         ((GroupElement) this.layout.findById(36)).visible = false;
         ((GroupElement) this.layout.findById(35)).visible = false;
      }

      // Builds the offer text like showOffer, using the same percentage formulas, but writes it
      // into the fixed offer label instead of a floating panel.
      int npcIndex = idx - 161;
      TradeNpcConfig npcCfg = (TradeNpcConfig) this.game.trade.npcList.get(npcIndex);
      Text name = this.game.nameTable.nameOf(idx);
      Text message = this.offerTemplate.replace(this.game.placeholder0, name);
      Text amountText = Text.valueOf(this.game.trade.baseMoney * npcCfg.incomeRatioMoney / 100);
      message = message.replace(this.game.placeholder1, amountText);
      int repBase = this.game.trade.baseReputation;
      Text repText = Text.valueOf(npcCfg.incomeRatioRep * repBase / 100);
      message = message.replace(this.game.placeholder2, repText);
      this.offerLabel.name = message;
   }

   // ══════════════════════════════════════════════════════════════════════
   //  removeChild — remove a child from the tree
   // ══════════════════════════════════════════════════════════════════════

   @Override
   public final void removeChild(Widget child, Action cleanup) {
      // Removes a child through the shared Group helper.
      Group.removeChild(this, child, cleanup);
   }

   /**
    * Reports whether this widget still has queued tasks.
    */
   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

}
