/*
 * Runs the screen for viewing another player's village in battle. relay switches to scene 29 and
 * stores the tile and player slot. On its first runTasks, the screen builds the visited
 * PlayerInfo, loads layout 148 and queues command 0, which requests the player's name card. A
 * BattleMessageListener sets command 1 when the reply arrives, and the next runTasks then builds
 * the VillageView and BattleHud from the same layout. The tile and slot round-trip through
 * BattleSnapshot via renderFrame and setContent. The layer pushed in the constructor is popped in
 * update.
 */
package game.battle2;

import engine.Actor;
import app.config.GameState;
import app.layout2.IndexedElement;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.village.action.BattleHud;
import app.village.msg.VillageView;

public final class BattleState extends Scene {

   /**
    * The visited player's user id, set through relay or a snapshot and copied into the PlayerInfo
    * on the first run.
    */
   public int playerIndex;
   public BattleHud hudState;
   public VillageView infoState;
   public boolean initialized;

   /**
    * Stored as the visited player's serverId and passed to the name card request.
    */
   public Text tile;

   /** Layout of the loaded screen. */
   public LayoutNode scene;

   /** Cache that loads the screen layouts. */
   public UiCache view;

   /** The queued command (-1 = none) and the one being run; update takes each once. */
   public int pendingCommand = -1;
   /**
    * Holds the command taken from pendingCommand for the current runTasks pass.
    */
   public int currentCommand;

   public BattleState() {
      // Bounds come from the game's panel id before any layout exists.
      this.bounds = game.panelId;
      // Pushes a cache layer that update pops, so each construction must be matched by one update.
      game.pakCache.pushLayer();
      this.view = game.createUiCache();
   }

   public static void relay(Text tile, int playerSlot) {
      ((BattleState) GameState.getInstance().screens.setScene(29, 1, false)).setPlayerState(tile, playerSlot);
   }

   @Override
   public Widget findChild(Text tag, boolean recursive) {
      return Group.findChildAt(this, tag, recursive);
   }

   @Override
   public Rect findById(int section) {
      // Section ids below 1000 are resolved in the loaded layout; any id of 1000 or more returns
      // null.
      return section < 1000 ? this.scene.computeRect(section) : null;
   }

   @Override
   public void update() {
      this.view.clear();
      Group.updateChildren(this);
      // Pairs with the layer push in the constructor.
      game.pakCache.popLayer();
   }

   @Override
   public void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public void addChild(Widget child, Action onFinished) {
      Group.addChild(this, child, onFinished);
   }

   /**
    * Stores the tile and player slot used to build the player info on the first run.
    *
    * @param tile the tile value
    * @param playerSlot the player slot value
    */
   public void setPlayerState(Text tile, int playerSlot) {
      this.playerIndex = playerSlot;
      this.tile = tile;
   }

   /**
    * Positions the layout node at this widget's origin and draws it together with the children.
    */
   @Override
   public void draw(Canvas2 g) {
      this.scene.posX = (short) Widget.originX(this);
      this.scene.posY = (short) Widget.originY(this);
      this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.scene.draw(g);
      Group.drawChildren(this, g);
   }

   /**
    * Restores the tile and player slot from a snapshot, if one is given.
    *
    * @param snapshot the saved snapshot (cast to the snapshot type)
    */
   @Override
   public void setContent(Actor snapshot) {
      if (snapshot != null) {
         BattleSnapshot ctrl = (BattleSnapshot) snapshot;
         this.tile = ctrl.tile;
         this.playerIndex = ctrl.slot;
      }
   }

