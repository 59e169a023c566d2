package app.config;

import engine.Actor;
import game.dungeon.stage.DungeonConfig;
import app.mathutil.Text;
import app.model2.PetRoster;
import app.model3.GameSettings;
import app.model3.PlayerInfo;
import app.model3.SoundManager;
import app.condition.GuideController;
import app.layout2.UiCache;
import app.mathutil.ImageLoader;
import app.mathutil.ObjectList;
import game.massfight.MassFight;
import game.village.model.LandManager;
import app.scene.ScreenController;
import app.session.GameSession;
import platform.sdk.PlatformBase;

/**
 * The one central game state: the session, the screen switcher, the player's data and the
 * tables. Created lazily on first call; resetInstance() drops it (logout, account change) so
 * the next call builds a fresh one. Actor.game always points at the current instance.
 */
public final class GameState extends Actor {
   public static GameState instance;

   // The session with the game server (requests, replies, module handlers).
   public GameSession session;
   // The screen switcher; it is also the root group that is drawn each frame.
   public ScreenController screens;
   public PlatformBase platform;
   public PakCache pakCache;
   public SoundManager sound;
   public GameSettings settings;
   public PlayerInfo player;
   public PetRoster petData;
   public SaveNames saveNames;
   public FilterData filterData;

   // Channel zone; picks the first screen and some per-channel behaviour.
   public int zoneId;
   public int channelCode;
   // Login progress as the start's platform events see it: 0 none, 1 logging in.
   public int loginPhase;
   // Set when the state must be rebuilt; shown once the new state is up.
   public Text pendingText;
   // Last platform event handed to the game, -1 once handled: its type (8 text input submitted,
   // the text in eventData; 9 cancelled; -2 an event without data, its type in eventSubType).
   public int eventCode = -1;
   public int eventSubType;
   public Object eventData;
   public int locationState;
   public Text userName;
   // Login progress of the start's login scenes: the login step, the pending login data, and
   // the message they show.
   public int loginState;
   public int loginStage;
   public Object pendingLogin;
   public Text message;
   public boolean audioOn;

   // Touch routing of the UI tree (app.ui.Group): the widgets that hold the touch, and the
   // path of the last touched widget up to the root, applied on the next frame when pending.
   public ObjectList captureStack;
   public ObjectList eventPath;
   public boolean eventPathPending;

   // Seed tables: the saved and the latest version; the "more apps" list.
   public SeedVersion seedVersion;
   public MoreAppsCache moreApps;
   // Server time in seconds from the last login/time reply, and the zone offset for day starts.
   public int serverTime;
   public int timeZoneOffset;
   public GuideController guide;
   // The images the screens' layouts draw, shared by every layout cache.
   public ImageLoader imageCache;
   public LandManager buildingsCache;
   public MassFight massFight;

   /**
    * Created lazily on first call; later calls return the same instance. The instance is
    * published before its parts are built, so parts that ask for it while being built get it.
    */
   public static GameState getInstance() {
      if(instance == null) {
         instance = new GameState();
         game = instance;
         instance.create();
      }

      return instance;
   }

   /**
    * Drops the current state; the next getInstance() builds a new one.
    */
   public static void resetInstance() {
      instance = null;
      game = null;
      getInstance();
   }

   private void create() {
      this.screens = new ScreenController();
      this.session = new GameSession();
      this.pakCache = new PakCache();
      this.sound = new SoundManager();
      this.settings = new GameSettings();
      this.player = new PlayerInfo();
      this.petData = new PetRoster();
      this.saveNames = new SaveNames();
      this.filterData = new FilterData();
      this.seedVersion = new SeedVersion(this.saveNames.seedVersionFile, this.saveNames.seedVersionKey);
      this.moreApps = new MoreAppsCache();
      this.guide = new GuideController();
      this.imageCache = new ImageLoader();
      this.buildingsCache = new LandManager();
      this.massFight = new MassFight();
   }

   /**
    * A new layout cache for one screen; it shares the game's image cache and text context.
    */
   public UiCache createUiCache() {
      UiCache cache = new UiCache();
      cache.imageCache = this.imageCache;
      return cache;
   }

   /**
    * True for a null text or one of length 0.
    */
   public static boolean isNullOrEmpty(Text text) {
      return text == null || text.length() == 0;
   }

