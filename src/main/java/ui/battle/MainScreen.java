/*
 * Shows the arena event's round results and refreshes them on the event's schedule. runTasks
 * builds the layout once, then runs two states: state 0 fills a ScrollList of UnitView cells from
 * arenaEvent.roundResults, writes the reward and level-range texts and waits for nextShowTime;
 * state 1 waits until tick 30, sends a fight-info request whose handler points back here, and
 * returns to state 0. draw reveals and scales the background once its pak loads. The pak layer
 * pushed in the constructor is popped in update.
 */
package ui.battle;

import app.arena.event.ArenaEvent;
import app.arena.event.ArenaTexts;
import app.arena.event.DayLevelInfo;
import app.arena.event.ItemInfo;
import app.arena.event.ShopData;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.request2.FightRequests;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MainScreen extends Scene {
   // The state the next frame switches to (-1 none) and the current one.
   public int pendingState = 0;
   public int currentState = -1;


   public NestedEffectLayer battleView;
   public ScrollList battle;
   /**
    * Clock time at which state 0 switches to state 1, taken from nextShowTime on entering state 0
    * and again at each switch.
    */
   public int lastTurn;
   public Listener listener;
   public LayoutNode scene;
   /**
    * Frames since the last state change; reset when pendingState is consumed and incremented once
    * at the end of every runTasks.
    */
   public int tick;
   public UiCache world;
   public boolean initialized;

   public MainScreen() {
      GameState state = GameState.getInstance();
      state.pakCache.pushLayer();
      this.world = state.createUiCache();
   }

   @Override
   public final Widget findChild(Text name, boolean recursive) {
      return null;
   }

   @Override
   public final void setContent(Actor item) {
   }

   @Override
   public final void runTasks() {
      if(!this.initialized) {
         this.initialized = true;
         this.world.loadScreen(168, -1);
         this.scene = this.world.createView(168);
         this.scene.resourceId = 1;
         // The layout fills the whole screen; layers 13 and 11 then stay hidden until state 0
         // writes the range and reward texts into them.
         this.scene.setBounds(0, 0, this.screenX, this.screenY);
         ((AnimatedLayer) this.scene.findById(13)).visible = false;
         ((TiledImageLayer) this.scene.findById(11)).visible = false;
         this.battleView = (NestedEffectLayer) this.scene.findById(33);
         // The background stays hidden until draw sees its pak loaded, and until then draw paints
         // the screen black.
         this.battleView.visible = false;
         this.battleView.effect = game.pakCache.getPakByName(game.arenaEvent.backgroundName, null);
      }

      Group.layoutChildren(this);
      // pendingState is consumed here, so the switch below runs only on the frame a new state is
      // entered, with tick reset to 0.
      if(this.pendingState != -1) {
         this.currentState = this.pendingState;
         this.pendingState = -1;
         this.tick = 0;
         switch (this.currentState) {
            case 0:
               // The list is built only the first time state 0 is entered; later entries only
               // refill its adapter.
               if(this.battle == null) {
                  Rect bounds = this.scene.computeRect(3);
                  ObjectList items = new ObjectList();
                  // The template cell gets its own UiCache loaded with layout 168, and
                  // UnitView.newCell clones this template's layout for further cells.
                  UnitView cellTemplate = new UnitView();
                  cellTemplate.renderer = cellTemplate.game.createUiCache();
                  cellTemplate.renderer.loadScreen(168, -1);
                  cellTemplate.setState(cellTemplate.renderer.createView(168));
                  this.battle = new ScrollList();
                  ScrollList.init(this.battle, false, items, cellTemplate, null);
                  this.battle.scrollPos = 0;
                  this.battle.spacing = 4;
                  Widget.setBounds(this.battle, bounds.x, bounds.y, bounds.width, bounds.height);
                  Group.addChild(this, this.battle, null);
               }

               ObjectList itemList = new ObjectList();
               int size = game.arenaEvent.roundResults.size();

               for (int i = 0; i < size; i++) {
                  itemList.add((ItemInfo) game.arenaEvent.roundResults.get(i));
               }

               // The trailing null item becomes a cell with no unit, which UnitView shows as the
               // countdown or as the eliminated or finals status.
               itemList.add((Object) null);
               this.battle.adapter.clear();
               this.battle.adapter.addAll(itemList);
               this.battle.scrollToEnd();
               IntList results = new IntList();
               ArenaEvent arena = game.arenaEvent;
               results.resize(2);
               Text keyNoN = new Text("NoN");
               ShopData roundData = (ShopData) arena.rounds.getViewByKey(keyNoN);
               int count = arena.roundResults.size();
               int totalGold = 0;
               int totalRep = 0;
               // Each owned round i pays i times the base reward.
               for (int i = 1; i <= count; i++) {
                  // The multiplier is the 1-based list position: with base gold 50 and wins at
                  // positions 1 and 3, totalGold is 50 + 150 = 200, and lost rounds add nothing.
                  ItemInfo info = (ItemInfo) arena.roundResults.get(i - 1);
                  if(info.won) {
                     totalGold += roundData.gold * i;
                     totalRep += roundData.reputation * i;
                  }
               }
               results.values[0] = totalGold;
               results.values[1] = totalRep;
               int goldEarned = results.values[0];
               int repEarned = results.values[1];
               TiledImageLayer rewardLayer = (TiledImageLayer) this.scene.findById(11);
               Text rewardTemplate = ArenaTexts.getText(354720);
               Text goldText = Text.valueOf(goldEarned);
               Text rewardText = rewardTemplate.replace(game.placeholder0, goldText);
               Text repText = Text.valueOf(repEarned);
               Text finalRewardText = rewardText.replace(game.placeholder1, repText);
               rewardLayer.image = finalRewardText;
               rewardLayer.visible = true;
               DayLevelInfo dayInfo = game.arenaEvent.group;
               AnimatedLayer rangeLayer = (AnimatedLayer) this.scene.findById(13);
               Text rangeTemplate = ArenaTexts.getText(354722);
               Text periodText = Text.valueOf(game.arenaEvent.periodNo);
               // Text 354722 gets the period number, then the group's minimum and maximum level,
               // in placeholders 0 to 2.
               Text rangeText = rangeTemplate.replace(game.placeholder0, periodText);
               Text minLvText = Text.valueOf(dayInfo.minLv);
               Text rangeText2 = rangeText.replace(game.placeholder1, minLvText);
               Text maxLvText = Text.valueOf(dayInfo.maxLv);
               Text finalRangeText = rangeText2.replace(game.placeholder2, maxLvText);
               rangeLayer.name = finalRangeText;
               rangeLayer.visible = true;
               this.lastTurn = game.arenaEvent.nextShowTime();
         }
      }

      switch (this.currentState) {
         case 0:
            // The check is for now reaching or passing lastTurn, so a frame that skips past that
            // second still triggers the refresh.
            if(game.clock.now() >= this.lastTurn && !game.arenaEvent.isEliminated() && !game.arenaEvent.isFinalsPending()) {
               this.lastTurn = game.arenaEvent.nextShowTime();
               this.pendingState = 1;
            } else {
               this.scene.renderFrame();
            }
            break;
         case 1:
            // Request fresh fight info after a short delay.
            if(this.tick == 30) {
               EventHandler handler = new EventHandler();
               // Pointing the handler here lets a 10800 response set this screen's pendingState.
               handler.screen = this;
               FightRequests requests = game.session.luckyModule;
               FightRequests.requestFightInfo(handler);
               this.pendingState = 0;
            }
            break;
      }

      this.tick++;
      Group.dispatchInput(this);
   }

   @Override
   public final void update() {
      // Notifies any listener with null, then clears the UiCache made in the constructor and pops
      // the pak layer the constructor pushed, so push and pop stay paired.
      if(this.listener != null) {
         this.listener.onComplete(null);
      }

      this.world.clear();
      Group.updateChildren(this);
      game.pakCache.popLayer();
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      // The layout follows the widget's origin and blended opacity every frame.
      this.scene.posX = (short) Widget.originX(this);
      this.scene.posY = (short) Widget.originY(this);
      this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
      if(!this.battleView.visible) {
         if(this.battleView.effect.stage.isLoaded()) {
            this.battleView.visible = true;
            // Scale is in units of 1/10000 and takes the larger ratio so the background covers the
            // screen: an 800x480 screen and a 400x300 background give 20000 and 16000, so 20000,
            // twice the size, overflowing vertically.
            int scale1 = MathUtil.max(this.screenX * 10000 / this.battleView.effect.bounds.width, this.screenY * 10000 / this.battleView.effect.bounds.height);
            this.battleView.effect.scaleX = scale1;
            this.battleView.effect.scaleY = this.battleView.effect.scaleX;
         } else {
            canvas.fillRect(0, 0, this.screenX, this.screenY, 0xFF000000);
         }
      }

      this.scene.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final Rect findById(int id) {
      return this.scene.computeRect(id);
   }

   @Override
   public final Actor renderFrame() {
      return null;
   }

   @Override
   public final boolean isLocked() {
      return false;
   }

   @Override
   public final boolean canGoBack() {
      return false;
   }

   @Override
   public final boolean canGoForward() {
      return true;
   }

   @Override
   public final boolean canSkip() {
      return true;
   }

   @Override
   public final void createCopy() {
      Text title = NameResolver.nameOf(22006);
      Text body = game.arenaEvent.desc;
      GameDialog dialog = new GameDialog();
      // Shows a dialog titled with name 22006 and the arena event's description as its body.
      dialog.showWithListener(title, body, 6, null);
   }

   @Override
   public final int isEnabled() {
      return -1;
   }
}
