package app.config;

import engine.Actor;
import app.velnolix.VelnoLixResult;
import app.data.DataStore;
import engine.BaseRenderer;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model3.RecordCache;
import app.resource.loader.ResourceBuffer;
import app.settings.UserRoleStore;
import platform.sdk.LoginEvent;

/**
 * Process-wide app state, kept in slot 1 of the global store.
 */
public final class AppState extends Actor {
   public DataStore dataStore;
   public RecordCache itemStore;
   public ObjectList listCache = null;
   public boolean enabled = true;
   public Text buffer = new Text();
   public boolean initialized;
   public boolean loaded;
   public boolean paused;
   public boolean active;
   public Text fileName;
   public Text cacheDir;
   public int version;
   public Text tempName;
   public Text baseUrl;
   // The forum address of the login reply ("Forum"), which HUD 22 and 41 open.
   public Text sessionToken;
   public int retryCount;
   public Text localeTag;
   public int state;
   public LoginEvent config = new LoginEvent();
   public VelnoLixResult gameData;
   public UserRoleStore netClient;
   public Text localeName;
   public Text userText;
   public Text nickText;
   public Text keyText;
   public Text titleText;
   public Text hintText;
   // The resource host the login reply names.
   public Text resourceUrl;
   // The auth the login reply (syncLoginInsId) gives; signed requests carry it.
   public Text auth;

   /**
    * Created lazily on first call; later calls return the same instance.
    */
   public static AppState getInstance() {
      ObjectList store = BaseRenderer.globalStore();
      AppState instance = (AppState)store.get(1);
      if(instance == null) {
         instance = new AppState();
         instance.dataStore = new DataStore();
         instance.itemStore = new RecordCache();
         store.set(1, instance);
      }

      return instance;
   }

   public AppState() {
      this.listCache = new ObjectList();
      this.loaded = true;
      // Zone 11 alone gets a VelnoLixResult; elsewhere gameData stays null.
      if(GameState.getInstance().zoneId == 11) {
         this.gameData = new VelnoLixResult();
      }

      this.netClient = new UserRoleStore();
      UserRoleStore roleStore = this.netClient;
      ResourceBuffer resource = new ResourceBuffer();
      resource.loadMode = 2;
      // Load the saved role data if present, otherwise write a fresh save.
      if(ResourceBuffer.isCached(roleStore.fileName)) {
         resource.loadItem(roleStore.fileName);
         roleStore.store.clear();
         roleStore.store.readFrom(resource);
      } else {
         // With no cached file, the defaults are saved at once, so the next start finds one.
         roleStore.save();
      }

      this.localeName = new Text("zh-Hans");
   }
}
