/*
 * Drives the catch-cat event home screen: the first runTasks builds its layouts, fills the event
 * description and asks the server for event info. state gates both draw and runTasks. After setup
 * it is 1, where the layouts are neither drawn nor handled; only state 0, applied from nextState,
 * shows the counters and buttons and reacts to taps. Counters and button visibility are read each
 * frame from game.gameData and game.catchCatConfig against game.clock. Taps lead to popups, server
 * requests, a CatchCatScreen or a new BoardScene.
 */
package game.catchcat;

import engine.Actor;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.manor.petbuy.BuyPetsAction;
import app.mathutil.Canvas2;
import app.mathutil.DateTime;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.scene.Scene;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.scene.SceneConfig;

public final class HomeScene extends Scene {
   /**
    * Set by the first runTasks, which does the one-time setup; draw shows nothing before that.
    */
   public boolean initialized;
   /**
    * Two views of layout screen 158: mainLayer holds the score text, buttons and description
    * label, and overlayLayer (resource 1) holds the title text.
    */
   public LayoutNode mainLayer;
   public LayoutNode overlayLayer;
   public UiCache stage;
   /**
    * False until the background has loaded and been scaled; the sizing frame does not draw it.
    */
   public boolean bgSized;
   public TextLayer titleText;
   public TextLayer scoreText;
   public AnimatedLayer villageLabel;
   public GroupElement tipButton;
   public GroupElement bonusButton;
   public GroupElement eventButton;
   // The running state and the one queued for the next tick (-1: none; reply 10500 queues 0).
   public int state;
   public int nextState = -1;
   public Sprite backgroundImage = null;

   @Override
   public final Widget findChild(Text name, boolean deep) {
      return Group.findChildAt(this, name, deep);
   }

   @Override
   public final Rect findById(int bindId) {
      return null;
   }

   /**
    * Besides updating children, every update pops a pak cache layer; runTasks pushes one only
    * during setup.
    */
   @Override
   public final void update() {
      Group.updateChildren(this);
      game.pakCache.popLayer();
   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action reason) {
      Group.addChild(this, child, reason);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      if (this.initialized) {
         if (this.bgSized) {
            this.backgroundImage.draw(canvas, 0, 0);
         } else if (this.backgroundImage.stage.isLoaded()) {
            this.bgSized = true;
            int screenW = ScreenMetrics.getScaledWidth();
            int screenH = ScreenMetrics.getScaledHeight();
            // Scale is the larger of the width and height ratios in units of 1/10000, and the
            // image is centred on the screen.
            int scaleX = screenW * 10000 / this.backgroundImage.bounds.width;
            int scaleY = screenH * 10000 / this.backgroundImage.bounds.height;
            int scale = MathUtil.max(scaleX, scaleY);
            this.backgroundImage.scaleX = scale;
            this.backgroundImage.scaleY = this.backgroundImage.scaleX;
            int cx = screenW / 2;
            int cy = screenH / 2;
            this.backgroundImage.setScreenXY(cx, cy);
         }

         switch (this.state) {
            case 0:
               // Lives go to the overlay's title text and energy to the main layer's score text,
               // both refreshed on every frame.
               Text text = Text.valueOf(game.gameData.lives);
               this.titleText.setShiftedText(text, '0');
               text = Text.valueOf(game.gameData.energy);
               this.scoreText.setShiftedText(text, '0');
               this.eventButton.visible = false;
               this.bonusButton.visible = false;
               int now = game.clock.now();
               // The event and bonus buttons appear only strictly inside the catchStart..catchEnd
               // window. The bonus button also needs zero energy and at least one key.
               if (now > game.catchCatConfig.catchStart && now < game.catchCatConfig.catchEnd) {
                  this.eventButton.visible = true;
                  if (game.gameData.energy == 0 && game.gameData.keys > 0) {
                     this.bonusButton.visible = true;
                  }
               }

               // The tip button follows the separate exchangeStart..exchangeEnd window with the
               // same strict bounds, so a now equal to exchangeEnd hides it.
               this.tipButton.visible = false;
               if (now > game.catchCatConfig.exchangeStart && now < game.catchCatConfig.exchangeEnd) {
                  this.tipButton.visible = true;
               }

               // Both layers are pinned to the widget origin with the same blended opacity, and
               // the overlay is drawn second, on top.
               this.mainLayer.posX = (short)Widget.originX(this);
               this.mainLayer.posY = (short)Widget.originY(this);
               this.mainLayer.alpha = Canvas2.blend(this.opacity, this.pointerState);
               this.mainLayer.draw(canvas);
               this.overlayLayer.posX = (short)Widget.originX(this);
               this.overlayLayer.posY = (short)Widget.originY(this);
               this.overlayLayer.alpha = Canvas2.blend(this.opacity, this.pointerState);
               this.overlayLayer.draw(canvas);
            // Case 0 has no break, so child widgets are drawn in every state, and after the layers
            // in state 0.
            default:
               Group.drawChildren(this, canvas);
         }
      }
   }

   @Override
   public final void setContent(Actor actor) {
   }

