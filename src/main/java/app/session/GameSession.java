/*
 * Queues outgoing game API requests, signs their query text, and turns each server reply into a
 * Response chosen by its numeric opcode, writing what it reads into the GameState and AppState
 * singletons as it goes. A request enters through send, waits in requestQueue, and is moved into
 * pendingRequest by sendNextPending. Only one request is in flight at a time, and sendNextPending
 * does nothing while GameState.pendingText is set. signRequest builds the signed body using the
 * auth text that the opcode 14 reply stores in AppState. dispatchResponse parses the reply,
 * handling low opcodes inline and passing opcode ranges from 1500 up to per-feature static
 * handlers.
 */
package app.session;

import events.EventDispatcher;
import engine.Actor;
import app.api.UserApi;
import app.auth.AuthToken;
import app.chat.ChatMessage;
import app.config.AppState;
import app.config.GameState;
import app.config.MoreAppsCache;
import app.config.SeedVersion;
import app.crash.CrashHandler;
import app.device.DeviceInfo;
import app.dialog.MatchScreen;
import app.holder.ItemListHolder;
import app.holder.OwnerHolder;
import app.holder.KeyHolder;
import app.identity.SessionIdentity;
import app.json.JsonArray;
import app.json.JsonObject;
import app.manor.net.NameComparator;
import app.manor.net.ManorRequests;
import app.mathutil.ByteReader;
import app.mathutil.Checksum;
import app.mathutil.HeatList;
import app.mathutil.Timestamp;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.RecordStore;
import game.gemfind.handler.RecordHandler;
import app.settings2.Settings2;
import app.mathutil.Text;
import app.mathutil.GameClock;
import app.model.AppEntry;
import app.model2.PetPool;
import app.model3.RecordCache;
import app.model3.PlayerInfo;
import app.net.ApiRequest;
import app.net.DownloadWorker;
import app.resource.loader.ResourceBuffer;
import app.scode.data.SCodeState;
import app.settings.UserRoleStore;
import app.stack.ViewSorter;
// by import: the inherited field game hides the package game in expressions
import game.guild.GuildRequests;
import game.scene.factory.SceneFactory;
import game.village.fight.FightRequests;

/**
 * Holds the request pipeline state (queue, in-flight slot, recent-op log, request counter)
 * together with one instance of each feature handler; the static helpers below read only the
 * singletons and never this instance.
 */
public final class GameSession extends Actor {
    /**
     * Third part of every request id built by nextRequestId; incremented after each id and never
     * reset in this class, so ids within a session differ even when user id and server time match.
     */
    public int requestCounter;
    public app.session.signing.RequestSigner signer = new app.session.signing.RequestSigner();
    /**
     * Base address chosen by setServerUrls; actionUrl and versionUrl are built from it by
     * appending a path, so the three change together only through that method.
     */
    public Text mainUrl;
    public Text actionUrl;
    public Text versionUrl;
    /**
     * Worker created by initConnection and stopped and nulled by closeConnection; initConnection
     * builds a new worker only while this is null.
     */
    public DownloadWorker connection;
    /**
     * The single request currently in flight: sendNextPending fills it only when it is null, send
     * looks at it to refuse a second 1110, and getPendingCount counts it as one.
     */
    public Player pendingRequest;
    /**
     * Nesting count raised by beginBatch (called from send for batched requests) and lowered by
     * endBatch; a begin with no matching end leaves it above zero.
     */
    public int batchDepth;
    /**
     * Set true the first time initConnection builds a worker; closeConnection does not set it back
     * to false.
     */
    public boolean initialized;
    /**
     * FIFO of Player requests not yet sent; send appends at the end, sendNextPending takes from
     * index 0, and clear empties it without touching pendingRequest.
     */
    public ObjectList requestQueue = null;
    /**
     * Short text descriptions of the most recently sent requests, newest at index 0, kept to at
     * most six entries by sendNextPending.
     */
    public ObjectList recentOps = null;
    public Settings2 sessionParams = new Settings2();
    /**
     * When a request body matches this or noticeHost, signRequest marks the request unencrypted;
     * both are fixed in the constructor.
     */
    public Text primaryHost;
    public Text noticeHost;
    /**
     * Feature handler objects, each created once in the constructor; dispatchResponse reaches most
     * feature code through static calls chosen by opcode range, and calls itemModule and vipModule
     * on these instances.
     */
    public app.manor.net.ManorRequests manor;
    public app.api.EmptyHolder loginModuleHolder;
    public app.api.UserApi userApi;
    public m.bc.pm.PmSyncDispatcher pmSync;
    public app.lottery.net.LotteryHandler lotteryHandler;
    public app.hunt.action.HuntActionHandler huntActions;
    public app.mission.MissionNetwork missionNetwork;
    public app.trade.net.TradeProtocol tradeProtocol;
    public app.api.ResponseParser chatModule;
    public app.pet.train.actions.PetTrainActions petTrainActions;
    public m.by.command.CommandHandler petModule;
    public app.fight.request.FightRequests fightRequests;
    public m.aj.village.VillageGiftHelper villageGifts;
    public app.payment2.PayManager itemModule;
    public app.payment2.PayUtil eventModule;
    public app.manor.net.ManorRequests buildingModule;
    public m.av.search.PetApi petApi;
    public app.escort.command.EscortCommands escortCommands;
    public app.gift.stuff.GiftStuffStub giftStuff;
    // Guild-fight events by key (event key as text -> GuildEventInfo), read by the fight bracket.
    public app.mathutil.RenderContext events = new app.mathutil.RenderContext();
    public app.pet.gift.PetGiftService petGiftService;
    public game.guild.GuildRequests guildRequests;
    public m.au.netsync.ServerMessageHandler achievementModule;
    public game.scene.factory.SceneFactory mailboxModule;
    public app.village.artifact.ArtifactRequests artifactRequests;
    public m.ay.meditationaction.MeditationPacketHandler meditationHandler;
    public app.craft.event.CraftEvents craftEvents;
    public m.bd.reserved.ReservedPlaceholder raidModule;
    public actions.PetActionHandler petActions;
    public game.hint.Tooltip noticeModule;
    public app.loader2.ScreenFactory settingsModule;
    public m.ad.rewards.FruitEventHandler fruitEvents;
    public app.pet.command.PetCommandHandler petCommands;
    public app.money.FbMoneyReward calendarModule;
    public events.EventDispatcher marketModule;
    public app.lucky.message.PrizeMessageFactory prizeMessages;
    public app.ability.config.AbilityConfig arenaModule;
    public m.bp.village.VillageRewards guildWarModule;
    public m.cf.pet.PetRewardHandler petRewards;
    public village.chat.service.ChatNetwork chat;
    public app.gacha2.GachaService gachaService;
    public app.pet.PetPacketHandler skillModule;
    public app.payment.PaymentHandler vipModule;
    public m.ag.gem.GemActions gemActions;
    public app.reward.util.RewardUtil cityModule;
    public app.request.RequestSender festivalModule;
    public app.misc.SimpleResponseHandler simpleResponseModule;
    public app.reward2.RewardApplier hangoutModule;
    public app.api.NameCardHandler nameCard;
    public m.aw.wedding.WeddingRequests weddingRequests;
    public app.scode.SCodeChanger mapEventModule;
    public app.mentor.actions.MentorActions mentorActions;
    public app.pet.net.PetNetwork petNetwork;
    public app.boss.net.BossPacketHandler bossHandler;
    public game.village.fight.FightRequests gearModule;
    public village.request2.VillageRequests villageRequests;
    public app.scene.SceneConfig plantModule;
    public app.village8.VillageRequests farmModule;
    public m.bt.handler.MessageDispatcher boxModule;
    public app.request2.FightRequests luckyModule;
    public m.notice.net.NoticeProtocol noticeProtocol;
    public app.village.factory.BuildingFactory heroModule;
    public village.request.VillageRequests lotteryModule;
    public net.rentarex.RequestRouter exchangeModule;