	// Part N
	// Server notices of the loading screen's notice board (10900).
	public m.notice.model.NoticeList noticeList = new m.notice.model.NoticeList();
	// Loader of the start's notice list; set once a login reply asks for it.
	public app.startup3.NoticeLoader noticeLoader;
	// Login screens start at their second step when set.
	public boolean quickStart;
	// Connection state of the pending-request queue; 2 takes the server time from replies.
	public int connectState;
	// Server error kept until it is shown; while set, replies are not dispatched.
	public Text pendingError;

   // Part L
   // Login and server choice: the login flag the server-choice scene clears when the platform
   // reports no login, the notice shown before a role's server is entered, the invite data of
   // the login reply, the location service started after login, and the login scene's pending
   // step and dialog.
   public int loginFlag;
   public Text pendingNotice;
   public m.bt.invite.InviteInfo inviteInfo = new m.bt.invite.InviteInfo();
   public geo.location.LocationService locationService;
   public int pendingId;
   public Object pendingDialog;

	// Part Q
	// Text templates fill their numbered placeholders ("$0", "$1", ...) through Text.replace.
	public Text placeholder0 = new Text("$0");
	public Text placeholder1 = new Text("$1");
	public Text placeholder2 = new Text("$2");
	public Text placeholder3 = new Text("$3");
	// Which activities are open; quest rewards of type 10 switch them on.
	public app.village.data2.ActivityConfig activityConfig = new app.village.data2.ActivityConfig();

	/**
	 * The player's level (the guide, the level goals and the level tables compare with it).
	 */
	public int getCash() {
		return this.player.getLevel();
	}

	// Quest rewards: each adds to one of the player's attributes (the slots PlayerInfo reads
	// from the server: 0 FBMoney, 1 levelExp, 2 goodsNum, 3 money, 4 mana, 5 monBallNum,
	// 6 reputation).
	public void tryLevelUp(int exp) {
		this.addAttribute(1, exp);
	}

	public void addGold(int amount) {
		this.addAttribute(0, amount);
	}

	public void addSlot2(int amount) {
		this.addAttribute(2, amount);
	}

	public void addCoins(int amount) {
		this.addAttribute(3, amount);
	}

	public void addSlot4(int amount) {
		this.addAttribute(4, amount);
	}

	public void addTicket(int amount) {
		this.addAttribute(5, amount);
	}

	public void addSlot6(int amount) {
		this.addAttribute(6, amount);
	}

	private void addAttribute(int index, int amount) {
		this.player.attributes.set(index, this.player.attributes.get(index) + amount);
	}

	// Part S
	// The visited player's card, message board and flower log/rank lists (villagecp replies).
	public app.model3.ActivityConfig activity = new app.model3.ActivityConfig();
	// Friends' worship state: levels, counters and the worshipped friends (worship replies).
	public app.friend2.FriendData friendData = new app.friend2.FriendData();
	// World/guild chat: messages, horns and the last message ids polled.
	public village.chat.model.ChatState chatState = new village.chat.model.ChatState();
	// The village rank settings of the player card screen.
	public village.state.VillageConfig villageConfig = new village.state.VillageConfig();
	// Part B
   // campaign progress (areas, stage stars, target stage); built once the text tables are loaded
   public app.battle3.GameRecord gameRecord;
   // campaign tables from the dungeon seed: enemies, stages and areas
   public DungeonConfig dungeonConfig;
   // equipment stats per colour
   public m.aj.gift.ColorStatsConfig colorStats;
   {
      dungeonConfig = new DungeonConfig();
      colorStats = new m.aj.gift.ColorStatsConfig();
   }

	// Part R
	// Marriage: proposals, couple, rings and wedding times.
	public app.session2.WeddingManager weddingManager = new app.session2.WeddingManager();
	// Mentors and apprentices of the player.
	public app.mentor.MentorManager mentorManager = new app.mentor.MentorManager();

   // Part U
   /** The game's random source (UI effects). */
   public app.mathutil.LcgRandom random = new app.mathutil.LcgRandom();
   /** Names the popups and screens go by, found again with findChild. */
   public Text defaultBounds = new Text("default");
   public Text hudName = new Text("hud");
   public Text villageName = new Text("village");
   /** The list cell under a press and the grid cell being dragged, if any. */
   public app.dialog.TileCell pressedCell;
   public app.dialog.TileCell draggedCell;
}