   @Override
   public final void runTasks() {
      if (!this.initialized) {
         this.initialized = true;
         // The pak layer is pushed before the UI cache and background are loaded.
         game.pakCache.pushLayer();
         this.stage = game.createUiCache();
         this.stage.loadScreen(158, -1);
         this.mainLayer = this.stage.createView(158);
         this.mainLayer.width2 = (short)this.screenX;
         this.mainLayer.height2 = (short)this.screenY;
         this.overlayLayer = this.stage.createView(158);
         this.overlayLayer.resourceId = 1;
         this.overlayLayer.width2 = (short)this.screenX;
         this.overlayLayer.height2 = (short)this.screenY;
         Text key = new Text("bg_zhuanian");
         this.backgroundImage = game.pakCache.getPakByName(key, null);
         // Widgets are looked up by layout id: 5 on the overlay and 4, 1, 3, 2 and 6 on the main
         // layer; ids 10 and 13 on the overlay are hidden.
         this.titleText = (TextLayer)this.overlayLayer.findById(5);
         this.scoreText = (TextLayer)this.mainLayer.findById(4);
         this.eventButton = (GroupElement)this.mainLayer.findById(1);
         this.tipButton = (GroupElement)this.mainLayer.findById(3);
         this.bonusButton = (GroupElement)this.mainLayer.findById(2);
         this.overlayLayer.findById(10).visible = false;
         this.overlayLayer.findById(13).visible = false;
         this.villageLabel = (AnimatedLayer)this.mainLayer.findById(6);
         // The description starts from catchCatConfig.desc and has placeholder0 to placeholder8
         // replaced in turn, then $A with the exchange pet's name.
         this.villageLabel.name = game.catchCatConfig.desc;
         // The timestamps are in seconds, and appending "000" gives milliseconds as text (86400
         // becomes "86400000"); each date adds one to month() and also supplies dayOfMonth().
         DateTime date = DateTime.fromMillisString(Text.valueOf(game.catchCatConfig.catchStart).append("000"));
         Text result = Text.valueOf(date.month() + 1);
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder0, result);
         result = Text.valueOf(date.dayOfMonth());
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder1, result);
         date = DateTime.fromMillisString(Text.valueOf(game.catchCatConfig.catchEnd).append("000"));
         result = Text.valueOf(date.month() + 1);
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder2, result);
         result = Text.valueOf(date.dayOfMonth());
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder3, result);
         date = DateTime.fromMillisString(Text.valueOf(game.catchCatConfig.exchangeStart).append("000"));
         result = Text.valueOf(date.month() + 1);
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder4, result);
         result = Text.valueOf(date.dayOfMonth());
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder5, result);
         date = DateTime.fromMillisString(Text.valueOf(game.catchCatConfig.exchangeEnd).append("000"));
         result = Text.valueOf(date.month() + 1);
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder6, result);
         result = Text.valueOf(date.dayOfMonth());
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder7, result);
         // duration is shown in minutes by integer division, so 300 and 359 both print 5.
         result = Text.valueOf(game.catchCatConfig.duration / 60);
         this.villageLabel.name = this.villageLabel.name.replace(game.placeholder8, result);
         Text placeholder = new Text("$A");
         Text petName = game.nameTable.nameOf(game.catchCatConfig.exchangePet);
         this.villageLabel.name = this.villageLabel.name.replace(placeholder, petName);
         // State 1 waits for the getInfo reply, which goes to the VillageRewardHandler holding
         // this scene under code 10500.
         this.nextState = 1;
         VillageRewardHandler infoCallback = new VillageRewardHandler();
         infoCallback.petState = this;
         SceneConfig config = game.session.plantModule;
         GameState instance = GameState.getInstance();
         Text parcel = new Text("villagecp");
         Text service = new Text("mg_catchcat");
         Text method = new Text("getInfo");
         JsonObject payload = new JsonObject();
         AppState props = AppState.getInstance();
         instance.session.send(props.baseUrl, parcel, service, method, 10500, payload, false, true, true, infoCallback);
      }

      Group.layoutChildren(this);
      // State changes and tap handling wait until this widget has no pending tasks, so a queued
      // nextState takes effect on the first idle tick.
      if (!Widget.hasPending(this)) {
         if (this.nextState >= 0) {
            this.state = this.nextState;
            this.nextState = -1;
         }

         Text msgKey;
         switch (this.state) {
            case 0:
               // The layout's result picks the action: 1 needs energy, 2 needs keys, 3 needs lives
               // and exchange checks, 7 opens the board, and other values are ignored.
               switch (this.mainLayer.renderFrame()) {
                  case 1:
                     // With no energy only sound 13 and the 404802 popup follow; otherwise sound 0
                     // plays and, when petOwned is 0, a CatchCatScreen opens instead of the server
                     // call.
                     if (game.gameData.energy <= 0) {
                        game.sound.play(13);
                        msgKey = game.nameTable.nameOf(404802);
                        MatchScreen popup = new MatchScreen();
                        popup.castSpell(msgKey, 6, 1, null);
                     } else {
                        game.sound.play(0);
                        if (game.gameData.petOwned == 0) {
                           CatchCatScreen screen = new CatchCatScreen();
                           screen.init();
                        } else {
                           SceneConfig config = game.session.plantModule;
                           GameState instance = GameState.getInstance();
                           Text parcel = new Text("villagecp");
                           Text service = new Text("mg_catchcat");
                           Text method = new Text("catch");
                           JsonObject payload = new JsonObject();
                           AppState props = AppState.getInstance();
                           // catch is sent with code 10502 and no callback, so nothing in this
                           // class handles its reply.
                           instance.session.send(props.baseUrl, parcel, service, method, 10502, payload, true, true, true, null);
                        }
                     }
                     break;
                  case 2:
                     // Without keys this does nothing; with keys a dialog titled by text 404813
                     // shows text 404808 with the level id in placeholder0, and a
                     // VillageStepRunner initialised with (null, 2) as its listener.
                     if (game.gameData.keys > 0) {
                        game.sound.play(0);
                        Text levelName = Text.valueOf(game.gameData.levelId);
                        msgKey = game.nameTable.nameOf(404808).replace(game.placeholder0, levelName);
                        GameDialog dialog = new GameDialog();
                        Text title = game.nameTable.nameOf(404813);
                        VillageStepRunner callback = new VillageStepRunner();
                        callback.init(null, 2);
                        dialog.showWithListeners(title, msgKey, 6, callback, null);
                     }
                     break;
                  case 3:
                     game.sound.play(0);
                     // Checked in order: no lives gives the 404812 popup, exchanged 0 leads to a
                     // purchase or an exchange request, and any other exchanged value gives the
                     // 404811 popup.
                     if (game.gameData.lives == 0) {
                        msgKey = game.nameTable.nameOf(404812);
                        MatchScreen popup = new MatchScreen();
                        popup.castSpell(msgKey, 6, 1, null);
                     } else if (game.gameData.exchanged == 0) {
                        // With no free pet slots a BuyPetsAction starts instead of the exchange
                        // request.
                        if (game.petData.getFreeSlots() <= 0) {
                           BuyPetsAction purchase = new BuyPetsAction();
                           purchase.startBuy(1, MessageLookup.getMessage(438910), null, null);
                        } else {
                           VillageRewardHandler callback = new VillageRewardHandler();
                           callback.petState = this;
                           SceneConfig config = game.session.plantModule;
                           GameState instance = GameState.getInstance();
                           // The local names service and parcel are swapped here, but the values
                           // reach send in the same order as in the getInfo and catch calls.
                           Text service = new Text("villagecp");
                           Text parcel = new Text("mg_catchcat");
                           Text method = new Text("exchange");
                           JsonObject payload = new JsonObject();
                           AppState props = AppState.getInstance();
                           instance.session.send(props.baseUrl, service, parcel, method, 10505, payload, true, true, true, callback);
                        }
                     } else {
                        msgKey = game.nameTable.nameOf(404811);
                        MatchScreen popup = new MatchScreen();
                        popup.castSpell(msgKey, 6, 1, null);
                     }
                     break;
                  case 7:
                     // Builds the board with cells of 33 by 21 and misses 20, so a new board
                     // starts with 20 random blocked cells.
                     BoardScene scene = new BoardScene();
                     scene.cellWidth = 33;
                     scene.cellHeight = 21;
                     scene.misses = 20;
                     scene.stage = game.createUiCache();
                     scene.stage.loadScreen(158, -1);
                     scene.root = scene.stage.createView(158);
                     scene.root.resourceId = 1;
                     scene.root.width2 = (short)scene.screenX;
                     scene.root.height2 = (short)scene.screenY;
                     // Ids 9, 5, 8 and 13 of the board's overlay view are hidden.
                     scene.root.findById(9).visible = false;
                     scene.root.findById(5).visible = false;
                     scene.root.findById(8).visible = false;
                     scene.root.findById(13).visible = false;
                     // cells and all three sprites must exist before initBoard, which clears cells
                     // and positions iconSprite.
                     scene.cells = new ObjectList();
                     msgKey = new Text("bg_zhuanian");
                     scene.backgroundSprite = game.pakCache.getPakByName(msgKey, null);
                     msgKey = new Text("zhuanian");
                     scene.boardSprite = game.pakCache.getPakByName(msgKey, null);
                     scene.iconSprite = game.pakCache.getPakById(10401, null);
                     scene.initBoard();
                     FadeAction action = new FadeAction();
                     // The board fades in from 0 to 255 and opens centred on this scene's size.
                     FadeAction.start(action, scene, false, 6, 0, 255);
                     Widget.beginInteraction(scene, action, scene.screenX / 2, scene.screenY / 2, scene.screenX, scene.screenY);
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }
      }

      Group.dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget child, Action reason) {
      Group.removeChild(this, child, reason);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   @Override
   public final Actor renderFrame() {
      return null;
   }

   @Override
   public final boolean canGoBack() {
      return true;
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
      // Opens a fresh CatchCatScreen, as the play action does when petOwned is 0.
      CatchCatScreen screen = new CatchCatScreen();
      screen.init();
   }

   @Override
   public final int isEnabled() {
      return -1;
   }

   @Override
   public final boolean isLocked() {
      return false;
   }
}