    /**
     * The two queues are created before anything else so that send and sendNextPending can use
     * them as soon as construction ends; the handler modules have no dependence on each other
     * here.
     */
    public GameSession() {
        this.recentOps = new ObjectList();
        this.requestQueue = new ObjectList();
        // Picks the production base address for the zone current at construction; if the zone
        // changes later, setServerUrls must be called again for the URLs to follow.
        this.setServerUrls(false);
        this.primaryHost = new Text("api.game.example/do.php");
        this.noticeHost = new Text("notice.news.example/more.php");
        // Starts the download worker once; calling initConnection again while the worker exists
        // has no effect.
        this.initConnection();
        this.manor = new app.manor.net.ManorRequests();
        this.loginModuleHolder = new app.api.EmptyHolder();
        this.userApi = new app.api.UserApi();
        this.pmSync = new m.bc.pm.PmSyncDispatcher();
        this.lotteryHandler = new app.lottery.net.LotteryHandler();
        this.huntActions = new app.hunt.action.HuntActionHandler();
        this.missionNetwork = new app.mission.MissionNetwork();
        this.tradeProtocol = new app.trade.net.TradeProtocol();
        this.chatModule = new app.api.ResponseParser();
        this.petTrainActions = new app.pet.train.actions.PetTrainActions();
        this.petModule = new m.by.command.CommandHandler();
        this.fightRequests = new app.fight.request.FightRequests();
        this.villageGifts = new m.aj.village.VillageGiftHelper();
        this.itemModule = new app.payment2.PayManager();
        this.eventModule = new app.payment2.PayUtil();
        this.buildingModule = new app.manor.net.ManorRequests();
        this.petApi = new m.av.search.PetApi();
        this.escortCommands = new app.escort.command.EscortCommands();
        this.giftStuff = new app.gift.stuff.GiftStuffStub();
        this.petGiftService = new app.pet.gift.PetGiftService();
        this.guildRequests = new game.guild.GuildRequests();
        this.achievementModule = new m.au.netsync.ServerMessageHandler();
        this.mailboxModule = new game.scene.factory.SceneFactory();
        this.artifactRequests = new app.village.artifact.ArtifactRequests();
        this.meditationHandler = new m.ay.meditationaction.MeditationPacketHandler();
        this.craftEvents = new app.craft.event.CraftEvents();
        this.raidModule = new m.bd.reserved.ReservedPlaceholder();
        this.petActions = new actions.PetActionHandler();
        this.noticeModule = new game.hint.Tooltip();
        this.settingsModule = new app.loader2.ScreenFactory();
        this.fruitEvents = new m.ad.rewards.FruitEventHandler();
        this.petCommands = new app.pet.command.PetCommandHandler();
        this.calendarModule = new app.money.FbMoneyReward();
        this.marketModule = new events.EventDispatcher();
        this.prizeMessages = new app.lucky.message.PrizeMessageFactory();
        this.arenaModule = new app.ability.config.AbilityConfig();
        this.guildWarModule = new m.bp.village.VillageRewards();
        this.petRewards = new m.cf.pet.PetRewardHandler();
        this.chat = new village.chat.service.ChatNetwork();
        this.gachaService = new app.gacha2.GachaService();
        this.skillModule = new app.pet.PetPacketHandler();
        this.vipModule = new app.payment.PaymentHandler();
        this.gemActions = new m.ag.gem.GemActions();
        this.cityModule = new app.reward.util.RewardUtil();
        this.festivalModule = new app.request.RequestSender();
        this.simpleResponseModule = new app.misc.SimpleResponseHandler();
        this.hangoutModule = new app.reward2.RewardApplier();
        this.nameCard = new app.api.NameCardHandler();
        this.weddingRequests = new m.aw.wedding.WeddingRequests();
        this.mapEventModule = new app.scode.SCodeChanger();
        this.mentorActions = new app.mentor.actions.MentorActions();
        this.petNetwork = new app.pet.net.PetNetwork();
        this.bossHandler = new app.boss.net.BossPacketHandler();
        this.gearModule = new game.village.fight.FightRequests();
        this.villageRequests = new village.request2.VillageRequests();
        this.plantModule = new app.scene.SceneConfig();
        this.farmModule = new app.village8.VillageRequests();
        this.boxModule = new m.bt.handler.MessageDispatcher();
        this.luckyModule = new app.request2.FightRequests();
        this.noticeProtocol = new m.notice.net.NoticeProtocol();
        this.heroModule = new app.village.factory.BuildingFactory();
        this.lotteryModule = new village.request.VillageRequests();
        this.exchangeModule = new net.rentarex.RequestRouter();
    }

    /**
     * Gives a short platform tag for zones 0, 4, 9 and 15 only and returns null for every other
     * zone, so callers must handle null.
     */
    public static Text getPlatformTag() {
        GameState gameState = GameState.getInstance();
        Text text = null;
        switch (gameState.zoneId) {
            case 0: {
                text = new Text("HF");
                break;
            }
            case 4: {
                text = new Text("EGame");
                break;
            }
            case 9: {
                text = new Text("App");
                break;
            }
            case 15: {
                text = new Text("Kuaiyong");
                break;
            }
            default: {
                break;
            }
        }
        return text;
    }

