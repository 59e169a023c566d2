/*
 * Shows the action bar for a visited village in a battle screen. The owning BattleState loads
 * screen 148 into scene and sets layer, then calls populate; draw, runTasks and populate all read
 * layer, so it must be set first. Each frame runTasks lays out the children, then reads the frame
 * code from layer: code 1 opens an avatar popup in the user's own village, and code 2 opens a tip
 * about the visited guild's leader. populate refills a scroll panel with buttons, and each
 * button's ActionHandler carries a numeric code. Which buttons appear depends on the visit,
 * mentor, blocklist and seed state.
 */
package app.village.action;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.ScrollPanel;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.MentorManager;
import app.mentor.MentorShipRecord;
import app.model3.PlayerInfo;
import app.profile.avatar.AvatarUploadTask;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.ui.menu2.TipPopup;
import game.battle2.action.buttons.AccessoryButton;
import app.ui.action2.AttackButton;
import app.ui.action2.BagButton;
import app.ui.action2.BannerPanel;
import game.battle2.action.buttons.BattleHudButton;
import app.ui.action2.ChatButton;
import app.ui.action2.ClosePanelA;
import app.ui.action2.ClosePanelD;
import app.ui.action2.CraftButton;
import game.battle2.action.buttons.FlowerButton;
import app.ui.action2.FramePanel;
import app.ui.action2.InventoryButton;
import app.ui.action2.MapButton;
import app.ui.action2.MinimapPanel;
import game.battle2.action.buttons.OptionsButton;
import app.ui.action2.PlainPanelA;
import app.ui.action2.PlainPanelB;
import app.ui.action2.PlainPanelC;
import app.ui.action2.PlainPanelD;
import app.ui.action2.PlainPanelE;
import app.ui.action2.QuestButton;
import app.ui.action2.SettingsButton;
import app.ui.action2.ShopButton;
import app.ui.action2.SkillButton;
import app.ui.action2.TitlePanel;
import app.ui.action2.TradeButton;

public final class BattleHud extends Group {

   /**
    * UI cache created in the constructor and cleared on every update; the owner loads the layout
    * screen into it and builds layer from it.
    */
   public UiCache scene;
   /**
    * Layout node built by the owner from scene; it stays null until then, and draw, runTasks and
    * populate dereference it without a check.
    */
   public LayoutNode layer;
   /**
    * Created on the first populate call and reused afterwards, so the panel is added to this group
    * only once.
    */
   public ScrollPanel panel;

   public BattleHud() {
      // game is an inherited field, so the cache comes from the shared game state.
      this.scene = game.createUiCache();
   }

   @Override
   public Widget findChild(Text id, boolean recursive) {
      return Group.findChildAt(this, id, recursive);
   }

   @Override
   public Rect findById(int section) {
      // Returns null for every section, so no layout rect of this HUD can be looked up by id.
      return null;
   }

   @Override
   public void update() {
      // Clears the cache before the children update, so entries loaded for the previous frame are
      // dropped first.
      this.scene.clear();
      Group.updateChildren(this);
   }

   @Override
   public void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public void addChild(Widget child, Action onFinished) {
      Group.addChild(this, child, onFinished);
   }

   @Override
   public void draw(Canvas2 g) {
      // Moves the layout node to this widget's current origin on every draw, so it follows the HUD
      // when the HUD moves.
      this.layer.posX = (short) Widget.originX(this);
      this.layer.posY = (short) Widget.originY(this);
      // Combines the widget opacity with its pointer state, so the layout fades and reacts to
      // hover together with the group.
      this.layer.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.layer.draw(g);
      // Children are drawn after the layout node, so the buttons in the scroll panel sit on top of
      // the background.
      Group.drawChildren(this, g);
   }

