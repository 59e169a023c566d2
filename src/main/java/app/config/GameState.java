package app.config;

import engine.Actor;
import app.mathutil.Text;
import app.model2.PetRoster;
import app.model3.GameSettings;
import app.model3.PlayerInfo;
import app.model3.SoundManager;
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
   public ScreenController screenSwitcher;
   public PlatformBase platform;
   public PakCache pakCache;
   public SoundManager soundManager;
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
   // Last platform event handed to the game.
   public int eventType;
   public int eventSubType;
   public Object eventData;
   public int locationState;
   public Text userName;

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
      this.screenSwitcher = new ScreenController();
      this.session = new GameSession();
      this.pakCache = new PakCache();
      this.soundManager = new SoundManager();
      this.settings = new GameSettings();
      this.player = new PlayerInfo();
      this.petData = new PetRoster();
      this.saveNames = new SaveNames();
      this.filterData = new FilterData();
   }

   /**
    * True for a null text or one of length 0.
    */
   public static boolean isNullOrEmpty(Text text) {
      return text == null || text.length() == 0;
   }

   // Part P1
   // Bag (knapsack) counts and the price of an extra slot; gift formulas; couple pets; artifacts.
   public app.gift.GiftCounter giftCounter;
   public m.aj.gift.GiftFormulaConfig formulaConfig;
   public app.pet.data2.PetManager petManager;
   public com.game.artifact.ArtifactManager artifactManager;
   // The training options and the pet being trained.
   public app.pet.train.data.PetTrainData trainData;
   // Names (Widget.bounds) the pet screens and panels go by, so they can be found in the tree.
   public Text petScreenId = new Text("petScreen");
   public Text formationName = new Text("formation");
   public Text villageBounds = new Text("petMode");
   public Text petPanelBounds = new Text("petPanel");
   public Text shopConfig = new Text("villageSelect");

   {
      this.giftCounter = new app.gift.GiftCounter();
      this.formulaConfig = new m.aj.gift.GiftFormulaConfig();
      this.petManager = new app.pet.data2.PetManager();
      this.artifactManager = new com.game.artifact.ArtifactManager();
      this.trainData = new app.pet.train.data.PetTrainData();
   }
}