    /**
     * Chooses the channel tag from the zone id and, in zones 0, 4, 9 and 15, also from the login
     * type. Zones with no fixed tag fall back to the platform's own channel name, so unlike
     * getPlatformTag the result comes from the platform object rather than being null.
     */
    public static Text getChannelTag() {
        GameState gameState = GameState.getInstance();
        Text text;
        switch (gameState.zoneId) {
            case 0: {
                // Login type 1 gives the LC variant and type 3 the GC variant; any other type
                // keeps the plain zone tag. Zones 4 and 15 have only the LC variant.
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = new Text("LC");
                        break;
                    }
                    case 3: {
                        text = new Text("GC");
                        break;
                    }
                    default: {
                        text = new Text("HF");
                        break;
                    }
                }
                break;
            }
            case 1: {
                text = new Text("91");
                break;
            }
            case 2: {
                text = new Text("TB");
                break;
            }
            case 3: {
                text = new Text("PP");
                break;
            }
            case 4: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = new Text("EGameLC");
                        break;
                    }
                    default: {
                        text = new Text("EGame");
                        break;
                    }
                }
                break;
            }
            case 5: {
                text = new Text("MI");
                break;
            }
            case 6: {
                text = new Text("Wa");
                break;
            }
            case 7: {
                text = new Text("UC");
                break;
            }
            case 8: {
                text = new Text("CMGE");
                break;
            }
            case 9: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = new Text("AppLC");
                        break;
                    }
                    case 3: {
                        text = new Text("AppGC");
                        break;
                    }
                    default: {
                        text = new Text("App");
                        break;
                    }
                }
                break;
            }
            case 10: {
                text = new Text("91_ANDROID");
                break;
            }
            case 11: {
                text = new Text("360");
                break;
            }
            case 12: {
                text = new Text("ITools");
                break;
            }
            case 14: {
                text = new Text("Baidu");
                break;
            }
            case 15: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = new Text("KuaiyongLC");
                        break;
                    }
                    default: {
                        text = new Text("Kuaiyong");
                        break;
                    }
                }
                break;
            }
            case 16: {
                text = new Text("OPPO");
                break;
            }
            case 17: {
                text = new Text("WDJ");
                break;
            }
            case 18: {
                text = new Text("SINA");
                break;
            }
            case 19: {
                text = new Text("DK");
                break;
            }
            case 20: {
                text = new Text("LENOVO");
                break;
            }
            case 21: {
                text = new Text("ANZHI");
                break;
            }
            case 22: {
                text = new Text("DL");
                break;
            }
            case 23: {
                text = new Text("SOUGOU");
                break;
            }
            case 24: {
                text = new Text("MUZHIWAN");
                break;
            }
            case 25: {
                text = new Text("3G");
                break;
            }
            case 26: {
                text = new Text("MMIAP");
                break;
            }
            case 27: {
                text = new Text("CMGE_IOS");
                break;
            }
            case 28: {
                text = new Text("TW_CMGE");
                break;
            }
            case 29: {
                text = new Text("AppTW");
                break;
            }
            case 30: {
                text = new Text("VIVO");
                break;
            }
            case 31: {
                text = new Text("17173");
                break;
            }
            // Covers zone 13 and any zone above 31, asking the platform object for its name
            // instead of using a fixed tag.
            default: {
                text = gameState.platform.getChannelName();
                break;
            }
        }
        return text;
    }

    /**
     * Picks which user identifier the platform uses for this login. Login type 1 uses the device
     * UUID, type 3 uses the id from the login event, and other types use either the numeric player
     * id as text or the login event id, depending on the zone.
     */
    public static Text getPlatformPath() {
        GameState gameState = GameState.getInstance();
        Text text;
        switch (gameState.zoneId) {
            case 0: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        // Login type 1 in zones 0, 4, 9, 15 and 26 always maps to the device UUID.
                        text = DeviceInfo.getInstance().uuid;
                        break;
                    }
                    case 3: {
                        text = gameState.login.event.userId;
                        break;
                    }
                    default: {
                        text = Text.valueOf(gameState.player.userId);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = DeviceInfo.getInstance().uuid;
                        break;
                    }
                    default: {
                        text = Text.valueOf(gameState.player.userId);
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = DeviceInfo.getInstance().uuid;
                        break;
                    }
                    case 3: {
                        text = gameState.login.event.userId;
                        break;
                    }
                    default: {
                        text = gameState.login.event.userId;
                        break;
                    }
                }
                break;
            }
            // Zone 11 ignores the login type and takes the user id stored in the app config.
            case 11: {
                text = AppState.getInstance().config.userId;
                break;
            }
            case 15: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = DeviceInfo.getInstance().uuid;
                        break;
                    }
                    default: {
                        text = gameState.login.event.userId;
                        break;
                    }
                }
                break;
            }
            case 26: {
                switch (AppState.getInstance().config.loginType) {
                    case 1: {
                        text = DeviceInfo.getInstance().uuid;
                        break;
                    }
                    default: {
                        text = Text.valueOf(gameState.player.userId);
                        break;
                    }
                }
                break;
            }
            // Every zone not listed above, such as zone 1, uses the login event's user id, so the
            // login event must be filled before this runs.
            default: {
                text = gameState.login.event.userId;
                break;
            }
        }
        return text;
    }

    /**
     * Turns one parsed reply into a Response for the given opcode, or null when the reply only
     * updates shared state. Opcodes below 1500 are handled inline and higher ranges go to feature
     * handlers. Every non-null result leaves with its code field set to the opcode.
     */
    public final Response dispatchResponse(int opcode, JsonObject respObj) {
        // Any reply carrying a "user" object updates the player before the opcode branch runs, so
        // each branch below already sees the refreshed player data.
        Text key = new Text("user");
        if (respObj.has(key)) {
            GameState gameState = GameState.getInstance();
            JsonObject userJson = respObj.getObject(key);
            gameState.player.loadFrom(userJson, true);
        }
        Response response = null;
        // The dispatch label lets branches exit to the final code stamping from deep inside nested
        // switches. In the 1000–1499 range, the inner syncTime label chooses between the time and
        // seed block and the generic code and message tail.
        dispatch: {
            OwnerHolder holder;
            // Ranges: below 100 are account and bootstrap replies, 100–499 notices, 500–999 friend
            // replies, 1000–1499 game core, and everything from 1500 up goes to feature handlers.
            // Between 2500 and 2999 no branch matches, so the response stays null.
            if (opcode < 100) {
                switch (opcode) {
                    // The owner object is attached only when the server code is zero or more, so
                    // callers can tell a failed reply by a null owner.
                    case 10: {
                        holder = new OwnerHolder();
                        response = holder;
                        Text field = new Text("code");
                        int code = holder.code = respObj.getInt(field);
                        field.set("message");
                        holder.message = respObj.getText(field);
                        if (code >= 0) {
                            holder.owner = respObj;
                        }
                        break;
                    }
                    // Refreshes the cached list of other apps only when the server version text
                    // differs from the cached one; otherwise nothing changes and null is returned.
                    case 11: {
                        MoreAppsCache moreApps = GameState.getInstance().moreApps;
                        Text version = respObj.getText(new Text("ver"));
                        if (!moreApps.version.matches(version)) {
                            GameState gameState = GameState.getInstance();
                            // The old list file and each old icon are removed from the resource
                            // cache before the list is cleared, since the cleared entries are the
                            // only record of which icon URLs to delete.
                            ResourceBuffer.deleteCache(moreApps.file);
                            int oldCount = moreApps.apps.size();
                            for (int i = 0; i < oldCount; i++) {
                                ResourceBuffer.deleteCache(((AppEntry) moreApps.apps.get(i)).iconUrl);
                            }
                            moreApps.apps.clear();
                            moreApps.version = version;
                            JsonArray moreArray = respObj.getArray(new Text("more"));
                            int moreCount = moreArray.length();
                            // Each entry starts its icon load as soon as it is parsed. The entry
                            // whose appId equals the running game's id is dropped, so a list of 5
                            // that includes this game saves 4.
                            for (int i = 0; i < moreCount; i++) {
                                JsonObject moreObj = moreArray.getObject(i);
                                AppEntry entry = new AppEntry();
                                GameState currentState = GameState.getInstance();
                                entry.appId = moreObj.getInt(new Text("appid"));
                                entry.iconUrl = moreObj.getText(new Text("iconURL"));
                                entry.name0 = moreObj.getText(new Text("name0"));
                                entry.name1 = moreObj.getText(new Text("name1"));
                                entry.url = moreObj.getText(new Text("url"));
                                entry.imageLoader = new app.mathutil.Response();
                                entry.imageLoader.initialize(entry.iconUrl, null);
                                // the running game itself is not listed
                                if (entry.appId != gameState.appId) {
                                    moreApps.apps.add(entry);
                                }
                            }
                            // The new list is written as flat keys: ver, count, then appid_i,
                            // iconURL_i, name0_i, name1_i and url_i for each index i. Two saved
                            // entries give appid_0 and appid_1, and so on.
                            RecordStore writer = new RecordStore();
                            writer.putString(new Text("ver"), moreApps.version);
                            Text countKey = new Text("count");
                            int savedCount = moreApps.apps.size();
                            writer.putInt(countKey, savedCount);
                            for (int i = 0; i < savedCount; i++) {
                                AppEntry entry = (AppEntry) moreApps.apps.get(i);
                                writer.putInt(new Text("appid_").append(i), entry.appId);
                                writer.putString(new Text("iconURL_").append(i), entry.iconUrl);
                                writer.putString(new Text("name0_").append(i), entry.name0);
                                writer.putString(new Text("name1_").append(i), entry.name1);
                                writer.putString(new Text("url_").append(i), entry.url);
                            }
                            ResourceBuffer buffer = new ResourceBuffer();
                            // Every save in this class sets loadMode 2 on the buffer before
                            // writing to it.
                            buffer.loadMode = 2;
                            writer.writeTo(buffer);
                            buffer.saveResource(moreApps.file);
                        }
                        response = null;
                        break;
                    }
                    // Opcodes 13, 16, 17 and 18 all use the same parser from the manor requests.
                    case 13: {
                        response = app.manor.net.ManorRequests.parseResult(respObj);
                        break;
                    }
                    // A successful reply (code exactly 0) stores the auth text that signRequest
                    // later appends to queries, and sets the player's uid and server id from
                    // userBase. On any nonzero code the auth text stays as it was.
                    case 14: {
                        response = new Response();
                        Text field = new Text("code");
                        int code = response.status = respObj.getInt(field);
                        field.set("message");
                        response.message = respObj.getText(field);
                        if (code == 0) {
                            GameState gameState = GameState.getInstance();
                            field.set("auth");
                            AppState.getInstance().auth = respObj.getText(field);
                            field.set("userBase");
                            JsonObject userBase = respObj.getObject(field);
                            field.set("uId");
                            gameState.player.userId = userBase.getInt(field);
                            field.set("serverId");
                            gameState.player.serverId = userBase.getText(field);
                        }
                        break;
                    }
                    // The main login reply: on code zero or more it loads the player, restores the
                    // stored secondary-code state, rebuilds the friend list, and tags crash
                    // reports with the user.
                    case 15: {
                        response = new Response();
                        Text field = new Text("code");
                        int code = response.status = respObj.getInt(field);
                        field.set("message");
                        response.message = respObj.getText(field);
                        if (code >= 0) {
                            GameState gameState = GameState.getInstance();
                            AppState appState = AppState.getInstance();
                            Text baseKey = new Text();
                            baseKey.set("userBase");
                            JsonObject userBase = respObj.getObject(baseKey);
                            gameState.player.loadFrom(userBase, false);
                            // A missing userBase or haveSCode key leaves the secondary-code state
                            // as it was, and the code text is reset to empty only when haveSCode
                            // is present.
                            if (userBase != null) {
                                baseKey.set("haveSCode");
                                if (userBase.has(baseKey)) {
                                    int haveSCode = userBase.getInt(baseKey);
                                    gameState.sCodeState.active = MathUtil.notEqual(haveSCode, 0);
                                    SCodeState sCodeState = gameState.sCodeState;
                                    sCodeState.code = new Text();
                                    UserRoleStore store = AppState.getInstance().netClient;
                                    Text uidText = Text.valueOf(GameState.getInstance().player.userId);
                                    Text saved;
                                    // The saved secondary code is keyed by the uid as text and
                                    // decoded with ChatMessage.decode. With no saved value, the
                                    // code stays the empty text just created and remembered keeps
                                    // its previous value.
                                    if (store.store.contains(uidText)) {
                                        saved = ChatMessage.decode(store.store.getString(uidText));
                                    } else {
                                        saved = null;
                                    }
                                    // stored as "<code>,<flag>"
                                    if (saved != null) {
                                        ObjectList fields = saved.split(',');
                                        sCodeState.code = (Text) fields.get(0);
                                        // A saved value with only one field sets the code but
                                        // leaves remembered unchanged. A second field equal to 1
                                        // sets remembered true, and any other number sets it
                                        // false.
                                        if (fields.size() > 1) {
                                            if (((Text) fields.get(1)).toInt() == 1) {
                                                sCodeState.remembered = true;
                                            } else {
                                                sCodeState.remembered = false;
                                            }
                                        }
                                    }
                                }
                            }
                            // The friend store is always cleared here, even when the reply has no
                            // "friends" array, so a reply without the array leaves the player with
                            // no friends loaded.
                            RecordCache friendList = appState.itemStore;
                            friendList.records.clear();
                            Text key2 = new Text();
                            key2.set("friends");
                            JsonArray friends = respObj.getArray(key2);
                            if (friends != null) {
                                friendList.loadRecords(friends);
                            }
                            // MaxNum inside FriendsSeed, when present, becomes the friend store's
                            // size limit; otherwise the previous size is kept.
                            key2.set("FriendsSeed");
                            JsonObject friendsSeed = respObj.getObject(key2);
                            if (friendsSeed != null) {
                                key2.set("MaxNum");
                                if (friendsSeed.has(key2)) {
                                    friendList.size = friendsSeed.getInt(key2);
                                }
                            }
                            GameState currentState = GameState.getInstance();
                            // The crash reporter and session identity both take the uid after
                            // userBase has been loaded, so they see the ids from this reply.
                            CrashHandler.getInstance().setUserInfo(Text.valueOf(currentState.player.userId), currentState.player.userName, currentState.player.serverId);
                            SessionIdentity.setUid(currentState.player.userId);
                        }
                        break;
                    }
                    case 16: {
                        response = app.manor.net.ManorRequests.parseResult(respObj);
                        break;
                    }
                    case 17: {
                        response = app.manor.net.ManorRequests.parseResult(respObj);
                        break;
                    }
                    case 18: {
                        response = app.manor.net.ManorRequests.parseResult(respObj);
                        break;
                    }
                    // Opcodes 20, 22 and 26 return code, message and the whole reply. Opcodes 23
                    // and 25 return only the reply as owner, leaving code and message unset.
                    case 20: {
                        holder = new OwnerHolder();
                        response = holder;
                        Text field = new Text("code");
                        holder.code = respObj.getInt(field);
                        field.set("message");
                        holder.message = respObj.getText(field);
                        holder.owner = respObj;
                        break;
                    }
                    case 21: {
                        response = null;
                        break;
                    }
                    case 22: {
                        holder = new OwnerHolder();
                        response = holder;
                        Text field = new Text("code");
                        holder.code = respObj.getInt(field);
                        field.set("message");
                        holder.message = respObj.getText(field);
                        holder.owner = respObj;
                        break;
                    }
                    case 23: {
                        holder = new OwnerHolder();
                        response = holder;
                        holder.owner = respObj;
                        break;
                    }
                    // A nonzero code restores the code saved in GameState.savedSCode and clears
                    // both verified and remembered. The holder is still returned in that case so
                    // the caller can show the result.
                    case 24: {
                        if (respObj.getInt(new Text("code")) != 0) {
                            GameState gameState = GameState.getInstance();
                            gameState.sCodeState.code = gameState.savedSCode;
                            gameState.sCodeState.verified = false;
                            gameState.sCodeState.remembered = false;
                        }
                        holder = new OwnerHolder();
                        response = holder;
                        holder.owner = respObj;
                        break;
                    }
                    case 25: {
                        holder = new OwnerHolder();
                        response = holder;
                        holder.owner = respObj;
                        break;
                    }
                    case 26: {
                        holder = new OwnerHolder();
                        response = holder;
                        Text field = new Text("code");
                        holder.code = respObj.getInt(field);
                        field.set("message");
                        holder.message = respObj.getText(field);
                        holder.owner = respObj;
                        break;
                    }
                    default: {
                        response = null;
                        break;
                    }
                }
            } else if (opcode < 500) {
                switch (opcode) {
                    case 103: {
                        Text message = respObj.getText(new Text("message"));
                        new MatchScreen().castSpell(message, 6, 1, null);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                response = null;
            } else if (opcode < 1000) {
                response = null;
                switch (opcode) {
                    // Rebuilds the match list from the reply and skips any user already present in
                    // the friend store. If the "matchUser" array is missing, the previous list is
                    // kept.
                    case 517: {
                        JsonArray matchUsers = respObj.getArray(new Text("matchUser"));
                        if (matchUsers != null) {
                            AppState appState = AppState.getInstance();
                            GameState gameState = GameState.getInstance();
                            gameState.friendSearch.matchUsers.clear();
                            int count = matchUsers.length();
                            for (int i = 0; i < count; i++) {
                                JsonObject userObj = matchUsers.getObject(i);
                                PlayerInfo info = new PlayerInfo();
                                info.loadFrom(userObj, false);
                                // skip players who are already friends
                                if (appState.itemStore.getRecord(info.userId) == null) {
                                    gameState.friendSearch.matchUsers.add(info);
                                }
                            }
                        }
                        break;
                    }
                    case 560: {
                        UserApi.parseNearbyUsers(respObj);
                        break;
                    }
                    // The item list is sized to the array length first and then filled by index,
                    // so its order matches the server's friend order.
                    case 561: {
                        ItemListHolder listResponse = new ItemListHolder();
                        response = listResponse;
                        JsonArray friends = respObj.getArray(new Text("friends"));
                        int count = friends.length();
                        listResponse.items.setSize(count);
                        for (int i = 0; i < count; i++) {
                            JsonObject friendObj = friends.getObject(i);
                            PlayerInfo info = new PlayerInfo();
                            info.loadFrom(friendObj, false);
                            listResponse.items.set(i, info);
                        }
                        break;
                    }
                    case 566: {
                        UserApi.parseNearbyUsers(respObj);
                        break;
                    }
                    case 568: {
                        response = UserApi.wrapRequest(respObj);
                        break;
                    }
                    // Opcodes 571 and 573 replace the whole friend store, but only when the reply
                    // carries a "friends" array; otherwise the store is left untouched.
                    case 571: {
                        Text friendsKey = new Text("friends");
                        if (respObj.has(friendsKey)) {
                            AppState appState = AppState.getInstance();
                            appState.itemStore.records.clear();
                            JsonArray friends = respObj.getArray(friendsKey);
                            appState.itemStore.loadRecords(friends);
                        }
                        break;
                    }
                    // The invite list is replaced by the reply's invites and the invite badge
                    // drops to 0, marking them as seen.
                    case 572: {
                        GameState gameState = GameState.getInstance();
                        gameState.friendSearch.invites.clear();
                        JsonArray invites = respObj.getArray(new Text("myFriendInvite"));
                        int count = invites.length();
                        for (int i = 0; i < count; i++) {
                            JsonObject inviteObj = invites.getObject(i);
                            PlayerInfo info = new PlayerInfo();
                            info.loadFrom(inviteObj, false);
                            gameState.friendSearch.invites.add(info);
                        }
                        gameState.friendSearch.inviteBadge = 0;
                        break;
                    }
                    case 573: {
                        Text friendsKey = new Text("friends");
                        if (respObj.has(friendsKey)) {
                            AppState appState = AppState.getInstance();
                            appState.itemStore.records.clear();
                            JsonArray friends = respObj.getArray(friendsKey);
                            appState.itemStore.loadRecords(friends);
                        }
                        break;
                    }
                    case 580: {
                        response = UserApi.wrapRequest(respObj);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (opcode < 1500) {
                // Branches that break syncTime run the seed-version and clock block after the
                // switch. A plain break runs the generic code and message tail instead, and break
                // dispatch skips both.
                syncTime: {
                    switch (opcode) {
                        // Opcode 1000 has no handling of its own and goes straight to the
                        // seed-version and clock block.
                        case 1000: {
                            break syncTime;
                        }
                        // Saves every seed table from the reply as its own encoded file, then
                        // writes a type map, a checksum index and the new seed version, and
                        // finally loads the seeds into memory. The old index file is deleted first
                        // so that an interrupted write leaves none behind.
                        case 1006: {
                            GameState gameState = GameState.getInstance();
                            if (ResourceBuffer.isCached(gameState.configKeys.fileName)) {
                                ResourceBuffer.deleteCache(gameState.configKeys.fileName);
                            }
                            RenderContext checksums = new RenderContext();
                            RecordStore seedTypes = new RecordStore();
                            ObjectList keys = respObj.keys();
                            ObjectList seedNames = new ObjectList();
                            int keyCount = keys.size();
                            // Each top-level key whose value is an object is recorded with type 0,
                            // and one whose value is an array with type 1. Keys holding plain
                            // values get no file and no entry in either map.
                            for (int i = 0; i < keyCount; i++) {
                                Text name = (Text) keys.get(i);
                                Text content = null;
                                JsonObject seedObj = respObj.getObject(name);
                                if (seedObj != null) {
                                    content = seedObj.toText();
                                    seedTypes.putInt(name, 0);
                                    seedNames.add(name);
                                } else {
                                    JsonArray seedArray = respObj.getArray(name);
                                    if (seedArray != null) {
                                        content = seedArray.toText();
                                        seedTypes.putInt(name, 1);
                                        seedNames.add(name);
                                    }
                                }
                                // The checksum is computed over the encoded bytes, the same bytes
                                // written to the .sav file, so a later check can compare the file
                                // against the index.
                                if (content != null) {
                                    Text fileName = name.append(".sav");
                                    Text encoded = ChatMessage.encode(content);
                                    ByteReader bytes = encoded.toByteBuf();
                                    int checksum = Checksum.compute(bytes, bytes.length());
                                    HeatList checksumHolder = new HeatList();
                                    checksumHolder.value = checksum;
                                    checksums.put(name, checksumHolder);
                                    ResourceBuffer seedBuffer = new ResourceBuffer();
                                    seedBuffer.loadMode = 2;
                                    seedBuffer.writeAd(encoded);
                                    seedBuffer.saveResource(fileName);
                                }
                            }
                            // The name-to-type map is saved separately so that a reader knows
                            // whether to parse each .sav file as an object or an array.
                            Text namesFile = new Text("seednames.sav");
                            ResourceBuffer namesBuffer = new ResourceBuffer();
                            namesBuffer.loadMode = 2;
                            seedTypes.writeTo(namesBuffer);
                            namesBuffer.saveResource(namesFile);
                            ResourceBuffer indexBuffer = new ResourceBuffer();
                            indexBuffer.loadMode = 2;
                            // The index lists checksums in sorted name order, not reply order. For
                            // example, key "b" with checksum 7 and key "a" with checksum 3 give
                            // the index text "3,7".
                            ViewSorter.sort(seedNames, new NameComparator(), false);
                            // comma separated checksums in sorted name order
                            Text index = new Text();
                            int nameCount = seedNames.size();
                            for (int i = 0; i < nameCount; i++) {
                                Text name = (Text) seedNames.get(i);
                                if (i > 0) {
                                    index = index.append(",");
                                }
                                index = index.append(((HeatList) checksums.get(name)).value);
                            }
                            indexBuffer.writeAd(ChatMessage.encode(index));
                            indexBuffer.saveResource(gameState.configKeys.fileName);
                            // The latest version, read from SeedVersion by an earlier reply,
                            // becomes current and is persisted only after all seed files and the
                            // index are written.
                            SeedVersion seedVersion = gameState.seedVersion;
                            seedVersion.current = seedVersion.latest;
                            RecordStore versionWriter = new RecordStore();
                            versionWriter.putString(seedVersion.key, seedVersion.current);
                            ResourceBuffer versionBuffer = new ResourceBuffer();
                            versionBuffer.loadMode = 2;
                            versionWriter.writeTo(versionBuffer);
                            versionBuffer.saveResource(seedVersion.file);
                            // Loading runs last, after every file is saved, so the in-memory seeds
                            // and the files on disk come from the same reply.
                            gameState.loadSeeds(respObj);
                            response = null;
                            break dispatch;
                        }
                        case 1029: {
                            holder = new OwnerHolder();
                            response = holder;
                            holder.owner = respObj;
                            break dispatch;
                        }
                        // Returns just the "statement" text in a KeyHolder.
                        case 1047: {
                            KeyHolder statementResponse = new KeyHolder();
                            response = statementResponse;
                            statementResponse.key = respObj.getText(new Text("statement"));
                            break dispatch;
                        }
                        case 1069: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            break dispatch;
                        }
                        case 1070: {
                            Text field = new Text("code");
                            OwnerHolder unused = new OwnerHolder();
                            unused.code = respObj.getInt(field);
                            unused.owner = respObj;
                            break syncTime;
                        }
                        // On code zero or more, each pet in "mypets" is found by its mypId in the
                        // local pet pool and its fields are overwritten from the reply.
                        case 1074: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            if (holder.code >= 0) {
                                holder.owner = respObj;
                                field.set("mypets");
                                if (holder.owner.has(field)) {
                                    GameState gameState = GameState.getInstance();
                                    JsonArray pets = holder.owner.getArray(field);
                                    int count = pets.length();
                                    for (int i = 0; i < count; i++) {
                                        JsonObject petObj = pets.getObject(i);
                                        field.set("mypId");
                                        int petId = petObj.getInt(field);
                                        gameState.petData.pets.find(petId).readFields(petObj);
                                    }
                                }
                            }
                            break dispatch;
                        }
                        case 1075: {
                            response = null;
                            break dispatch;
                        }
                        case 1076: {
                            holder = new OwnerHolder();
                            response = holder;
                            holder.owner = respObj;
                            break dispatch;
                        }
                        // Several codes below share one holder shape. 1079, 1082, 1084, 1113 and
                        // 1119 also resync the building data from the reply through
                        // ManorRequests.syncBuildings.
                        case 1077:
                        case 1078: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            break dispatch;
                        }
                        case 1079: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            ManorRequests.syncBuildings(respObj);
                            break dispatch;
                        }
                        case 1081: {
                            respObj.getInt(new Text("code"));
                            response = null;
                            break dispatch;
                        }
                        case 1082: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            ManorRequests.syncBuildings(respObj);
                            break dispatch;
                        }
                        case 1083: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            break dispatch;
                        }
                        case 1084: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            ManorRequests.syncBuildings(respObj);
                            break dispatch;
                        }
                        // Updates pets by mypId and buildings by mybId, each only when its array
                        // is present; the reply produces no response object.
                        case 1085: {
                            GameState gameState = GameState.getInstance();
                            Text field = new Text();
                            field.set("mypets");
                            if (respObj.has(field)) {
                                JsonArray pets = respObj.getArray(field);
                                int count = pets.length();
                                for (int i = 0; i < count; i++) {
                                    JsonObject petObj = pets.getObject(i);
                                    field.set("mypId");
                                    int petId = petObj.getInt(field);
                                    gameState.petData.pets.find(petId).readFields(petObj);
                                }
                            }
                            field.set("mybuildings");
                            if (respObj.has(field)) {
                                JsonArray buildings = respObj.getArray(field);
                                int count = buildings.length();
                                for (int i = 0; i < count; i++) {
                                    JsonObject buildingObj = buildings.getObject(i);
                                    field.set("mybId");
                                    int buildingId = buildingObj.getInt(field);
                                    gameState.buildingsCache.findById(buildingId).load(buildingObj);
                                }
                            }
                            response = null;
                            break dispatch;
                        }
                        case 1086:
                        case 1087:
                        case 1088:
                        case 1089: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            break dispatch;
                        }
                        // the day's targets: created (1091), progress sent (1092), a reward claimed (1094)
                        case 1091:
                        case 1092:
                        case 1094: {
                            GameState.getInstance().taskBoard.applyProgress(respObj);
                            response = null;
                            break dispatch;
                        }
                        // On code zero or more, new pets are added from the reply and the player
                        // is reloaded with the second argument true; on failure nothing changes.
                        case 1096: {
                            if (respObj.getInt(new Text("code")) >= 0) {
                                GameState gameState = GameState.getInstance();
                                PetPool pets = gameState.petData.pets;
                                PetPool.addNewPets(respObj);
                                Text userKey = new Text("user");
                                if (respObj.has(userKey)) {
                                    JsonObject userObj = respObj.getObject(userKey);
                                    gameState.player.loadFrom(userObj, true);
                                }
                            }
                            response = null;
                            break dispatch;
                        }
                        case 1097: {
                            Text field = new Text("code");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            break dispatch;
                        }
                        // A plain break lands in the generic tail after the switch, which builds a
                        // Response from code and message and loads myWorship.
                        case 1098: {
                            break;
                        }
                        // Unlike the generic tail, this branch also counts one worship in the
                        // stats and reloads the player with the second argument false. Code and
                        // message are returned whether or not the code is negative.
                        case 1100: {
                            int code = respObj.getInt(new Text("code"));
                            if (code >= 0) {
                                GameState gameState = GameState.getInstance();
                                Text worshipKey = new Text("myWorship");
                                if (respObj.has(worshipKey)) {
                                    JsonObject worshipObj = respObj.getObject(worshipKey);
                                    gameState.friendData.loadFromSave(worshipObj);
                                    gameState.stats.record(gameState.stats.worshipStat, 1);
                                }
                                Text userKey = new Text("user");
                                if (respObj.has(userKey)) {
                                    JsonObject userObj = respObj.getObject(userKey);
                                    gameState.player.loadFrom(userObj, false);
                                }
                            }
                            Text messageKey = new Text("message");
                            response = new Response();
                            response.code = code;
                            response.message = respObj.getText(messageKey);
                            break dispatch;
                        }
                        case 1101:
                        case 1106: {
                            int code = respObj.getInt(new Text("code"));
                            Text messageKey = new Text("message");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = code;
                            holder.message = respObj.getText(messageKey);
                            holder.owner = respObj;
                            break dispatch;
                        }
                        // Reward data goes straight into the activity state, and the reply
                        // produces no response.
                        case 1107: {
                            GameState.getInstance().activity.loadReward(respObj);
                            response = null;
                            break dispatch;
                        }
                        // After an optional player refresh, the plain break sends this reply
                        // through the generic tail, which builds its response.
                        case 1109: {
                            if (respObj.getInt(new Text("code")) >= 0) {
                                GameState gameState = GameState.getInstance();
                                Text userKey = new Text("user");
                                if (respObj.has(userKey)) {
                                    JsonObject userObj = respObj.getObject(userKey);
                                    gameState.player.loadFrom(userObj, true);
                                }
                            }
                            break;
                        }
                        // The time-sync reply: it installs a fresh clock from the server time,
                        // refreshes the day end and server data, and then sets phase 3, in that
                        // order.
                        case 1110: {
                            GameState gameState = GameState.getInstance();
                            Text field = new Text();
                            field.set("serverTime");
                            gameState.serverTime = respObj.getInt(field);
                            gameState.clock = new GameClock();
                            // server time is in seconds, the clock takes milliseconds
                            Timestamp millis = Timestamp.parse(Text.valueOf(gameState.serverTime).append(new Text("000")));
                            gameState.clock.set(millis);
                            gameState.localClock = new GameClock();
                            gameState.updateDayEndTime();
                            gameState.applyServerData(respObj);
                            gameState.phase = 3;
                            response = null;
                            break dispatch;
                        }
                        case 1113: {
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(new Text("code"));
                            holder.owner = respObj;
                            ManorRequests.syncBuildings(respObj);
                            break dispatch;
                        }
                        // Adds the number of entries in "mybuildings" to the building stat; the
                        // count is not reset first.
                        case 1114: {
                            holder = new OwnerHolder();
                            response = holder;
                            Text field = new Text("code");
                            holder.code = respObj.getInt(field);
                            holder.owner = respObj;
                            field.set("mybuildings");
                            if (respObj.has(field)) {
                                int count = respObj.getArray(field).length();
                                GameState gameState = GameState.getInstance();
                                gameState.stats.record(gameState.stats.buildingStat, count);
                            }
                            break dispatch;
                        }
                        // Opcodes 1115 and 1118 both return ManorRequests.parseHeader's result.
                        case 1115: {
                            response = ManorRequests.parseHeader(respObj);
                            break dispatch;
                        }
                        case 1116: {
                            int code = respObj.getInt(new Text("code"));
                            Text messageKey = new Text("message");
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = code;
                            holder.message = respObj.getText(messageKey);
                            holder.owner = respObj;
                            break dispatch;
                        }
                        case 1118: {
                            response = ManorRequests.parseHeader(respObj);
                            break dispatch;
                        }
                        case 1119: {
                            holder = new OwnerHolder();
                            response = holder;
                            holder.code = respObj.getInt(new Text("code"));
                            holder.owner = respObj;
                            ManorRequests.syncBuildings(respObj);
                            break dispatch;
                        }
                        // 1120 returns whatever parseAndApply builds; 1121 only applies the user
                        // update and returns null.
                        case 1120: {
                            response = ManorRequests.parseAndApply(respObj);
                            break dispatch;
                        }
                        case 1121: {
                            ManorRequests.applyUserUpdate(respObj);
                            response = null;
                            break dispatch;
                        }
                        default: {
                            holder = new OwnerHolder();
                            response = holder;
                            Text field = new Text("code");
                            holder.code = respObj.getInt(field);
                            holder.code = opcode;
                            field.set("message");
                            holder.message = respObj.getText(field);
                            holder.owner = respObj;
                            break dispatch;
                        }
                    }
                    // The generic tail shared by 1098 and 1109: it loads myWorship only when the
                    // code is zero or more, but always returns code and message.
                    int code = respObj.getInt(new Text("code"));
                    if (code >= 0) {
                        GameState gameState = GameState.getInstance();
                        Text worshipKey = new Text("myWorship");
                        if (respObj.has(worshipKey)) {
                            JsonObject worshipObj = respObj.getObject(worshipKey);
                            gameState.friendData.loadFromSave(worshipObj);
                        }
                    }
                    Text messageKey = new Text("message");
                    response = new Response();
                    response.code = code;
                    response.message = respObj.getText(messageKey);
                    break dispatch;
                }
                // Reached from 1000 and 1070. It restores the saved current seed version, takes
                // the newest version named by the reply, and resyncs the clock when it has
                // drifted.
                holder = new OwnerHolder();
                response = holder;
                GameState gameState = GameState.getInstance();
                SeedVersion seedVersion = gameState.seedVersion;
                ResourceBuffer versionBuffer = new ResourceBuffer();
                versionBuffer.loadMode = 2;
                if (ResourceBuffer.isCached(seedVersion.file)) {
                    versionBuffer.loadItem(seedVersion.file);
                    RecordStore versionReader = new RecordStore();
                    versionReader.readFrom(versionBuffer);
                    // current is replaced only if the saved record holds the key; otherwise the
                    // in-memory value stays.
                    if (versionReader.contains(seedVersion.key)) {
                        seedVersion.current = versionReader.getString(seedVersion.key);
                    }
                }
                SeedVersion latestVersion = gameState.seedVersion;
                Text seedKey = new Text("SeedVersion");
                // latest changes only when the reply names a SeedVersion; opcode 1006 later copies
                // it into current.
                if (respObj.has(seedKey)) {
                    latestVersion.latest = respObj.getText(seedKey);
                }
                holder.owner = respObj;
                Text timeKey = new Text();
                timeKey.set("serverTime");
                gameState.serverTime = respObj.getInt(timeKey);
                int now = gameState.clock.now();
                boolean resync = false;
                if (gameState.clock == null) {
                    resync = true;
                } else if (MathUtil.abs(now - gameState.serverTime) > 1) {
                    resync = true;
                }
                if (resync) {
                    gameState.clock = new GameClock();
                    Timestamp millis = Timestamp.parse(Text.valueOf(gameState.serverTime).append(new Text("000")));
                    gameState.clock.set(millis);
                    gameState.localClock = new GameClock();
                }
            } else if (opcode < 2000) {
                response = m.av.search.PetApi.handleResponse(opcode, respObj);
            } else if (opcode < 2500) {
                response = app.fight.request.FightRequests.createAction(opcode, respObj);
            } else if (opcode >= 3000) {
                if (opcode < 4000) {
                    response = m.bc.pm.PmSyncDispatcher.dispatch(opcode, respObj);
                } else if (opcode < 4500) {
                    response = app.lottery.net.LotteryHandler.handlePacket(opcode, respObj);
                } else if (opcode < 5000) {
                    response = app.hunt.action.HuntActionHandler.handleAction(opcode, respObj);
                } else if (opcode < 5500) {
                    response = app.mission.MissionNetwork.handleNewPets(opcode, respObj);
                } else if (opcode < 6000) {
                    response = app.trade.net.TradeProtocol.parseTradeResponse(opcode, respObj);
                } else if (opcode < 6010) {
                    response = app.api.ResponseParser.parseResponse(opcode, respObj);
                } else if (opcode < 6100) {
                    response = app.pet.train.actions.PetTrainActions.handleResponse(opcode, respObj);
                } else if (opcode >= 6200) {
                    if (opcode < 6300) {
                        response = m.by.command.CommandHandler.handleCommand(opcode, respObj);
                    } else if (opcode < 6400) {
                        response = m.aj.village.VillageGiftHelper.loadGiftStuff(respObj);
                    } else if (opcode < 6500) {
                        // These two ranges call instance methods on the module fields; the other
                        // ranges call static methods.
                        response = this.itemModule.handleResponse(opcode, respObj);
                    } else if (opcode < 6600) {
                        response = null;
                    } else if (opcode < 6700) {
                        response = app.escort.command.EscortCommands.handleCommand(opcode, respObj);
                    } else if (opcode < 6800) {
                        response = null;
                    } else if (opcode < 7000) {
                        response = app.pet.gift.PetGiftService.applyGift(opcode, respObj);
                    } else if (opcode < 7100) {
                        response = GuildRequests.dispatch(opcode, respObj);
                    } else if (opcode < 7200) {
                        response = m.au.netsync.ServerMessageHandler.handle(opcode, respObj);
                    } else if (opcode < 7300) {
                        response = SceneFactory.createScene(opcode, respObj);
                    } else if (opcode < 7400) {
                        response = app.village.artifact.ArtifactRequests.processRequest(opcode, respObj);
                    } else if (opcode < 7500) {
                        response = m.ay.meditationaction.MeditationPacketHandler.handleAction(opcode, respObj);
                    } else if (opcode < 7600) {
                        response = null;
                    } else if (opcode < 7700) {
                        response = null;
                    } else if (opcode < 7800) {
                        response = actions.PetActionHandler.handleAction(opcode, respObj);
                    } else if (opcode < 7900) {
                        response = null;
                    } else if (opcode < 8000) {
                        response = app.loader2.ScreenFactory.createScreen(opcode, respObj);
                    } else if (opcode < 8100) {
                        response = m.ad.rewards.FruitEventHandler.handleFruitEvent(opcode, respObj);
                    } else if (opcode < 8200) {
                        response = app.pet.command.PetCommandHandler.handlePetCommand(opcode, respObj);
                    } else if (opcode < 8300) {
                        response = app.money.FbMoneyReward.applyReward(opcode, respObj);
                    } else if (opcode < 8400) {
                        response = EventDispatcher.dispatch(opcode, respObj);
                    } else if (opcode < 8500) {
                        response = app.lucky.message.PrizeMessageFactory.createMessage(opcode, respObj);
                    } else if (opcode < 8600) {
                        response = app.ability.config.AbilityConfig.applyConfig(opcode, respObj);
                    } else if (opcode < 8700) {
                        response = m.bp.village.VillageRewards.handleRewardAction(opcode, respObj);
                    } else if (opcode < 8800) {
                        response = m.cf.pet.PetRewardHandler.buildPetReward(opcode, respObj);
                    } else if (opcode < 8900) {
                        response = village.chat.service.ChatNetwork.parseChatResponse(respObj);
                    } else if (opcode < 9000) {
                        response = app.gacha2.GachaService.handle(opcode, respObj);
                    } else if (opcode < 9100) {
                        response = app.pet.PetPacketHandler.handlePacket(opcode, respObj);
                    } else if (opcode < 9200) {
                        response = this.vipModule.onResponse(opcode, respObj);
                    } else if (opcode < 9300) {
                        response = m.ag.gem.GemActions.wrapParams(respObj);
                    } else if (opcode < 9400) {
                        response = app.reward.util.RewardUtil.showReward(respObj);
                    } else if (opcode < 9500) {
                        response = RecordHandler.dispatch(opcode, respObj);
                    } else if (opcode < 9600) {
                        response = app.misc.SimpleResponseHandler.handle(respObj);
                    } else if (opcode < 9700) {
                        response = app.reward2.RewardApplier.applyReward(respObj);
                    } else if (opcode < 9800) {
                        response = app.api.NameCardHandler.handleResponse(opcode, respObj);
                    } else if (opcode < 9900) {
                        response = m.aw.wedding.WeddingRequests.handleWeddingReply(opcode, respObj);
                    } else if (opcode < 10000) {
                        response = null;
                    } else if (opcode < 10100) {
                        response = app.mentor.actions.MentorActions.buildRequest(opcode, respObj);
                    } else if (opcode < 10200) {
                        response = app.pet.net.PetNetwork.dispatchPetAction(opcode, respObj);
                    } else if (opcode < 10300) {
                        response = app.boss.net.BossPacketHandler.handleResponse(opcode, respObj);
                    } else if (opcode < 10400) {
                        response = FightRequests.buildFightRequest(opcode, respObj);
                    } else if (opcode < 10500) {
                        response = village.request2.VillageRequests.startRequest(opcode, respObj);
                    } else if (opcode < 10600) {
                        response = app.scene.SceneConfig.handle(opcode, respObj);
                    } else if (opcode < 10700) {
                        response = app.village8.VillageRequests.sendRequest(opcode, respObj);
                    } else if (opcode < 10800) {
                        response = m.bt.handler.MessageDispatcher.dispatch(opcode, respObj);
                    } else if (opcode < 10900) {
                        response = app.request2.FightRequests.buildCommand(opcode, respObj);
                    } else if (opcode < 11000) {
                        response = m.notice.net.NoticeProtocol.handleResponse(opcode, respObj);
                    } else if (opcode < 11100) {
                        response = app.village.factory.BuildingFactory.create(opcode, respObj);
                    } else if (opcode < 11200) {
                        response = village.request.VillageRequests.buildResult(opcode, respObj);
                    } else if (opcode < 11300) {
                        response = net.rentarex.RequestRouter.handleRequest(opcode, respObj);
                    }
                }
            }
        }
        // The opcode replaces whatever a branch stored in code, so the caller can match each
        // response to its request type.
        if (null != response) {
            response.code = opcode;
        }
        return response;
    }

    /**
     * Creates and starts the worker with empty endpoint texts and zero retries; it is a no-op
     * while a worker exists.
     */
    public final void initConnection() {
        if (null == this.connection) {
            Text text1 = new Text();
            Text text2 = new Text();
            this.connection = new DownloadWorker();
            this.connection.setEndpoint(text1, text2);
            this.connection.retries = 0;
            this.connection.start();
            this.initialized = true;
        }
    }

    /**
     * Builds a Player request, adds the shared op, uid and rid parameters, queues it, and tries to
     * send at once. Only the time-sync command 1110 is deduplicated, against both the in-flight
     * request and the queue.
     */
    public final void send(Text api, Text name, Text targetApp, Text operation, int command, JsonObject params, boolean appendRid, boolean persist, boolean batched, BaseHandler handler) {
        // only one login request (1110) may be pending at a time
        if (command == 1110) {
            // A second 1110 is dropped silently while one is in flight or queued, so the caller's
            // handler is not registered for it.
            if (this.pendingRequest != null && this.pendingRequest.command == command) {
                return;
            }
            int n = this.requestQueue.size();
            for (int i = 0; i < n; ++i) {
                if (((Player) this.requestQueue.get(i)).command == command) {
                    return;
                }
            }
        }
        Player player = new Player();
        GameState gameState = GameState.getInstance();
        player.api = api;
        player.name = name;
        player.targetApp = targetApp;
        player.command = command;
        player.params = params;
        player.persist = persist;
        player.batched = batched;
        player.handler = handler;
        // The caller's params object is modified in place, and uid is always written, so params
        // must not be null.
        if (operation != null) {
            params.put(new Text("op"), operation);
        }
        params.put(new Text("uid"), gameState.player.userId);
        // The request id has the form userId|serverTime|counter and comes from GameState's
        // session, which need not be this object.
        if (appendRid) {
            params.put(new Text("rid"), gameState.session.nextRequestId());
        }
        // A batched request raises the batch depth of GameState's session before it is queued.
        if (batched) {
            gameState.session.beginBatch();
        }
        // The request is queued before sendNextPending is called, so it goes out immediately only
        // when nothing is in flight and no error text is pending.
        this.requestQueue.add(player);
        this.sendNextPending();
        // When connectState is 2 and the phase is 1, any command other than 1110 also triggers a
        // manor refresh.
        if (command != 1110) {
            GameState currentState = GameState.getInstance();
            if (currentState.connectState == 2) {
                switch (currentState.phase) {
                    case 1: {
                        ManorRequests manorRequests = currentState.session.buildingModule;
                        ManorRequests.refreshManor();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns the request's method, action and params into the signed query body. A null body
     * instead stores an error text in GameState, which stops sendNextPending until that text is
     * cleared.
     */
    public final void signRequest(ApiRequest request) {
        GameState gameState = GameState.getInstance();
        if (null == request.body) {
            gameState.pendingText = new Text("\u6307\u4ee4\u53d1\u751f\u9519\u8bef\u3002");
        } else {
            // Bodies matching the primary or notice host are marked unencrypted; every other
            // request keeps its encrypted flag.
            if (request.body.matches(this.primaryHost)) {
                request.encrypted = false;
            } else if (request.body.matches(this.noticeHost)) {
                request.encrypted = false;
            }
            // The query starts as m=<method>&a=<action>&p=<encoded params>. For example, method
            // user and action login give m=user&a=login&p=... before auth and signature are added.
            Text text = new Text();
            text.value = "m=";
            Text text2 = text.append(new Text(request.method));
            Text separator = new Text();
            separator.value = "&a=";
            Text text3 = text2.append(separator).append(new Text(request.action));
            separator.value = "&p=";
            Text query = text3.append(separator).append(request.encodeParams());
            AppState appState = AppState.getInstance();
            // Versions 13 and 17 never carry auth. For the other versions, the token is set to the
            // login auth, except that 16 and 23–26 clear it.
            if (request.version != 13 && request.version != 17) {
                switch (request.version) {
                    case 11:
                    case 14:
                    case 20:
                    case 22: {
                        AuthToken.set(appState.auth);
                        break;
                    }
                    case 13:
                    case 16:
                    case 23:
                    case 24:
                    case 25:
                    case 26: {
                        AuthToken.set(new Text());
                        break;
                    }
                    default: {
                        AuthToken.set(appState.auth);
                        break;
                    }
                }
                // The auth part is appended only when the chosen token is non-empty, so an empty
                // login auth adds nothing.
                Text auth = AuthToken.get();
                if (!GameState.isNullOrEmpty(auth)) {
                    separator.value = "&auth=";
                    query = query.append(separator).append(auth);
                }
            }
            // random salt plus a hash of salt and shared secret sign the query
            Text saltPrefix = new Text();
            saltPrefix.value = "&hf_sig_s=";
            // The salt is a random number from nextInt(0, 65535), sent as hf_sig_s so that the
            // server can redo the same derivation.
            Text part = Text.valueOf(gameState.random.nextInt(0, 65535));
            Text salt = saltPrefix.append(part);
            Text signedQuery = query.append(salt);
            part.value = "&SIG_SECRET_PLACEHOLDER";
            // The key is derived by ApiRequest.decodeSource from the salt text plus a constant
            // suffix, so each different salt gives a different hf_sig_key.
            Text signatureKey = ApiRequest.decodeSource(salt.append(part));
            part.value = "&hf_sig_key=";
            // The final body is the query, then &hf_sig_s=<salt>, then &hf_sig_key=<key>, in that
            // order.
            request.setBody(signedQuery.append(part).append(signatureKey));
        }
    }

    /**
     * Stops and releases the worker so that a later initConnection builds a fresh one; it does
     * nothing when no worker exists.
     */
    public final void closeConnection() {
        if (null != this.connection) {
            this.connection.stop();
            this.connection = null;
        }
    }

    /**
     * The test flag overrides the zone. Otherwise zone 9 has its own base, zones 28 and 29 share
     * one, and every other zone uses the main base.
     */
    public final void setServerUrls(boolean useTestServer) {
        Text baseUrl;
        GameState gameState = GameState.getInstance();
        if (useTestServer) {
            baseUrl = new Text("203.0.113.10/guc_new");
        } else if (gameState.zoneId == 9) {
            baseUrl = new Text("app.game.example/guc_new");
        } else if (gameState.zoneId == 28) {
            baseUrl = new Text("tw.game.example/guc_new");
        } else if (gameState.zoneId == 29) {
            baseUrl = new Text("tw.game.example/guc_new");
        } else {
            baseUrl = new Text("main.game.example/guc_new");
        }
        this.mainUrl = baseUrl;
        // Both endpoint URLs are derived from mainUrl here, so they follow whichever base was
        // chosen above.
        this.actionUrl = this.mainUrl.append("/do.php");
        this.versionUrl = this.mainUrl.append("/getreqver.php");
    }

    /**
     * Builds userId|serverTime|counter and then advances the counter. For example, uid 42 at
     * server time 1000 gives 42|1000|0, then 42|1000|1.
     */
    public final Text nextRequestId() {
        GameState gameState = GameState.getInstance();
        Text separator = new Text("|");
        Text requestId = Text.valueOf(gameState.player.userId).append(separator).append(gameState.serverTime).append(separator).append(this.requestCounter);
        ++this.requestCounter;
        return requestId;
    }

    /**
     * Moves the oldest queued request into the in-flight slot only when no request is in flight,
     * no error text is pending and the queue is non-empty, then records a short description of it.
     */
    public final void sendNextPending() {
        if (null == this.pendingRequest && GameState.getInstance().pendingText == null && this.requestQueue.size() > 0) {
            this.pendingRequest = (Player) this.requestQueue.get(0);
            this.requestQueue.removeAt(0);
            this.pendingRequest.markSent();
            Player player = this.pendingRequest;
            // remember a short description of the last requests
            Text text = Text.valueOf(player.command);
            Text opKey = new Text("op");
            if (player.params.has(opKey)) {
                text = text.append(", ").append(player.params.getText(opKey));
            }
            Text opsKey = new Text("ops");
            if (player.params.has(opsKey)) {
                text = text.append(", ").append(player.params.getArray(opsKey).getObject(0).getText(new Text("op")));
            }
            // The list is cut to 5 only when it holds more than 5, and the insert then adds one. A
            // list of 5 or 6 therefore ends at 6, so the log holds at most six entries.
            if (this.recentOps.size() > 5) {
                this.recentOps.setSize(5);
            }
            this.recentOps.insert(0, text);
        }
    }

    /**
     * Called from send for batched requests; the depth only counts and does not itself hold
     * requests back.
     */
    public final void beginBatch() {
        ++this.batchDepth;
    }

    public final void endBatch() {
        --this.batchDepth;
    }

    /** Drops the requests still waiting to be sent; the one in flight keeps its reply. */
    public final void clear() {
        this.requestQueue.clear();
    }

    /**
     * Counts queued requests plus one for the request in flight. For example, 3 queued with one in
     * flight gives 4, and 3 queued with none in flight gives 3.
     */
    public final int getPendingCount() {
        int n = this.requestQueue.size();
        return null != this.pendingRequest ? n + 1 : n;
    }
}