   @Override
   public void runTasks() {
      // Runs once per instance; it replaces the shared visited player and activity target with a
      // fresh PlayerInfo holding only the id and tile.
      if (!this.initialized) {
         this.initialized = true;
         game.activity.target = game.visit.player = new PlayerInfo();
         game.visit.player.userId = this.playerIndex;
         game.visit.player.serverId = this.tile;
         this.view.loadScreen(148, -1);
         this.scene = this.view.createView(148);
         this.scene.resourceId = 0;
         this.scene.setBounds(0, 0, this.screenX, this.screenY);

         // Queues command 0, so the name card request goes out in this same pass.
         this.pendingCommand = 0;
      }

      // A command is taken only once: pendingCommand goes back to -1 before it is handled, and a
      // reply can queue the next one.
      if (this.pendingCommand != -1) {
         this.currentCommand = this.pendingCommand;
         this.pendingCommand = -1;
         switch (this.currentCommand) {
            case 0:
               BattleMessageListener listener = new BattleMessageListener();
               listener.owner = this;
               // The reply goes to the listener, which queues command 1 on code 9700.
               game.session.nameCard.requestCardInfo(listener, game.visit.player.serverId, game.visit.player.userId);
               break;

            case 1:
               // The null checks mean a repeated command 1 does not rebuild the views;
               // refreshPanels handles updates after that.
               if (this.infoState == null) {
                  this.infoState = new VillageView();
                  Rect panelRect = this.scene.computeRect(19);
                  Widget.setBounds(this.infoState, panelRect.x, panelRect.y, panelRect.width, panelRect.height);
                  this.infoState.layout.loadScreen(148, -1);
                  this.infoState.view = this.infoState.layout.createView(148);
                  this.infoState.view.resourceId = 2;
                  this.infoState.view.width2 = (short) this.infoState.screenX;
                  this.infoState.view.height2 = (short) this.infoState.screenY;
                  // Elements 97 and 98 of the info view start hidden, and the bounds of 97 are
                  // kept as indicatorBounds.
                  this.infoState.indicatorBounds = this.infoState.view.computeRect(97);
                  this.infoState.renderer = (IndexedElement) this.infoState.view.findById(97);
                  this.infoState.renderer.visible = false;
                  this.infoState.label = (TiledImageLayer) this.infoState.view.findById(98);
                  this.infoState.label.visible = false;
                  Group.addChild(this, this.infoState, null);
                  this.infoState.refreshMessages();
               }

               if (this.hudState == null) {
                  this.hudState = new BattleHud();
                  Rect hudRect = this.scene.computeRect(6);
                  Widget.setBounds(this.hudState, hudRect.x, hudRect.y, hudRect.width, hudRect.height);
                  this.hudState.scene.loadScreen(148, -1);
                  this.hudState.layer = this.hudState.scene.createView(148);
                  this.hudState.layer.resourceId = 1;
                  this.hudState.layer.width2 = (short) this.hudState.screenX;
                  this.hudState.layer.height2 = (short) this.hudState.screenY;
                  // The first child of the HUD layout shows frame 93 without a guild and frame 94
                  // with one.
                  IndexedElement guildFrame = (IndexedElement) this.hudState.layer.runTasks().getChild(0);
                  if (this.hudState.game.visit.guild == null) {
                     guildFrame.resourceIndex = 93;
                  } else {
                     guildFrame.resourceIndex = 94;
                  }

                  TiledImageLayer cityIcon = (TiledImageLayer) this.hudState.layer.findById(5);
                  cityIcon.frameIndex = (short) this.hudState.game.visit.player.cityId;
                  LabelLayer levelText = (LabelLayer) this.hudState.layer.findById(3);
                  // Displays the level minus one; for example, level 5 is shown as 4.
                  levelText.setText(Text.valueOf(this.hudState.game.visit.player.getLevel() - 1));
                  TextureElement cityName = (TextureElement) this.hudState.layer.findById(1);
                  cityName.image = this.hudState.game.imageCache.fetch(this.hudState.game.visit.player.avatar, cityName.image).getImage();
                  LabelLayer guildLevel = (LabelLayer) this.hudState.layer.findById(11);
                  if (guildLevel != null) {
                     // Shown only when the layout has element 11, and it uses the same minus-one
                     // display as the player level.
                     guildLevel.setText(Text.valueOf(this.hudState.game.visit.guild.level - 1));
                  }

                  TiledImageLayer guildName = (TiledImageLayer) this.hudState.layer.findById(2);
                  if (guildName != null) {
                     guildName.image = this.hudState.game.visit.guild.guildName;
                  }

                  Group.addChild(this, this.hudState, null);
                  // Fills the HUD buttons once the HUD is attached and its layer is set, since
                  // populate reads layer.
                  this.hudState.populate();
               }
         }
      }

      // Layout and input run on every pass, whether or not a command was handled.
      Group.layoutChildren(this);
      Group.dispatchInput(this);
   }

   @Override
   public void removeChild(Widget child, Action onFinished) {
      Group.removeChild(this, child, onFinished);
   }

   @Override
   public boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Captures the tile and player slot in a snapshot.
    *
    * @return a snapshot holding the tile and player slot
    */
   @Override
   public Actor renderFrame() {
      BattleSnapshot snapshot = new BattleSnapshot();
      snapshot.tile = this.tile;
      snapshot.slot = this.playerIndex;
      return snapshot;
   }

   @Override
   public boolean canGoBack() {
      return true;
   }

   @Override
   public boolean canGoForward() {
      return true;
   }

   @Override
   public boolean canSkip() {
      return false;
   }

   @Override
   public int isEnabled() {
      return -1;
   }

   @Override
   public boolean isLocked() {
      return false;
   }

   /**
    * Does nothing for this screen.
    */
   @Override
   public void createCopy() {
   }

   /**
    * Rebuilds the HUD buttons and reloads the messages for whichever of the two views already
    * exist; either can still be null before command 1.
    */
   public void refreshPanels() {
      if (this.hudState != null) {
         this.hudState.populate();
      }

      if (this.infoState != null) {
         this.infoState.refreshMessages();
      }
   }
}
