package app.config;

import engine.Actor;
import game.dungeon.stage.DungeonConfig;
import app.mathutil.Text;
import app.model2.Pet;
import app.model2.PetRoster;
import app.model3.GameSettings;
import app.model3.PlayerInfo;
import app.model3.SoundManager;
import app.condition.GuideController;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.ImageLoader;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.sprite.Sprite;
import app.mathutil.AppInfo;
import app.mathutil.Canvas2;
import app.mathutil.DateTime;
import app.mathutil.ScreenMetrics;
import app.mathutil.GameClock;
import app.mathutil.LcgRandom;
import app.json.JsonArray;
import app.json.JsonObject;
import app.scode.data.SCodeState;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import game.massfight.MassFight;
import game.village.model.LandManager;
import game.village.model.LandObject;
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

   // Published and its core parts built (create) before the parts' fields below, so the parts
   // they create find the game state and its core instead of building a second one.
   {
      instance = this;
      game = this;
      create();
   }

   // The session with the game server (requests, replies, module handlers).
   public GameSession session;
   // The screen switcher; the scenes are its children (the popups stand on the root).
   public ScreenController screens;
   // The root drawn and ticked each frame (the touch highlight, the guide's steps, the online
   // time); the screen switcher is its child.
   public GuildMember rootScreen;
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
   // Set when the state must be rebuilt (a logout, or a request the server refused: then no reply
   // is dispatched and no request sent); shown once the new state is up.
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
   // The game's clock: the server's time, running on from the last time reply (the device's time
   // until then); and the device's time taken at that reply.
   public GameClock clock;
   public GameClock localClock;
   // Names of the save files (the seed tables' checksums), and the seed tables by name
   // (app.config.PakNames) as the seed reply or the cached files hold them.
   public ConfigKeys configKeys;
   public JsonObject seeds;
   // The security code state and the saved code it falls back to on a failed check.
   public SCodeState sCodeState;
   public Text savedSCode;
   public InviteCode invite;
   // The game's texts and names by id (dialogs, labels, item and pet names).
   public NameTable nameTable;
   // The game's named texts (app.config.text), read by field name.
   public app.config.text.GameTexts texts = new app.config.text.GameTexts();
   // The game's random numbers (effects, positions, picks).
   public LcgRandom random;
   public GuideController guide;
   // The images the screens' layouts draw, shared by every layout cache.
   public ImageLoader imageCache;
   // The sprite bank the layouts' effect layers load from (UiCache.soundBank), made on first use.
   public app.sprite.SpriteBank spriteBank;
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
      // the channel's platform adapter, handed over by HLApplication at start
      this.platform = PlatformBase.getInstance();
      this.screens = new ScreenController();
      this.rootScreen = new GuildMember();
      this.rootScreen.addChild(this.screens, null);
      this.session = new GameSession();
      this.pakCache = new PakCache();
      // the base layer: the home island (#4) loads its paks without a layer of its own
      this.pakCache.pushLayer();
      this.sound = new SoundManager();
      this.settings = new GameSettings();
      // the player's saved settings (login, sound, reminders, nearby filter), written by save()
      this.settings.load();
      this.player = new PlayerInfo();
      this.petData = new PetRoster();
      this.saveNames = new SaveNames();
      this.filterData = new FilterData();
      this.seedVersion = new SeedVersion(this.saveNames.seedVersionFile, this.saveNames.seedVersionKey);
      this.moreApps = new MoreAppsCache();
      this.guide = new GuideController();
      this.imageCache = new ImageLoader();
      // before the land manager: its slot registry reads the keys
      this.configKeys = new ConfigKeys();
      this.buildingsCache = new LandManager();
      this.massFight = new MassFight();
      this.chat = new app.social.store.ObjectStore();
      this.clock = new GameClock();
      this.timeZoneOffset = DateTime.timezoneOffsetHours();
      this.seeds = new JsonObject();
      this.sCodeState = new SCodeState();
      this.invite = new InviteCode();
      this.random = new LcgRandom();
      this.nameTable = new NameTable();
      this.rewardSchedule = new app.rewards.RewardSchedule();
      this.escorts = new app.escort.data.EscortManager();
   }

   /**
    * Keeps the seed tables of the seed reply (opcode 1006) or of the cached seed files, each
    * under its table name (PakNames), and builds the tables read from them: the campaign
    * (enemies, stages, areas) from the dungeon seed.
    */
   public void loadSeeds(JsonObject tables) {
      this.seeds = tables;
      PakNames names = new PakNames();
      // the pet catalog first: the campaign's enemies take their class from their species
      this.petData.petSlots.load(tables.getObject(names.pet), tables.getObject(names.petLevel));
      this.dungeonConfig.load(tables.getObject(names.dungeon));
      this.bossState.load(tables.getObject(names.gboss));
      this.massFight.loadConfig(tables.getObject(names.newFight));
      this.arenaEvent.loadFromJson(tables.getObject(names.masterFight));
      this.rankingCache.loadRankings(tables.getObject(names.arenaAward));
      // the price of an arena fight bought beyond the free ones (ArenaScreen: the n-th costs n
      // times it), a price entry (FBPrice) under the award table's extraFight
      JsonObject arena = tables.getObject(names.arenaAward);
      JsonObject extraFight = arena == null ? null : arena.getObject(new Text("extraFight"));
      this.buildingLimits.extraFight.price = extraFight == null ? 0 : extraFight.getInt(new Text("FBPrice"));
      this.levelTable.load(tables.getObject(names.userUpLevel));
      this.exchangeRate.load(tables.getObject(names.yellow));
      this.weddingManager.parseSaveData(tables.getObject(names.couple));
      // the couple pets (the couple's screen, CoupleScreen.refresh: their level asked for)
      this.petManager.loadTemplates(tables.getArray(names.couplePet));
      this.mentorManager.loadMentorData(tables.getObject(names.mentor));
      this.catalogs.load(tables.getObject(names.skill));
      // the bag's free slots and the price of each slot bought beyond them (the bag #35)
      this.giftCounter.loadConfig(tables.getObject(names.stuffKnapsack));
      // and the kinds of item it holds, with the coins a sale pays (the sale, GiftScene)
      this.giftCounter.loadStuffs(tables.getObject(names.giftStuff));
      // the horns' prices (the chat's horn page, app/village/screen2/VillagePage)
      this.chatState.readHornPrices(tables.getObject(names.csChat));
      // the guild settings: the coins a new guild costs, the level asked for, its buildings' terms
      this.guild.applyConfig(tables.getObject(names.guild));
      if (tables.getArray(names.train) != null) {
         this.trainData.parseTrainList(tables.getArray(names.train));
      }
      this.gems.loadDefinitions(tables.getObject(names.gem));
      this.gems.loadLevels(tables.getObject(names.gemLevel));
      this.contracts.loadTemplates(tables.getArray(names.contract));
      this.craftRecipes.load(tables.getArray(names.lifeSkill));
      if (tables.getArray(names.tech) != null) {
         this.techTable.loadTechs(tables.getArray(names.tech));
      }
      // the artifacts' prices, levels and forge recipes (the forge #28, a pet's artifacts)
      if (tables.getObject(names.artifacts) != null) {
         this.artifacts.loadConfig(tables.getObject(names.artifacts));
      }
      this.buildingsCache.registry.load(tables.getObject(names.buildings));
      // the crops a field takes (the crop page, planting, the field's states)
      this.manorSlots.load(tables.getObject(names.crops));
      this.guide.loadMissions(tables.getObject(names.mission));
      // the daily targets' tasks and the rewards their points reach (TaskBoard)
      this.taskBoard.loadConfig(tables.getObject(names.dailyTarget));
      // the VIP levels (level 0 first, then one per row) and their privileges; the mine settings
      this.vip.loadVipItems(tables.getArray(names.vipLevel));
      this.vip.loadVipCounters(tables.getArray(names.vipPrivilege));
      this.mineData.loadConfig(tables.getObject(names.mine));
      // the worship levels (the worship building 3022 and the friends panel #30)
      this.friendData.loadFromJson(tables.getObject(names.worship));
      // the breeding cells' prices and times; the succession prices
      this.village.loadPetConfig(tables.getObject(names.breed));
      this.succession.loadSlots(tables.getObject(names.succession));
      // the radar's levels (their price and the level asked for) and the fast catch's times
      this.catching.state.loadRadarRules(tables.getObject(names.petCatch));
      // the pet fragments, lists: the universal fragments a species decomposes into and what
      // fragments buy (the fragment screen, PetExchangeScene)
      this.petExchange.loadFragmentEntries(tables.getArray(names.petDecompose));
      this.petExchange.loadExchangeItems(tables.getArray(names.petFragment));
      // the stats of a pet's gifts by colour (EquipItem), a list
      if (tables.getArray(names.giftColor) != null) {
         this.colorStats.parseColorStats(tables.getArray(names.giftColor));
      }
      // the gifts' upgrade prices by level (EquipItem.getStatValue), a list: GiftLevel (guess)
      if (tables.getArray(names.giftLevel) != null) {
         this.colorStats.parseGradePrices(tables.getArray(names.giftLevel));
      }
      // the gifts' colour upgrades by colour and slot (ScriptRunner 17, PageLoader), Gift (guess)
      this.formulaConfig.loadFormulas(tables.getObject(names.gift));
      // the treasure hunt's uses a day, cooldown and cooldown price, items, maps and rewards
      this.treasure.loadFromConfig(tables.getObject(names.treasure));
      // the furnace's enemies, floors and doors (the door choice and the floors #39)
      this.floorData.loadFurnaces(tables.getObject(names.furnace));
      // the key/door grid's floors, items and rewards (MapManager.loadGrid: the grid map #20)
      this.mapManager.loadLevel(tables.getObject(names.magicJower));
      // the magic space's cooldown, cell and refresh prices, NPC experience and NPCs (#26)
      this.magicSpace.loadConfig(tables.getObject(names.magicSpace));
      // the lucky draws: the lucky wheel's levels (#35), meditation's times and items (#40), the
      // fruit machine's prizes and price (#46)
      this.luckySchedule.loadLevels(tables.getArray(names.diamondMachine));
      this.meditation.loadConfig(tables.getObject(names.meditation));
      this.fruitState.parseRewardItem(tables.getObject(names.fruit));
      // the daily lottery's prizes its cards show (menu 0, TaskScene)
      this.lottery.loadEntries(tables.getArray(names.dice));
      // the God of Wealth reel's days, draws and prices (menu 32, game.village.VillageScene)
      this.fortune.load(tables.getObject(names.caiShen));
      // the escort NPCs, refresh prices, escorts and robs a day, rob profit and cooldown (#8)
      this.escorts.loadNpcConfig(tables.getObject(names.escort));
      // the dragon clones and what each needs (the clone screen #65)
      this.buildingLoader.loadBuildings(tables.getArray(names.dragonClone));
      // the dragon veins, evolutions and shop limits (tables dragon_venation, dragon_evolution,
      // dragonOther)
      this.dragonData.loadVenations(tables);
      // the role skills, their levels' experience and the rig slots' levels (tables roleSkill,
      // roleSkillOther: the role-skill screen #59 and the rig #60)
      this.skillData.loadRoleSkills(tables);
   }

   /**
    * Applies the manor index reply (opcode 1000) once the seed tables are loaded: the player's
    * base data under "user", the island's buildings under "mybuildings".
    */
   public void applyServerData(JsonObject data) {
      Text key = new Text("user");
      if(data != null && data.has(key)) {
         this.player.loadFrom(data.getObject(key), false);
      }
      // the player's buildings on the home island (CityScene places them when it opens); a
      // building known already (a later refresh, 1110) takes the new state in place
      key = new Text("mybuildings");
      JsonArray buildings = data == null ? null : data.getArray(key);
      for(int i = 0; buildings != null && i < buildings.length(); i++) {
         JsonObject item = buildings.getObject(i);
         LandObject land = this.buildingsCache.findById(item.getInt(new Text("mybId")));
         if(land != null) {
            land.load(item);
         } else {
            this.buildingsCache.cells.add(LandObject.fromConfig(item));
         }
      }
      // the festive events' periods and settings, and the player's own lucky wheel
      this.rewardConfig.parse(data);
      this.luckySchedule.loadCreateInfo(data == null ? null : data.getObject(new PakNames().diamondMachine));
      // the role's magic space as saved: open cells, cooldowns, the NPC standing by (#26)
      this.magicSpace.applyOverrides(data == null ? null : data.getObject(new Text("myMagicSpace")));
      // the player's fragments by species (the fragment screen's exchange tab; the key is a guess)
      this.petExchange.loadPetCounts(data == null ? null : data.getArray(new Text("myPetFragment")));
      // the role's pets (Pet.readFields; a pet the game holds takes them in place), the layout of
      // its formation (FormationScreen's), the bag's counts, its artifacts and the missions it has
      // finished, as the server keeps them (the keys but mypets are guesses)
      JsonArray pets = data == null ? null : data.getArray(new Text("mypets"));
      for(int i = 0; pets != null && i < pets.length(); i++) {
         Pet pet = this.petData.pets.find(pets.getObject(i).getInt(new Text("mypId")));
         if(pet != null) {
            pet.readFields(pets.getObject(i));
         } else {
            pet = new Pet();
            pet.readFields(pets.getObject(i));
            this.petData.pets.addPet(pet, false, false);
         }
      }
      if(data != null && data.has(new Text("myformation"))) {
         this.petData.pets.petBook.parse(data.getText(new Text("myformation")));
      }
      JsonObject stuff = data == null ? null : data.getObject(new Text("myGiftStuff"));
      ObjectList items = stuff == null ? new ObjectList() : stuff.keys();
      for(int i = 0; i < items.size(); i++) {
         int id = Integer.parseInt(((Text) items.get(i)).value);
         this.giftCounter.changeCount(id, stuff.getInt((Text) items.get(i)) - this.giftCounter.getCount(id));
      }
      // the artifacts as a team's snapshot carries them (ArtifactManager.load: one held is updated)
      this.artifacts.load(data == null ? null : data.getArray(new Text("myArtifacts")));
      // the role's dragon veins as the server keeps them (DragonData.loadVenationList, myVenation)
      if(data != null) {
         this.dragonData.loadVenationList(data);
      }
      // the role's contract tiers and tech levels under a team snapshot's keys (PetTeam.readFrom;
      // that the login carries them there is a guess)
      this.contracts.loadOwnedContracts(data == null ? null : data.getArray(new Text("contract")));
      this.techTable.loadTechLevels(data == null ? null : data.getArray(new Text("tech")));
      // the guide's missions read again without the finished ones (GuideController.loadMissions)
      JsonObject finished = data == null ? null : data.getObject(new Text("myFinishedMissions"));
      if(finished != null) {
         this.guide.finished = finished;
         this.guide.loadMissions(this.seeds.getObject(new PakNames().mission));
      }
      // the role skills as the role-skill replies carry them (myRoleSkillGM, myRoleSkill), and the
      // breeding cells (the key myBreedCells is a guess: no reply of the first commit names one)
      this.skillData.loadMyRoleSkills(data);
      if(data != null && data.has(new Text("myBreedCells"))) {
         this.village.loadVillageCells(data.getObject(new Text("myBreedCells")));
      }
      // the role's gem bag: its size (the key is a guess) and its gems, in the bag and on the pets'
      // slots, as a team's snapshot carries them (MyGems); the gem machine's found gems as its
      // replies carry them (myGemFind)
      if(data != null && data.has(new Text("myGemNum"))) {
         this.gems.count = data.getInt(new Text("myGemNum"));
         JsonArray owned = data.getArray(new Text("MyGems"));
         this.gems.loadGems(owned == null ? new JsonArray() : owned);
      }
      JsonObject found = data == null ? null : data.getObject(new Text("myGemFind"));
      if(found != null) {
         this.gemSlots.loadSlots(found.getText(new Text("GemIds")));
      }
   }

   /**
    * A new layout cache for one screen; it shares the game's image cache and text context.
    */
   public UiCache createUiCache() {
      UiCache cache = new UiCache();
      cache.imageCache = this.imageCache;
      if (this.spriteBank == null) {
         this.spriteBank = new app.sprite.SpriteBank();
         this.spriteBank.pool = this.imageCache;
      }
      cache.soundBank = this.spriteBank;
      return cache;
   }

   /**
    * The player's gold: attribute slot 0, the server's FBMoney (the costs paid in gold compare
    * with it; addGold adds to it).
    */
   // Set when the manor's data changed on the server: actions then refresh the manor instead.
   public boolean manorStale;

   public boolean isManorStale() {
      return this.manorStale;
   }

   public int getGold() {
      return this.player.attributes.get(0);
   }

   /**
    * Closes every popup over the screens (child 0 of the root), so the scene shows and takes
    * input again; the bot tasks call it when a popup still blocks them after 30 ticks.
    */
   public void refreshDisplays() {
      for (int i = this.rootScreen.children.size() - 1; i > 0; i--) {
         this.rootScreen.removeChild((app.ui.Widget) this.rootScreen.children.get(i), null);
      }
   }

   /**
    * True for a null text or one of length 0.
    */
   public static boolean isNullOrEmpty(Text text) {
      return text == null || text.length() == 0;
   }

   // The client's version, drawn at the top right of the start and battle screens.
   static Text versionText;

   public static void drawHeader(Canvas2 canvas) {
      if(versionText == null) {
         versionText = AppInfo.getVersionName();
      }

      int size = Canvas2.getFont();
      Canvas2.setFont(-1);
      int x = ScreenMetrics.getScaledWidth() - Canvas2.measureText(versionText.value) - 4;
      canvas.drawText(versionText, x, 4, 0xFFFFFFFF, 0xFF000000, 0x1FF);
      Canvas2.setFont(size);
   }

   /**
    * A count in the short form the screens show: below 10000 as it is, else in units of 10000
    * with one decimal when it has one, e.g. 12000 as 1.2 and 30000 as 3 with the unit's sign.
    */
   public static Text formatNumberShort(int value) {
      if(value < 10000 && value > -10000) {
         return new Text(String.valueOf(value));
      }

      int tenth = Math.abs(value % 10000) / 1000;
      String text = String.valueOf(value / 10000);
      if(tenth != 0) {
         text = text + "." + tenth;
      }

      return new Text(text + "\u4e07");
   }

   /**
    * formatNumberShort for the number fonts (TextLayer.setShiftedText(text, '0')), whose images
    * follow the digits' order: the ten-thousand sign and the point are written as the characters
    * after '9' (':' and ';'), which pick the images after the digits.
    */
   public static Text formatNumberShortAlt(int value) {
      return new Text(formatNumberShort(value).value.replace('\u4e07', ':').replace('.', ';'));
   }

   /**
    * A time in seconds as month-day, e.g. 03-08.
    */
   public static Text formatMonthDay(int seconds) {
      return formatLocalTime("MM-dd", seconds);
   }

   /**
    * A time in seconds as month-day hour:minute, e.g. 03-08 20:30.
    */
   public static Text formatMonthDayTime(int seconds) {
      return formatLocalTime("MM-dd HH:mm", seconds);
   }

   /**
    * A time in seconds as year-month-day, e.g. 2013-03-08.
    */
   public static Text formatDate(int seconds) {
      return formatLocalTime("yyyy-MM-dd", seconds);
   }

   /**
    * A time in seconds as year-month-day hour:minute, e.g. 2013-03-08 20:30.
    */
   public static Text formatDateTime(int seconds) {
      return formatLocalTime("yyyy-MM-dd HH:mm", seconds);
   }

   /**
    * A time in seconds as hour:minute, e.g. 20:30.
    */
   public static Text formatTime(int seconds) {
      return formatLocalTime("HH:mm", seconds);
   }

   // Times are shown in the zone of timeZoneOffset (hours east of UTC).
   static Text formatLocalTime(String pattern, int seconds) {
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      return new Text(format.format(new Date((seconds + (long)getInstance().timeZoneOffset * 3600L) * 1000L)));
   }

   /**
    * Checks a name the player gives (role, guild): 0 when it may be used, -3 when it is empty,
    * -2 when it is wider than 12 (a character outside ASCII counts 2), -1 when it holds a
    * character other than a letter or a digit (spaces, marks, the text markup's `).
    */
   public static int validateUserName(Text name) {
      int length = name.length();
      if(length == 0) {
         return -3;
      }

      int width = 0;
      for(int i = 0; i < length; ++i) {
         char c = name.charAt(i);
         if(!Character.isLetterOrDigit(c)) {
            return -1;
         }

         width += c < 128 ? 1 : 2;
      }

      return width > 12 ? -2 : 0;
   }

   /**
    * Places a layout element's effect in a box once its sprite is loaded. The element draws the
    * sprite around the box's centre; this moves the sprite's bounding box against the box by the
    * alignment flags: 1 centred across, 8 at the right edge, else at the left; 2 centred down,
    * 32 at the bottom, else at the top. E.g. 3 centres it.
    */
   public static void adjustCamera(NestedEffectLayer layer, Rect box, int flags) {
      adjustCameraWithOffset(layer, box, flags, 0);
   }

   /**
    * As adjustCamera, then lifted by offset pixels.
    */
   public static void adjustCameraWithOffset(NestedEffectLayer layer, Rect box, int flags, int offset) {
      Sprite sprite = layer.effect;
      Rect bounds = sprite.bounds;
      if((flags & 1) != 0) {
         sprite.screenX = -(bounds.x + bounds.width / 2);
      } else if((flags & 8) != 0) {
         sprite.screenX = box.width / 2 - (bounds.x + bounds.width);
      } else {
         sprite.screenX = -box.width / 2 - bounds.x;
      }

      if((flags & 2) != 0) {
         sprite.screenY = -(bounds.y + bounds.height / 2);
      } else if((flags & 32) != 0) {
         sprite.screenY = box.height / 2 - (bounds.y + bounds.height);
      } else {
         sprite.screenY = -box.height / 2 - bounds.y;
      }

      sprite.screenY -= offset;
   }

	// Server notices of the loading screen's notice board (10900).
	public m.notice.model.NoticeList noticeList = new m.notice.model.NoticeList();
	// Loader of the start's notice list; set once a login reply asks for it.
	public app.startup3.NoticeLoader noticeLoader;
	// Connection state of the pending-request queue; 2 takes the server time from replies.
	public int connectState;
	// Progress of the start: 2 once the loading scene has read the player's data, 3 after a login reply.
	public int phase;
	// Friend search results and the friend invites received (friend replies 517, 572).
	public app.model3.FriendSearch friendSearch = new app.model3.FriendSearch();
	// The game's own id in the more-apps list and at the notice server (the list leaves it out).
	public int appId;
	// Counts by stat index: the player's action counts (friends worshipped, buildings built, pool
	// income collected) and the counts the reward replies set (the collect screen counts the
	// empty ones).
	public app.model3.ActionStats stats = new app.model3.ActionStats();
	// The level that unlocks more buildings, and whether a level-up plays its animation.
	public app.model3.LevelUnlock levelData = new app.model3.LevelUnlock();
	public boolean showLevelupAnim = true;
	// The session context the start verifies (StartupState.verifySession); null until set.
	public Text context;
	// The status message over the screens.
	public app.model3.StatusMessage messages = new app.model3.StatusMessage();
	// Events queued until the player has entered a server.
	public app.model3.EventQueue eventQueue = new app.model3.EventQueue();
	// What the pet screens show of the roster, and the item and pet templates.
	public app.model2.PetViews view = new app.model2.PetViews();
	public app.model2.TemplateCatalog catalogs = new app.model2.TemplateCatalog();
	// Images loaded from the resource server by name (the avatars).
	public app.net.ResourceCache resourceCache = new app.net.ResourceCache();

	/** Sets dayEndTime to the end of the current server day (the next midnight in the game's zone). */
	public void updateDayEndTime() {
		this.dayEndTime = app.membercard.MonthCard.dayStart(this.clock.now(), this.timeZoneOffset) + 86400;
	}

   // Login and server choice: the notice shown before a role's server is entered, the invite
   // data of the login reply, the location service started after login, and the login scene's
   // pending step and dialog. (The keep-login flag is settings.saveLoginValue.)
   public Text pendingNotice;
   public m.bt.invite.InviteInfo inviteInfo = new m.bt.invite.InviteInfo();
   public geo.location.LocationService locationService;
   public int pendingId;
   public Object pendingDialog;
   // The platform's last login event (its user id and login type), kept once a login step takes
   // it from eventData; and the user id the login scenes keep from it.
   public MapHolder login = new MapHolder();
   public Text userId;
   // The account's active and linked flags the server-choice page shows.
   public app.game.session.AccountFlags accountFlags = new app.game.session.AccountFlags();
   // The empty text a failed form request puts back into its fields.
   public Text emptyText = new Text();
   // Cleared when a text input opens.
   public boolean inputDone;
   // The photo the player last uploaded as avatar (the avatar screen's upload result).
   public app.mathutil.Response avatarPhoto;
   // The resource files the loading scene downloads (the resource table and the progress).
   public language.ResourceUpdater localeLoader = new language.ResourceUpdater();

	// Text templates fill their numbered placeholders ("$0", "$1", ...) through Text.replace.
	public Text placeholder0 = new Text("$0");
	public Text placeholder1 = new Text("$1");
	public Text placeholder2 = new Text("$2");
	public Text placeholder3 = new Text("$3");
	// Which activities are open; quest rewards of type 10 switch them on.
	public app.village.data2.ActivityConfig activityConfig = new app.village.data2.ActivityConfig();
	// Draws the frame the guide tasks put around the control to press.
	public app.bot.task.Highlighter highlighter = new app.bot.task.Highlighter();
	// Colours of names and marks inside texts: pet and item names by rank, the player's name.
	public ColorPalette mapView = new ColorPalette();
	// Set once the story event of goal 700 has been played through.
	public boolean storyFinished;
	// The crop a sold field held, kept from the old order before the reply overwrites it.
	public int selectedCrop;

	/**
	 * Puts the player's name in place of placeholder0; with colored and a colour, the name is
	 * wrapped in the `c colour ... `C markup.
	 */
	public Text replaceUserPlaceholders(Text text, boolean colored, Text color) {
		Text name = this.player.userName == null ? new Text() : this.player.userName;
		if (colored && color != null) {
			name = new Text("`c").append(color).append(name).append("`C");
		}
		return text.replace(this.placeholder0, name);
	}

	// Adds to the YueLi count (server slot 7): rewards of kind 4 and the daily targets' YueLi.
	public void addYueLi(int amount) {
		this.addAttribute(7, amount);
	}

	/**
	 * The player's level (the guide, the level goals and the level tables compare with it).
	 */
	public int getLevel() {
		return this.player.getLevel();
	}

	// Quest rewards: each adds to one of the player's attributes (the slots PlayerInfo reads
	// from the server: 0 FBMoney, 1 levelExp, 2 goodsNum, 3 money, 4 mana, 5 monBallNum,
	// 6 reputation).
	public void addExp(int exp) {
		this.addAttribute(1, exp);
	}

	public void addGold(int amount) {
		this.addAttribute(0, amount);
	}

	public void addGoods(int amount) {
		this.addAttribute(2, amount);
	}

	public void addCoins(int amount) {
		this.addAttribute(3, amount);
	}

	public void addMana(int amount) {
		this.addAttribute(4, amount);
	}

	public void addTicket(int amount) {
		this.addAttribute(5, amount);
	}

	public void addReputation(int amount) {
		this.addAttribute(6, amount);
	}

	private void addAttribute(int index, int amount) {
		this.player.attributes.set(index, this.player.attributes.get(index) + amount);
	}

	// Names of the screens and panels the guide's overlay steps look up under screens
	// (Group.findChildAt / getItemAt); the widget that carries one sets it as its bounds.
	public Text cityScreenId = new Text("city");
	public Text buildingMenuId = new Text("buildingMenu");
	public Text uiName = new Text("piggyBank");
	public Text buildKey = new Text("build");
	public Text resourceNodeName = new Text("resource");
	public Text manorScreenId = new Text("manor");
	public Text targetNodeName = new Text("homeOverlay");
	public Text blockingPopupName = new Text("blockingPopup");
	public Text popupId = new Text("popup");
	public Text boostNodeName = new Text("boost");
	public Text feedId = new Text("feed");
	public Text formationScreenId = new Text("formation");
	public Text firstNodeName = new Text("guideFirst");
	public Text secondNodeName = new Text("guideSecond");
	public Text thirdNodeName = new Text("guideThird");
	public Text fourthNodeName = new Text("guideFourth");
	public Text fifthNodeName = new Text("guideFifth");
	public Text dialogName = new Text("dialog");
	public Text workId = new Text("work");
	public Text villageKey = new Text("village");
	public Text battleHudId = new Text("battleHud");
	public Text targetName = new Text("battle");
	public Text buildingId = new Text("buildingList");
	public Text altName = new Text("piggyBankButton");
	public Text dialogId = new Text("dialogBox");
	public Text blockerId = new Text("blocker");
	public Text slotName = new Text("slots");
	public Text buildingNodeName = new Text("buildingPanel");
	public Text villageNodeName = new Text("villagePanel");
	public Text dialogNodeName = new Text("dialogPanel");
	public Text claimKey = new Text("claim");
	public Text farmId = new Text("farm");
	public Text menuId = new Text("menu");
	public Text cueId = new Text("cue");
	public Text costKey = new Text("cost");
	public Text townKey = new Text("town");
	public Text battleDoneId = new Text("battleDone");
	public Text confirmDialogId = new Text("confirmDialog");
	public Text guideName = new Text("guide");
	public Text mainScreenId = new Text("main");
	public Text popupScreenId = new Text("popupScreen");
	public Text parentName = new Text("parent");
	public Text childName = new Text("child");
	public Text bubbleNodeName = new Text("bubble");
	public Text overlayNodeName = new Text("overlay");
	public Text fallbackName = new Text("fallback");
	public Text finishedName = new Text("finished");
	public Text skipKey = new Text("skip");
	public Text nextKey = new Text("next");
	public Text inventoryNodeName = new Text("inventory");
	public Text detailScreenId = new Text("detail");
	public Text rewardKey = new Text("reward");
	public Text gateKey = new Text("gate");
	public Text ribbonNodeName = new Text("ribbon");
	public Text rewardId = new Text("rewardPanel");
	public Text cityPanelName = new Text("cityPanel");
	public Text referenceId = new Text("reference");
	public Text mapId = new Text("map");

	// The visited player's card, message board and flower log/rank lists (villagecp replies).
	public app.model3.ActivityConfig activity = new app.model3.ActivityConfig();
	// Friends' worship state: levels, counters and the worshipped friends (worship replies).
	public app.friend2.FriendData friendData = new app.friend2.FriendData();
	// World/guild chat: messages, horns and the last message ids polled.
	public village.chat.model.ChatState chatState = new village.chat.model.ChatState();
	// The village rank settings of the player card screen.
	public village.state.VillageConfig villageConfig = new village.state.VillageConfig();
	// Private messages: conversations, the message list, the page store and the new-chat count (made in create: its page store reads the game state).
	public app.social.store.ObjectStore chat;
	// The names the city list screen and the private message window take among the screens.
	public Text rootId = new Text("cityScene");
	public Text pmName = new Text("pmWindow");
	// The city map: the nearby players (560/566 replies), the list's filter and the map options.
	public app.config.ItemList nearby = new app.config.ItemList();
	public app.pager.NearbyFilter filter = new app.pager.NearbyFilter();
	public app.scene.state.MapOptions mapOptions = new app.scene.state.MapOptions();
	// Set when the city map should reopen where it was left instead of on the player's position.
	public boolean keepMapPosition;
	// The sixth numbered placeholder ("$5"), after placeholder0..3 and placeholder4.
	public Text placeholder5 = new Text("$5");
	// The user ids the 573 friend replies (sub 13/29/34) keep, the latest last, each once.
	public ObjectList blockList = new ObjectList();
	// The name the city map (CityScreen) goes by among the screens; the city list shows its second
	// tab while the map is open.
	public Text overlayId = new Text("cityMap");
	// The name another player's card (scene 29, game.battle2.BattleState) goes by among the screens.
	public Text panelId = new Text("playerCard");
	// The sync poll's news: the flower log's unseen entries, the service messages and the pets'
	// auto-feed timing; the device signal for a new private message.
	public village.flowerlog.FlowerLogState flowers = new village.flowerlog.FlowerLogState();
	public feature.support.model.CsMessageBox csMessages = new feature.support.model.CsMessageBox();
	public m.bc.pm.AutoFeed feed = new m.bc.pm.AutoFeed();
	public app.device.AlertSignal alert = new app.device.AlertSignal();
	// The price of clearing the radar's cooldown early (city map).
	public app.scene.state.CooldownPrices cooldownPrices = new app.scene.state.CooldownPrices();

   // campaign progress (areas, stage stars, target stage); made with the state (its constructor
   // reads the state's text table and sound)
   public app.battle3.GameRecord gameRecord;
   // campaign tables from the dungeon seed: enemies, stages and areas
   public DungeonConfig dungeonConfig;
   // the pets' gift stats per colour (seed table GiftColor)
   public m.aj.gift.ColorStatsConfig colorStats;
   {
      dungeonConfig = new DungeonConfig();
      colorStats = new m.aj.gift.ColorStatsConfig();
      gameRecord = new app.battle3.GameRecord();
   }
   // the name the quest list takes among the screens, and the frames the game's message has shown
   public Text sceneBounds = new Text("questList");
   public int messageTimer;
   // the fight resource tables (data/fightres.pak); the start does not load them (HeroStats only names them)
   public ConfigHolder fightData;
   // the name the area screen takes among the screens, and the campaign map's backdrop style
   public Text stageSceneName = new Text("stageScene");
   public int stageStyle;
   // the steps waiting to run one after another (a battle's listener may queue the next)
   public TaskQueue taskQueue = new TaskQueue();

	// Marriage: proposals, couple, rings and wedding times.
	public app.session2.WeddingManager weddingManager = new app.session2.WeddingManager();
	// Mentors and apprentices of the player.
	public app.mentor.MentorManager mentorManager = new app.mentor.MentorManager();
	// The couple pets of the visited player's island (no visit reply fills it yet).
	public ObjectList visitedCouplePets = new ObjectList();
	// The avatar shown for players without one (made on first use).
	public AvatarAsset defaultAvatar;

	/**
	 * A player's avatar image by its file name; the default avatar when the player has none.
	 */
	public app.mathutil.Response loadAvatar(Text name) {
		if(isNullOrEmpty(name)) {
			if(this.defaultAvatar == null) {
				this.defaultAvatar = new AvatarAsset();
			}
			return this.defaultAvatar.avatarImage;
		}
		return this.imageCache.fetch(name, this.defaultAvatar == null ? null : this.defaultAvatar.avatarImage).getImage();
	}

	// Where the own island's view was left, null until it is first shown.
	public app.mathutil.Point2 islandViewPos;
	// Zoom of the own island as islandZoom/islandZoomBase.
	public int islandZoom = 100;
	public int islandZoomBase = 100;
	// The island's camera.
	public app.game.behavior.Viewport viewport;
	// The manor cell whose crop is being moved, and the manor slot picked for building.
	public int manorCellId;
	public int currentSlotId;
	// Name the HUD goes by among the screens' children
	public Text hudKey = new Text("hud");
	// Whose island scene 4 shows
	public app.game.behavior.Visit visit = new app.game.behavior.Visit();
	// A command the island runs once it is built (the treasure map's close, the manor's "show on
	// the island" with the building's tile); null when none.
	public app.ui.Listener pendingCommand;
	// The crop table ("crop"): the seeds by crop id (ManorSlot.level).
	public app.view.crop.CropPageList manorSlots = new app.view.crop.CropPageList();
	// The village's limits and tables: building margin, settlement levels, the income pool, prices,
	// and the pets' care limits.
	public m.village.VillageData buildingLimits = new m.village.VillageData();
	// The harvest building's store.
	public m.village.Harvest harvest = new m.village.Harvest();
	// Names of the dungeon and field lists of the map.
	public Text altView = new Text("dungeonScene");
	public Text baseView = new Text("fieldScene");
	// The map entries' highlights: the tutorial's and the holiday event's.
	public app.game.hud.HudFlag tutorialFlag = new app.game.hud.HudFlag();
	public app.game.hud.Holiday holiday = new app.game.hud.Holiday();
	// What was read of a visited player: the player, the island and the pets.
	public app.model3.UserCache userCache = new app.model3.UserCache();
	// The special buildings' state: items handed out, 3001's quota, 3007's item, 3013's timer.
	public app.game.task.Inventory inventory = new app.game.task.Inventory();
	public app.game.task.Quota quota = new app.game.task.Quota();
	public app.game.task.Bag bag = new app.game.task.Bag();
	public app.game.task.Scheduler scheduler = new app.game.task.Scheduler();
	// The island's input mode, its posted events and its tile size.
	public app.game.task.UiMode uiMode = new app.game.task.UiMode();
	public app.game.task.EventBus eventBus = new app.game.task.EventBus();
	public app.game.task.TileGrid tileGrid = new app.game.task.TileGrid();
	// The island's background sound, the home scene's flags, and whether its minimap is expanded.
	public app.game.behavior.Ambience ambience = new app.game.behavior.Ambience();
	public app.game.behavior.ScreenFlags screenFlags = new app.game.behavior.ScreenFlags();
	public boolean expanded = true;
	// A scene asked for before the home scene opened (62 is dropped once it is open); -1 none.
	public int pendingSceneId = -1;
	// What the island's HUD panels show of the island's owner.
	public app.game.behavior.IslandProfile profile = new app.game.behavior.IslandProfile();
	// A popup shown over the home scene; the scene closes it once it runs. Null when none.
	public app.ui.Widget popup;
	// The goals the island's actions advance.
	public app.condition.GoalTracker goalTracker = new app.condition.GoalTracker();
	// The festival souvenirs the player holds (their building indexes).
	public app.reward.SouvenirState souvenirs = new app.reward.SouvenirState();
	// The building being placed is shown under the negated id until the server answers; what the
	// last finished building gave.
	public int pendingBuildingId;
	// 2 while the manor is being refreshed for a new day.
	public int dayState;
	// The key the server gave for entering the village (villagecp); null until asked for.
	public Text villageAccessKey;
	// What the HUD's menu opens: the mail list position, the festival's daily shop, the timed
	// events and the level rush.
	public app.game.hud.MailBox mail = new app.game.hud.MailBox();
	public app.game.hud.DailyShop dailyShop = new app.game.hud.DailyShop();
	public app.game.hud.GameEvents events = new app.game.hud.GameEvents();
	public app.game.hud.LevelRush levelRush = new app.game.hud.LevelRush();
	// The sign-in calendar the HUD opens.
	public app.signin.data.SignInData signIn = new app.signin.data.SignInData();
	public app.game.behavior.BuildReward reward = new app.game.behavior.BuildReward();
	// The features the server has switched on.
	public app.model3.Features features = new app.model3.Features();

   // Bag (knapsack) counts and the price of an extra slot; gift formulas; couple pets; artifacts.
   public app.gift.GiftCounter giftCounter;
   public m.aj.gift.GiftFormulaConfig formulaConfig;
   public app.pet.data2.PetManager petManager;
   public com.game.artifact.ArtifactManager artifacts;
   // The training options and the pet being trained.
   public app.pet.train.data.PetTrainData trainData;
   // Names (Widget.bounds) the pet screens and panels go by, so they can be found in the tree.
   public Text petScreenId = new Text("petScreen");
   public Text formationName = new Text("formation");
   public Text villageBounds = new Text("petMode");
   public Text petPanelBounds = new Text("petPanel");
   public Text shopConfig = new Text("villageSelect");
   public Text screenBounds = new Text("fullScreen");
   // Experience rules of strengthening (feeding pets to a pet).
   public app.pet.FeedConfig feedConfig = new app.pet.FeedConfig();
   // The HUD last built (it sets itself here); actions that change its figures refresh it.
   public app.game.hud.GameHud hud;
   // A pet's stars as the star labels draw them: one '0' glyph a star (set with setShiftedText).
   public Text starText(int stars) {
      Text text = new Text();
      for (int i = 0; i < stars; i++) {
         text = text.append("0");
      }
      return text;
   }

   {
      this.giftCounter = new app.gift.GiftCounter();
      this.formulaConfig = new m.aj.gift.GiftFormulaConfig();
      this.petManager = new app.pet.data2.PetManager();
      this.artifacts = new com.game.artifact.ArtifactManager();
      this.trainData = new app.pet.train.data.PetTrainData();
   }

	// the key/door grid dungeon: its maps, the grid walked now and the rewards found
	public app.grid.MapManager mapManager = new app.grid.MapManager();
	// furnace tables and the door/floor counters of the floor mode
	public game.floor.data.FloorData floorData = new game.floor.data.FloorData();
	// the name the map scene takes among the screens, so that its events find it again
	public Text sceneName = new Text("mapScene");

	// world activities: the world boss (enter/start replies fill it), the escort counters and
	// npc rewards, mining, the magic space cells and npcs, and the trade runs
	public app.boss.fight.BossState bossState = new app.boss.fight.BossState();
	// (its constructor reads GameState.getInstance(), so it cannot be built while GameState is)
	public app.escort.data.EscortManager escorts;
	public m.bd.mine.MineData mineData = new m.bd.mine.MineData();
	public m.au.magicspace.MagicSpaceData magicSpace = new m.au.magicspace.MagicSpaceData();
	public app.trade.TradeState trade = new app.trade.TradeState();
	// the seventh numbered placeholder ("$6"): the escort village info text fills $0..$6
	public Text placeholder6 = new Text("$6");
	// the name the mining screen takes among the screens, so that its effects find it again
	public Text mineScreenName = new Text("mineScene");
	// the pets' records that requests changing a pet send along (magic space experience)
	public app.records.RecordTable recordTable = new app.records.RecordTable();
	// the name the trade run scene takes among the screens
	public Text tradeSceneName = new Text("tradeScene");

	// The arena event (cs/mass fight): enrolment, rounds, brackets and reports of the current period.
	public app.arena.event.ArenaEvent arenaEvent = new app.arena.event.ArenaEvent();
	// The ladder: its levels, tickets, costs and opponents.
	public app.ladder.data.LadderInfo ladder = new app.ladder.data.LadderInfo();
	// The arena (ranking, fights, award): its last reply's data.
	public app.arena.rank.ArenaHolder arena = new app.arena.rank.ArenaHolder();
	// The cs fight: its status, enemies, reports and the challenge being set up.
	public app.arena.model.ArenaData csFight = new app.arena.model.ArenaData();
	// The arena award table ("ArenaAward" seed): money and reputation by rank.
	public app.arena.ranking.RankingCache rankingCache = new app.arena.ranking.RankingCache();
	// The award mark the arena leaves for the HUD.
	public app.arena.rank.RankBadge rankBadge = new app.arena.rank.RankBadge();
	// Quests, daily tasks and achievements, whose goals the arena fights advance.
	public app.quest.QuestManager questManager = new app.quest.QuestManager();

	// Pet radar and catching: the searched-pet settings, radar rules and scan results (1500s replies).
	public m.av.pet.GameData catching = new m.av.pet.GameData();
	// Pet handbook: the hunt cooldown and the pet list of the last handbook reply.
	public app.hunt.state.HuntStateSync huntState = new app.hunt.state.HuntStateSync();
	// Pet fragments: exchange items, fragment counts and decompose entries.
	public app.pet.data.PetExchangeData petExchange = new app.pet.data.PetExchangeData();
	// Breeding: the village cells, their unlock prices and the breed tables.
	public pets.VillageState village = new pets.VillageState();
	// Pet succession: the minimum level, the level/contract/attribute carry-over and the costs of both modes.
	public app.pet.model.SuccessionSlots succession = new app.pet.model.SuccessionSlots();
	// The pet shop's refresh cooldown (the player's tradePetDateline) and price, and the usage events the pet screens report.
	public app.pet.scene.PetShopState pendingPet = new app.pet.scene.PetShopState();
	public app.pet.scene.UsageLog reportUser = new app.pet.scene.UsageLog();
	// Adds to the player's "yellow" points (slot 18), which the fragment exchange spends.
	public void addYellowPoints(int amount) {
		this.player.attributes.set(18, this.player.attributes.get(18) + amount);
	}

	// Shop, payment, VIP and daily rewards: the month card, the daily targets, the login reward
	// days, the monthly shopping reward, the VIP levels and rewards, the daily reward schedule
	// (made in create: it reads the game state), the gold exchange rate and the mall's products.
	public app.membercard.MonthCard monthCard = new app.membercard.MonthCard();
	public app.tasks.TaskBoard taskBoard = new app.tasks.TaskBoard();
	public app.reward.data.RewardInfo rewardInfo = new app.reward.data.RewardInfo();
	public rewards.RewardData rewardData = new rewards.RewardData();
	public m.cf.vip.VipPanel vip = new m.cf.vip.VipPanel();
	public app.vip.VipReward vipReward = new app.vip.VipReward();
	public app.rewards.RewardSchedule rewardSchedule;
	public app.exchange.ExchangeRate exchangeRate = new app.exchange.ExchangeRate();
	public app.shop.product.ProductCatalog catalog = new app.shop.product.ProductCatalog();
	public Text placeholder4 = new Text("$4");
	// the login reward of the day (village2 scene) and the login reward days with the currency packs
	public app.village.VillageData loginReward = new app.village.VillageData();
	public app.shop.product.DailyLoginRewards loginRewards = new app.shop.product.DailyLoginRewards();
	// the rewards waiting to be collected (collect screen; active while the list is up)
	public m.bp.rewards.RewardList rewardState = new m.bp.rewards.RewardList();
	// The festival config: the periods of the shopping reward and the level rush (start|end), the
	// catch-the-cat and greeting settings and the souvenirs (RewardConfig.parse).
	public app.reward.RewardConfig rewardConfig = new app.reward.RewardConfig();
	// end of the daily targets' day (server seconds): the targets count while it is ahead
	public int dayEndTime;

	/**
	 * The player's "yellow" points, which the exchange screen turns into gold (slot 18 of the
	 * player's attributes, where the exchange reply adds its "Yellow" amount).
	 */
	public int getYellowPoints() {
		return this.player.attributes.get(18);
	}
	// The mall's maturing purchase: the buy limit and the result count its header and reply show.
	public int mallBuyLimit;
	public int mallResultCount;
	// Zones 9 and 29 list the month card in the mall only while this is set.
	public boolean monthCardListed;

	// Guild state: own and other guild, join applications, guild list, dinner, shop, pets and guild fight.
	public app.guild.GuildData guild = new app.guild.GuildData();
	// The fame each city level holds (seed UserUpLevel).
	public LevelTable levelTable = new LevelTable();
	// Where the guild world map was left (GuildWorldSubscreen), null until it is first shown.
	public app.mathutil.Point2 savedViewport;

   /** Names the popups and screens go by, found again with findChild. */
   public Text defaultBounds = new Text("default");
   public Text hudName = new Text("hud");
   public Text villageName = new Text("village");

	// Lucky draws: meditation progress and its config, the fruit slot machine's period, rewards
	// and history, and the daily lottery's last draw.
	public m.ay.meditation.MeditationData meditation = new m.ay.meditation.MeditationData();
	public m.ad.fruit.FruitState fruitState = new m.ad.fruit.FruitState();
	public app.lottery.model.LotteryState lottery = new app.lottery.model.LotteryState();
	// The catch-the-cat event: lives, energy, keys, time windows and the board under way.
	public game.catchcat.data.GameData gameData = new game.catchcat.data.GameData();
	// The festival config's catch-the-cat settings (RewardConfig.parse).
	public app.catchcat.CatchCatConfig catchCatConfig = new app.catchcat.CatchCatConfig();
	// The gacha: its three options, the free draws and the draw log (GachaPanel.loadGacha).
	public app.gacha.GachaPanel gachaData = new app.gacha.GachaPanel();
	// The God of Wealth reel: draws, costs, event length and its winners' history.
	public game.village.FortuneData fortune = new game.village.FortuneData();
	// The catch-the-cat label's numbered placeholders past placeholder6 ("$7", "$8").
	public Text placeholder7 = new Text("$7");
	public Text placeholder8 = new Text("$8");
	// The player's own ranking (reply 8500, shown by the ability view).
	public app.ability.data.RankingData rankingData = new app.ability.data.RankingData();
	// The name the New Year greeting panel takes among the screens.
	public Text greetingPanelName = new Text("greetingPanel");
	// The lucky wheel's schedule: its levels, draws and the gems of the current level.
	public app.level.data.LevelSchedule luckySchedule = new app.level.data.LevelSchedule();

	// The dragon: dragons and their stats, evolutions, veins, the sky shop and door world counters.
	public app.dragon.data.DragonData dragonData = new app.dragon.data.DragonData();
	// Role skills and the rig: skill infos, level and rig tables, the player's slots and pool.
	public app.skill.SkillData skillData = new app.skill.SkillData();
	// The name the rig panel goes by (Widget.bounds), so the level nodes in it can tell.
	public Text rigPanelName = new Text("rigPanel");
	// The dragon clones (the clone screen #65) and what each needs: BuildingLoader.loadBuildings
	// reads the seed table dragon_clone.
	public app.village.data.BuildingLoader buildingLoader = new app.village.data.BuildingLoader();

	// Set while the guide may not point at the city screen (its city hint then waits); nothing
	// sets it yet.
	public boolean cityHintLocked;
	// Set by the first text-input event (type 8); later ones go through the word filter.
	public boolean textInputSeen;
	// Spares the current screen for one frame (GuildMember.update consumes it).
	public boolean keepScreen;
	// The day stage of the in-game tick (0 idle, 1 day over, 4 refreshing).
	public int stage;
	// The name the city scene goes by, found again with findChild.
	public Text cityTag = new Text("city");
	// The logout wait: frames waited so far and the text shown meanwhile.
	public int waitTimer;
	public Text waitText;
	// The start's hand-over to the first screen, the reminders asked for, and the workshop (its
	// production and free slots).
	public StartInfo serverInfo = new StartInfo();
	public ReminderOptions loginPage = new ReminderOptions();
	public game.workshop.model.Workshop workshop = new game.workshop.model.Workshop();
	// Frames run so far (GuildMember.runTasks counts them).
	public int tick;
	// The guide's hints also wait while a popup stands in the storage or market group.
	public app.ui.Group storageGroup = new app.ui.Group();
	public app.ui.Group marketGroup = new app.ui.Group();
	// Replies and requests queued for the start-up loop, run once each on its next call.
	public ObjectList cache = new ObjectList();

	// Points the touch highlight at this box for the next frame, with the hint text on the side the
	// mode names (4, 8, 16 or 32, see GuildMember.draw); callers ask again
	// every tick while the hint should stay.
	public void setPendingDialog(Rect box, int mode, Text text) {
		this.pendingTouch = box;
		this.pendingTouchMode = mode;
		if (text == null) {
			this.touchHint = null;
		} else if (this.touchHint == null || this.touchHint.text != text) {
			this.touchHint = new HintLabel(text);
		}
		this.touchPending = box != null;
	}

	// The touch highlight: set for one frame by whoever points at a box (GuildMember.draw consumes
	// it); touchFrames counts the consecutive frames, pendingTouchMode picks the side of the hint.
	public boolean touchPending;
	public int touchFrames;
	public Rect pendingTouch;
	public int pendingTouchMode;
	public HintLabel touchHint;
	// The online-time counters (seconds), restored from and saved to getSaveFileName().
	public int lastSync;
	public int totalOnline;
	public int lastAlert;
	public int lastSavedAt;
	// Stops the online-time count (set while the game is not playing).
	public boolean syncLocked;
	// True while the guide hints may be shown (GuildMember.runTasks sets it every tick).
	public boolean guideReady;
	// The meal-time run: running while it lasts, remaining its ticks left.
	public ManorTimer manor = new ManorTimer();

	// The file the online-time counters are kept in.
	public Text getSaveFileName() {
		return new Text("onlinetime");
	}

	// The local reminders asked for when the game goes to the background: pairs of (time in
	// seconds, text), in the order asked; Integer.MAX_VALUE as the time means "nothing to remind".
	public ObjectList notifications = new ObjectList();

	// Queues a reminder with this text at this time; times that never come are dropped.
	public void scheduleNotification(int time, Text text) {
		if (time == Integer.MAX_VALUE || text == null) {
			return;
		}
		this.notifications.add(Integer.valueOf(time));
		this.notifications.add(text);
	}

	// The gem machine's fourteen slots, its counts and the records waiting to be shown.
	public app.gem.slot.GemSlots gemSlots = new app.gem.slot.GemSlots();
	// The gem tables and the player's gem bag.
	public game.gem.GemInventory gems = new game.gem.GemInventory();
	// Contract templates and the pets' owned contracts.
	public game.contract.ContractManager contracts = new game.contract.ContractManager();
	// Technologies, their levels and the one being upgraded.
	public m.by.tech.TechTable techTable = new m.by.tech.TechTable();
	// Gem compose: the recipes and the last compose's result (StageList: items, myGems, expDelta).
	public app.stage.StageList composeInfo = new app.stage.StageList();
	// The crafting recipes (CraftScreen lists their skills).
	public app.craft.data.CraftRecipes craftRecipes = new app.craft.data.CraftRecipes();
	// The gem find counters (reply 9401).
	public app.gem.slot.FindProgress progress = new app.gem.slot.FindProgress();
	// Names the gem and town scenes go by.
	public Text townMapStyle = new Text("townMap");
	public Text townSceneStyle = new Text("townScene");
	public Text gemShopName = new Text("gemShop");
	public Text popupTransition = new Text("gemPopup");
	public Text sceneTransition = new Text("gemScene");
	// Adds to the soul count (server slot 8), which crafting and contracts spend.
	public void addSoul(int amount) {
		this.player.attributes.set(8, this.player.attributes.get(8) + amount);
	}

	// the treasure hunt: the map tables, the player's enter counts and sweeps, and the tile map walked now
	public app.treasure.TreasureState treasure = new app.treasure.TreasureState();
}