   @Override
   public void runTasks() {
      // Lays out the children before the frame code is read, so rects computed below match the
      // current layout.
      Group.layoutChildren(this);
      // renderFrame yields a code for this frame; only 1 and 2 trigger actions, and any other
      // value falls through to input dispatch.
      switch (this.layer.renderFrame()) {
         case 1:
            GameState state = GameState.getInstance();
            // The avatar popup opens only when the visited village is the user's own.
            if (state.visit.isOwnVillage()) {
               state.sound.play(0);

               ActionHandler handler = new ActionHandler();
               // Handler code 18 is given to the popup as onDone, so it runs when the popup
               // finishes.
               handler.configure(this, 18);

               AvatarUploadTask avatarPopup = new AvatarUploadTask();
               avatarPopup.onDone = handler;
               // Screen 11 is loaded into the popup's own canvas, and the view is built from it
               // before its bounds are set.
               avatarPopup.canvas.loadScreen(11, -1);
               avatarPopup.view = avatarPopup.canvas.createView(11);
               avatarPopup.view.resourceId = 0;
               avatarPopup.view.setBounds(0, 0, avatarPopup.screenX, avatarPopup.screenY);
               // Fetches the user's avatar image, passing the current photo as the previous value,
               // and shows it as the selected photo.
               avatarPopup.selectedPhoto = game.imageCache.fetch(game.player.avatar, avatarPopup.selectedPhoto).getImage();

               FadeAction fadeIn = new FadeAction();
               // Starts a fade of the popup from alpha 0 to 255 before the interaction begins.
               FadeAction.start(fadeIn, avatarPopup, false, 6, 0, 255);
               // Centers the popup; for example, a screen width of 480 and a view width of 200
               // give x = (480 - 200) / 2 = 140.
               int popupX = (avatarPopup.screenX - avatarPopup.view.width2) / 2;
               int popupY = (avatarPopup.screenY - avatarPopup.view.height2) / 2;
               Widget.beginInteraction(avatarPopup, fadeIn, popupX, popupY, avatarPopup.view.width2, avatarPopup.view.height2);
            }
            break;

         case 2:
            // The guild tip appears only when the visited village has a guild and the user is not
            // that guild's owner.
            if (game.visit.guild != null && game.visit.guild.ownerId != game.player.userId) {
               game.sound.play(0);
               GameState gameState = GameState.getInstance();
               // Builds a player record for the guild owner: nation holds the guild name, and
               // serverId holds the guild id as text.
               PlayerInfo guildLeader = new PlayerInfo();
               guildLeader.userId = gameState.visit.guild.ownerId;
               guildLeader.userName = gameState.visit.guild.ownerName;
               guildLeader.nation = gameState.visit.guild.guildName;
               guildLeader.serverId = Text.valueOf(gameState.visit.guild.guildId);

               GuildTipListener guildLeaderHandler = new GuildTipListener();
               guildLeaderHandler.owner = this;

               // Section 2 of the layout gives the area that the tip is anchored to.
               Rect guildRect = this.layer.computeRect(2);
               TipPopup guildTip = new TipPopup();
               guildTip.showAt(guildLeader, guildRect.x, guildRect.y, guildRect.width, guildRect.height, 8);
               guildTip.callback = guildLeaderHandler;
            }
      }

      // Input is dispatched after any popup or tip is opened, so the new widgets already exist
      // this frame.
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
    * Builds the entries inside the scroll panel; which ones appear depends on the session state.
    */
   public void populate() {
      // Create scrollable panel for buttons
      if (this.panel == null) {
         // Not clickable and not vertical, with zero scroll position, margins and gap, so buttons
         // line up edge to edge from the start.
         this.panel = new ScrollPanel();
         this.panel.clickable = false;
         ScrollPanel.setVertical(this.panel, false);
         this.panel.scrollPos = 0;
         this.panel.marginTop = 0;
         this.panel.marginLeft = 0;
         this.panel.gap = 0;
         Group.addChild(this, this.panel, null);

         // Section 8 of the layout sets where the scroll panel sits inside the HUD.
         Rect panelRect = this.layer.computeRect(8);
         Widget.setBounds(this.panel, panelRect.x, panelRect.y, panelRect.width, panelRect.height);
      }

      // Clear existing children from panel
      this.panel.children.clear();

      // The order in which buttons are added is the order they appear; each handler code (5, 11,
      // 14...) tells ActionHandler which action to run.
      SettingsButton settingsBtn;
      // The settings button is always the first entry and uses handler code 5.
      settingsBtn = new SettingsButton();
      Group.addChild(this.panel, settingsBtn, null);

      ActionHandler settingsHandler = new ActionHandler();
      settingsHandler.configure(this, 5);
      settingsBtn.callback = settingsHandler;


      // The banner and the following plain panel are added on every call and get no handler.
      BannerPanel guildPanel;
      guildPanel = new BannerPanel();
      Group.addChild(this.panel, guildPanel, null);
      PlainPanelC dismissButton;
      dismissButton = new PlainPanelC();
      Group.addChild(this.panel, dismissButton, null);

      TitlePanel rankPanel;
      // The title panel is added only when the visit carries a title.
      if (game.visit.title != null) {
         rankPanel = new TitlePanel();
         Group.addChild(this.panel, rankPanel, null);
      }

      MinimapPanel cakePanel;
      // Added only when the visited village has a positive coin count.
      if (game.visit.coins > 0) {
         cakePanel = new MinimapPanel();
         Group.addChild(this.panel, cakePanel, null);
      }

      FramePanel marketPanel;
      // Added only when a cash coupon is present in the visit.
      if (game.visit.cashCoupon != null) {
         marketPanel = new FramePanel();
         Group.addChild(this.panel, marketPanel, null);
      }

      PlainPanelD progressBar;
      // Added only when the daily event value is above zero.
      if (game.visit.dailyEvent > 0) {
         progressBar = new PlainPanelD();
         Group.addChild(this.panel, progressBar, null);
      }

      AttackButton captureButton;
      // Added only while the visit has fight info.
      if (game.visit.fightInfo != null) {
         captureButton = new AttackButton();
         Group.addChild(this.panel, captureButton, null);
      }

      PlainPanelB envelopePanel;
      // Always added, with no handler.
      envelopePanel = new PlainPanelB();
      Group.addChild(this.panel, envelopePanel, null);

      PlainPanelE forumPanel;
      // Added only when the visit has a bag.
      if (game.visit.bag != null) {
         forumPanel = new PlainPanelE();
         Group.addChild(this.panel, forumPanel, null);
      }

      if (!game.visit.isOwnVillage()) {
         // The shop button (code 11) appears only in another player's village whose user id is not
         // already in the item store.
         if (!AppState.getInstance().itemStore.contains(game.visit.player.userId)) {

            ShopButton shopBtn;
            shopBtn = new ShopButton();
            Group.addChild(this.panel, shopBtn, null);

            ActionHandler shopHandler = new ActionHandler();
            shopHandler.configure(this, 11);
            shopBtn.callback = shopHandler;
         }
      }

      boolean showMatchmaking;

      // The player null check comes first, so the later conditions never read a missing player;
      // all five conditions must hold, including matching sex values.
      showMatchmaking = game.visit.player != null
                        && !game.visit.isOwnVillage()
                        && game.visit.guild == null
                        && game.seeds.size() > 0
                        && MathUtil.equal(game.visit.player.sex, game.player.sex);

      if (showMatchmaking) {
         ClosePanelD matchmakingBtn;
         matchmakingBtn = new ClosePanelD();
         Group.addChild(this.panel, matchmakingBtn, null);

         ActionHandler matchmakingHandler = new ActionHandler();
         matchmakingHandler.configure(this, 14);
         matchmakingBtn.listener = matchmakingHandler;
      }

      // Read from the shared game state; the second mentor block below reads the same fields again
      // through separate locals.
      MentorManager mentorMgr = game.mentorManager;
      PlayerInfo viewedPlayer = game.visit.player;
      GameState currentUser = GameState.getInstance();
      boolean showMentorButton = false;

      // Mentor offer: the viewed player is someone else, the user has no mentor, the user's level
      // reaches mentorLevel, the viewed level lies in the apprentice range, and fewer than 3
      // mentorships exist.
      if (viewedPlayer.userId != currentUser.player.userId
            && mentorMgr.findMentor(true) == null
            && currentUser.getLevel() >= mentorMgr.mentorLevel) {
         // Level bounds are inclusive; for example, with an apprentice range of 10 to 20, levels
         // 10 and 20 both qualify and 21 does not.
         int viewedLevel = viewedPlayer.getLevel();
         if (viewedLevel >= mentorMgr.apprenticeLevel
               && viewedLevel <= mentorMgr.apprenticeLevelMax
               && mentorMgr.getMentorCount() < 3) {
            // Offered unless an active record already has this player as apprentice
            int viewedId = viewedPlayer.userId;
            // Scans every mentorship record view in order and stops at the first match.
            int recordCount = mentorMgr.mentorRecords.views.size();
            showMentorButton = true;
            for (int index = 0; index < recordCount; index++) {
               MentorShipRecord record = (MentorShipRecord) mentorMgr.mentorRecords.getView(index);
               if (record.apprenticeUid == viewedId && record.status == 1) {
                  showMentorButton = false;
                  break;
               }
            }
         }
      }

      // The mentor button (code 12) is also left out while fight info exists, even when the offer
      // conditions hold.
      if (showMentorButton && game.visit.fightInfo == null) {
         InventoryButton mentorBtn;
         mentorBtn = new InventoryButton();
         Group.addChild(this.panel, mentorBtn, null);

         ActionHandler mentorHandler = new ActionHandler();
         mentorHandler.configure(this, 12);
         mentorBtn.callback = mentorHandler;
      }

      MentorManager mentorMgr2 = game.mentorManager;
      PlayerInfo targetPlayer = game.visit.player;
      GameState currentGameState = GameState.getInstance();
      boolean showApprenticeButton = false;

      // Apprentice offer is the reverse: the user's level is below mentorLevel and the viewed
      // player's level reaches it.
      if (targetPlayer.userId != currentGameState.player.userId
            && currentGameState.getLevel() < mentorMgr2.mentorLevel
            && targetPlayer.getLevel() >= mentorMgr2.mentorLevel
            && mentorMgr2.findMentor(true) == null) {
         // Offered unless an active record already has this player as mentor
         MentorManager ownMentors = currentGameState.mentorManager;
         int targetId = targetPlayer.userId;
         int recordCount = ownMentors.mentorRecords.views.size();
         showApprenticeButton = true;
         for (int index = 0; index < recordCount; index++) {
            MentorShipRecord record = (MentorShipRecord) ownMentors.mentorRecords.getView(index);
            if (record.mentorUid == targetId && record.status == 1) {
               showApprenticeButton = false;
               break;
            }
         }
      }

      // The apprentice button uses handler code 13.
      if (showApprenticeButton) {
         CraftButton apprenticeBtn;
         apprenticeBtn = new CraftButton();
         Group.addChild(this.panel, apprenticeBtn, null);

         ActionHandler apprenticeHandler = new ActionHandler();
         apprenticeHandler.configure(this, 13);
         apprenticeBtn.callback = apprenticeHandler;
      }

      if (!game.visit.isOwnVillage()) {
         // The blocklist is keyed by text, so the numeric user id is converted before the lookup.
         Text currentUserId = Text.valueOf(game.visit.player.userId);
         // A player on the blacklist shows unblock (17); any other shows block (16).
         if (game.activity.blockedMap.contains(currentUserId)) {

            ClosePanelA stopFollowBtn;
            stopFollowBtn = new ClosePanelA();
            Group.addChild(this.panel, stopFollowBtn, null);

            ActionHandler stopFollowHandler = new ActionHandler();
            stopFollowHandler.configure(this, 17);
            stopFollowBtn.listener = stopFollowHandler;
         } else {

            BattleHudButton followBtn;
            followBtn = new BattleHudButton();
            Group.addChild(this.panel, followBtn, null);

            ActionHandler followHandler = new ActionHandler();
            followHandler.configure(this, 16);
            followBtn.callback = followHandler;
         }
      }

      // Always added after the block controls, with no handler.
      PlainPanelA diverPanel;
      diverPanel = new PlainPanelA();
      Group.addChild(this.panel, diverPanel, null);

      boolean showSkillButton;

      // The skill button shows only on the own island, for a player with a server.
      if (game.visit.isOwnVillage()) {
         // serverId must be neither null nor empty for the skill button (code 19) to appear.
         showSkillButton = !GameState.isNullOrEmpty(game.player.serverId);
      } else {
         showSkillButton = false;
      }

      if (showSkillButton) {
         SkillButton skillBtn;
         skillBtn = new SkillButton();
         Group.addChild(this.panel, skillBtn, null);

         ActionHandler skillHandler = new ActionHandler();
         skillHandler.configure(this, 19);
         skillBtn.callback = skillHandler;
      }

      // In another player's village, four buttons follow in order with codes 0, 1, 2 and 4.
      if (!game.visit.isOwnVillage()) {

         QuestButton scrollButton;
         scrollButton = new QuestButton();
         Group.addChild(this.panel, scrollButton, null);

         ActionHandler scrollHandler = new ActionHandler();
         scrollHandler.configure(this, 0);
         scrollButton.callback = scrollHandler;
      }

      if (!game.visit.isOwnVillage()) {

         BagButton questButton;
         questButton = new BagButton();
         Group.addChild(this.panel, questButton, null);

         ActionHandler questHandler = new ActionHandler();
         questHandler.configure(this, 1);
         questButton.callback = questHandler;
      }

      if (!game.visit.isOwnVillage()) {

         MapButton bookButton;
         bookButton = new MapButton();
         Group.addChild(this.panel, bookButton, null);

         ActionHandler bookHandler = new ActionHandler();
         bookHandler.configure(this, 2);
         bookButton.callback = bookHandler;
      }

      if (!game.visit.isOwnVillage()) {

         ChatButton mapButton;
         mapButton = new ChatButton();
         Group.addChild(this.panel, mapButton, null);

         ActionHandler mapHandler = new ActionHandler();
         mapHandler.configure(this, 4);
         mapButton.callback = mapHandler;
      }

      // In the user's own village, the options button with code 6 appears here in their place.
      if (game.visit.isOwnVillage()) {

         OptionsButton chatButton;
         chatButton = new OptionsButton();
         Group.addChild(this.panel, chatButton, null);

         ActionHandler chatHandler = new ActionHandler();
         chatHandler.configure(this, 6);
         chatButton.callback = chatHandler;
      }

      // The trade button (code 8) and the accessory button (code 9) need the own village and at
      // least one seed.
      if (game.visit.isOwnVillage() && game.seeds.size() > 0) {

         TradeButton bagButton;
         bagButton = new TradeButton();
         Group.addChild(this.panel, bagButton, null);

         ActionHandler bagHandler = new ActionHandler();
         bagHandler.configure(this, 8);
         bagButton.callback = bagHandler;
      }

      if (game.visit.isOwnVillage() && game.seeds.size() > 0) {

         AccessoryButton accessoryButton;
         accessoryButton = new AccessoryButton();
         Group.addChild(this.panel, accessoryButton, null);

         ActionHandler accessoryHandler = new ActionHandler();
         accessoryHandler.configure(this, 9);
         accessoryButton.callback = accessoryHandler;
      }

      // Always added last with code 22, so it ends the row for every visit.
      FlowerButton settingsFlowerBtn;
      settingsFlowerBtn = new FlowerButton();
      Group.addChild(this.panel, settingsFlowerBtn, null);

      ActionHandler settingsFlowerHandler = new ActionHandler();
      settingsFlowerHandler.configure(this, 22);
      settingsFlowerBtn.callback = settingsFlowerHandler;
   }
}
