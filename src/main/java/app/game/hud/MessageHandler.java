/*
 * Routes a finished UI event from the game HUD to the screen, panel, dialog, web page or server
 * request it asks for. Each MessageHandler is tied by bind to one GameHud and a mode number, and
 * onComplete first closes the HUD's popups and then switches on that mode. Modes 0, 2 and 10 read
 * a command number from the event as a HeatList, store it in the HUD's lastCommand and act on it;
 * modes 0 and 10 then pass the same event on to the HUD's parentScreen when one is set. Mode 1
 * treats the event as a QuestNode and shows its guide entry, and mode 9 refreshes the player name
 * label in the HUD's root layout. Most hand-built screens follow one order: load the layout into a
 * UI cache, create the view, size it, fill labels and lists, add the children, then fade in with
 * Widget.beginInteraction.
 */
package app.game.hud;

import engine.Actor;
import app.ability.config.AbilityConfig;
import app.ability.data.AbilityLookup;
import app.ability.view.AbilityEvent;
import app.ability.view.AbilityView;
import app.action.ui.ActionPanel;
import app.anim.FadeAction;
import app.arena.ranking.NameLookup;
import app.arena.reward.ArenaRewardScreen;
import app.scene7.VillagePanel;
import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.config.AppState;
import app.config.GameState;
import app.layout2.TiledImageLayer;
import app.dialog.GameDialog;
import app.dialog.ListView;
import app.dialog.ScrollList;
import app.widget.SliderView;
import app.reward.RewardLookup;
import app.festival.FestivalAnimator;
import app.festival.FestivalButtonHandler;
import app.festival.FestivalJob;
import app.festival.FestivalScreen;
import app.battle.stage.BattleListener;
import app.battle.stage.BattleScene;
import app.battle.stage.BattleState;
import app.battle.stage.StageInfo;
import app.battle.stage.StageStats;
import app.exchange.ExchangeText;
import app.village7.ExchangeScene;
import app.village7.ExchangeSceneHandler;
import app.request2.FightRequests;
import app.model3.PlayerInfo;
import village.flowerlog.FlowerLogActivity;
import app.resource.StringTable;
import app.guide.ui.GuideScreen;
import app.guild2.GuildNavigator;
import app.main.HomeScreen;
import game.action.BuildingPanel;
import m.bt.invite2.MainScene;
import game.village.model.BuildSlot;
import app.json.JsonObject;
import app.ladder.ui.LadderRow;
import app.ladder.ui.LadderScreen;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.LayoutNode;
import app.lucky.wheel.LuckyWheelScreen;
import app.mathutil.HeatList;
import app.mathutil.DateTime;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.UrlOpener;
import app.mentor.MentorManager;
import m.notice.ui.ServerNoticeForm;
import app.payment2.PayManager;
import app.scene.town.TownScene;
import app.condition.QuestNode;
import m.bx.quest.QuestComparator;
import m.bx.quest.scene.QuestFinishScene;
import m.bx.quest.scene.QuestProgressScene;
import app.reward.screen.RewardPage;
import app.sdk.ForumSdkBridge;
import rewards.Texts;
import app.trade.net.TradeProtocol;
import ui.ShoppingPage;
import ui.RewardButtonHandler;
import ui.RewardMessageHandler;
import ui.RewardScene;
import app.signin.data.SignInData;
import app.signin.ui.SignInRow;
import app.signin.ui.SignInScreen;
import app.stack.ViewSorter;
import game.mission.TaskScene;
import app.reader.TextPager;
import app.tower.ui.TowerScreen;
import app.screen2.VillageScreen;
import app.ui.Group;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;
import app.scene.village.VillageScene;
import app.session2.WeddingManager;
import app.arena.ui2.WeddingPreviewScreen;
import app.world.ui.map.WorldMapScreen;

/**
 * The class does nothing of its own until bind supplies the HUD and the mode; one class serves
 * every mode, so the mode value alone decides which branch of onComplete runs.
 */
public final class MessageHandler extends Listener {
    /**
     * Picks the branch of onComplete: 0, 1, 2, 9 and 10 have branches, and any other value does
     * nothing beyond closing the HUD's popups.
     */
    public int mode;
    /**
     * Holds the NONE value until bind runs, so onComplete must not be reached before bind, because
     * its very first step calls closePopups on this field.
     */
    public GameHud instance = (GameHud) MessageHandler.NONE;

    /**
     * Sets the target HUD and the mode together; calling it again rebinds the same listener, and
     * the next onComplete works with the new pair.
     */
    public final void bind(GameHud hud, int newMode) {
        this.instance = hud;
        this.mode = newMode;
    }

