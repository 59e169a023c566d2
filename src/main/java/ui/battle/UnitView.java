/*
 * Draws one arena round result in the MainScreen list or, for a null item, a countdown or status
 * cell. setItem stores the item; runTasks handles taps on element 14, which opens a player tip
 * popup, and element 52, which requests the round's report, then calls onShow to rebuild texts
 * whenever the item or its round changed. onShow picks the layout resource and writes the round,
 * result and reward texts, while draw refreshes the countdown every frame.
 */
package ui.battle;

import app.arena.event.ArenaTexts;
import app.arena.event.ItemInfo;
import app.arena.event.ShopData;
import engine.Actor;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.request2.FightRequests;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class UnitView extends TileCell {

   /**
    * The item onShow last built texts for, compared by reference in runTasks.
    */
   public ItemInfo lastUnit;
   /**
    * Set only on the template cell MainScreen builds; cells from newCell leave it null, hence the
    * null check in update.
    */
   public UiCache renderer;
   public LayoutNode state;
   public AnimatedLayer sprite;
   public ItemInfo unit;
   /**
    * Round number at the last onShow, used to spot a round change on the same item.
    */
   public int unitId;

   @Override
   public final Widget findChild(Text name, boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final void setItem(Actor item) {
      ItemInfo newUnit = (ItemInfo) item;
      this.unit = newUnit;
   }

   public final void setState(LayoutNode state) {
      this.state = state;
      // Resource 7 is the one onShow uses for a non-null item, kept until onShow picks another.
      this.state.resourceId = 7;
      this.state.hasPendingTasks();
      // Cell size comes from the layout's own size, and draw writes it back each frame.
      this.screenX = state.width2;
      this.screenY = state.height2;
   }

   @Override
   public final void onLayout(Canvas2 canvas, int availWidth, int availHeight) {
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.state.posX = (short) Widget.originX(this);
      this.state.posY = (short) Widget.originY(this);
      this.state.width2 = (short) this.screenX;
      this.state.height2 = (short) this.screenY;
      this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // Only the null cell of a running event shows the countdown, recomputed each draw:
      // nextShowTime 1000 and now 940 give 60 for formatTime.
      if((this.unit == null) && !game.arenaEvent.isEliminated() && !game.arenaEvent.isFinalsPending()) {
         int time = game.arenaEvent.nextShowTime() - game.clock.now();
         Text text = ArenaTexts.getText(354700);
         Text refreshText = Text.formatTime(time, 1, 3);
         text = text.replace(game.placeholder0, refreshText);
         this.sprite = (AnimatedLayer) this.state.findById(17);
         this.sprite.name = text;
      }

      this.state.draw(canvas);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   @Override
   public final void runTasks() {
      // The id returned by renderFrame picks the action, and both actions run only while
      // Input.isActive.
      int resId = this.state.renderFrame();
      switch (resId) {
         case 14:
            if (Input.isActive()) {
               PlayerInfo player = new PlayerInfo();
               // The popup gets the item's player fields, with the numeric serverId turned into
               // Text, and is anchored to element 14's rectangle.
               player.userId = this.unit.userId;
               player.userName = this.unit.userName;
               player.serverId = Text.valueOf(this.unit.serverId);
               player.avatar = this.unit.avatar;
               Rect bounds = this.state.computeRect(resId);
               TipPopup popup = new TipPopup();
               popup.showAt(player, bounds.x, bounds.y, bounds.width, bounds.height, 8);
               popup.callback = null;
            }
            break;
         case 52:
            if (Input.isActive()) {
               // Unlike in MainScreen, this handler's screen field is left as its constructor set
               // it.
               EventHandler handler = new EventHandler();
               FightRequests requests = game.session.luckyModule;
               FightRequests.reviewReport(handler, this.unit.reportId, true);
            }
            break;
         default:
            break;
      }

      // Refresh the cell when its item or the item's round changed.
      if(this.lastUnit != this.unit) {
         this.onShow();
      }

      // A round change on the same item also needs a rebuild, because the texts and reward amounts
      // depend on the round.
      if(this.unit != null && this.unitId != this.unit.roundNo) {
         this.onShow();
      }
   }

   @Override
   public final void update() {
      if(this.renderer != null) {
         this.renderer.clear();
      }

      Group.updateChildren(this);
   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final boolean isTappable() {
      return false;
   }

   @Override
   public final Actor getItem() {
      return this.unit;
   }

   @Override
   public final TileCell newCell() {
      // Each new cell clones the template's layout and gets no renderer.
      LayoutNode newState = this.state.createCopy();
      UnitView view = new UnitView();
      view.setState(newState);
      return view;
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void onShow() {
      // Stored first so the next runTasks does not call onShow again for the same item.
      this.lastUnit = this.unit;
      if(this.unit == null) {
         // For a null item, elimination takes precedence over pending finals; resource 8 is the
         // one draw fills with the countdown in element 17.
         if(game.arenaEvent.isEliminated()) {
            this.state.resourceId = 9;
         } else if(game.arenaEvent.isFinalsPending()) {
            this.state.resourceId = 10;
         } else {
            this.state.resourceId = 8;
         }
      } else {
         this.unitId = this.unit.roundNo;
         this.state.resourceId = 7;
         Object effect;
         // Both branches write the round number into placeholder0 of element 14; only the other
         // text also gets the item's userName in placeholder1.
         if(this.unit.bye) {
            effect = (AnimatedLayer) this.state.findById(14);
            Text template = ArenaTexts.getText(354705);
            Text levelText = Text.valueOf(this.unit.roundNo);
            ((AnimatedLayer) effect).name = template.replace(game.placeholder0, levelText);
         } else {
            effect = (AnimatedLayer) this.state.findById(14);
            Text template = ArenaTexts.getText(354708);
            Text levelText = Text.valueOf(this.unit.roundNo);
            ((AnimatedLayer) effect).name = template.replace(game.placeholder0, levelText).replace(game.placeholder1, this.unit.userName);
         }

         effect = (AnimatedLayer) this.state.findById(15);
         Text template = ArenaTexts.getText(354704);
         int gold = 0;
         int reputation = 0;
         Text template2;
         // Won and lost differ in the markup text in placeholder0 and the label in placeholder1,
         // and gold and reputation stay 0 for a lost round.
         if(this.unit.won) {
            Text keyNoN = new Text("NoN");
            // Won rounds pay the base round reward times the round, for example gold 50 in round
            // 3 gives 150. Rounds that are lost show 0.
            ShopData roundData = (ShopData) game.arenaEvent.rounds.getViewByKey(keyNoN);
            gold = roundData.gold * this.unit.roundNo;
            reputation = roundData.reputation * this.unit.roundNo;
            template2 = new Text("`c029c1f");
            Text ownedText = ArenaTexts.getText(354697);
            template = template.replace(game.placeholder0, template2).replace(game.placeholder1, ownedText);
         } else {
            template2 = new Text("`cff0000");
            Text unknownText = ArenaTexts.getText(354718);
            template = template.replace(game.placeholder0, template2).replace(game.placeholder1, unknownText);
         }

         Text goldText = Text.valueOf(gold);
         Text reputationText = Text.valueOf(reputation);
         ((AnimatedLayer) effect).name = template.replace(game.placeholder2, goldText).replace(game.placeholder3, reputationText);
         // Gold and reputation went into placeholders 2 and 3 of element 15's text just above.
         LayoutElement element = this.state.findById(52);
         // The report button is shown only when reportId is positive, and reportId is the value
         // passed to reviewReport.
         if(this.unit.reportId > 0) {
            element.visible = true;
         } else {
            element.visible = false;
         }
      }

   }

   @Override
   public final void onHide() {
   }
}