    /**
     * Popups are closed before any branch runs, so every mode, unknown ones included, dismisses
     * them. The event's runtime type must match the mode, HeatList for 0, 2 and 10 and QuestNode
     * for 1, or the cast throws ClassCastException.
     */
    @Override
    public final void onComplete(Actor event) {
        this.instance.closePopups();
        switch (this.mode) {
        case 0: {
            HeatList command = (HeatList) event;
            this.instance.lastCommand = command.value;
            switch (command.value) {
            // Command 5 only calls showTooltip with -1 and opens no scene; the event is still
            // forwarded to parentScreen after the switch.
            case 5:
                this.instance.showTooltip(-1);
                break;
            // Commands 8, 23, 24, 25, 26 and 39 share one pattern: enter the platform when it
            // reports itself initialised, otherwise set the game's message to a string-table text,
            // so the player sees why nothing opened.
            case 8:
                if (this.instance.game.platform.isInitialized()) {
                    this.instance.game.platform.enterPlatform();
                } else {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 9:
                new MainScene().open();
                break;
            case 10:
                // Every setScene call in this file passes 1 and false after the scene number; only
                // the scene number differs between commands.
                this.instance.game.screens.setScene(35, 1, false);
                break;
            case 11:
                // checkStartup gates the scene; when it returns false nothing opens, but the event
                // still goes on to parentScreen below.
                if (HomeScreen.checkStartup()) {
                    this.instance.game.screens.setScene(36, 1, false);
                }
                break;
            case 13:
                // The mail filter is moved back to page 0 and offset 0 before the mail scene
                // opens, so the list starts at its top instead of where it was last left.
                this.instance.game.mail.filter.page = 0;
                this.instance.game.mail.filter.offset = 0;
                this.instance.game.screens.setScene(22, 1, false);
                break;
            case 14:
                this.instance.game.screens.setScene(11, 1, false);
                break;
            case 16:
                this.instance.game.screens.setScene(25, 1, false);
                break;
            case 17:
                this.instance.game.screens.setScene(31, 1, false);
                break;
            // Builds the quest progress screen by hand: layout 25 is loaded and sized to the full
            // screen, element 6 gives the scene's rect, and a scroll list of the guide's layers
            // with a QuestFinishScene row template becomes its content.
            case 19: {
                QuestProgressScene questScene = new QuestProgressScene();
                questScene.listener = null;
                questScene.uiCache.loadScreen(25, -1);
                questScene.node = questScene.uiCache.createView(25);
                questScene.node.width2 = (short) questScene.screenX;
                questScene.node.height2 = (short) questScene.screenY;
                questScene.rect = questScene.node.computeRect(6);
                // The list is only built when the scene has none yet; the row template gets its
                // own UI cache, created from the game and loaded with the same layout 25, and
                // attaches a view made from that cache.
                if (questScene.scrollList == null) {
                    ObjectList quests = questScene.game.guide.layers;
                    // The list handed to the scroll list is the guide's own layers object, sorted
                    // first with QuestComparator.
                    ViewSorter.sort(quests, new QuestComparator(), false);
                    QuestFinishScene row = new QuestFinishScene();
                    row.uiCache = row.game.createUiCache();
                    row.uiCache.loadScreen(25, -1);
                    row.attach(row.uiCache.createView(25));
                    questScene.scrollList = new ScrollList();
                    questScene.scrollList.clickable = false;
                    ScrollList.init(questScene.scrollList, false, quests, row, null);
                    questScene.scrollList.scrollPos = 0;
                    questScene.scrollList.spacing = 0;
                }

                // The scroll list is set as the scene's target and added as its child before the
                // fade starts, so it is in place when the screen appears.
                questScene.target = questScene.scrollList;
                Group.addChild(questScene, questScene.target, null);
                FadeAction fade = new FadeAction();
                // Every fade in this file is started with the same arguments, false, 6, 0 and 255;
                // beginInteraction then places the screen, at 0,0 with the full screen size for
                // full-screen scenes.
                FadeAction.start(fade, questScene, false, 6, 0, 255);
                Widget.beginInteraction(questScene, fade, 0, 0, questScene.screenX, questScene.screenY);
                break;
            }
            case 22: {
                AppState appState = AppState.getInstance();
                // only web addresses go to the browser, anything else to the forum SDK
                if (appState.sessionToken.trim().startsWith(new Text("http"))) {
                    UrlOpener.open(appState.sessionToken);
                } else {
                    ForumSdkBridge.openForumBar(appState.sessionToken);
                }
                break;
            }
            case 23:
                if (this.instance.game.platform.isInitialized()) {
                    this.instance.game.platform.enterPlatform();
                } else {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 24:
                if (this.instance.game.platform.isInitialized()) {
                    this.instance.game.platform.enterPlatform();
                } else {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 25:
                if (this.instance.game.platform.isInitialized()) {
                    this.instance.game.platform.enterPlatform();
                } else {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 26:
                if (this.instance.game.platform.isInitialized()) {
                    this.instance.game.platform.enterPlatform();
                } else {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 29:
                if (this.instance.game.platform.isInitialized()) {
                    this.instance.game.platform.enterBBS();
                } else {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 30:
                // Command 30 only sets the platform message when the platform is not initialised;
                // when it is, this handler does nothing for it.
                if (!this.instance.game.platform.isInitialized()) {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 31:
                // Command 31 acts only when the channel code is 12, and then enters the platform
                // without checking isInitialized; other channels ignore it.
                if (this.instance.game.channelCode == 12) {
                    this.instance.game.platform.enterPlatform();
                }
                break;
            case 32:
                // Command 32 opens a fixed forum page, and only on channel 3.
                if (this.instance.game.channelCode == 3) {
                    UrlOpener.open(new Text("http://forum.example/board-1.html"));
                }
                break;
            // Commands 33, 34 and 35 are handled the same way in mode 10.
            case 33: {
                WeddingManager weddingManager = this.instance.game.weddingManager;
                WeddingManager.showWeddingPanel();
                break;
            }
            case 34: {
                MentorManager mentorManager = this.instance.game.mentorManager;
                MentorManager.openMentorPanel();
                break;
            }
            case 35:
                // The guild id is read through guild.guildInfo, so a null guild or guildInfo makes
                // this line throw NullPointerException.
                GuildNavigator.openGuildScreen(this.instance.game.guild.guildInfo.guildId);
                break;
            case 36:
                // Commands 36 and 40 open the same scene 43.
                this.instance.game.screens.setScene(43, 1, false);
                break;
            case 37:
                this.instance.game.screens.setScene(42, 1, false);
                break;
            case 38:
                // Command 38 calls enterBBS directly, without the isInitialized check that command
                // 29 makes first.
                this.instance.game.platform.enterBBS();
                break;
            case 39:
                if (this.instance.game.platform.isInitialized()) {
                    this.instance.game.platform.enterPlatform();
                } else {
                    this.instance.game.message = StringTable.getString(378775);
                }
                break;
            case 40:
                this.instance.game.screens.setScene(43, 1, false);
                break;
            case 41:
                // Command 41 opens the session token as a URL with no http prefix check, unlike
                // command 22.
                UrlOpener.open(AppState.getInstance().sessionToken);
                break;
            case 42: {
                // The fight info reply goes to a MenuClickListener that holds this HUD as its
                // menu, so the answer can act on the HUD that sent the request.
                MenuClickListener clickListener = new MenuClickListener();
                clickListener.menu = this.instance;
                FightRequests fightRequests = this.instance.game.session.luckyModule;
                FightRequests.requestFightInfo(clickListener);
                break;
            }
            case 43:
                new ServerNoticeForm().setupNoticeView(true);
                break;
            default:
                break;
            }

            // After any command, unknown ones included, the event goes on to parentScreen when one
            // is set, so the parent sees the same HeatList after this handler has acted.
            if (this.instance.parentScreen != null) {
                this.instance.parentScreen.onComplete(event);
            }
            break;
        }
        case 1: {
            GameState gameState = GameState.getInstance();
            // Mode 1: an open message box is completed with a null event before the quest entry is
            // shown, so it closes first.
            if (this.instance.messageBox != null) {
                this.instance.messageBox.onComplete(null);
            }

            QuestNode quest = (QuestNode) event;
            // The entry is shown through the GameState singleton's guide, not through this HUD's
            // game field.
            gameState.guide.showEntry(quest);
            break;
        }
        case 2: {
            // Mode 2 closes an open message box for every command, including 0, unlike mode 10,
            // which skips command 0 and below.
            if (this.instance.messageBox != null) {
                this.instance.messageBox.onComplete(null);
            }

            HeatList command = (HeatList) event;
            this.instance.lastCommand = command.value;
            switch (command.value) {
            case 0:
                new TaskScene().setUp();
                break;
            case 1: {
                // Arena reward screen: layout 88 is built at its own size and centred; element 10
                // gives an effect layer loaded with pak 522 and kept hidden, and its rect is
                // stored as currentUnit.
                ArenaRewardScreen rewardScreen = new ArenaRewardScreen();
                rewardScreen.timer.loadScreen(88, -1);
                rewardScreen.stage = rewardScreen.timer.createView(88);
                rewardScreen.stage.setBounds(0, 0, rewardScreen.screenX, rewardScreen.screenY);
                rewardScreen.battleField = (NestedEffectLayer) rewardScreen.stage.findById(10);
                rewardScreen.currentUnit = rewardScreen.stage.computeRect(10);
                rewardScreen.battleField.effect = rewardScreen.gameRoot.pakCache.getPakById(522, null);
                rewardScreen.battleField.visible = false;
                rewardScreen.pendingDialog = null;
                // Level, reputation and fight force fill placeholders 0, 1 and 2 of the NameLookup
                // title in that order; each replace returns the text that the next one works on.
                Text level = Text.valueOf(rewardScreen.gameRoot.player.getLevel());
                Text rank = Text.valueOf(rewardScreen.gameRoot.player.getReputation());
                Text score = Text.valueOf(rewardScreen.gameRoot.player.fightForce);
                ((AnimatedLayer) rewardScreen.stage.findById(1)).name = NameLookup.getName(43157)
                        .replace(rewardScreen.gameRoot.placeholder0, level)
                        .replace(rewardScreen.gameRoot.placeholder1, rank)
                        .replace(rewardScreen.gameRoot.placeholder2, score);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, rewardScreen, false, 6, 0, 255);
                // Centring: with a 480-wide screen and a 400-wide stage the panel starts at x =
                // (480 - 400) / 2 = 40, and integer division drops an odd leftover pixel.
                Widget.beginInteraction(rewardScreen, fade,
                        (rewardScreen.screenX - rewardScreen.stage.width2) / 2,
                        (rewardScreen.screenY - rewardScreen.stage.height2) / 2,
                        rewardScreen.stage.width2, rewardScreen.stage.height2);
                break;
            }
            case 2:
                new RewardPage().open();
                break;
            case 3:
                new village.ui.VillageScreen().initLayout();
                break;
            case 4: {
                // Ladder screen: full-screen layout 69 with the game's ladder levels in a
                // ScrollList placed on the rect of element 2, 12 apart, with a LadderRow template
                // from its own UI cache.
                LadderScreen ladderScreen = new LadderScreen();
                ladderScreen.manager.loadScreen(69, -1);
                ladderScreen.state = ladderScreen.manager.createView(69);
                ladderScreen.state.width2 = (short) ladderScreen.screenX;
                ladderScreen.state.height2 = (short) ladderScreen.screenY;
                ladderScreen.scene = ladderScreen.state.findById(52);
                ladderScreen.listener = null;
                Rect listBounds = ladderScreen.state.computeRect(2);
                LadderRow row = new LadderRow();
                row.loader = row.game.createUiCache();
                row.loader.loadScreen(69, -1);
                row.setTemplate(row.loader.createView(69));
                ScrollList list = new ScrollList();
                ScrollList.init(list, true, ladderScreen.game.ladder.levels, row, null);
                list.spacing = 12;
                list.scrollPos = 0;
                Widget.setBounds(list, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                Group.addChild(ladderScreen, list, null);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, ladderScreen, false, 6, 0, 255);
                Widget.beginInteraction(ladderScreen, fade, 0, 0, ladderScreen.screenX, ladderScreen.screenY);
                break;
            }
            case 5: {
                // Fully qualified because the imported VillageScreen is a different class; this
                // one builds the task board view on layout 96.
                game.action.VillageScreen invasionScreen = new game.action.VillageScreen();
                invasionScreen.cursorImage = null;
                // The task board's active flag is saved in lastProgress before updateStatuses
                // runs, so the screen keeps the value from before that refresh.
                invasionScreen.lastProgress = invasionScreen.game.taskBoard.activeFlag;
                invasionScreen.game.taskBoard.updateStatuses();
                invasionScreen.scene.loadScreen(96, -1);
                invasionScreen.group = invasionScreen.scene.createView(96);
                invasionScreen.group.resourceId = 0;
                invasionScreen.group.setBounds(0, 0, invasionScreen.screenX, invasionScreen.screenY);
                invasionScreen.iconBounds = invasionScreen.group.computeRect(2);
                invasionScreen.barBounds = invasionScreen.group.computeRect(8);
                // Element 8 is both measured for barBounds and used as an effect layer loaded with
                // pak 501, hidden at first.
                invasionScreen.button = (NestedEffectLayer) invasionScreen.group.findById(8);
                invasionScreen.button.effect = invasionScreen.game.pakCache.getPakById(501, null);
                invasionScreen.button.visible = false;
                invasionScreen.bounds30 = invasionScreen.group.computeRect(7);
                Rect frameBounds = invasionScreen.group.computeRect(5);
                // frameExtra is how much wider the frame (element 5) is than the bar area (element
                // 7); it is added back after the bar is trimmed, so the frame keeps the same
                // margin around it.
                int frameExtra = frameBounds.width - invasionScreen.bounds30.width;
                invasionScreen.label = (TiledImageLayer) invasionScreen.group.findById(11);
                invasionScreen.updateStatusText();
                Rect listBounds = invasionScreen.group.computeRect(21);
                ObjectList rows = invasionScreen.game.taskBoard.rewards.views;
                int rowCount = rows.size();
                // the list is cut to a whole number of equally wide cells
                int cellWidth = invasionScreen.bounds30.width / rowCount;
                invasionScreen.bounds30.width = rowCount * cellWidth;
                listBounds.width = invasionScreen.bounds30.width;
                // The list is shifted right by half a cell from the bar's left edge.
                listBounds.x = invasionScreen.bounds30.x + cellWidth / 2;
                LayoutElement frame = invasionScreen.group.findById(5);
                int frameWidth = invasionScreen.bounds30.width + frameExtra;
                // The frame is laid out in the group's size with its new width, the trimmed bar
                // plus frameExtra; with the 304 above and an extra of 20 that is 324.
                frame.applyLayout(invasionScreen.group.width2, invasionScreen.group.height2,
                        frameBounds.x, frameBounds.y, frameWidth, frameBounds.height);
                // Row taps go to the ActionHandler from game.action, set up with this screen and
                // code 3, not to the game.behavior ActionHandler imported above.
                game.action.ActionHandler listListener = new game.action.ActionHandler();
                listListener.init(invasionScreen, 3);
                BuildingPanel row = new BuildingPanel();
                row.scene = row.game.createUiCache();
                row.scene.loadScreen(96, -1);
                // setup gets cellWidth, so each row template is as wide as one cell of the trimmed
                // bar.
                row.setup(row.scene.createView(96), cellWidth);
                invasionScreen.banner = new ScrollList();
                ScrollList.init(invasionScreen.banner, true, rows, row, listListener);
                invasionScreen.banner.scrollPos = 0;
                invasionScreen.banner.spacing = 0;
                Widget.setBounds(invasionScreen.banner, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                Group.addChild(invasionScreen, invasionScreen.banner, null);
                // The overlay and progress bar are refreshed only after the list is added to the
                // screen.
                invasionScreen.rebuildOverlay();
                invasionScreen.updateProgressBar();
                // The panel is centred the same way as the arena reward screen, using the group's
                // own width and height.
                int left = (invasionScreen.screenX - invasionScreen.group.width2) / 2;
                int top = (invasionScreen.screenY - invasionScreen.group.height2) / 2;
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, invasionScreen, false, 6, 0, 255);
                Widget.beginInteraction(invasionScreen, fade, left, top, invasionScreen.group.width2, invasionScreen.group.height2);
                // Channel pay is started only after the screen has begun its fade-in.
                PayManager payManager = invasionScreen.game.session.itemModule;
                PayManager.startChannelPay();
                break;
            }
            case 6:
                this.instance.game.screens.setScene(5, 1, false);
                break;
            case 7:
                this.instance.game.screens.setScene(41, 1, false);
                break;
            case 8: {
                // Commands 8 and 18 both find the city scene among the screens by the game's
                // cityTag; here it becomes the target of an ActionHandler with code 16, which
                // drives a new ActionPanel.
                CityScene city = (CityScene) Group.findChildAt(this.instance.game.screens, this.instance.game.cityTag, true);
                ActionHandler handler = new ActionHandler();
                handler.init(city, 16);
                new ActionPanel().initialize(handler);
                break;
            }
            case 9:
                this.instance.game.screens.setScene(44, 1, false);
                break;
            case 10: {
                // Stage exchange screen on layout 100; each catalog entry whose levelA names a
                // building slot the cache knows becomes one StageInfo row.
                BattleScene battleScene = new BattleScene();
                battleScene.listener = null;
                battleScene.timer.loadScreen(100, -1);
                battleScene.view = battleScene.timer.createView(100);
                battleScene.view.resourceId = 0;
                battleScene.view.setBounds(0, 0, battleScene.screenX, battleScene.screenY);
                battleScene.formatter = ((TiledImageLayer) battleScene.view.findById(22)).image;
                battleScene.infoPanel = (TiledImageLayer) battleScene.view.findById(23);
                battleScene.rewardText = RewardLookup.getItem(33152);
                // Any earlier cursor list is removed and cleared first, so running this setup
                // never leaves two lists attached.
                if (battleScene.cursor != null) {
                    Group.removeChild(battleScene, battleScene.cursor, null);
                    battleScene.cursor = null;
                }

                Rect listBounds = battleScene.view.computeRect(3);
                ObjectList stages = new ObjectList();
                // The catalog is walked by index up to its item count, in catalog order.
                int itemCount = battleScene.game.events.exchange.catalog.items.size();
                for (int index = 0; index < itemCount; index++) {
                    StageStats stats = (StageStats) battleScene.game.events.exchange.catalog.get(index);
                    BuildSlot item = battleScene.game.buildingsCache.findSlot(stats.levelA);
                    // Entries with no matching slot are skipped, so stages can be shorter than the
                    // catalog or empty.
                    if (item != null) {
                        StageInfo info = new StageInfo();
                        info.stageData = item;
                        // costA is the amount needed (levelB) and costB the amount in the
                        // inventory; needing 5 and holding 7 sets isActive to false, while holding
                        // 4 leaves it as StageInfo set it.
                        info.costA = stats.levelB;
                        info.costB = battleScene.game.inventory.count(item.id);
                        if (info.costB >= stats.levelB) {
                            info.isActive = false;
                        }
                        stages.add(info);
                    }
                }

                // With no stages no list is built and no stage is selected, so state keeps its
                // earlier value; the labels and the fade still run.
                if (stages.size() > 0) {
                    BattleListener battleListener = new BattleListener();
                    battleListener.scene = battleScene;
                    battleListener.eventType = 1;
                    BattleState row = new BattleState();
                    row.timer = row.game.createUiCache();
                    row.timer.loadScreen(100, -1);
                    row.attach(row.timer.createView(100));
                    battleScene.cursor = new ScrollList();
                    ScrollList.init(battleScene.cursor, true, stages, row, battleListener);
                    battleScene.cursor.spacing = 18;
                    battleScene.cursor.scrollPos = 0;
                    Widget.setBounds(battleScene.cursor, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                    Group.addChild(battleScene, battleScene.cursor, null);
                    // Items are laid out before setSelected(0), and state is set to the same first
                    // stage, so the labels match the highlighted row.
                    battleScene.cursor.layoutItems();
                    battleScene.cursor.setSelected(0);
                    battleScene.state = (StageInfo) stages.get(0);
                }

                // Labels are refreshed after the list and the chosen stage are set, so they show
                // that choice.
                battleScene.refreshLabels();
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, battleScene, false, 6, 0, 255);
                Widget.beginInteraction(battleScene, fade, 0, 0, battleScene.screenX, battleScene.screenY);
                break;
            }
            case 11: {
                // Festival screen on layout 103 with at most one job, for building slot 5027.
                FestivalScreen festivalScreen = new FestivalScreen();
                festivalScreen.handler = null;
                festivalScreen.timer.loadScreen(103, -1);
                festivalScreen.layout = festivalScreen.timer.createView(103);
                festivalScreen.layout.resourceId = 0;
                festivalScreen.layout.width2 = (short) festivalScreen.screenX;
                festivalScreen.layout.height2 = (short) festivalScreen.screenY;
                festivalScreen.panel = (AnimatedLayer) festivalScreen.layout.findById(1);
                festivalScreen.rewardText = festivalScreen.panel.name;
                if (festivalScreen.bounds2 != null) {
                    Group.removeChild(festivalScreen, festivalScreen.bounds2, null);
                    festivalScreen.bounds2 = null;
                }

                Rect listBounds = festivalScreen.layout.computeRect(3);
                ObjectList jobs = new ObjectList();
                BuildSlot item = festivalScreen.game.buildingsCache.findSlot(5027);
                if (item != null) {
                    FestivalJob job = new FestivalJob();
                    job.info = item;
                    // The job is disabled once the inventory holds at least one item with the
                    // slot's id.
                    if (festivalScreen.game.inventory.count(item.id) > 0) {
                        job.enabled = false;
                    }
                    jobs.add(job);
                }

                // jobs holds zero or one entry, so the list, its handler and the selected souvenir
                // exist only when the slot was found.
                if (jobs.size() > 0) {
                    FestivalButtonHandler buttonHandler = new FestivalButtonHandler();
                    buttonHandler.scene = festivalScreen;
                    buttonHandler.state = 1;
                    FestivalAnimator row = new FestivalAnimator();
                    row.timer = row.game.createUiCache();
                    row.timer.loadScreen(103, -1);
                    row.bind(row.timer.createView(103));
                    festivalScreen.bounds2 = new ScrollList();
                    ScrollList.init(festivalScreen.bounds2, true, jobs, row, buttonHandler);
                    festivalScreen.bounds2.spacing = 18;
                    festivalScreen.bounds2.scrollPos = 0;
                    Widget.setBounds(festivalScreen.bounds2, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                    Group.addChild(festivalScreen, festivalScreen.bounds2, null);
                    festivalScreen.bounds2.layoutItems();
                    festivalScreen.bounds2.setSelected(0);
                    festivalScreen.souvenir = (FestivalJob) jobs.get(0);
                }

                FadeAction fade = new FadeAction();
                FadeAction.start(fade, festivalScreen, false, 6, 0, 255);
                Widget.beginInteraction(festivalScreen, fade, 0, 0, festivalScreen.screenX, festivalScreen.screenY);
                break;
            }
            case 12:
                this.instance.game.screens.setScene(8, 1, false);
                break;
            case 13:
                new WorldMapScreen().start();
                break;
            case 14:
                // Command 14 opens scene 39 only while the activity toggle is on; otherwise it
                // does nothing.
                if (this.instance.game.activityConfig.activityToggleW) {
                    this.instance.game.screens.setScene(39, 1, false);
                }
                break;
            case 15:
                this.instance.game.screens.setScene(30, 1, false);
                break;
            case 16:
                VillageScene.openVillage();
                break;
            case 17:
                this.instance.game.screens.setScene(26, 1, false);
                break;
            // Command 18 casts the city scene found by cityTag and opens its menu; if no child
            // holds that tag, the call throws NullPointerException.
            case 18:
                ((CityScene) Group.findChildAt(this.instance.game.screens, this.instance.game.cityTag, true)).openMenu();
                break;
            case 19:
                this.instance.game.screens.setScene(40, 1, false);
                break;
            case 20:
                if (HomeScreen.checkStartup()) {
                    this.instance.game.screens.setScene(24, 1, false);
                }
                break;
            case 21:
                new TowerScreen().setupScene();
                break;
            case 22:
                this.instance.game.screens.setScene(46, 1, false);
                break;
            case 23: {
                // Sign-in screen on layout 68: the sign-in rewards go into a scroll list, and the
                // list is scrolled so that today's row sits in the middle.
                SignInScreen signInScreen = new SignInScreen();
                signInScreen.loader.loadScreen(68, -1);
                signInScreen.root = signInScreen.loader.createView(68);
                signInScreen.root.width2 = (short) signInScreen.screenX;
                signInScreen.root.height2 = (short) signInScreen.screenY;
                signInScreen.frame = signInScreen.root.findById(52);
                signInScreen.listener = null;
                Rect listBounds = signInScreen.root.computeRect(2);
                SignInRow row = new SignInRow();
                row.loader = row.game.createUiCache();
                row.loader.loadScreen(68, -1);
                row.setTemplate(row.loader.createView(68));
                ScrollList list = new ScrollList();
                ScrollList.init(list, true, signInScreen.game.signIn.rewards, row, null);
                list.spacing = 12;
                Widget.setBounds(list, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                // Added through the instance addChild, then laid out at once, so list.contentSize
                // is known for the scroll limit below.
                signInScreen.addChild((Widget) list, (Action) null);
                list.layoutItems();
                SignInData signIn = signInScreen.game.signIn;
                int now = signIn.game.clock.now();
                // index of the sign-in day that contains the current time, 0 if none does
                int dayIndex = 0;
                // Day i covers dayStart to dayStart + 86399 seconds from a fixed base; if now is
                // base + 200000, days 0 and 1 end before it and dayIndex stops at 2. Past the last
                // day the index falls back to 0.
                while (true) {
                    if (dayIndex >= signIn.game.signIn.days) {
                        dayIndex = 0;
                        break;
                    }
                    int dayStart = 1360425600 + 86400 * dayIndex;
                    if (now >= dayStart && now <= 86400 + dayStart - 1) {
                        break;
                    }
                    dayIndex++;
                }

                // centered is the offset that puts the middle of row dayIndex at the middle of the
                // list; with width 400, rows 100 wide, spacing 12 and dayIndex 3 it is 200 - (3 *
                // 112 + 50) = -186.
                int centered = listBounds.width / 2 - (dayIndex * (list.spacing + row.screenX) + row.screenX / 2);
                // scroll starts at the most negative offset allowed, list width minus content
                // size; with 700 of content that is 400 - 700 = -300.
                int scroll = listBounds.width - list.contentSize;
                // A positive centered value, as for the first days, clamps to 0, and a value
                // between the limit and 0 is used as is. A value past the limit keeps the limit,
                // so the rows never scroll beyond the end; with -186 and a limit of -300 the
                // offset is -186.
                if (centered > 0) {
                    scroll = 0;
                } else if (centered >= scroll) {
                    scroll = centered;
                }
                // scrollPos is set to 100 times the pixel offset, so -186 becomes -18600.
                list.scrollPos = scroll * 100;
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, signInScreen, false, 6, 0, 255);
                Widget.beginInteraction(signInScreen, fade, 0, 0, signInScreen.screenX, signInScreen.screenY);
                break;
            }
            case 24:
                this.instance.game.screens.setScene(12, 1, false);
                break;
            case 25: {
                // Exchange screen on layout 115: two labels with their texts from ExchangeText,
                // then a slider on the rect of element 4 whose handler (kind 0) points back to the
                // scene.
                ExchangeScene exchangeScene = new ExchangeScene();
                exchangeScene.listener = null;
                exchangeScene.scene.loadScreen(115, -1);
                exchangeScene.view = exchangeScene.scene.createView(115);
                exchangeScene.view.width2 = (short) exchangeScene.screenX;
                exchangeScene.view.height2 = (short) exchangeScene.screenY;
                exchangeScene.totalLabel = (TiledImageLayer) exchangeScene.view.findById(5);
                exchangeScene.totalFormat = ExchangeText.getText(591299);
                exchangeScene.sceneLabel = (TiledImageLayer) exchangeScene.view.findById(7);
                exchangeScene.itemName = ExchangeText.getText(591301);
                Rect sliderBounds = exchangeScene.view.computeRect(4);
                ExchangeSceneHandler sliderHandler = new ExchangeSceneHandler();
                sliderHandler.exchangeScene = exchangeScene;
                sliderHandler.kind = 0;
                exchangeScene.scrollBase = new SliderView();
                int yellowPoints = exchangeScene.game.getYellowPoints();
                // With enough points the slider runs from 1 to the most exchanges the points can pay
                // for and starts at that maximum; with 950 points and a cost of 300 that is 3.
                if (yellowPoints >= exchangeScene.game.exchangeRate.minAmt) {
                    // Integer division drops the remainder, so the 50 points left over from 950 at
                    // a cost of 300 buy no further exchange.
                    exchangeScene.amount = yellowPoints / exchangeScene.game.exchangeRate.minAmt;
                    exchangeScene.scrollBase.init(1, exchangeScene.amount, exchangeScene.amount, exchangeScene.game.exchangeRate.minAmt, sliderHandler);
                } else {
                    // Without enough points the slider is pinned to a single exchange, so the count
                    // is never 0 and the range is never empty.
                    exchangeScene.amount = 1;
                    exchangeScene.scrollBase.init(exchangeScene.amount, exchangeScene.amount, exchangeScene.amount, exchangeScene.game.exchangeRate.minAmt, sliderHandler);
                }

                Widget.setBounds(exchangeScene.scrollBase, sliderBounds.x, sliderBounds.y, sliderBounds.width, sliderBounds.height);
                Group.addChild(exchangeScene, exchangeScene.scrollBase, null);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, exchangeScene, false, 6, 0, 255);
                Widget.beginInteraction(exchangeScene, fade, 0, 0, exchangeScene.screenX, exchangeScene.screenY);
                break;
            }
            case 26: {
                // Daily shopping screen on layout 116: nine placeholders of the summary text are
                // filled from timestamps and the shop count, then the item list is filled by a
                // server request.
                RewardScene rewardScene = new RewardScene();
                rewardScene.listener = null;
                rewardScene.uiCache.loadScreen(116, -1);
                rewardScene.node = rewardScene.uiCache.createView(116);
                rewardScene.node.width2 = (short) rewardScene.screenX;
                rewardScene.node.height2 = (short) rewardScene.screenY;
                AnimatedLayer summary = (AnimatedLayer) rewardScene.node.findById(4);
                // fills month and day of each shop period boundary into the summary text
                Text template = rewardScene.game.dailyShop.template;
                // Appending "000" to the decimal text multiplies the value by 1000 before
                // fromMillisString reads it; a value of 1700 becomes 1700000.
                DateTime periodStart = DateTime.fromMillisString(Text.valueOf(rewardScene.game.rewardConfig.shoppingReward.getMin()).append("000"));
                periodStart.setZone(DateTime.defaultZone());
                // Each month in this block is raised by one before display, and each date is read
                // in the default zone set just before.
                Text startMonth = Text.valueOf(periodStart.month() + 1);
                Text withStartMonth = template.replace(rewardScene.game.placeholder0, startMonth);
                Text startDay = Text.valueOf(periodStart.dayOfMonth());
                Text withStartDay = withStartMonth.replace(rewardScene.game.placeholder1, startDay);
                // Placeholders 2 and 3 take resetTime minus one, the last moment before the reset,
                // so a reset falling exactly at a day boundary shows the day before; placeholders
                // 5 and 6 take resetTime itself.
                DateTime lastReset = DateTime.fromMillisString(Text.valueOf(rewardScene.game.dailyShop.resetTime - 1).append("000"));
                lastReset.setZone(DateTime.defaultZone());
                Text lastResetMonth = Text.valueOf(lastReset.month() + 1);
                Text withLastResetMonth = withStartDay.replace(rewardScene.game.placeholder2, lastResetMonth);
                Text lastResetDay = Text.valueOf(lastReset.dayOfMonth());
                Text withLastResetDay = withLastResetMonth.replace(rewardScene.game.placeholder3, lastResetDay);
                // Placeholder 4 is the daily shop count, the only value in the summary that is not
                // a date part.
                Text count = Text.valueOf(rewardScene.game.dailyShop.count);
                Text withCount = withLastResetDay.replace(rewardScene.game.placeholder4, count);
                DateTime nextReset = DateTime.fromMillisString(Text.valueOf(rewardScene.game.dailyShop.resetTime).append("000"));
                nextReset.setZone(DateTime.defaultZone());
                Text nextResetMonth = Text.valueOf(nextReset.month() + 1);
                Text withNextResetMonth = withCount.replace(rewardScene.game.placeholder5, nextResetMonth);
                Text nextResetDay = Text.valueOf(nextReset.dayOfMonth());
                Text withNextResetDay = withNextResetMonth.replace(rewardScene.game.placeholder6, nextResetDay);
                // The period end also uses getMax minus one, so the last day shown is the one the
                // period ends in, not the day after.
                DateTime periodEnd = DateTime.fromMillisString(Text.valueOf(rewardScene.game.rewardConfig.shoppingReward.getMax() - 1).append("000"));
                periodEnd.setZone(DateTime.defaultZone());
                Text endMonth = Text.valueOf(periodEnd.month() + 1);
                Text withEndMonth = withNextResetDay.replace(rewardScene.game.placeholder7, endMonth);
                Text endDay = Text.valueOf(periodEnd.dayOfMonth());
                summary.name = withEndMonth.replace(rewardScene.game.placeholder8, endDay);
                rewardScene.background = (TiledImageLayer) rewardScene.node.findById(2);
                rewardScene.template = Texts.getText(452956);
                // The background label starts as an empty Text while the template from Texts is
                // kept on the scene.
                rewardScene.background.image = new Text();
                // ShoppingPage is the item template and a RewardButtonHandler in state 0 takes
                // taps; both go into a ListView on the rect of element 7 with spacings 2 and 4.
                ShoppingPage buttonHandler = new ShoppingPage();
                buttonHandler.view = buttonHandler.game.createUiCache();
                buttonHandler.view.loadScreen(116, -1);
                buttonHandler.setPageData(buttonHandler.view.createView(116));
                RewardButtonHandler messageHandler = new RewardButtonHandler();
                messageHandler.scene = rewardScene;
                messageHandler.state = 0;
                Rect gridBounds = rewardScene.node.computeRect(7);
                rewardScene.listView = new ListView();
                ListView.setup(rewardScene.listView, false, rewardScene.itemList, buttonHandler, messageHandler);
                Widget.setBounds(rewardScene.listView, gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
                rewardScene.listView.scrollOffset = 0;
                rewardScene.listView.spacingX = 2;
                rewardScene.listView.spacingY = 4;
                Group.addChild(rewardScene, rewardScene.listView, null);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, rewardScene, false, 6, 0, 255);
                Widget.beginInteraction(rewardScene, fade, 0, 0, rewardScene.screenX, rewardScene.screenY);
                // The screen is already fading in before the daily shopping data is requested; the
                // RewardMessageHandler holds the scene so the reply can reach it.
                RewardMessageHandler dispatcher = new RewardMessageHandler();
                dispatcher.scene = rewardScene;
                TradeProtocol shopRequests = rewardScene.game.session.tradeProtocol;
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("shopping");
                Text action = new Text("getDailyShopping");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                // The request goes through the GameState session to the app's baseUrl with module,
                // controller and action names, code 8300 and empty params; command 27 sends the
                // same way with code 8500.
                gameState.session.send(appState.baseUrl, module, controller, action, 8300, params, false, true, true, dispatcher);
                break;
            }
            case 27: {
                // Level rush screen on layout 118: one view with resourceId 3 fills the screen,
                // and a second view of the same layout becomes the panel, resized to fit its
                // description.
                AbilityView abilityView = new AbilityView();
                abilityView.window.loadScreen(118, -1);
                abilityView.backup = abilityView.window.createView(118);
                abilityView.backup.resourceId = 3;
                abilityView.backup.setBounds(0, 0, abilityView.screenX, abilityView.screenY);
                abilityView.state = abilityView.window.createView(118);
                abilityView.state.hasPendingTasks();
                Text description = abilityView.game.levelRush.description;
                AnimatedLayer descriptionLayer = (AnimatedLayer) abilityView.state.findById(1);
                descriptionLayer.name = description;
                Rect textBounds = abilityView.state.computeRect(1);
                // resizes the panel to the measured size of the description
                TextPager textLayout = new TextPager();
                // The pager gets the text area's size and the description layer's text settings
                // before the layout, so the measured size matches how the layer draws.
                textLayout.setSize(textBounds.width, textBounds.height);
                textLayout.setOptions(descriptionLayer.speed, 0, 0, descriptionLayer.frameWidth, descriptionLayer.frameHeight, descriptionLayer.frameCount, 6, descriptionLayer.lineSpacing);
                textLayout.layoutText(description);
                textLayout.measureContentWidth(); textLayout.updateViewHeight();
                // The panel width changes by the measured text width minus the area width; a
                // 300-wide panel with a 200-wide area and 150-wide text becomes 250 wide.
                abilityView.state.width2 = (short) (abilityView.state.width2 - textBounds.width + textLayout.contentWidth);
                LayoutNode panel = abilityView.state;
                // margin is the panel height not used by the text; with a height of 180 and a
                // 100-high area it is 80, so 60 of text gives a panel 140 high.
                int margin = abilityView.state.height2 - textBounds.height;
                panel.height2 = (short) (textLayout.viewHeight + margin);
                TiledImageLayer timeLabel = (TiledImageLayer) abilityView.state.findById(4);
                Text timeTemplate = AbilityLookup.lookupName(251557);
                // The end of the level rush period, formatted by GameState, fills placeholder 0 of
                // the time text.
                Text endTime = GameState.formatTime(abilityView.game.rewardConfig.levelRush.getMax());
                timeLabel.image = timeTemplate.replace(abilityView.game.placeholder0, endTime);
                abilityView.label = (TiledImageLayer) abilityView.state.findById(2);
                abilityView.title = AbilityLookup.lookupName(251558);
                // The rank label starts empty while the title text is kept on the view for the
                // reply.
                abilityView.label.image = new Text();
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, abilityView, false, 6, 0, 255);
                // Centred with the resized width and height, which is why the resize has to come
                // first.
                Widget.beginInteraction(abilityView, fade,
                        (abilityView.screenX - abilityView.state.width2) / 2,
                        (abilityView.screenY - abilityView.state.height2) / 2,
                        abilityView.state.width2, abilityView.state.height2);
                // The rank reply goes to an AbilityEvent whose owner is this view, sent after the
                // fade-in has started.
                AbilityEvent rankCallback = new AbilityEvent();
                rankCallback.owner = abilityView;
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("activities");
                Text action = new Text("getMyLevelRushRank");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, module, controller, action, 8500, params, false, true, true, rankCallback);
                break;
            }
            case 28:
                new GuideScreen().show();
                break;
            case 29:
                new VillageScreen().enterVillage();
                break;
            case 30:
                GameState.getInstance().screens.setScene(66, 1, false);
                break;
            case 31:
                // the treasure maps, as leaving a map opens them (CommandHandler mode 3)
                new app.reward3.TownScene().buildItemList();
                break;
            case 32:
                new game.village.VillageScene().setupScene();
                break;
            case 33:
                // On channels 0, 9 and 29 the town scene opens when AppState's list cache has
                // entries; otherwise, and on every other channel, scene 56 opens.
                switch (this.instance.game.channelCode) {
                case 0:
                case 9:
                case 29:
                    if (AppState.getInstance().listCache.size() > 0) {
                        new TownScene().enter();
                        // This break leaves only the inner channel switch, so scene 56 is skipped
                        // just when the town scene opened.
                        break;
                    }
                    this.instance.game.screens.setScene(56, 1, false);
                    break;
                default:
                    this.instance.game.screens.setScene(56, 1, false);
                    break;
                }
                break;
            case 35:
                new LuckyWheelScreen().loadWheel();
                break;
            case 36: {
                // tab, reset and the activity target are set after initLayout returns, and the
                // target becomes a new PlayerInfo.
                FlowerLogActivity flowerLog = new FlowerLogActivity();
                flowerLog.initLayout();
                flowerLog.reset = true;
                flowerLog.tab = 2;
                flowerLog.game.activity.target = new PlayerInfo();
                break;
            }
            case 37: {
                GameState gameState = GameState.getInstance();
                int now = gameState.clock.now();
                // time left of the three days after the account was created
                int remaining = gameState.player.registerDate + 259200 - now;
                if (remaining > 0) {
                    Text duration = Text.formatTime(remaining, 1, 3);
                    Text title = StringTable.getString(378776);
                    Text message = StringTable.getString(378774).replace(gameState.placeholder0, duration);
                    // The dialog gets type 6 and no listener.
                    new GameDialog().showWithListener(title, message, 6, null);
                }
                break;
            }
            case 38:
                GameState.getInstance().weddingManager.dispatchNextAction();
                break;
            case 39: {
                // Wired like mode 0's command 42, but the join request goes through the session's
                // gearModule with true.
                MenuClickListener clickListener = new MenuClickListener();
                clickListener.menu = this.instance;
                game.village.fight.FightRequests duelRequests = this.instance.game.session.gearModule;
                duelRequests.requestJoin(clickListener, true);
                break;
            }
            case 40:
                new WeddingPreviewScreen().setupScene();
                break;
            case 41:
                this.instance.game.screens.setScene(58, 1, false);
                break;
            case 42:
                new VillagePanel().buildPanel();
                break;
            case 43:
                this.instance.game.screens.setScene(59, 1, false);
                break;
            default:
                break;
            }
            break;
        }
        case 9: {
            // Mode 9 ignores the event and puts the player's name with server into element 2 of
            // the HUD root, which must be a TiledImageLayer or the cast throws.
            Text profile = this.instance.game.player.getNameWithServer();
            ((TiledImageLayer) this.instance.root.findById(2)).image = profile;
            break;
        }
        case 10: {
            // Mode 10 stores the command like mode 0 and handles only commands 33 to 35, the same
            // way mode 0 does.
            HeatList command = (HeatList) event;
            this.instance.lastCommand = command.value;
            // Only commands above 0 close an open message box first; 0 or a negative value leaves
            // it open.
            if (command.value > 0 && this.instance.messageBox != null) {
                this.instance.messageBox.onComplete(null);
            }

            switch (command.value) {
            case 33: {
                WeddingManager weddingManager = this.instance.game.weddingManager;
                WeddingManager.showWeddingPanel();
                break;
            }
            case 34: {
                MentorManager mentorManager = this.instance.game.mentorManager;
                MentorManager.openMentorPanel();
                break;
            }
            case 35:
                GuildNavigator.openGuildScreen(this.instance.game.guild.guildInfo.guildId);
                break;
            default:
                break;
            }

            // As in mode 0, the event goes on to parentScreen after any command, whether or not it
            // was handled.
            if (this.instance.parentScreen != null) {
                this.instance.parentScreen.onComplete(event);
            }
            break;
        }
        // Unbound or unknown modes end here, having only closed the popups.
        default:
            break;
        }
    }
}
