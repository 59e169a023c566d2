package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.config.PakNames;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.texture.Encryptor;

/**
 * Stand-in for the game's servers, which cannot be had: the account gateway (register and
 * login, server and role list, role login), the game server's do.php and the resource file host. It is not a rebuilt game
 * server. A POST is told apart by m, a and params.op and answered from the request and a small
 * state kept here (accounts, their roles, auth tokens); every reply carries code, message,
 * serverTime and, once logged in, user. The loading screen's requests are answered too: the notice
 * board, the manor index (with the seed version), the seed tables (empty, named as
 * app.config.PakNames names them) and the server time. A GET serves a file from the resource folder.
 * Start: java server.StandInServer [port] [resource folder]; the client finds it through the
 * system property server.host (see ElviVex.http.HttpConnectionFactory.redirect).
 */
public final class StandInServer {

    /** One account on one server: the role the game plays. */
    static final class Role {
        int uid;
        String account;
        String serverId;
        String name;
        int level = 1;
        /** The amounts the role holds, under the keys user carries them (PlayerInfo.loadFrom):
         * coins money, gold FBMoney, diamonds goodsNum, the exchange's points Yellow, YueLi; and the guild
         * shop's points, under the key the guild's shop carries them (exp1). */
        final Map<String, Integer> amounts = new HashMap<String, Integer>();
        /** VIP level: only recharge raises it (refused here), so it stays 0 unless set. */
        int vipLevel;

        Role() {
            amounts.put("money", START_MONEY);
            amounts.put("FBMoney", START_GOLD);
            amounts.put("goodsNum", START_DIAMONDS);
            amounts.put("Yellow", START_POINTS);
            amounts.put("YueLi", START_YUELI);
            amounts.put("exp1", SHOP_START_POINTS);
        }
    }

    private final HttpServer http;
    private final File resources;
    private final Map<String, Role> rolesByAccount = new HashMap<String, Role>();
    private final Map<String, Role> rolesByAuth = new HashMap<String, Role>();
    private int nextUid = 10001;
    /** A role's secure code and phone (setSCode), by uid. */
    private final Map<Integer, String[]> secureCodes = new HashMap<Integer, String[]>();
    /** The notice board: one JSON object per notice, keyed by its id, as the notice list is sent. */
    private final JsonObject notices = new JsonObject();
    /** Version of the seed tables; a client whose stored version differs asks for the tables again. */
    private final String seedVersion = "1";

    public StandInServer(int port, File resources) throws IOException {
        this.resources = resources;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        int now = (int) (System.currentTimeMillis() / 1000L);
        JsonObject notice = new JsonObject();
        notice.put(new Text("mId"), 1);
        notice.put(new Text("mIndex"), 1);
        notice.put(new Text("startTime"), now - 3600);
        notice.put(new Text("endTime"), now + 7 * 86400);
        notice.put(new Text("mSubject"), new Text("Welcome"));
        notice.put(new Text("mContext"), new Text("This is a local stand-in server."));
        notice.put(new Text("mImg"), new Text(""));
        notices.put(new Text("1"), notice);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** host:port, the value for the client's server.host setting. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "src/main/assets");
        StandInServer server = new StandInServer(port, dir);
        server.start();
        System.out.println("stand-in server on " + server.host() + ", files from " + dir);
    }

    /** The forum's page, which the role list's reply (getallmyroles) gives as the forum's address. */
    static final String FORUM_PAGE = "forum.html";

    private void serve(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = readForm(ex.getRequestBody(), ex.getRequestHeaders().getFirst("Content-Type"));
                String reply = answer(form, ex.getRequestHeaders().getFirst("Host")).toString();
                System.out.println("request " + ex.getRequestURI() + " " + form + "\nreply " + reply);
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                String name = new File(ex.getRequestURI().getPath()).getName();
                File file = new File(resources, name);
                if (FORUM_PAGE.equals(name)) {
                    send(ex, 200, "text/html; charset=utf-8", "<html><body>Forum of the local stand-in server</body></html>".getBytes(StandardCharsets.UTF_8));
                } else if (avatarImages.containsKey(name)) {
                    send(ex, 200, "application/octet-stream", avatarImages.get(name));
                } else if (name.length() > 0 && file.isFile()) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * The request's fields: a URL-encoded form, or a multipart one (the avatar upload,
     * app.net.PostQueue), whose parts are kept byte for byte (ISO-8859-1), the image's too.
     */
    private static Map<String, String> readForm(InputStream in, String type) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            buf.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        if (type != null && type.startsWith("multipart/form-data")) {
            String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : buf.toString("ISO-8859-1").split(java.util.regex.Pattern.quote(delimiter))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (head > 0 && name.find() && name.start() < head) {
                    String value = part.substring(head + 4);
                    form.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
            return form;
        }
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    /** The p field: plain JSON, or the client's encoding of its URL-encoded form. */
    static JsonObject params(String p) {
        if (p == null || p.length() == 0) {
            return new JsonObject();
        }
        if (!p.startsWith("{")) {
            p = Encryptor.decrypt(new Text(p)).value;
            try {
                p = URLDecoder.decode(p, "UTF-8");
            } catch (Exception e) {
                // already plain
            }
        }
        return new JsonObject(p);
    }

    /** The uploaded avatars' images by file name (served as files), and each role's avatar address by uid. */
    private final Map<String, byte[]> avatarImages = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
    private final Map<Integer, String> avatars = new HashMap<Integer, String>();

    /** Builds the reply to one request; synchronized, as the state is shared by all requests. */
    synchronized JsonObject answer(Map<String, String> form, String host) {
        JsonObject reply = new JsonObject();
        JsonObject params;
        try {
            params = params(form.get("p"));
        } catch (RuntimeException e) {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("bad params"));
            return reply;
        }
        String op = text(params, "op");
        Role role = rolesByAuth.get(form.get("auth"));
        reply.put(new Text("code"), 0);
        reply.put(new Text("message"), new Text(""));
        reply.put(new Text("serverTime"), (int) (System.currentTimeMillis() / 1000L) + clockShift);
        if (form.get("m") == null) {
            // the notice list: no notices
            reply.put(new Text("cNotice"), new JsonArray());
            return reply;
        }
        // getServerList (account recovery, app.server.ServerResponseHandler) reads world and
        // servers by name; urls are bases the client appends /do.php to.
        if ("getallmyroles".equals(op) || "getServerList".equals(op)) {
            JsonObject world = new JsonObject();
            world.put(new Text("id"), 1);
            world.put(new Text("name"), new Text("Local"));
            world.put(new Text("url"), new Text(host + "/game"));
            JsonArray worlds = new JsonArray();
            worlds.add(world);
            reply.put(new Text("world"), worlds);
            JsonObject server = new JsonObject();
            server.put(new Text("serverId"), new Text("1"));
            server.put(new Text("name"), new Text("Local"));
            server.put(new Text("url"), new Text(host + "/game"));
            server.put(new Text("status"), 1);
            server.put(new Text("wId"), 1);
            server.put(new Text("clientVer"), params.has(new Text("clientver")) ? params.getInt(new Text("clientver")) : 0);
            JsonObject servers = new JsonObject();
            servers.put(new Text("1"), server);
            reply.put(new Text("servers"), servers);
            JsonArray roles = new JsonArray();
            Role known = rolesByAccount.get(text(params, "bpaccount"));
            if (known != null) {
                roles.add(userBase(known));
            }
            reply.put(new Text("roles"), roles);
            // the forum (LoginResponseHandler 20 reads its address under Forum's "" key): a page served here
            JsonObject forum = new JsonObject();
            forum.put(new Text(""), new Text("http://" + host + "/" + FORUM_PAGE));
            reply.put(new Text("Forum"), forum);
            return reply;
        }
        if ("syncLoginInsId".equals(op)) {
            String account = text(params, "bpaccount");
            role = rolesByAccount.get(account);
            if (role == null) {
                role = new Role();
                role.uid = nextUid++;
                role.account = account;
                role.serverId = params.has(new Text("sid")) ? params.getText(new Text("sid")).value : "1";
                role.name = "player" + role.uid;
                rolesByAccount.put(account, role);
                grant(role, grants.get(account));
                registerDates.put(role.uid, (int) (System.currentTimeMillis() / 1000L));
            }
            lastLogins.put(role.uid, (int) (System.currentTimeMillis() / 1000L));
            String auth = "auth" + role.uid + "x" + Long.toHexString(System.nanoTime());
            rolesByAuth.put(auth, role);
            reply.put(new Text("auth"), new Text(auth));
            reply.put(new Text("userBase"), userBase(role));
            return reply;
        }
        // ---- A role's secure code and phone (setSCode: sCodeOld, sCodeNew, phone) and the
        // account recovery they allow (app/server/ServerSelectScreen): vaildateSCode finds the role
        // of a name on a server by its code (and phone, when sent) and answers its uid;
        // retrieveRole gives that role to the account asking (bpaccount) ----
        if ("setSCode".equals(op) && role != null) {
            String[] old = secureCodes.get(role.uid);
            if (old != null && !old[0].equals(text(params, "sCodeOld"))) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("wrong secure code"));
                return reply;
            }
            secureCodes.put(role.uid, new String[] {text(params, "sCodeNew"), text(params, "phone")});
            return reply;
        }
        if ("vaildateSCode".equals(op)) {
            for (Role r : rolesByAccount.values()) {
                String[] code = secureCodes.get(r.uid);
                if (code != null && r.name.equals(text(params, "uName")) && r.serverId.equals(String.valueOf(intParam(params, "sid")))
                        && code[0].equals(text(params, "sCode")) && (!params.has(new Text("phone")) || code[1].equals(text(params, "phone")))) {
                    reply.put(new Text("uid"), r.uid);
                    return reply;
                }
            }
            reply.put(new Text("code"), 1);
            reply.put(new Text("message"), new Text("no role with that name, code and phone"));
            return reply;
        }
        if ("retrieveRole".equals(op)) {
            Role found = roleOf(intParam(params, "uid"));
            String account = text(params, "bpaccount");
            if (found == null || account.length() == 0) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("no such role"));
                return reply;
            }
            rolesByAccount.remove(found.account);
            found.account = account;
            rolesByAccount.put(account, found);
            reply.put(new Text("user"), userBase(found));
            return reply;
        }
        String module = form.get("m");
        String action = form.get("a") == null ? "" : form.get("a");
        // ---- start chain: the "more apps" list (11, app.loader.AppLoader: m, a and op blank);
        // no other apps stand beside this server, so the list is empty ----
        if (module.length() == 0 && action.length() == 0 && op.length() == 0) {
            reply.put(new Text("ver"), new Text(MORE_APPS_VERSION));
            reply.put(new Text("more"), new JsonArray());
            return reply;
        }
        // ---- start chain: the account gateway's own login (13, 17) and register (16, 18) ----
        if ("user".equals(module) && ("login".equals(action) || "register".equals(action))) {
            return answerAccount(action, params, reply);
        }
        if ("villagecp".equals(module) && "notice".equals(action) && "getAllNotice".equals(op)) {
            // notice board (10900): the notices whose time window holds now
            JsonObject open = new JsonObject();
            int now = (int) (System.currentTimeMillis() / 1000L);
            ObjectList ids = notices.keys();
            for (int i = 0; i < ids.size(); i++) {
                JsonObject notice = notices.getObject((Text) ids.get(i));
                if (notice.getInt(new Text("startTime")) <= now && now < notice.getInt(new Text("endTime"))) {
                    open.put((Text) ids.get(i), notice);
                }
            }
            reply.put(new Text("notice"), open);
            return reply;
        }
        // the game server's requests carry the fixed auth key (Settings2.key) and the role's uid
        if (role == null && params.has(new Text("uid"))) {
            for (Role r : rolesByAccount.values()) {
                if (r.uid == params.getInt(new Text("uid"))) {
                    role = r;
                }
            }
        }
        // ==== The avatar upload (user/avatar, 6000: AvatarUploadTask's multipart post of
        // the image, its part attach). The image is kept under a new name each upload and served
        // as a file; the reply's uAvatar, its address, is the role's avatar (ResponseParser 6000),
        // which its card and data carry from then on ====
        if ("user".equals(module) && "avatar".equals(action) && role != null) {
            if (!form.containsKey("attach")) {
                reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text("no image"));
                return reply;
            }
            String name = "avatar" + role.uid + "_" + (avatarImages.size() + 1) + ".png";
            avatarImages.put(name, form.get("attach").getBytes(StandardCharsets.ISO_8859_1));
            avatars.put(role.uid, "http://" + host + "/" + name);
            reply.put(new Text("uAvatar"), new Text(avatars.get(role.uid)));
            return reply;
        }
        // ==== end of the avatar upload ====
        // ==== Shop, recharge, VIP, exchange and daily rewards (villagecp) ====
        if ("villagecp".equals(module) && role != null) {
            answerShop(action, op, params, role, reply);
        }
        // ==== end of shop, recharge, VIP, exchange and daily rewards ====
        // ==== Quests and the guide (villagecp/mission) ====
        if ("villagecp".equals(module) && "mission".equals(action)) {
            return answerMission(op, params, role, reply);
        }
        // ==== end of quests and the guide ====
        // ==== Guilds (villagecp/guild) ====
        if ("villagecp".equals(module) && "guild".equals(action)) {
            return answerGuild(op, params, role, reply);
        }
        // ==== end of guilds ====
        // ==== Furnace floors (villagecp/furnace) ====
        if ("villagecp".equals(module) && "furnace".equals(action)) {
            return answerFurnace(op, params, role, reply);
        }
        if ("villagecp".equals(module) && "arena".equals(action) && "getuserfight".equals(op) && role != null) {
            return answerUserFight(role, reply);
        }
        // ==== end of furnace floors ====
        // ==== Treasure hunt (villagecp/treasure2) ====
        if ("villagecp".equals(module) && "treasure2".equals(action)) {
            return answerTreasure(op, params, role, reply);
        }
        // ==== end of treasure hunt ====
        // ==== Marriage (user/couple) and mentors (villagecp/mentor) ====
        if ("user".equals(module) && "couple".equals(action) && role != null) {
            answerCouple(op, params, role, reply);
            // its user (the amounts a ring or a wedding took) is not the plain one put below
            return reply;
        }
        if ("villagecp".equals(module) && "mentor".equals(action) && role != null) {
            answerMentor(op, params, role, reply);
        }
        // ==== end of marriage and mentors ====
        // ==== World boss (villagecp/gboss), escort and rob (villagecp/escort), trade runs (villagecp/trade) ====
        if ("villagecp".equals(module) && "gboss".equals(action)) {
            return answerWorldBoss(op, role, reply);
        }
        if ("villagecp".equals(module) && "escort".equals(action)) {
            return answerEscort(op, params, role, reply);
        }
        if ("villagecp".equals(module) && "trade".equals(action)) {
            return answerTrade(op, params, role, reply);
        }
        if ("villagecp".equals(module) && "mine".equals(action) && role != null) {
            return answerMine(op, params, role, reply);
        }
        if ("villagecp".equals(module) && "magicspace2".equals(action) && role != null) {
            return answerMagicSpace(op, params, role, reply);
        }
        // ==== end of world boss, escort and trade runs ====
        // ==== Role skills and the rig (villagecp/roleskill) ====
        if ("villagecp".equals(module) && "roleskill".equals(action)) {
            return answerRoleSkill(op, params, role, reply);
        }
        if ("villagecp".equals(module) && "dragon".equals(action) && role != null
                && ("getShopInfo".equals(op) || "buyShop".equals(op) || "refreshShop".equals(op))) {
            return answerSkyShop(op, params, role, reply);
        }
        if ("villagecp".equals(module) && "dragon".equals(action) && role != null
                && ("fight".equals(op) || "getGateInfo".equals(op))) {
            return answerDoorWorld(op, params, role, reply);
        }
        if ("villagecp".equals(module) && "dragon".equals(action) && role != null && "clone".equals(op)) {
            return answerClone(params, role, reply);
        }
        if ("villagecp".equals(module) && "dragon".equals(action) && role != null && "evolution".equals(op)) {
            return answerEvolution(params, role, reply);
        }
        if ("villagecp".equals(module) && "dragon".equals(action) && role != null && "upVenation".equals(op)) {
            return answerVein(params, role, reply);
        }
        // ==== end of role skills and the rig ====
        // ==== Lucky draws and festive events (villagecp: wheel, fruit, caishen, meditation2, daylottery, bainian) ====
        if ("villagecp".equals(module) && role != null
                && (LUCKY_ACTIONS.contains(action) || "gem".equals(action) && "luckyDraw".equals(op))) {
            return answerLucky(action, op, params, role, reply);
        }
        // ==== end of lucky draws and festive events ====
        if ("manor".equals(module) && action.length() == 0) {
            // seed tables (1006): every table the client keeps, empty here, under its stored name
            for (Field field : PakNames.class.getFields()) {
                try {
                    String name = ((Text) field.get(new PakNames())).value;
                    if (!name.endsWith(".pak")) {
                        reply.put(new Text(name), seedTable(name));
                        if ("couplePet".equals(name)) {
                            reply.put(new Text(name), couplePetSeed());
                        }
                        if ("Train".equals(name)) {
                            reply.put(new Text(name), trainSeed());
                        }
                        if ("dragon_clone".equals(name)) {
                            reply.put(new Text(name), cloneSeed());
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The technology table is a list (TechTable.loadTechs)
            reply.put(new Text("Tech"), techSeed());
            reply.put(new Text("Gem"), gemSeed());
            reply.put(new Text("GemLevel"), gemLevelSeed());
            reply.put(new Text("Contract"), contractSeed());
            // The gifts' stats by colour are a list (ColorStatsConfig.parseColorStats)
            reply.put(new Text("GiftColor"), giftColorSeed());
            reply.put(new Text("GiftLevel"), giftLevelSeed());
            reply.put(new Text("Gift"), giftSeed());
            // and the pet fragments' lists (PetExchangeData.loadFragmentEntries, loadExchangeItems)
            fragmentSeeds(reply);
            reply.put(new Text("LifeSkill"), lifeSkillSeed());
            reply.put(new Text("Artifacts"), artifactSeed());
            vipAndMineSeeds(reply);
            // The lucky wheel's levels are a list (LevelSchedule.loadLevels)
            reply.put(new Text("DiamondMachine"), wheelLevels());
            // and the daily lottery's prizes (LotteryState.loadEntries): one of each kind a draw gives
            JsonArray prizes = new JsonArray();
            for (String kind : LOTTERY_KINDS) {
                JsonObject prize = new JsonObject();
                prize.put(new Text("influence"), new Text(kind));
                prize.put(new Text("num"), 10);
                prizes.add(prize);
            }
            reply.put(new Text("Dice"), prizes);
            // the God of Wealth reel (FortuneData.load): a week from the role's start, four draws
            JsonObject caishen = new JsonObject();
            caishen.put(new Text("Day"), 7);
            caishen.put(new Text("Times"), CAISHEN_PRICES.length);
            caishen.put(new Text("Price"), new Text("10|20|30|40"));
            reply.put(new Text("CaiShen"), caishen);
            // The dragon veins and evolutions (DragonData.loadVenations)
            dragonSeeds(reply);
            roleSkillSeeds(reply);
            return reply;
        }
        if ("manor".equals(module) && "index".equals(action)) {
            // the player's manor (1000); the seed version tells the client whether to fetch the tables
            reply.put(new Text("SeedVersion"), new Text(seedVersion));
        }
        // server time (villagecp/user getServerTime, 1120) is the serverTime every reply carries
        // Arena, arena event (mfight), mass fight (newfight) and ladder
        JsonObject userBefore = reply.getObject(new Text("user"));
        answerPvp(module.trim(), action, op, params, role, reply);
        if (role != null) {
            // the user answerPvp put there with the role's amounts (charge, gain) stays
            JsonObject pvpUser = reply.getObject(new Text("user"));
            reply.put(new Text("user"), pvpUser != null && (pvpUser != userBefore || pvpUser.has(new Text("vipLevel"))) ? pvpUser : userBase(role));
            answerPets(role, form.get("a"), op, params, reply);
            if ("user".equals(form.get("a")) && "goldTrade".equals(op)) {
                goldTrade(role, reply);
            }
            // ==== Pet radar and catching (catch2), breeding (breed), fragments (petfragment) ====
            answerPetCatch(module, action, op, params, role, reply);
            if ("getMyUserBaseInfo".equals(op)) {
                reply.put(new Text("userBase"), playerData(role));
                reply.put(new Text("friends"), friendList(role));
                JsonObject seed = new JsonObject();
                seed.put(new Text("MaxNum"), 50);
                reply.put(new Text("FriendsSeed"), seed);
            }
            answerHome(form.get("m"), form.get("a"), op, params, role, reply);
            // Another player's island (1029)
            answerVisit(form.get("m"), form.get("a"), params, reply);
            if ("manor".equals(module) && "index".equals(action) && !"refreshByDay".equals(op)) {
                // a login: the game starts its mine board and dig count anew (a logout builds a new
                // GameState, and no reply gives them), so the stand-in does
                mines.computeIfPresent(role.uid, (uid, mine) -> { mine.dug = 0; mine.file = ""; return mine; });
                // the player data of the loading screen (1000), read by GameState.applyServerData
                reply.put(new Text("user"), playerData(role));
                // The festive events' periods (RewardConfig.parse) and the role's lucky wheel
                festiveConfig(reply, role);
                reply.put(new Text("myMagicSpace"), savedMagicSpace(role));
                // the role's pets, formation, bag, finished missions and artifacts as kept here
                // (the keys but mypets are guesses, README)
                reply.put(new Text("mypets"), heldPets(role));
                reply.put(new Text("myformation"), new Text(petsByUid.get(role.uid).formation));
                reply.put(new Text("myGiftStuff"), giftStuff.getOrDefault(role.uid, new JsonObject()));
                reply.put(new Text("myFinishedMissions"), finishedMissions.getOrDefault(role.uid, new JsonObject()));
                JsonArray artifacts = new JsonArray();
                for (JsonObject art : gearArtifacts.getOrDefault(role.uid, new HashMap<Integer, JsonObject>()).values()) {
                    artifacts.add(art);
                }
                reply.put(new Text("myArtifacts"), artifacts);
                // the role's dragon veins as kept here (upVenation)
                JsonArray myVeins = new JsonArray();
                for (JsonObject vein : veins.getOrDefault(role.uid, new HashMap<Integer, JsonObject>()).values()) {
                    myVeins.add(vein);
                }
                reply.put(new Text("myVenation"), myVeins);
                // the role's contract tiers and tech levels under a team snapshot's keys and fields
                // (PetTeam.readFrom; that the login carries them there is a guess, README)
                reply.put(new Text("contract"), levelRows(contractLevels.get(role.uid), "mypId", "contractId"));
                reply.put(new Text("tech"), levelRows(techLevels.get(role.uid), "techId", "techLevel"));
                // the role's skills and its breeding cells as kept here (myBreedCells is a guess, README)
                putRoleSkills(roleSkills.computeIfAbsent(role.uid, k -> new RoleSkills()), reply);
                reply.put(new Text("myBreedCells"), breedCells(catchByUid.computeIfAbsent(role.uid, k -> new CatchState())));
                // the gem bag's size (its key and size are guesses, README), the role's gems in the
                // bag and on the pets' slots, and the gem machine's found gems
                reply.put(new Text("myGemNum"), GEM_BAG_SIZE);
                JsonArray held = new JsonArray();
                for (JsonObject gem : gearGems.getOrDefault(role.uid, new HashMap<Integer, JsonObject>()).values()) {
                    held.add(gem);
                }
                reply.put(new Text("MyGems"), held);
                reply.put(new Text("myGemFind"), gemFind(gemFindSlots.getOrDefault(role.uid, new int[14]), 0));
            }
            campaign(op, params, role, reply);
            // ==== Gems, artifacts, technology, contracts, crafting ====
            answerGear(module, action, op, params, role, reply);
            // ==== end of gear ====
        }
        answerSocial(module, action, op, params, role, reply);
        return reply;
    }

    // ---- start chain: the player data the login (15) and the loading screen (1000) carry, and
    // the seed tables (1006) in their plainest form ------------------------------------------
    // The stand-in's own start values of a new role; the role keeps its amounts (Role.amounts),
    // which each login and loading screen gives.
    static final int START_MONEY = 5000;
    static final int START_GOLD = 100;
    static final int START_DIAMONDS = 0;
    static final int START_POINTS = 1000;
    static final int START_YUELI = 0;
    static final int START_MANA = 100;
    static final int START_POPULATION_MAX = 10;
    static final int START_STUFF_MAX = 50;
    static final int START_BALLS = 5;
    /** Version of the (empty) more-apps list; a client holding another version saves this one. */
    static final String MORE_APPS_VERSION = "1";
    /** uid to the time the role was made and the time of its last login (syncLoginInsId). */
    private final Map<Integer, Integer> registerDates = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> lastLogins = new HashMap<Integer, Integer>();

    /** One account of the gateway's own login: its id, password and what registering gave. */
    static final class Account {
        int id;
        String password;
        int gender;
        String region;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();

    /**
     * user/register keeps a new account (a name already taken is refused); user/login checks the
     * password and answers what the login handlers read: auth, uid and userInfo. The uid is the
     * account's id, which the client then sends as bpaccount for its role.
     */
    private JsonObject answerAccount(String action, JsonObject params, JsonObject reply) {
        String name = text(params, "account").trim();
        String password = text(params, "password");
        Account account = accounts.get(name);
        if ("register".equals(action)) {
            if (name.length() == 0 || password.length() == 0) {
                return refuseAccount(reply, "account and password are needed");
            }
            if (account != null) {
                return refuseAccount(reply, "account name taken");
            }
            account = new Account();
            account.id = nextUid++;
            account.password = password;
            account.gender = intParam(params, "gender", 0);
            account.region = text(params, "region");
            accounts.put(name, account);
            return reply;
        }
        if (account == null || !account.password.equals(password)) {
            return refuseAccount(reply, "wrong account or password");
        }
        reply.put(new Text("auth"), new Text("acct" + account.id + "x" + Long.toHexString(System.nanoTime())));
        reply.put(new Text("uid"), account.id);
        JsonObject info = new JsonObject();
        info.put(new Text("uId"), account.id);
        info.put(new Text("uName"), new Text(name));
        info.put(new Text("sex"), account.gender);
        info.put(new Text("nation"), new Text(account.region));
        reply.put(new Text("userInfo"), info);
        return reply;
    }

    /** A refused login or registration: a negative code, which the login handlers show. */
    private static JsonObject refuseAccount(JsonObject reply, String message) {
       reply.put(new Text("code"), -1);
        reply.put(new Text("message"), new Text(message));
        return reply;
    }

    /** The role's base with the amounts and dates PlayerInfo.loadFrom reads. */
    private JsonObject playerData(Role role) {
        JsonObject user = userBase(role);
        user.put(new Text("levelExp"), 0);
        putAmounts(role, user);
        user.put(new Text("mana"), role.amounts.getOrDefault("mana", START_MANA));
        user.put(new Text("manaMax"), START_MANA);
        user.put(new Text("populationNumMax"), role.amounts.getOrDefault("populationNumMax", START_POPULATION_MAX));
        user.put(new Text("stuffNumMax"), START_STUFF_MAX);
        user.put(new Text("monBallNum"), START_BALLS);
        user.put(new Text("reputation"), 0);
        user.put(new Text("vipExp"), 0);
        user.put(new Text("uAvatar"), new Text(avatars.getOrDefault(role.uid, "")));
        user.put(new Text("isHide"), 0);
        Integer registered = registerDates.get(role.uid);
        Integer lastLogin = lastLogins.get(role.uid);
        user.put(new Text("registerDate"), registered == null ? 0 : registered);
        user.put(new Text("lastLogin"), lastLogin == null ? 0 : lastLogin);
        return user;
    }

    /** What the roles of some accounts start with beyond the START_ amounts (see grant). */
    private final Map<String, Map<String, Integer>> grants = new HashMap<String, Map<String, Integer>>();

    /**
     * Gives the role of an account (now, or when it is made) an amount (a key of Role.amounts),
     * its VIP level (vipLevel), a stuff item by its id (as stuff reads it) or gems in the bag
     * ("gem:" and the gem type): what a recharge, which this server refuses, would give. For a
     * player who has paid, as a test wants one.
     */
    public synchronized void grant(String account, String key, int value) {
        grants.computeIfAbsent(account, k -> new HashMap<String, Integer>()).put(key, value);
        if (rolesByAccount.containsKey(account)) {
            grant(rolesByAccount.get(account), grants.get(account));
        }
    }

    /** The amount of a key of Role.amounts the role of an account holds now (0 before its login). */
    public synchronized int amount(String account, String key) {
        Role role = rolesByAccount.get(account);
        return role == null ? 0 : role.amounts.get(key);
    }

    /** Whether the role of an account has sent a state for the mission (updateMission). */
    public synchronized boolean missionSaved(String account, int mid) {
        Role role = rolesByAccount.get(account);
        JsonObject states = role == null ? null : missionStates.get(role.uid);
        return states != null && states.has(Text.valueOf(mid));
    }

    private void grant(Role role, Map<String, Integer> given) {
        for (Map.Entry<String, Integer> e : given == null ? new HashMap<String, Integer>().entrySet() : given.entrySet()) {
            if ("vipLevel".equals(e.getKey())) {
                role.vipLevel = e.getValue();
            } else if (e.getKey().startsWith("gem:")) {
                // so many of the type in the bag (mypId 0), new ones for those it lacks
                Map<Integer, JsonObject> gems = gearGems.computeIfAbsent(role.uid, k -> new HashMap<Integer, JsonObject>());
                int type = Integer.parseInt(e.getKey().substring(4));
                long held = gems.values().stream().filter(g -> g.getInt(new Text("GemId")) == type && g.getInt(new Text("mypId")) == 0).count();
                for (long i = held; i < e.getValue(); i++) {
                    newGem(gems, type);
                }
            } else if (e.getKey().matches("\\d+")) {
                giftStuff.computeIfAbsent(role.uid, k -> new JsonObject()).put(new Text(e.getKey()), e.getValue());
            } else {
                role.amounts.put(e.getKey(), e.getValue());
            }
        }
    }

    /** The role's amounts and VIP level into a user object (PlayerInfo.loadFrom sets what it holds). */
    private static JsonObject putAmounts(Role role, JsonObject user) {
        for (Map.Entry<String, Integer> amount : role.amounts.entrySet()) {
            user.put(new Text(amount.getKey()), amount.getValue());
        }
        user.put(new Text("vipLevel"), role.vipLevel);
        return user;
    }

    /**
     * Takes price of kind (a key of Role.amounts) from the role; false, with the reply refused
     * (code 1 and "not enough " and the kind), when the role holds less. Either way the reply's
     * user carries the role's amounts, so the client shows what the role holds.
     */
    private static boolean charge(Role role, String kind, int price, JsonObject reply) {
        int held = role.amounts.get(kind);
        if (price > held) {
            refuse(reply, "not enough " + kind);
        } else {
            role.amounts.put(kind, held - price);
        }
        showAmounts(role, reply);
        return price <= held;
    }

    /**
     * Adds amount of kind (a key of Role.amounts) to the role: a reward or a sale's takings, the
     * counterpart of charge. The reply's user carries the role's amounts as charge's does (the
     * client loads them before its handler, so only where the client has added the amount itself
     * before it sent the request, or adds none; where it adds one from the reply, reply is null).
     */
    private static void gain(Role role, String kind, int amount, JsonObject reply) {
        role.amounts.merge(kind, amount, Integer::sum);
        if (reply != null) {
            showAmounts(role, reply);
        }
    }

    /** A privilege of the VIP level (seed table VipPrivilege): false below minLevel, with the reply refused as charge refuses. */
    private static boolean vipAllows(Role role, int minLevel, JsonObject reply) {
        if (role.vipLevel < minLevel) {
            refuse(reply, "VIP level " + minLevel + " needed");
            showAmounts(role, reply);
        }
        return role.vipLevel >= minLevel;
    }

    /** The role's amounts and VIP level into the reply's user (made when the reply has none). */
    private static void showAmounts(Role role, JsonObject reply) {
        JsonObject user = reply.getObject(new Text("user"));
        if (user == null) {
            user = userBase(role);
            reply.put(new Text("user"), user);
        }
        putAmounts(role, user);
    }

    /** The gold clearing a cooldown early costs (the client's app.scene.state.CooldownPrices: 1 a started 600 seconds left). */
    private static int clearPrice(int secondsLeft) {
        return secondsLeft <= 0 ? 0 : (secondsLeft + 599) / 600;
    }

    /**
     * One seed table, empty: an object, except where a feature needs rows (Dungeon: the campaign).
     */
    private static JsonObject seedTable(String name) {
        JsonObject table = new JsonObject();
        if ("pet".equals(name) || "petLevel".equals(name) || "Skill".equals(name)) {
            return petSeed(name);
        }
        if ("Meditation".equals(name) || "Fruit".equals(name)) {
            return luckySeed(name);
        }
        if ("Yellow".equals(name)) {
            // the gold exchange (app.exchange.ExchangeRate): points per exchange and gold per 100 points
            JsonObject exchange = new JsonObject();
            exchange.put(new Text("MinAmt"), EXCHANGE_MIN_POINTS);
            exchange.put(new Text("Rate"), EXCHANGE_RATE);
            table.put(new Text("ExchangeFB"), exchange);
        }
        if ("Mentor".equals(name)) {
            // mentors (app.mentor.MentorManager.loadMentorData): how long a quick search for
            // apprentices runs, in seconds, and the mentor's diamonds by the apprentice's level
            table.put(new Text("ZhaotuTime"), 60);
            JsonObject rewards = new JsonObject();
            for (int level = 20; level <= 60; level += 20) {
                JsonObject reward = new JsonObject();
                reward.put(new Text("Diamond"), level / 2);
                rewards.put(new Text(String.valueOf(level)), reward);
            }
            JsonObject chushi = new JsonObject();
            chushi.put(new Text("rewardM"), rewards);
            table.put(new Text("Chushi"), chushi);
        }
        if ("guild".equals(name)) {
            // the guild settings (GuildData.applyConfig): the coins a new guild costs
            table.put(new Text("createMoney"), GUILD_CREATE_MONEY);
        }
        if ("couple".equals(name)) {
            // marriage (app.session2.WeddingManager.parseSaveData): the level asked for and the
            // three wedding kinds with their gold prices
            table.put(new Text("reqLv"), 1);
            JsonArray prices = new JsonArray();
            JsonArray kinds = new JsonArray();
            for (int i = 0; i < 3; i++) {
                prices.add(WEDDING_PRICE * (i + 1));
                kinds.add(new Text("wedding" + (i + 1)));
            }
            table.put(new Text("weddingFBs"), prices);
            table.put(new Text("weddingNames"), kinds);
            // the three rings a proposal offers, with their gold prices (ProposeScreen's buttons)
            JsonArray ringPrices = new JsonArray();
            JsonArray rings = new JsonArray();
            for (int i = 0; i < 3; i++) {
                ringPrices.add(RING_PRICE * (i + 1));
                rings.add(new Text("ring" + (i + 1)));
            }
            table.put(new Text("ringFBs"), ringPrices);
            table.put(new Text("ringNames"), rings);
        }
        if ("buildings".equals(name)) {
            return buildingTypes();
        }
        if ("crops".equals(name)) {
            // one crop (app.view.crop.CropPageList.load): the level and coins (start) and gold it
            // needs, its growing time, what a harvest yields, the birds that fly up
            JsonObject crop = new JsonObject();
            crop.put(new Text("start"), CROP_COINS);
            crop.put(new Text("current"), 0);
            crop.put(new Text("count"), GROW_SECONDS);
            crop.put(new Text("size"), GROW_SECONDS);
            crop.put(new Text("seed"), 5);
            crop.put(new Text("slots"), 1);
            crop.put(new Text("capacity"), 0);
            crop.put(new Text("rate"), 0);
            table.put(new Text(String.valueOf(CROP)), crop);
        }
        if ("Mission".equals(name)) {
            return missionTable();
        }
        if ("DailyTarget".equals(name)) {
            return dailyTargetSeed();
        }
        if ("Dungeon".equals(name)) {
            return dungeonSeed();
        }
        if ("gboss".equals(name)) {
            // the world boss (app.boss.fight.BossState.load): level asked for, the fight's length
            // in seconds from the boss's begin time (the enter reply), no delays, the wait before a
            // start (boss_rand_time * 30 frames at most) and the known bosses (none described)
            table.put(new Text("gboss_bosses"), new JsonObject());
            table.put(new Text("userlevel"), 1);
            table.put(new Text("fighttime"), BOSS_FIGHT_TIME);
            table.put(new Text("begin_delay"), 0);
            table.put(new Text("end_delay"), 0);
            table.put(new Text("buff_coefficient"), 1);
            table.put(new Text("clearcd_cost"), BOSS_CLEAR_COST);
            table.put(new Text("boss_rand_time"), 2);
            table.put(new Text("boss_rand_viptime"), 2);
        }
        if ("Breed".equals(name) || "Succession".equals(name)) {
            return "Breed".equals(name) ? breedSeed() : successionSeed();
        }
        if ("PetCatch".equals(name)) {
            return petCatchSeed();
        }
        if ("StuffKnapsack".equals(name)) {
            return knapsackSeed();
        }
        if ("GiftStuff".equals(name)) {
            return giftStuffSeed();
        }
        if ("cschat".equals(name)) {
            // the horns' prices (ChatState.readHornPrices): how many a row buys and its gold
            JsonArray rows = new JsonArray();
            for (int[] price : HORN_PRICES) {
                JsonObject row = new JsonObject();
                row.put(new Text("num"), price[0]);
                row.put(new Text("FBmoney"), price[1]);
                rows.add(row);
            }
            table.put(new Text("hornPrices"), rows);
        }
        if ("Worship".equals(name)) {
            return worshipSeed();
        }
        if ("Furnace".equals(name)) {
            return furnaceSeed();
        }
        if ("magicJower".equals(name)) {
            return gridSeed();
        }
        if ("Treasure".equals(name)) {
            // the treasure hunt (TreasureState.loadFromConfig): hunts a cooldown, the cooldown in
            // seconds and the gold per started hour that clearing it costs; no items, maps or rewards
            table.put(new Text("treasureTimes"), TREASURE_TIMES);
            table.put(new Text("treasureCycle"), TREASURE_CYCLE);
            table.put(new Text("clearcd_cost"), TREASURE_CLEAR_COST);
            table.put(new Text("Map"), treasureMaps());
            // the gold prices of a chosen die (601), a revival (602) and a reset (603): 10 more
            // each use, at most 50
            JsonArray items = new JsonArray();
            for (int id = 601; id <= 603; id++) {
                JsonObject item = new JsonObject();
                item.put(new Text("Id"), id);
                item.put(new Text("FBPrice"), TREASURE_ITEM_PRICE);
                item.put(new Text("FBPriceSpan"), TREASURE_ITEM_PRICE_SPAN);
                item.put(new Text("FBPriceMax"), TREASURE_ITEM_PRICE_MAX);
                items.add(item);
            }
            table.put(new Text("Item"), items);
            table.put(new Text("Reward"), treasureRewards());
        }
        if ("MagicSpace".equals(name)) {
            return magicSpaceSeed();
        }
        if ("MasterFight".equals(name) || "NewFight".equals(name)) {
            // the arena event (ArenaEvent.loadFromJson) and the mass fight (MassFight.loadConfig):
            // open, one level group for every role, and the awards of the first three places
            table.put(new Text("isOpen"), 1);
            JsonObject group = new JsonObject();
            group.put(new Text("name"), new Text("all levels"));
            group.put(new Text("MinLv"), 1);
            group.put(new Text("MaxLv"), 999);
            JsonArray groups = new JsonArray();
            groups.add(group);
            table.put(new Text("Group"), groups);
            for (int place = 1; place <= 3; place++) {
                JsonObject award = new JsonObject();
                award.put(new Text("Gold"), 1000 * (4 - place));
                award.put(new Text("reputation"), 10 * (4 - place));
                award.put(new Text("shopDesc"), new Text("place " + place));
                table.put(new Text("No" + place), award);
            }
            // a won mass round's award (times the round) and the minutes between the rounds' shows
            JsonObject round = new JsonObject();
            round.put(new Text("Gold"), 100);
            round.put(new Text("reputation"), 1);
            table.put(new Text("NoN"), round);
            JsonObject mass = new JsonObject();
            mass.put(new Text("step"), MASS_STEP);
            table.put(new Text("Mass"), mass);
        }
        if ("escort".equals(name)) {
            return escortSeed();
        }
        if ("ArenaAward".equals(name)) {
            // the arena's daily award per ranking 1..100 (RankingCache.loadRankings; a lower
            // place takes ranking 100's award less 100 money a place, GridPosition.getPosition)
            for (int ranking = 1; ranking <= 100; ranking++) {
                JsonObject award = new JsonObject();
                award.put(new Text("money"), 10000 + (100 - ranking) * 100);
                award.put(new Text("reputation"), 5 + 100 - ranking);
                table.put(new Text(String.valueOf(ranking)), award);
            }
            // the gold price of a fight bought beyond the free ones (GameState.loadSeeds; the n-th costs n times it)
            JsonObject extraFight = new JsonObject();
            extraFight.put(new Text("FBPrice"), ARENA_FIGHT_PRICE);
            table.put(new Text("extraFight"), extraFight);
        }
        return table;
    }

    /**
     * The worship levels (seed table "Worship", read by FriendData.loadFromJson): three levels,
     * each with three worship kinds: rewards "type:amount;type:amount" (reputation, luck), a cost
     * in YueLi or Diamond (gold), and the experience it gives.
     */
    private static JsonObject worshipSeed() {
        JsonObject table = new JsonObject();
        table.put(new Text("worshipTimes"), 3);
        table.put(new Text("friendWorshipNum"), 5);
        JsonArray items = new JsonArray();
        for (int level = 1; level <= 3; level++) {
            JsonObject item = new JsonObject();
            item.put(new Text("name"), new Text("worship level " + level));
            item.put(new Text("wLevel"), level);
            item.put(new Text("upLevelExp"), 100 * level);
            item.put(new Text("dungeonExpRatio"), 5 * level);
            item.put(new Text("reputationFriend"), 2 * level);
            item.put(new Text("moneyFriend"), 10 * level);
            item.put(new Text("worshipExpFriend"), 5 * level);
            for (int type = 1; type <= 3; type++) {
                item.put(new Text("reward" + type), new Text("reputation:" + (5 * type) + ";luck:" + type));
                item.put(new Text("expense" + type), new Text(type == 1 ? "YueLi:0" : "Diamond:" + (10 * type)));
                item.put(new Text("worshipExp" + type), 10 * type);
            }
            items.add(item);
        }
        table.put(new Text("Items"), items);
        return table;
    }
    // ---- end of start chain ----------------------------------------------------------------

    // ==== Quests and the guide ====
    /**
     * The guide's missions (seed table "Mission", read by GuideController.loadMissions through
     * QuestNode.load): a first mission open at once, and a second one whose parent is the first
     * (a bare mission id is met once that mission is finished); 1003, open at once too (listed
     * first, so the guide readies it after 1001), asks a friend, and its go opens the friends'
     * page (VillagePage, QuestNode case 80). Conditions "lv:n" (the player's level), "friend:n" (the
     * role's friends), rewards "gold:n" (money) and "exp:n". Ids 60000..60999 are guide step groups
     * (QuestStepParser.readFields): their "parent" holds both the groups they wait for and the
     * goals that end them ("dungeon:n,m": the campaign's stages n, then m, won), and a "dialog" the
     * guide plays once the goals are met (a story page "${npc}text"); 60201 follows 60200. 60200's
     * stages are the campaign's first two: the first commit's guided fight (QuestProgressTask) is
     * the lowest stage id, and the second keeps CampaignTest, which loses it, off the story page. 60202 follows 60201,
     * and 60030 follows 60202: its step is the first commit's choice of the role's look
     * (QuestStepParser: DialogTask, the page SettingScene), after a story page. Each group's
     * "enable" names the activity its finish unlocks (SkillRequirement: the city hall's campaign
     * entry, the daily targets, the gold trade, the pets' training; 60031, after 60030, the pets'
     * contract tab, 60032, after 60031, their gifts, 60033 and 60034 after it their gems and artifacts; 60203, which also follows 60202, "tm:" the treasure hunt's map,
     * ActivityRequirement); 60204, which also follows 60200, names the area's other stages (the
     * third, then the hard one: dungeonSeed), so that every stage of it opens; which tutorial groups come
     * first and when, and what they unlock, is no source's (README).
     */
    private static JsonObject missionTable() {
        JsonObject table = new JsonObject();
        String[][] missions = {{"1003", "", "friend:1", "gold:100"}, {"1001", "", "lv:1", "gold:100"}, {"1002", "1001", "lv:1", "exp:50"},
                {"60200", "dungeon:30101,30102", "", "", "${502}stages 30101 and 30102 won", "darkportal"},
                {"60201", "60200;lv:1", "", "", "", "dailytarget"}, {"60202", "60201;lv:1", "", "", "", "goldtrade"},
                {"60031", "60030", "", "", "", "contract"}, {"60032", "60031", "", "", "", "gift"},
                {"60033", "60032", "", "", "", "gemhunt"}, {"60034", "60033", "", "", "", "artifacts"},
                {"60030", "60202", "", "", "${502}choose how you look", "train"},
                {"60203", "60202;lv:1", "", "", "", "tm:" + TREASURE_MAP},
                {"60204", "60200;dungeon:30103,30184", "", ""}};
        for (String[] m : missions) {
            JsonObject mission = new JsonObject();
            mission.put(new Text("mId"), Integer.parseInt(m[0]));
            mission.put(new Text("npcId"), 502);
            mission.put(new Text("desc"), new Text("mission " + m[0]));
            for (String key : new String[] {"Dundialog", "DunDialogEnd", "dialog", "dialogEnd", "enable"}) {
                mission.put(new Text(key), new Text(""));
            }
            mission.put(new Text("parent"), new Text(m[1]));
            mission.put(new Text("condition"), new Text(m[2]));
            mission.put(new Text("reward"), new Text(m[3]));
            if (m.length > 4) {
                mission.put(new Text("dialog"), new Text(m[4]));
                mission.put(new Text("enable"), new Text(m[5]));
            }
            table.put(new Text(m[0]), mission);
        }
        // the quest list's quests (Quest.load): one met at once (lv:1), one not yet (lv:30); a
        // quest's finish (5003) sends no reward: the server gives it (money in user, a pet in
        // newPets)
        String[][] quests = {{"61001", "lv:1", "gold:100"}, {"61002", "lv:30", "pet:1,1,103"}};
        for (int i = 0; i < quests.length; i++) {
            JsonObject quest = new JsonObject();
            quest.put(new Text("mId"), Integer.parseInt(quests[i][0]));
            quest.put(new Text("index"), i);
            quest.put(new Text("name"), new Text("quest " + quests[i][0]));
            quest.put(new Text("desc"), new Text("quest " + quests[i][0]));
            quest.put(new Text("point"), 0);
            quest.put(new Text("condition"), new Text(quests[i][1]));
            quest.put(new Text("reward"), new Text(quests[i][2]));
            table.put(new Text(quests[i][0]), quest);
        }
        return table;
    }
    /** Per uid: the missions finished (finishMission, 5001..5003), with the rewards the client reported. */
    private final Map<Integer, JsonObject> finishedMissions = new HashMap<Integer, JsonObject>();
    /** Per uid: the saved guide entry states (updateMission, 5000: isView and mFile per mission id). */
    private final Map<Integer, JsonObject> missionStates = new HashMap<Integer, JsonObject>();

    /**
     * finishMission records the mission (mid) and pays the reward its row names; a mission whose
     * reward was already recorded refuses a second reward. updateMission keeps each mission's state under its id.
     * The client reads newPets from the finish reply only when a reward gives a pet; these
     * rewards are amounts, so none is sent.
     */
    private JsonObject answerMission(String op, JsonObject params, Role role, JsonObject reply) {
        int uid = role == null ? 0 : role.uid;
        if ("finishMission".equals(op)) {
            JsonObject done = finishedMissions.get(uid);
            if (done == null) {
                done = new JsonObject();
                finishedMissions.put(uid, done);
            }
            Text mid = Text.valueOf(params.getInt(new Text("mid")));
            JsonObject reward = params.has(new Text("reward")) ? params.getObject(new Text("reward")) : null;
            if (reward != null && done.has(mid) && done.getObject(mid).has(new Text("reward"))) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("mission reward already taken"));
                return reply;
            }
            JsonObject entry = new JsonObject();
            if (reward != null && role != null) {
                entry.put(new Text("reward"), reward);
                // the mission's reward as this table names it (QuestAction.parse: "gold:n" coins,
                // "diamond:n" gold, "food:n" diamonds), not the amounts the client has added itself
                // (MissionNetwork.parseRewards); the reply's user shows the role's amounts
                JsonObject mission = missionTable().getObject(mid);
                String[][] kinds = {{"gold", "money"}, {"diamond", "FBMoney"}, {"food", "goodsNum"}};
                for (String given : mission == null ? new String[0] : mission.getText(new Text("reward")).value.split(";")) {
                    for (int k = 0; k < kinds.length; k++) {
                        if (given.startsWith(kinds[k][0] + ":")) {
                            gain(role, kinds[k][1], Integer.parseInt(given.substring(kinds[k][0].length() + 1)), null);
                        }
                    }
                }
                showAmounts(role, reply);
            }
            JsonObject quest = missionTable().getObject(mid);
            if (quest != null && params.getInt(new Text("mid")) >= 61000) {
                if (done.has(mid)) {
                    reply.put(new Text("code"), 1);
                    reply.put(new Text("message"), new Text("quest already finished"));
                    return reply;
                }
                // its condition met first: "lv:n", the role's level
                for (String condition : quest.getText(new Text("condition")).value.split(";")) {
                    if (condition.startsWith("lv:") && role != null && role.level < Integer.parseInt(condition.substring(3))) {
                        refuse(reply, "quest condition not met");
                        showAmounts(role, reply);
                        return reply;
                    }
                }
                // a quest's reward: money ("gold:n"), or a pet ("pet:stars,level,species") as
                // MissionNetwork 5003 reads it
                String[] given = quest.getText(new Text("reward")).value.split("[:,]");
                if ("gold".equals(given[0]) && role != null) {
                    gain(role, "money", Integer.parseInt(given[1]), reply);
                }
                if ("pet".equals(given[0]) && role != null) {
                    CatchState st = catchByUid.get(role.uid);
                    if (st == null) {
                        st = new CatchState();
                        catchByUid.put(role.uid, st);
                    }
                    int[] pet = {Integer.parseInt(given[3]), Integer.parseInt(given[2]), Integer.parseInt(given[1]), 0, 0};
                    reply.put(new Text("newPets"), ownPet(st, pet, (int) (System.currentTimeMillis() / 1000L)));
                }
            }
            if (params.has(new Text("enable"))) {
                entry.put(new Text("enable"), params.getText(new Text("enable")));
            }
            done.put(mid, entry);
        } else if ("updateMission".equals(op)) {
            JsonObject states = missionStates.get(uid);
            if (states == null) {
                states = new JsonObject();
                missionStates.put(uid, states);
            }
            JsonObject mine = params.getObject(new Text("myMission"));
            ObjectList ids = mine == null ? new ObjectList() : mine.keys();
            for (int i = 0; i < ids.size(); i++) {
                states.put((Text) ids.get(i), mine.getObject((Text) ids.get(i)));
            }
        } else {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("unknown mission request"));
        }
        // the role's amounts only where gain has put them in the reply's user
        return reply;
    }
    // ==== end of quests and the guide ====

    // ==== Guilds ====
    /** One guild: its owner, members (uid to position; 1 is the owner), join applications and buildings. */
    static final class Guild {
        int id;
        String name;
        int owner;
        int level = 1;
        int createTime;
        final Map<Integer, Integer> members = new java.util.LinkedHashMap<Integer, Integer>();
        final java.util.List<Integer> applys = new java.util.ArrayList<Integer>();
        final Map<String, Integer> builds = new java.util.LinkedHashMap<String, Integer>();
        final java.util.Set<Integer> fightUsers = new java.util.LinkedHashSet<Integer>();
        boolean fightEnrolled;
    }

    private final Map<Integer, Guild> guilds = new java.util.LinkedHashMap<Integer, Guild>();
    /** uid to the id of the guild the role is in. */
    private final Map<Integer, Integer> guildOf = new HashMap<Integer, Integer>();
    private int nextGuildId = 1;
    private static final int GUILDS_PER_PAGE = 10;
    private static final int GUILD_MEMBER_MAX = 20;
    /** The coins a new guild costs (the seed guild's createMoney, which VillageForm checks). */
    static final int GUILD_CREATE_MONEY = 1000;
    /** The guild shop: "type:amount,price" entries as Reward.parse reads them, '|' between them;
     * a numeric type is a bag item (ShopEntryScreen), here FAST_CATCH_ITEM, which the city map's
     * fast catch asks for (CityScreen's button 12). */
    private static final String SHOP_ITEMS = "gold:500,20|gold:2000,60|" + StandInServer.FAST_CATCH_ITEM + ":1,20";
    static final int FAST_CATCH_ITEM = 10;
    private static final String SHOP_SPECIAL_ITEMS = "gold:10000,200";
    private static final int SHOP_START_POINTS = 100;
    /** uid to the shop items bought, and the pet id in each guild pet slot (the shop points are the role's, Role.amounts exp1). */
    private final Map<Integer, java.util.List<String>> shopHad = new HashMap<Integer, java.util.List<String>>();
    private final Map<Integer, Map<Integer, Integer>> guildPets = new HashMap<Integer, Map<Integer, Integer>>();

    /**
     * villagecp/guild: create, getGuild, getGuilds, getGuildOther, join (an application),
     * getJoinApplys, agreeJoinGuild/refuseJoinGuild, quit, rmMem, upMem/downMem, dismiss, build,
     * actDinnerGetInfo, the shop (actShopGetInfo/actShopBuy/actShopRefresh), act7getInfo, the
     * guild pets (actPetGetInfo/actPetSetPet) and the guild fight's gFightGetInfo/gFightGEnroll/gFightUEnroll, with the
     * keys GuildData.applyGuildData reads. A refused request gets code 1 and a message; one without a
     * role or unknown gets -1.
     */
    private JsonObject answerGuild(String op, JsonObject params, Role role, JsonObject reply) {
        if (role == null) {
            return error(reply, "not logged in");
        }
        int uid = role.uid;
        Guild mine = guildOf.containsKey(uid) ? guilds.get(guildOf.get(uid)) : null;
        if ("create".equals(op)) {
            String name = text(params, "gName").trim();
            if (mine != null) {
                return refuseGuild(reply, "already in a guild");
            }
            if (name.length() == 0) {
                return refuseGuild(reply, "empty guild name");
            }
            for (Guild g : guilds.values()) {
                if (g.name.equals(name)) {
                    return refuseGuild(reply, "guild name taken");
                }
            }
            if (!charge(role, "money", GUILD_CREATE_MONEY, reply)) {
                return reply;
            }
            mine = new Guild();
            mine.id = nextGuildId++;
            mine.name = name;
            mine.owner = uid;
            mine.createTime = (int) (System.currentTimeMillis() / 1000L);
            mine.members.put(uid, 1);
            mine.builds.put("main", 1);
            guilds.put(mine.id, mine);
            guildOf.put(uid, mine.id);
        } else if ("getGuilds".equals(op)) {
            int page = params.has(new Text("page")) ? params.getInt(new Text("page")) : 0;
            JsonArray list = new JsonArray();
            int i = 0;
            for (Guild g : guilds.values()) {
                if (i >= page * GUILDS_PER_PAGE && i < (page + 1) * GUILDS_PER_PAGE) {
                    list.add(guildJson(g, false));
                }
                i++;
            }
            reply.put(new Text("guilds"), list);
            reply.put(new Text("guildPage"), page);
            reply.put(new Text("guildPageCount"), (guilds.size() + GUILDS_PER_PAGE - 1) / GUILDS_PER_PAGE);
            return reply;
        } else if ("getGuildOther".equals(op)) {
            Guild other = guilds.get(params.getInt(new Text("gId")));
            if (other == null) {
                return refuseGuild(reply, "no such guild");
            }
            JsonObject shown = guildJson(other, true);
            // another guild's view (OtherGuildForm) lists a building of each kind the client
            // knows (GuildData.roleKeys); one not built yet stands at level 0
            JsonObject builds = shown.getObject(new Text("builds"));
            for (String kind : new String[] {"main", "mem", "dinner", "7", "pet"}) {
                if (!builds.has(new Text(kind))) {
                    JsonObject build = new JsonObject();
                    build.put(new Text("bType"), new Text(kind));
                    build.put(new Text("lv"), 0);
                    builds.put(new Text(kind), build);
                }
            }
            reply.put(new Text("otherGuild"), shown);
            return reply;
        } else if ("join".equals(op)) {
            Guild target = guilds.get(params.getInt(new Text("gId")));
            if (mine != null) {
                return refuseGuild(reply, "already in a guild");
            }
            if (target == null) {
                return refuseGuild(reply, "no such guild");
            }
            if (!target.applys.contains(uid)) {
                target.applys.add(uid);
            }
            return reply;
        } else if ("agreeJoinGuild".equals(op) || "refuseJoinGuild".equals(op)) {
            int applicant = params.getInt(new Text("uId2"));
            if (mine == null || mine.members.get(uid) != 1 || !mine.applys.remove(Integer.valueOf(applicant))) {
                return refuseGuild(reply, "no such application");
            }
            if ("agreeJoinGuild".equals(op)) {
                if (guildOf.containsKey(applicant)) {
                    return refuseGuild(reply, "already in a guild");
                }
                if (mine.members.size() >= GUILD_MEMBER_MAX) {
                    return refuseGuild(reply, "guild is full");
                }
                mine.members.put(applicant, 3);
                guildOf.put(applicant, mine.id);
            }
            reply.put(new Text("delJoinApply"), applicant);
        } else if ("quit".equals(op) || "dismiss".equals(op)) {
            if (mine == null) {
                return refuseGuild(reply, "not in a guild");
            }
            if ("dismiss".equals(op) ? mine.owner != uid : mine.owner == uid) {
                return refuseGuild(reply, "dismiss".equals(op) ? "only the owner dismisses" : "the owner cannot quit");
            }
            for (int member : "dismiss".equals(op) ? mine.members.keySet() : java.util.Collections.singleton(uid)) {
                guildOf.remove(member);
            }
            mine.members.remove(uid);
            if ("dismiss".equals(op)) {
                guilds.remove(mine.id);
            }
            mine = null;
        } else if ("rmMem".equals(op) || "upMem".equals(op) || "downMem".equals(op)) {
            int other = params.getInt(new Text("uId2"));
            if (mine == null || mine.owner != uid || other == uid || !mine.members.containsKey(other)) {
                return refuseGuild(reply, "not allowed");
            }
            if ("rmMem".equals(op)) {
                mine.members.remove(other);
                guildOf.remove(other);
                reply.put(new Text("delGuildMem"), other);
            } else {
                mine.members.put(other, "upMem".equals(op) ? 2 : 3);
            }
        } else if ("build".equals(op)) {
            String type = text(params, "bType");
            if (mine == null || mine.members.get(uid) > 2) {
                return refuseGuild(reply, "not allowed");
            }
            Integer lv = mine.builds.get(type);
            if (!"main".equals(type) && (lv == null ? 0 : lv) >= mine.builds.get("main")) {
                return refuseGuild(reply, "main building level too low");
            }
            mine.builds.put(type, lv == null ? 1 : lv + 1);
            if ("main".equals(type)) {
                mine.level = mine.builds.get("main");
            }
        } else if ("getJoinApplys".equals(op)) {
            JsonArray applys = new JsonArray();
            if (mine != null) {
                for (int applicant : mine.applys) {
                    JsonObject a = new JsonObject();
                    a.put(new Text("gId"), mine.id);
                    a.put(new Text("uId"), applicant);
                    a.put(new Text("uName"), new Text(roleName(applicant)));
                    // the applicant's avatar as the member rows show it (an empty one is the client's "noavatar")
                    a.put(new Text("uAvatar"), new Text(avatars.getOrDefault(applicant, "")));
                    applys.add(a);
                }
            }
            reply.put(new Text("myGuildJoinApplys"), applys);
        } else if ("actDinnerGetInfo".equals(op)) {
            if (mine == null) {
                return refuseGuild(reply, "not in a guild");
            }
            JsonObject dinner = new JsonObject();
            dinner.put(new Text("gId"), mine.id);
            dinner.put(new Text("uId"), mine.owner);
            dinner.put(new Text("uIds"), new Text(""));
            dinner.put(new Text("eTime"), 0);
            reply.put(new Text("guildDinner"), dinner);
        } else if (op.startsWith("gFight")) {
            if (mine == null) {
                return refuseGuild(reply, "not in a guild");
            }
            if ("gFightGEnroll".equals(op)) {
                if (mine.owner != uid) {
                    return refuseGuild(reply, "only the owner enrolls the guild");
                }
                mine.fightEnrolled = true;
            } else if ("gFightUEnroll".equals(op)) {
                if (!mine.fightEnrolled) {
                    return refuseGuild(reply, "the guild is not enrolled");
                }
                mine.fightUsers.add(uid);
            }
            JsonObject fight = new JsonObject();
            fight.put(new Text("Id"), 1);
            fight.put(new Text("state"), new Text("enroll"));
            fight.put(new Text("gEnrolled"), mine.fightEnrolled);
            fight.put(new Text("uEnrolled"), mine.fightUsers.contains(uid));
            StringBuilder users = new StringBuilder();
            for (int u : mine.fightUsers) {
                users.append(users.length() > 0 ? "," : "").append(u);
            }
            fight.put(new Text("users"), new Text(users.toString()));
            reply.put(new Text("velraTor"), fight);
            return reply;
        } else if (op.startsWith("actShop")) {
            if (mine == null) {
                return refuseGuild(reply, "not in a guild");
            }
            java.util.List<String> had = shopHad.get(uid);
            if (had == null) {
                had = new java.util.ArrayList<String>();
                shopHad.put(uid, had);
            }
            int points = role.amounts.get("exp1");
            if ("actShopBuy".equals(op)) {
                // the client names the entry "type:amount" (ShopBuyCallback), the offer adds ",price"
                String item = null;
                for (String entry : (SHOP_ITEMS + "|" + SHOP_SPECIAL_ITEMS).split("\\|")) {
                    if (entry.equals(text(params, "item")) || entry.startsWith(text(params, "item") + ",")) {
                        item = entry;
                    }
                }
                if (item == null) {
                    return refuseGuild(reply, "no such item");
                }
                if (had.contains(item)) {
                    return refuseGuild(reply, "sold out");
                }
                int price = Integer.parseInt(item.substring(item.lastIndexOf(',') + 1));
                if (points < price) {
                    return refuseGuild(reply, "not enough shop points");
                }
                points -= price;
                had.add(item);
                if (Character.isDigit(item.charAt(0))) {
                    // a bag item comes as giftStuff, its id to the amount bought (GuildRequests 7037)
                    JsonObject stuff = new JsonObject();
                    stuff.put(new Text(item.substring(0, item.indexOf(':'))), Integer.parseInt(item.substring(item.indexOf(':') + 1, item.indexOf(','))));
                    reply.put(new Text("giftStuff"), stuff);
                    // and into the role's bag, as the game adds it
                    Text id = (Text) stuff.keys().get(0);
                    addToBag(role, id, stuff.getInt(id));
                } else if (item.startsWith("gold:")) {
                    // coins (the reward kind gold), which the client shows from the offer and takes from the reply's user
                    gain(role, "money", Integer.parseInt(item.substring(5, item.indexOf(','))), reply);
                }
            }
            role.amounts.put("exp1", points);
            JsonObject shop = new JsonObject();
            shop.put(new Text("exp1"), points);
            shop.put(new Text("items"), new Text(SHOP_ITEMS));
            shop.put(new Text("espItems"), new Text(SHOP_SPECIAL_ITEMS));
            StringBuilder itemsHad = new StringBuilder();
            StringBuilder espItemsHad = new StringBuilder();
            for (String item : had) {
                StringBuilder to = SHOP_SPECIAL_ITEMS.contains(item) ? espItemsHad : itemsHad;
                to.append(to.length() > 0 ? "|" : "").append(item);
            }
            shop.put(new Text("itemsHad"), new Text(itemsHad.toString()));
            shop.put(new Text("espItemsHad"), new Text(espItemsHad.toString()));
            reply.put(new Text("myGuildShop"), shop);
            return reply;
        } else if ("act7getInfo".equals(op)) {
            if (mine == null) {
                return refuseGuild(reply, "not in a guild");
            }
            JsonObject act7 = new JsonObject();
            act7.put(new Text("gId"), mine.id);
            act7.put(new Text("done"), false);
            act7.put(new Text("hasReward"), false);
            act7.put(new Text("uIds"), new Text(""));
            reply.put(new Text("myGuildAct7"), act7);
            return reply;
        } else if ("actPetGetInfo".equals(op) || "actPetSetPet".equals(op)) {
            if (mine == null) {
                return refuseGuild(reply, "not in a guild");
            }
            Map<Integer, Integer> pets = guildPets.get(uid);
            if (pets == null) {
                pets = new java.util.TreeMap<Integer, Integer>();
                guildPets.put(uid, pets);
            }
            if ("actPetSetPet".equals(op)) {
                pets.put(params.getInt(new Text("pos")), params.getInt(new Text("mypId")));
            }
            JsonArray ids = new JsonArray();
            int slots = pets.isEmpty() ? 0 : ((java.util.TreeMap<Integer, Integer>) pets).lastKey() + 1;
            for (int i = 0; i < slots; i++) {
                ids.add(pets.containsKey(i) ? pets.get(i) : 0);
            }
            JsonObject pet = new JsonObject();
            pet.put(new Text("gId"), mine.id);
            pet.put(new Text("uId"), uid);
            pet.put(new Text("pets"), ids);
            reply.put(new Text("myGuildPet"), pet);
            return reply;
        } else if (!"getGuild".equals(op)) {
            return error(reply, "unknown guild request");
        }
        reply.put(new Text("myGuild"), mine == null ? emptyGuild() : guildJson(mine, true));
        return reply;
    }

    /** A refusal the guild screens show: they take code 0 as done and any other as refused. */
    private static JsonObject refuseGuild(JsonObject reply, String message) {
        reply.put(new Text("code"), 1);
        reply.put(new Text("message"), new Text(message));
        return reply;
    }

    /** An error, not a refusal: a negative code, on which the client starts over (ServerResponseAction). */
    private static JsonObject error(JsonObject reply, String message) {
       reply.put(new Text("code"), -1);
        reply.put(new Text("message"), new Text(message));
        return reply;
    }

    /** The own guild after leaving one: guild id 0 and no members, so the client shows the list. */
    private static JsonObject emptyGuild() {
        JsonObject g = new JsonObject();
        g.put(new Text("gId"), 0);
        g.put(new Text("gName"), new Text(""));
        g.put(new Text("mems"), new JsonArray());
        g.put(new Text("builds"), new JsonObject());
        return g;
    }

    private String roleName(int uid) {
        for (Role r : rolesByAccount.values()) {
            if (r.uid == uid) {
                return r.name;
            }
        }
        return "";
    }

    /** A guild as GuildInfo2.parseGuildInfo and GuildInfo.parse read it; members and buildings when full. */
    private JsonObject guildJson(Guild g, boolean full) {
        JsonObject o = new JsonObject();
        o.put(new Text("gId"), g.id);
        o.put(new Text("gName"), new Text(g.name));
        o.put(new Text("uId"), g.owner);
        o.put(new Text("uName"), new Text(roleName(g.owner)));
        o.put(new Text("cTime"), g.createTime);
        o.put(new Text("gLv"), g.level);
        o.put(new Text("memCount"), g.members.size());
        o.put(new Text("memMax"), GUILD_MEMBER_MAX);
        if (full) {
            JsonArray mems = new JsonArray();
            for (Map.Entry<Integer, Integer> m : g.members.entrySet()) {
                JsonObject mem = new JsonObject();
                mem.put(new Text("gId"), g.id);
                mem.put(new Text("uId"), m.getKey());
                mem.put(new Text("uName"), new Text(roleName(m.getKey())));
                mem.put(new Text("pos"), m.getValue());
                mems.add(mem);
            }
            o.put(new Text("mems"), mems);
            JsonObject builds = new JsonObject();
            for (Map.Entry<String, Integer> b : g.builds.entrySet()) {
                JsonObject build = new JsonObject();
                build.put(new Text("bType"), new Text(b.getKey()));
                build.put(new Text("lv"), b.getValue());
                builds.put(new Text(b.getKey()), build);
            }
            o.put(new Text("builds"), builds);
        }
        return o;
    }
    // ==== end of guilds ====

    // ---------------------------------------------------------------------------------------
    // Social requests (friends, worship, name cards, world chat and private messages),
    // answered from a small state kept per role.
    // ---------------------------------------------------------------------------------------

    /** One role's social state: friends (by uid), worship progress and its name card board. */
    static final class Social {
        final java.util.LinkedHashSet<Integer> friends = new java.util.LinkedHashSet<Integer>();
        // the roles whose invites (571) wait for this role's accept (573) or reject (574, 578)
        final java.util.LinkedHashSet<Integer> invites = new java.util.LinkedHashSet<Integer>();
        final JsonArray board = new JsonArray();
        int wLevel = 1;
        int wLevelExp;
        int wTimes;
        int dunExpTimes;
        int lastDateline;
        final java.util.LinkedHashSet<Integer> worshipped = new java.util.LinkedHashSet<Integer>();
        // the players who worshipped this role (friendWorship)
        final java.util.LinkedHashSet<Integer> worshippedBy = new java.util.LinkedHashSet<Integer>();
        // what the role's updateBaseInfo requests told: its sex (575) and its place (569); a role
        // that has told no place is nobody's neighbour
        int sex;
        // the players this role blocks (addBlacklist / delBlacklist), by uid: "sId,uId,name"
        final Map<Integer, String> blacklist = new java.util.LinkedHashMap<Integer, String>();
        boolean located;
        int lat;
        int lng;
        // flowers: the card the role has open (getInfo), the flowers it has sent, those it got,
        // and the log of those it got (the keys UserInfo.parseFields reads)
        int viewing;
        int flowersSent;
        int flowers;
        final JsonArray flowerLogs = new JsonArray();
    }

    private final Map<Integer, Social> socialByUid = new HashMap<Integer, Social>();
    /** World, guild and private chat messages, oldest first; crId counts up. */
    private final java.util.List<JsonObject> chat = new java.util.ArrayList<JsonObject>();
    private int nextChatId = 1;
    /** Horns by uid (mycschat hornCount): a cross-server line (sendCsMsg) takes one; buyHorn adds
     * the row's num at its gold (the seed cschat's hornPrices, HORN_PRICES: num and gold). */
    private final Map<Integer, Integer> horns = new HashMap<Integer, Integer>();
    static final int[][] HORN_PRICES = {{1, 5}, {5, 20}};
    /** Private messages not yet fetched, each {fromuId, touId, message, dateline} (villagecp/pm). */
    private final java.util.List<JsonObject> pms = new java.util.ArrayList<JsonObject>();
    private int nextCardMessageId = 1;

    private Social social(int uid) {
        Social s = socialByUid.get(uid);
        if (s == null) {
            s = new Social();
            socialByUid.put(uid, s);
        }
        return s;
    }

    private Role roleOf(int uid) {
        for (Role r : rolesByAccount.values()) {
            if (r.uid == uid) {
                return r;
            }
        }
        return null;
    }

    private static int intParam(JsonObject params, String key) {
        Text k = new Text(key);
        if (!params.has(k)) {
            return 0;
        }
        Text value = params.getText(k);
        return value != null && value.value.matches("-?\\d+") ? Integer.parseInt(value.value) : params.getInt(k);
    }

    /** The role's friends as the friend replies and the login (15) list them (RecordCache.loadRecords). */
    private JsonArray friendList(Role role) {
        JsonArray list = new JsonArray();
        for (int uid : social(role.uid).friends) {
            // with the sex and last login the city map's friend tab shows (BuildingSprite)
            JsonObject friend = userBase(roleOf(uid));
            friend.put(new Text("sex"), social(uid).sex);
            Integer lastLogin = lastLogins.get(uid);
            friend.put(new Text("lastLogin"), lastLogin == null ? 0 : lastLogin);
            list.add(friend);
        }
        return list;
    }

    /**
     * A role's worship state as FriendData.loadFromSave reads it: the players it worshipped (vuId)
     * and those who worshipped it (vuIdFrom), uids joined by ','.
     */
    private static JsonObject worshipOf(Social s) {
        JsonObject worship = new JsonObject();
        worship.put(new Text("wLevel"), s.wLevel);
        worship.put(new Text("wLevelExp"), s.wLevelExp);
        worship.put(new Text("lastDateline"), s.lastDateline);
        worship.put(new Text("wTimes"), s.wTimes);
        worship.put(new Text("dunExpTimes"), s.dunExpTimes);
        worship.put(new Text("vuId"), new Text(joined(s.worshipped)));
        worship.put(new Text("vuIdFrom"), new Text(joined(s.worshippedBy)));
        return worship;
    }

    private static String joined(java.util.Set<Integer> uids) {
        StringBuilder joined = new StringBuilder();
        for (int uid : uids) {
            joined.append(joined.length() > 0 ? "," : "").append(uid);
        }
        return joined.toString();
    }

    /** Adds the reply of a social request (m user/friend, villagecp worship2, nameCard, chat, pm). */
    private void answerSocial(String module, String action, String op, JsonObject params, Role role, JsonObject reply) {
        if (role == null) {
            return;
        }
        Social mine = social(role.uid);
        int now = (int) (System.currentTimeMillis() / 1000L);
        if ("user".equals(module) && "updateBaseInfo".equals(op) && params.has(new Text("sex"))) {
            mine.sex = intParam(params, "sex");
        }
        if ("user".equals(module) && "updateBaseInfo".equals(op) && params.has(new Text("lat"))) {
            mine.located = true;
            mine.lat = intParam(params, "lat");
            mine.lng = intParam(params, "lng");
        }
        if ("user".equals(module) && "friend".equals(action) && "baseInfo".equals(op)) {
            // a player's data by uid (561: a private chat's other player, Conversation.load)
            JsonArray found = new JsonArray();
            Role other = roleOf(intParam(params, "fuids"));
            if (other != null) {
                found.add(userBase(other));
            }
            reply.put(new Text("friends"), found);
            return;
        }
        if ("villagecp".equals(module) && "csfight".equals(action) && "qiecuo".equals(op)) {
            // a spar with another player (2015, the player popup's row): the two roles'
            // formations fight it out (playFight), for no reward
            Role other = roleOf(intParam(params, "uId2"));
            if (other == null) {
                refuse(reply, "no such player");
                return;
            }
            JsonObject init = new JsonObject();
            for (Role side : new Role[] {role, other}) {
                JsonObject player = userBase(side);
                player.put(new Text("uLv"), side.level);
                player.put(new Text("uAvatar"), new Text(""));
                player.put(new Text("RSkills"), new JsonArray());
                player.put(new Text("Monsters"), formationSlots(side.uid));
                init.put(new Text(side == role ? "A" : "B"), player);
            }
            JsonObject report = new JsonObject();
            report.put(new Text("Init"), init);
            report.put(new Text("Result"), new JsonObject());
            playFight(init, report);
            reply.put(new Text("report"), report);
            return;
        }
        if ("user".equals(module) && "friend".equals(action) && "search".equals(op)) {
            // the friend search (517): the other roles whose name holds the text asked for
            String name = text(params, "name").trim();
            JsonArray found = new JsonArray();
            for (Role other : rolesByAccount.values()) {
                if (other != role && name.length() > 0 && other.name.contains(name)) {
                    found.add(userBase(other));
                }
            }
            reply.put(new Text("matchUser"), found);
            return;
        }
        if ("user".equals(module) && "friend".equals(action) && "nearestNoMap".equals(op)) {
            // the city map's nearby players (560): the other located roles, nearest to the
            // request's "lat,lng" first
            String[] latLng = text(params, "latlng").split(",");
            final int lat = latLng.length == 2 ? Integer.parseInt(latLng[0].trim()) : mine.lat;
            final int lng = latLng.length == 2 ? Integer.parseInt(latLng[1].trim()) : mine.lng;
            java.util.List<Role> near = new java.util.ArrayList<Role>();
            for (Role other : rolesByAccount.values()) {
                if (other != role && social(other.uid).located) {
                    near.add(other);
                }
            }
            near.sort(java.util.Comparator.comparingLong(r -> {
                Social o = social(r.uid);
                return (long) (o.lat - lat) * (o.lat - lat) + (long) (o.lng - lng) * (o.lng - lng);
            }));
            JsonArray users = new JsonArray();
            for (Role other : near) {
                Social o = social(other.uid);
                JsonObject user = userBase(other);
                user.put(new Text("sex"), o.sex);
                // a player without a photo has the client's default avatar
                user.put(new Text("uAvatar"), new Text("noavatar"));
                user.put(new Text("nation"), new Text(""));
                user.put(new Text("lat"), o.lat);
                user.put(new Text("lng"), o.lng);
                users.add(user);
            }
            reply.put(new Text("nearestUser"), users);
            return;
        }
        if ("user".equals(module) && "updateBaseInfo".equals(op) && params.has(new Text("uName"))) {
            // the profile's rename (567): a name another role holds is refused with a positive
            // code, which the profile screen shows as its message
            String name = text(params, "uName").trim();
            for (Role other : rolesByAccount.values()) {
                if (other != role && other.name.equals(name)) {
                    reply.put(new Text("code"), 1);
                    reply.put(new Text("message"), new Text("name taken"));
                    return;
                }
            }
            role.name = name;
            reply.put(new Text("user"), userBase(role));
            return;
        }
        if ("user".equals(module) && "friend".equals(action) && "getMyFriendInvite".equals(op)) {
            // the invites waiting for the role (572: the requests page, VillagePage tab 1), each
            // inviter as PlayerInfo.loadFrom reads a player (the row shows its sex, FriendAction)
            JsonArray invites = new JsonArray();
            for (int uid : mine.invites) {
                JsonObject inviter = userBase(roleOf(uid));
                inviter.put(new Text("sex"), social(uid).sex);
                invites.add(inviter);
            }
            reply.put(new Text("myFriendInvite"), invites);
            return;
        }
        if ("user".equals(module) && "friend".equals(action)) {
            // invite, accept, reject or delete a friend (fuid), reject all invites (578); the reply
            // lists the friends left
            int fuid = intParam(params, "fuid");
            if ("rejectAllAddFriend".equals(op)) {
                mine.invites.clear();
            }
            if (fuid != 0 && fuid != role.uid) {
                if (op.startsWith("reject")) {
                    mine.invites.remove(fuid);
                } else if (op.startsWith("del") || op.startsWith("remove")) {
                    mine.friends.remove(fuid);
                    social(fuid).friends.remove(role.uid);
                } else if (roleOf(fuid) == null) {
                    reply.put(new Text("code"), 1);
                    reply.put(new Text("message"), new Text("no such player"));
                    return;
                } else if (mine.invites.remove(fuid)) {
                    // an accepted invite (573), or one to a role that had invited this one: both
                    // are friends; the handlers (MessageHandler, FriendEventHandler) read 13 as
                    // made friends and fetch the friend (561)
                    mine.friends.add(fuid);
                    social(fuid).friends.add(role.uid);
                    reply.put(new Text("code"), 13);
                } else if (op.startsWith("accept")) {
                    // an accept of a row already answered (the requests page keeps it until its
                    // next 572): MessageHandler case 573 takes 34 without making a friend
                    reply.put(new Text("code"), 34);
                    reply.put(new Text("message"), new Text("no such invite"));
                } else if (!mine.friends.contains(fuid)) {
                    // an invite (571) waits in the invited role's invites (572) until it answers
                    social(fuid).invites.add(role.uid);
                }
            }
            reply.put(new Text("friends"), friendList(role));
        } else if ("villagecp".equals(module) && "worship2".equals(action)) {
            JsonArray levels = worshipSeed().getArray(new Text("Items"));
            int fuid = intParam(params, "fuid");
            if ("friendWorship".equals(op)) {
                // worship a friend (fuid) once a day each, refused as FriendData.checkEnterState
                // refuses; it gives the role's level row's worshipExpFriend as WorshipView adds it.
                // The game reads its worship state only from worship2 replies, not from the login, so
                // a new game may ask again: a refusal is code 1 with the role's state, which
                // GameSession 1100 loads over WorshipView's local addition
                String refused = !mine.friends.contains(fuid) ? "not a friend"
                        : mine.worshipped.size() >= worshipSeed().getInt(new Text("friendWorshipNum")) ? "no worships left today"
                        : mine.worshipped.contains(fuid) ? "already worshipped" : null;
                if (refused != null) {
                    refuse(reply, refused);
                    reply.put(new Text("myWorship"), worshipOf(mine));
                    return;
                }
                mine.worshipped.add(fuid);
                social(fuid).worshippedBy.add(role.uid);
                JsonObject row = levels.getObject(mine.wLevel - 1);
                // none at the last level (upLevelExp 0); a level up starts again at 0
                if (row.getInt(new Text("upLevelExp")) > 0) {
                    mine.wLevelExp += row.getInt(new Text("worshipExpFriend"));
                    if (mine.wLevelExp >= row.getInt(new Text("upLevelExp"))) {
                        mine.wLevel++;
                        mine.wLevelExp = 0;
                    }
                }
            }
            if ("worship".equals(op)) {
                // the type (1..3) gives the experience
                // the kind's cost (the seed's expense) as WorshipCommand checks it: a Diamond
                // price against the role's gold (FBMoney), a YueLi price against its YueLi
                String[] expense = levels.getObject(Math.min(mine.wLevel, levels.items.size()) - 1)
                        .getText(new Text("expense" + Math.max(1, intParam(params, "type")))).value.split(":");
                if (!charge(role, "Diamond".equals(expense[0]) ? "FBMoney" : "YueLi", Integer.parseInt(expense[1]), reply)) {
                    return;
                }
                mine.wTimes++;
                mine.lastDateline = now;
                mine.wLevelExp += 10 * Math.max(1, intParam(params, "type"));
                while (mine.wLevelExp >= 100 * mine.wLevel) {
                    mine.wLevelExp -= 100 * mine.wLevel;
                    mine.wLevel++;
                }
            }
            if ("getfriendworship".equals(op)) {
                // a friend's worship state, whose fuid and fsid WorshipResponseHandler worships back
                JsonObject worship = worshipOf(social(fuid));
                worship.put(new Text("fuid"), fuid);
                worship.put(new Text("fsid"), new Text(text(params, "fsid")));
                reply.put(new Text("myWorship"), worship);
                return;
            }
            reply.put(new Text("myWorship"), worshipOf(mine));
        } else if ("villagecp".equals(module) && "nameCard".equals(action)) {
            // a player's name card (uId2, or the role's own) and its message board
            int target = params.has(new Text("uId2")) ? intParam(params, "uId2") : role.uid;
            Social card = social(target);
            if ("getInfo".equals(op)) {
                mine.viewing = target;
            }
            if (op.contains("Flower")) {
                answerFlowers(op, params, role, mine, card, now, reply);
                return;
            }
            if (params.has(new Text("msg"))) {
                JsonObject msg = new JsonObject();
                // the keys MailMessage.parse reads (Id, sId as a number)
                msg.put(new Text("Id"), nextCardMessageId++);
                msg.put(new Text("sId"), intParam(params, "sid"));
                msg.put(new Text("uId"), role.uid);
                msg.put(new Text("uName"), new Text(role.name));
                msg.put(new Text("msg"), params.getText(new Text("msg")));
                msg.put(new Text("time"), now);
                card.board.add(msg);
            } else if ("addBlacklist".equals(op) || "delBlacklist".equals(op)) {
                // the role's own blacklist: the reply's card carries it as "sId,uId,name;..."
                int blocked = intParam(params, "uId2");
                if ("addBlacklist".equals(op) && blocked != role.uid && roleOf(blocked) != null) {
                    mine.blacklist.put(blocked, intParam(params, "sId2") + "," + blocked + "," + roleOf(blocked).name);
                } else if ("delBlacklist".equals(op)) {
                    mine.blacklist.remove(blocked);
                }
                JsonObject own = userBase(role);
                own.put(new Text("blacklist"), new Text(String.join(";", mine.blacklist.values())));
                reply.put(new Text("myNameCard"), own);
                return;
            } else if (op.startsWith("del") && params.has(new Text("id"))) {
                int id = intParam(params, "id");
                for (int i = card.board.items.size() - 1; i >= 0; i--) {
                    if (card.board.getObject(i).getInt(new Text("Id")) == id) {
                        card.board.items.removeAt(i);
                    }
                }
            }
            Role owner = roleOf(target);
            JsonObject nameCard = owner == null ? new JsonObject() : userBase(owner);
            // the card's player's sex, as its updateBaseInfo told (the propose button reads it), and avatar
            nameCard.put(new Text("sex"), card.sex);
            nameCard.put(new Text("uAvatar"), new Text(avatars.getOrDefault(target, "")));
            // a new message's reply (9701) carries the messages after the client's lastId, which
            // it adds to the board it shows
            JsonArray msgs = card.board;
            if (params.has(new Text("msg")) && params.has(new Text("lastId"))) {
                msgs = new JsonArray();
                for (int i = 0; i < card.board.items.size(); i++) {
                    if (card.board.getObject(i).getInt(new Text("Id")) > intParam(params, "lastId")) {
                        msgs.add(card.board.getObject(i));
                    }
                }
            }
            nameCard.put(new Text("msgs"), msgs);
            JsonObject flowers = new JsonObject();
            flowers.put(new Text("flower"), card.flowers);
            nameCard.put(new Text("myflower"), flowers);
            reply.put(new Text("myNameCard"), nameCard);
        } else if ("villagecp".equals(module) && "pm".equals(action) && !params.has(new Text("msg"))) {
            answerPm(op, params, role, now, reply);
        } else if ("villagecp".equals(module) && ("chat".equals(action) || "pm".equals(action))) {
            int held = horns.getOrDefault(role.uid, 0);
            if ("buyHorn".equals(op)) {
                int[] row = null;
                for (int[] price : HORN_PRICES) {
                    row = price[0] == intParam(params, "num") ? price : row;
                }
                if (row == null || !charge(role, "FBMoney", row[1], reply)) {
                    refuse(reply, "no such horn row");
                    return;
                }
                horns.put(role.uid, held + row[0]);
            } else if ("sendCsMsg".equals(op) && held <= 0) {
                refuse(reply, "no horn");
                return;
            } else if ("sendCsMsg".equals(op)) {
                horns.put(role.uid, held - 1);
                params.put(new Text("channel"), new Text("cross"));
            }
            JsonObject cross = new JsonObject();
            cross.put(new Text("hornCount"), horns.getOrDefault(role.uid, 0));
            reply.put(new Text("mycschat"), cross);
            if (params.has(new Text("msg"))) {
                // a world/guild message, or a private one (receiverId, or the pm's uid)
                JsonObject msg = new JsonObject();
                msg.put(new Text("crId"), nextChatId++);
                msg.put(new Text("time"), now);
                msg.put(new Text("sId"), intParam(params, "sid"));
                msg.put(new Text("uId"), role.uid);
                msg.put(new Text("uName"), new Text(role.name));
                msg.put(new Text("uLv"), role.level);
                msg.put(new Text("uAvatar"), new Text("noavatar"));
                int receiver = params.has(new Text("receiverId")) ? intParam(params, "receiverId") : intParam(params, "toUid");
                msg.put(new Text("rId"), receiver);
                Role to = roleOf(receiver);
                msg.put(new Text("rName"), new Text(to == null ? "" : to.name));
                Text channel = params.getText(new Text("channel"));
                msg.put(new Text("channel"), channel == null ? new Text("pm".equals(action) ? "whisper" : "world") : channel);
                msg.put(new Text("msg"), params.getText(new Text("msg")));
                chat.add(msg);
            }
            // the messages after lastId that the role may read: public ones and its own whispers
            int lastId = params.has(new Text("lastId")) ? intParam(params, "lastId") : 0;
            JsonArray msgs = new JsonArray();
            int newest = lastId;
            for (JsonObject msg : chat) {
                int id = msg.getInt(new Text("crId"));
                String channel = msg.getText(new Text("channel")).value;
                boolean whisper = "whisper".equals(channel);
                int from = msg.getInt(new Text("uId"));
                int to = msg.getInt(new Text("rId"));
                if (id > lastId && (!whisper || from == role.uid || to == role.uid)) {
                    msgs.add(msg);
                    newest = id;
                }
            }
            reply.put(new Text("lastId"), newest);
            reply.put(new Text("lastCsId"), params.has(new Text("lastCsId")) ? intParam(params, "lastCsId") : -1);
            reply.put(new Text("msgs"), msgs);
        }
    }

    /**
     * Private messages (villagecp/pm): send (3524) keeps the message for its receiver (touid);
     * usernewpm (3522) names the players whose messages wait for the role; newpm (3523) with a
     * player's uid (fromuid) hands over and drops that player's messages; the general poll
     * (fromuid -1, 3526) and the system messages (0, 3525) have none here.
     */
    private void answerPm(String op, JsonObject params, Role role, int now, JsonObject reply) {
        if ("send".equals(op)) {
            Role to = roleOf(intParam(params, "touid"));
            if (to == null || to == role) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("no such player"));
                return;
            }
            JsonObject pm = new JsonObject();
            pm.put(new Text("fromuId"), role.uid);
            pm.put(new Text("touId"), to.uid);
            pm.put(new Text("message"), params.getText(new Text("message")));
            pm.put(new Text("dateline"), now);
            pms.add(pm);
        } else if ("usernewpm".equals(op)) {
            JsonArray from = new JsonArray();
            java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
            for (JsonObject pm : pms) {
                int uid = pm.getInt(new Text("fromuId"));
                if (pm.getInt(new Text("touId")) == role.uid && seen.add(uid)) {
                    JsonObject user = new JsonObject();
                    user.put(new Text("uId"), uid);
                    from.add(user);
                }
            }
            reply.put(new Text("usernewpm"), from);
        } else if ("newpm".equals(op) && intParam(params, "fromuid") >= 0) {
            int fromUid = intParam(params, "fromuid");
            JsonArray mine = new JsonArray();
            for (java.util.Iterator<JsonObject> it = pms.iterator(); it.hasNext();) {
                JsonObject pm = it.next();
                if (pm.getInt(new Text("touId")) == role.uid && pm.getInt(new Text("fromuId")) == fromUid) {
                    mine.add(pm);
                    it.remove();
                }
            }
            reply.put(new Text("newpm"), mine);
        }
    }

    /**
     * Flowers (villagecp/nameCard): sendFlower gives count flowers to the player of the card the
     * role has open (the request names that player only under keys the source leaves empty) and
     * logs them on that card; getFlowerLogs lists a card's log (uId2), getFlowerReward marks a log
     * of the role's own as taken (Id), getFlowerRank ranks the roles by flowers got.
     */
    private void answerFlowers(String op, JsonObject params, Role role, Social mine, Social card, int now, JsonObject reply) {
        JsonObject own = new JsonObject();
        JsonObject myFlower = new JsonObject();
        own.put(new Text("myflower"), myFlower);
        if ("sendFlower".equals(op)) {
            Role to = roleOf(mine.viewing);
            int count = intParam(params, "count");
            if (to == null || to == role || count <= 0) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("no card to send flowers to"));
                return;
            }
            Social other = social(to.uid);
            other.flowers += count;
            mine.flowersSent += count;
            JsonObject log = new JsonObject();
            log.put(new Text("Id"), other.flowerLogs.items.size() + 1);
            log.put(new Text("sId"), intParam(params, "sid"));
            log.put(new Text("uId"), role.uid);
            log.put(new Text("myuId"), to.uid);
            log.put(new Text("uName"), new Text(role.name));
            log.put(new Text("count"), count);
            log.put(new Text("got"), 0);
            log.put(new Text("time"), now);
            other.flowerLogs.add(log);
            myFlower.put(new Text("times"), mine.flowersSent);
            JsonObject otherCard = new JsonObject();
            JsonObject otherFlower = new JsonObject();
            otherFlower.put(new Text("flower"), other.flowers);
            otherCard.put(new Text("myflower"), otherFlower);
            reply.put(new Text("myNameCard"), own);
            reply.put(new Text("otherNameCard"), otherCard);
        } else if ("getFlowerLogs".equals(op)) {
            myFlower.put(new Text("logs"), card.flowerLogs);
            reply.put(new Text("myNameCard"), own);
        } else if ("getFlowerReward".equals(op)) {
            JsonArray taken = new JsonArray();
            for (int i = 0; i < mine.flowerLogs.items.size(); i++) {
                JsonObject log = mine.flowerLogs.getObject(i);
                if (log.getInt(new Text("Id")) == intParam(params, "Id")) {
                    log.put(new Text("got"), 1);
                    taken.add(log);
                }
            }
            myFlower.put(new Text("logs"), taken);
            reply.put(new Text("myflower"), myFlower);
        } else if ("getFlowerRank".equals(op)) {
            java.util.List<Role> ranked = new java.util.ArrayList<Role>(rolesByAccount.values());
            ranked.sort(java.util.Comparator.comparingInt((Role r) -> -social(r.uid).flowers));
            JsonArray ranks = new JsonArray();
            for (Role r : ranked) {
                JsonObject entry = userBase(r);
                entry.put(new Text("sId"), Integer.parseInt(r.serverId));
                entry.put(new Text("flower"), social(r.uid).flowers);
                ranks.add(entry);
            }
            reply.put(new Text("ranks"), ranks);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Marriage (m user, a couple: propose, agree, refuse, reserve and hold a wedding,
    // divorce) and mentors (m villagecp, a mentor: search, ask, accept, teach, graduate,
    // disengage), answered from the proposals, couples and mentorships kept here. Every couple
    // reply carries the player's marriage state as WeddingManager.loadSaveData reads it.
    // ---------------------------------------------------------------------------------------

    /** A proposal (Id) from uId1 to uId2; state 0 open, 1 agreed, 2 refused. */
    static final class Proposal {
        int id;
        int time;
        int from;
        int to;
        int ring;
        String msg = "";
        int state;
    }

    /** The gold of the cheapest wedding kind (the couple seed's weddingFBs: kind i costs i + 1 times it). */
    static final int WEDDING_PRICE = 100;
    /** The gold of the cheapest ring (the couple seed's ringFBs: ring i costs i + 1 times it). */
    static final int RING_PRICE = 10;

    /** A couple (cId) of two roles, with its wedding: start (wsTime) and end time, size and text. */
    static final class Couple {
        int id;
        int uid1;
        int uid2;
        int ring;
        int time;
        int level = 1;
        int exp;
        int weddingStart;
        int weddingSize;
        String desc = "";
        final java.util.LinkedHashSet<Integer> guests = new java.util.LinkedHashSet<Integer>();
    }

    /** A mentorship (id): mentor uIdM and apprentice uIdA; status 1 running, 2 graduated (as the client reads them). */
    static final class MentorShip {
        int id;
        int mentor;
        int apprentice;
        int status = 1;
        int dateline;
        int levelStart;
    }

    /** The couple pets (seed couplePet, PetManager.loadTemplates): five species of the paks here, one a couple level. */
    private static JsonArray couplePetSeed() {
        JsonArray pets = new JsonArray();
        for (int i = 0; i < 5; i++) {
            JsonObject pet = new JsonObject();
            pet.put(new Text("Id"), 101 + i);
            pet.put(new Text("Name"), new Text("couplePet" + (i + 1)));
            pet.put(new Text("reqLv"), i + 1);
            pets.add(pet);
        }
        return pets;
    }

    private final java.util.List<Proposal> proposals = new java.util.ArrayList<Proposal>();
    private final java.util.List<Couple> couples = new java.util.ArrayList<Couple>();
    private final java.util.List<MentorShip> mentorShips = new java.util.ArrayList<MentorShip>();
    /** Requests not yet answered, as "asker:asked": a mentor's offer (zhaotuFast) or an apprentice's ask (baishi). */
    private final java.util.Set<String> mentorAsks = new java.util.HashSet<String>();
    private int nextCoupleId = 1;
    /** Seconds added to the marriage's clock (answerCouple's now): only tests set it, to pass a wedding's hour. */
    public int coupleClockShift;
    /** Roles already sent their wedding's message (newCsMsgs "Wedding"): the client asks again after each. */
    private final java.util.Set<Integer> weddingTold = new java.util.HashSet<Integer>();

    private Couple coupleOf(int uid) {
        for (Couple c : couples) {
            if (c.uid1 == uid || c.uid2 == uid) {
                return c;
            }
        }
        return null;
    }

    private Couple coupleById(int id) {
        for (Couple c : couples) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static void refuse(JsonObject reply, String message) {
        reply.put(new Text("code"), 1);
        reply.put(new Text("message"), new Text(message));
    }

    private JsonObject proposalJson(Proposal p) {
        JsonObject o = new JsonObject();
        o.put(new Text("Id"), p.id);
        o.put(new Text("time"), p.time);
        o.put(new Text("uId1"), p.from);
        o.put(new Text("uId2"), p.to);
        Role from = roleOf(p.from);
        Role to = roleOf(p.to);
        o.put(new Text("sId1"), new Text(from == null ? "1" : from.serverId));
        o.put(new Text("sId2"), new Text(to == null ? "1" : to.serverId));
        o.put(new Text("uName1"), new Text(from == null ? "" : from.name));
        o.put(new Text("uName2"), new Text(to == null ? "" : to.name));
        o.put(new Text("state"), p.state);
        o.put(new Text("ring"), p.ring);
        o.put(new Text("msg"), new Text(p.msg));
        return o;
    }

    /** The marriage state of one role: its proposals, its couple and the open wedding hours. */
    private void putMarriage(Role role, JsonObject reply, int now) {
        JsonArray mine = new JsonArray();
        JsonArray toMe = new JsonArray();
        for (Proposal p : proposals) {
            if (p.from == role.uid) {
                mine.add(proposalJson(p));
            } else if (p.to == role.uid && p.state == 0) {
                toMe.add(proposalJson(p));
            }
        }
        reply.put(new Text("myProposes"), mine);
        reply.put(new Text("myBeProposes"), toMe);
        Couple c = coupleOf(role.uid);
        if (c != null) {
            int partner = c.uid1 == role.uid ? c.uid2 : c.uid1;
            Role other = roleOf(partner);
            JsonObject my = new JsonObject();
            my.put(new Text("sId"), new Text(other == null ? "1" : other.serverId));
            my.put(new Text("uId"), partner);
            my.put(new Text("uName"), new Text(other == null ? "" : other.name));
            my.put(new Text("cId"), c.id);
            my.put(new Text("uAvatar"), new Text("noavatar"));
            // as app.session2.MessageHandler opens its screens: 0 engaged (the reservation), 1 wedding
            // reserved, 2 the wedding hour, 3 married (the wedding hour is over); wState > 0 reserved
            my.put(new Text("state"), c.weddingStart == 0 ? 0 : now < c.weddingStart ? 1 : now < c.weddingStart + 3600 ? 2 : 3);
            my.put(new Text("wState"), c.weddingStart == 0 ? 0 : 1);
            my.put(new Text("exp"), c.exp);
            my.put(new Text("lv"), c.level);
            my.put(new Text("expMax"), 100 * c.level);
            my.put(new Text("ring"), c.ring);
            my.put(new Text("wsTime"), c.weddingStart);
            my.put(new Text("wSize"), c.weddingSize);
            // the wedding's texts (app.wedding.WeddingScreen lists both): the couple's (updateWedding), the guests' (none kept)
            my.put(new Text("wDesc1"), new Text(c.desc));
            my.put(new Text("wDesc2"), new Text(""));
            reply.put(new Text("myCouple"), my);
            if (c.weddingStart != 0 && now >= c.weddingStart && weddingTold.add(role.uid)) {
                // the wedding's message (WeddingManager.processMessages keeps a "Wedding" ring; the
                // wedding's screen opens from it, keyed by cId)
                JsonObject args = new JsonObject();
                args.put(new Text("uId1"), c.uid1);
                args.put(new Text("uId2"), c.uid2);
                args.put(new Text("cId"), c.id);
                args.put(new Text("ring"), c.ring);
                args.put(new Text("wsTime"), c.weddingStart);
                args.put(new Text("weTime"), c.weddingStart + 3600);
                args.put(new Text("wSize"), c.weddingSize);
                JsonObject msg = new JsonObject();
                msg.put(new Text("type"), new Text("Wedding"));
                msg.put(new Text("cTime"), now);
                msg.put(new Text("eTime"), c.weddingStart + 3600);
                msg.put(new Text("args"), args);
                JsonArray msgs = new JsonArray();
                msgs.add(msg);
                reply.put(new Text("newCsMsgs"), msgs);
            }
        } else {
            // no couple (a divorce): the client keeps its married state unless told
            JsonObject my = new JsonObject();
            my.put(new Text("cId"), 0);
            my.put(new Text("state"), 0);
            my.put(new Text("wState"), 0);
            reply.put(new Text("myCouple"), my);
        }
        // seven days of 24 hourly values; above 200 is taken, else free
        int start = (now / 86400 + 1) * 86400;
        StringBuilder times = new StringBuilder();
        for (int h = 0; h < 7 * 24; h++) {
            boolean taken = false;
            for (Couple other : couples) {
                taken |= other.weddingStart == start + h * 3600;
            }
            times.append(h == 0 ? "" : ",").append(taken ? 255 : 0);
        }
        JsonObject weddingTimes = new JsonObject();
        weddingTimes.put(new Text("sTime"), start);
        weddingTimes.put(new Text("times"), new Text(times.toString()));
        reply.put(new Text("weddingTimes"), weddingTimes);
    }

    private void answerCouple(String op, JsonObject params, Role role, JsonObject reply) {
        int now = (int) (System.currentTimeMillis() / 1000L) + coupleClockShift;
        if ("propose".equals(op)) {
            int to = intParam(params, "uId2");
            if (to == role.uid || roleOf(to) == null) {
                refuse(reply, "no such player");
            } else if (coupleOf(role.uid) != null || coupleOf(to) != null) {
                refuse(reply, "already married");
            } else if (intParam(params, "ring") < 0 || intParam(params, "ring") > 2) {
                refuse(reply, "no such ring");
            } else if (charge(role, "FBMoney", RING_PRICE * (intParam(params, "ring") + 1), reply)) {
                Proposal p = new Proposal();
                p.id = proposals.size() + 1;
                p.time = now;
                p.from = role.uid;
                p.to = to;
                p.ring = intParam(params, "ring");
                p.msg = text(params, "msg");
                proposals.add(p);
            }
        } else if ("agree".equals(op) || "refuse".equals(op)) {
            String ids = "agree".equals(op) ? text(params, "Id") : text(params, "Ids");
            for (String id : ids.split(",")) {
                for (Proposal p : proposals) {
                    if (String.valueOf(p.id).equals(id.trim()) && p.to == role.uid && p.state == 0) {
                        if ("refuse".equals(op)) {
                            p.state = 2;
                        } else if (coupleOf(p.from) != null || coupleOf(p.to) != null) {
                            refuse(reply, "already married");
                        } else {
                            p.state = 1;
                            Couple c = new Couple();
                            c.id = nextCoupleId++;
                            c.uid1 = p.from;
                            c.uid2 = p.to;
                            c.ring = p.ring;
                            c.time = now;
                            couples.add(c);
                        }
                    }
                }
            }
        } else if ("reserveWedding".equals(op)) {
            Couple c = coupleOf(role.uid);
            int start = intParam(params, "sTime");
            if (c == null) {
                refuse(reply, "not engaged");
            } else if (c.weddingStart != 0) {
                refuse(reply, "wedding already reserved");
            } else if (start <= now || start % 3600 != 0) {
                refuse(reply, "no such hour");
            } else if (intParam(params, "size") < 0 || intParam(params, "size") > 2) {
                refuse(reply, "no such wedding");
            } else {
                for (Couple other : couples) {
                    if (other.weddingStart == start) {
                        refuse(reply, "hour taken");
                        putMarriage(role, reply, now);
                        return;
                    }
                }
                // gold: the couple seed's weddingFBs at the kind (size, from 0)
                if (charge(role, "FBMoney", WEDDING_PRICE * (intParam(params, "size") + 1), reply)) {
                    c.weddingStart = start;
                    c.weddingSize = intParam(params, "size");
                }
            }
        } else if ("updateWedding".equals(op)) {
            Couple c = coupleOf(role.uid);
            if (c == null) {
                refuse(reply, "not engaged");
            } else {
                c.desc = text(params, "desc");
            }
        } else if ("rmEngagement".equals(op) || "divorce".equals(op)) {
            Couple c = coupleOf(role.uid);
            if (c == null) {
                refuse(reply, "not married");
            } else {
                couples.remove(c);
            }
        } else if ("getWedding".equals(op) || "partakeWedding".equals(op)) {
            Couple c = coupleById(intParam(params, "cId"));
            if (c == null || c.weddingStart == 0) {
                refuse(reply, "no such wedding");
            } else if ("partakeWedding".equals(op)) {
                if (c.guests.add(role.uid)) {
                    JsonObject user = userBase(role);
                    user.put(new Text("YueLiDelta"), 10);
                    user.put(new Text("repDelta"), 5);
                    reply.put(new Text("user"), user);
                } else {
                    refuse(reply, "already a guest");
                }
            } else {
                JsonObject couple = new JsonObject();
                couple.put(new Text("cId"), c.id);
                couple.put(new Text("wsTime"), c.weddingStart);
                couple.put(new Text("weTime"), c.weddingStart + 3600);
                couple.put(new Text("wSize"), c.weddingSize);
                couple.put(new Text("wState"), now < c.weddingStart ? 0 : now < c.weddingStart + 3600 ? 1 : 2);
                couple.put(new Text("wDesc1"), new Text(c.desc));
                couple.put(new Text("wpCount"), c.guests.size());
                Role r1 = roleOf(c.uid1);
                Role r2 = roleOf(c.uid2);
                couple.put(new Text("uName1"), new Text(r1 == null ? "" : r1.name));
                couple.put(new Text("uName2"), new Text(r2 == null ? "" : r2.name));
                reply.put(new Text("couple"), couple);
            }
        }
        // getInfo, getBePropose and getWeddingTimes read the state alone
        putMarriage(role, reply, now);
    }

    private JsonObject mentorUser(int uid) {
        Role r = roleOf(uid);
        JsonObject o = new JsonObject();
        o.put(new Text("uId"), new Text(String.valueOf(uid)));
        o.put(new Text("serverId"), new Text(r == null ? "1" : r.serverId));
        o.put(new Text("uName"), new Text(r == null ? "" : r.name));
        o.put(new Text("level"), r == null ? 1 : r.level);
        o.put(new Text("lastLogin"), (int) (System.currentTimeMillis() / 1000L));
        o.put(new Text("uAvatar"), new Text("noavatar"));
        return o;
    }

    private int lastMentorShipId;

    private MentorShip runningShip(int mentor, int apprentice) {
        for (MentorShip m : mentorShips) {
            if (m.mentor == mentor && m.apprentice == apprentice && m.status == 1) {
                return m;
            }
        }
        return null;
    }

    private MentorShip mentorShip(int id) {
        for (MentorShip m : mentorShips) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** Mentorships and their users as MentorManager.applyMentorData reads them. */
    private void putMentorShips(int uid, JsonObject reply) {
        JsonArray ships = new JsonArray();
        java.util.LinkedHashSet<Integer> users = new java.util.LinkedHashSet<Integer>();
        for (MentorShip m : mentorShips) {
            if (m.mentor == uid || m.apprentice == uid) {
                JsonObject o = new JsonObject();
                o.put(new Text("id"), new Text(String.valueOf(m.id)));
                o.put(new Text("uIdM"), m.mentor);
                o.put(new Text("uIdA"), m.apprentice);
                o.put(new Text("status"), m.status);
                o.put(new Text("dateline"), m.dateline);
                o.put(new Text("levelStart"), m.levelStart);
                ships.add(o);
                users.add(m.mentor);
                users.add(m.apprentice);
            }
        }
        JsonArray list = new JsonArray();
        for (int u : users) {
            list.add(mentorUser(u));
        }
        reply.put(new Text("mentorUsers"), list);
        reply.put(new Text("myMentorShip"), ships);
    }

    private void answerMentor(String op, JsonObject params, Role role, JsonObject reply) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        if ("searchMater".equals(op) || "zhaotuFast".equals(op)) {
            // searchMater: the mentors to ask, every other role (Master); zhaotuFast, the mentor's
            // quick search: every other role not yet its apprentice gets the role's offer
            // (agreeAsA takes it up) and is listed as found (mentorUsers)
            JsonArray list = new JsonArray();
            for (Role r : rolesByAccount.values()) {
                if (r.uid != role.uid && ("searchMater".equals(op) || runningShip(role.uid, r.uid) == null)) {
                    list.add(mentorUser(r.uid));
                    if ("zhaotuFast".equals(op)) {
                        mentorAsks.add(role.uid + ":" + r.uid);
                    }
                }
            }
            reply.put(new Text("searchMater".equals(op) ? "Master" : "mentorUsers"), list);
            return;
        }
        if ("baishi".equals(op) || "agreeAsM".equals(op) || "agreeAsA".equals(op)) {
            // baishi asks uIdM to be the mentor; agreeAsM takes up uIdA's ask, agreeAsA uIdM's offer
            boolean asMentor = "agreeAsM".equals(op);
            int other = intParam(params, asMentor ? "uIdA" : "uIdM");
            int mentor = asMentor ? role.uid : other;
            int apprentice = asMentor ? other : role.uid;
            if (roleOf(other) == null || other == role.uid) {
                refuse(reply, "no such player");
                return;
            }
            if (runningShip(mentor, apprentice) != null) {
                refuse(reply, "already mentor and apprentice");
                return;
            }
            if ("baishi".equals(op)) {
                mentorAsks.add(role.uid + ":" + other);
            } else if (!mentorAsks.remove(other + ":" + role.uid)) {
                refuse(reply, "no such request");
                return;
            } else {
                MentorShip m = new MentorShip();
                m.id = ++lastMentorShipId;
                m.mentor = mentor;
                m.apprentice = apprentice;
                m.dateline = now;
                m.levelStart = roleOf(apprentice).level;
                mentorShips.add(m);
            }
        } else if ("disengage".equals(op) || "chushi".equals(op) || "chuangong".equals(op)
                || "acceptChuangong".equals(op) || "getMM".equals(op)) {
            MentorShip m = mentorShip(intParam(params, "id"));
            if (m == null || (m.mentor != role.uid && m.apprentice != role.uid)) {
                refuse(reply, "no such mentorship");
                return;
            }
            if ("disengage".equals(op)) {
                mentorShips.remove(m);
            } else if ("chushi".equals(op)) {
                m.status = 2;
                JsonObject reward = new JsonObject();
                reward.put(new Text("exp"), 100);
                reply.put(new Text("reward"), reward);
            } else if ("getMM".equals(op)) {
                JsonObject user = userBase(role);
                user.put(new Text("deltaMM"), 1);
                reply.put(new Text("user"), user);
                reply.put(new Text("levelLastMM"), role.level);
            }
        }
        // getMyMentorShip, getUserMentorShip (uidF) and every change: the mentorships
        int uid = "getUserMentorShip".equals(op) ? intParam(params, "uidF") : role.uid;
        putMentorShips(uid, reply);
    }

    private static JsonObject userBase(Role role) {
        JsonObject user = new JsonObject();
        user.put(new Text("uId"), role.uid);
        user.put(new Text("uName"), new Text(role.name));
        user.put(new Text("serverId"), new Text(role.serverId));
        user.put(new Text("level"), role.level);
        return user;
    }

    private static String text(JsonObject obj, String key) {
        Text value = obj.getText(new Text(key));
        return value == null ? "" : value.value;
    }

    // ---- PvP (arena, arena event mfight, mass fight newfight, ladder) ----------------

    /** One place on the arena ranking: a role (uid > 0) or one of the stand-in ranked players. */
    static final class ArenaPlace {
        int uid;
        String name;
        int level;
        /** Fights used today, fights bought, end of the fight cooldown, award taken. */
        int fights;
        int boughtFights;
        int cooldownEnd;
        int awarded;
        /** The role's fight records, newest first. */
        final java.util.List<JsonObject> history = new java.util.ArrayList<JsonObject>();
    }

    /** Free arena fights a day. */
    private static final int ARENA_FIGHTS = 5;
    /** The gold of the first fight bought a day (the seed ArenaAward's extraFight; the n-th costs n times it). */
    static final int ARENA_FIGHT_PRICE = 10;
    /** The arena ranking, best first; a role joins at the end the first time it opens the arena. */
    private final java.util.List<ArenaPlace> arenaRanking = new java.util.ArrayList<ArenaPlace>();
    /**
     * One PvP event, the arena event (mfight) or the mass fight (newfight): the roles enrolled, in
     * their order, each role's mass rounds (its Mass entries), the mass rounds and the finals'
     * stages worked out so far (Finals by the stage's key), and the fights' reports, report id n at
     * n - 1.
     */
    static final class PvpEvent {
        final java.util.Set<Integer> enrolled = new java.util.LinkedHashSet<Integer>();
        final Map<Integer, JsonArray> rounds = new HashMap<Integer, JsonArray>();
        /** Per uid: the mass rounds won and lost. */
        final Map<Integer, int[]> tally = new HashMap<Integer, int[]>();
        int roundsPlayed;
        int stagesPlayed;
        final JsonObject finals = new JsonObject();
        final java.util.List<JsonObject> reports = new java.util.ArrayList<JsonObject>();
    }

    private final PvpEvent mfEvent = new PvpEvent();
    private final PvpEvent nfEvent = new PvpEvent();
    /** Event times: enrolment opens at start, closes an hour later, the mass rounds follow. */
    private final int pvpEventStart = (int) (System.currentTimeMillis() / 1000L) - 600;
    /**
     * Seconds added to the events' clock (mfight, newfight): only tests set it, to pass an event's
     * start. The times the events send move back as far, as the client's clock is the replies'
     * serverTime.
     */
    public int pvpClockShift;
    /** Minutes between two mass rounds (the seeds' Mass.step). */
    static final int MASS_STEP = 5;
    /** The mass rounds an event plays (a guess: no table gives their number). */
    static final int MASS_ROUNDS = 2;
    /** The finals' stages (Finals keys), each one step long after the mass rounds: the 16, 8 and 4 best, the final. */
    static final int[] STAGES = {16, 8, 4, 1};
    private int nextRecordId = 1;

    private ArenaPlace arenaPlace(Role role) {
        if (arenaRanking.isEmpty()) {
            for (int i = 1; i <= 10; i++) {
                ArenaPlace place = new ArenaPlace();
                place.name = "Ranked " + i;
                place.level = 40 - i;
                arenaRanking.add(place);
            }
        }
        for (ArenaPlace place : arenaRanking) {
            if (place.uid == role.uid) {
                return place;
            }
        }
        ArenaPlace place = new ArenaPlace();
        place.uid = role.uid;
        place.name = role.name;
        place.level = role.level;
        arenaRanking.add(place);
        return place;
    }

    private static JsonObject arenaEntry(ArenaPlace place, int ranking) {
        JsonObject entry = new JsonObject();
        entry.put(new Text("arenaRanking"), ranking);
        entry.put(new Text("uId"), place.uid);
        entry.put(new Text("uName"), new Text(place.name));
        entry.put(new Text("level"), place.level);
        entry.put(new Text("fightForce"), place.level * 100);
        // a ranked player without a photo has the client's default avatar (the list fetches it)
        entry.put(new Text("uAvatar"), new Text("noavatar"));
        return entry;
    }

    /**
     * An arena fight before it is worked out (playFight): Init's two players, each with its team's
     * slots (Monsters), and an empty Result. A role fights with its formation; a stand-in ranked
     * player with one pet of species FIRST_SPECIES in the middle slot, at level 11 less its ranking
     * (at least 1).
     */
    private JsonObject arenaFight(Role role, ArenaPlace opp, int oppRanking) {
        JsonObject init = new JsonObject();
        for (ArenaPlace place : new ArenaPlace[] {arenaPlace(role), opp}) {
            JsonObject player = new JsonObject();
            player.put(new Text("uId"), place.uid);
            player.put(new Text("uName"), new Text(place.name));
            player.put(new Text("uLv"), place.level);
            player.put(new Text("uAvatar"), new Text(""));
            player.put(new Text("RSkills"), new JsonArray());
            JsonArray team = formationSlots(place.uid);
            if (place.uid == 0) {
                team.items.set(4, petSlot(FIRST_SPECIES, Math.max(1, 11 - oppRanking), 4));
            }
            player.put(new Text("Monsters"), team);
            init.put(new Text(init.has(new Text("A")) ? "B" : "A"), player);
        }
        JsonObject fight = new JsonObject();
        fight.put(new Text("Init"), init);
        fight.put(new Text("Result"), new JsonObject());
        return fight;
    }

    /**
     * The times of one event period (mfTime/nfTime), relative to the stand-in's start and moved
     * back by the events' clock shift: the mass rounds, one each step, then the finals' stages.
     */
    private JsonObject eventTimes() {
        JsonObject times = new JsonObject();
        int start = pvpEventStart - pvpClockShift;
        int finals = start + 3600 + MASS_ROUNDS * MASS_STEP * 60;
        times.put(new Text("Enroll"), start);
        times.put(new Text("EnrollEnd"), start + 3600);
        times.put(new Text("MassShow"), start + 3600);
        times.put(new Text("MassStart"), start + 3600);
        times.put(new Text("MassEnd"), finals);
        for (int s = 0; s < STAGES.length; s++) {
            times.put(Text.valueOf(STAGES[s]), finals + s * MASS_STEP * 60);
            times.put(new Text(STAGES[s] + "End"), finals + (s + 1) * MASS_STEP * 60);
        }
        times.put(new Text("end"), start + 86400);
        // the next period's enrolment: until then the menu opens this period's screens
        times.put(new Text("nextEnroll"), start + 86400);
        // the role's level group (the seed's one group)
        JsonObject group = new JsonObject();
        group.put(new Text("name"), new Text("all levels"));
        group.put(new Text("MinLv"), 1);
        group.put(new Text("MaxLv"), 999);
        times.put(new Text("group"), group);
        return times;
    }

    /**
     * Answers an event's requests (mfight: getmfInfo, enroll, reviewReport; newfight: getnfInfo,
     * getnfTime, enroll, reviewReport) at the events' clock's time at, once what is due is worked
     * out (runEvent): an enrolment while it is open, a fight's report by its id (a round's rId, a
     * pair's frId), else the role's record (MasterFight, NewFight). The reply carries the role's
     * amounts, with the awards paid in.
     */
    private void answerEvent(PvpEvent ev, boolean arena, String op, JsonObject params, Role role, int at, JsonObject reply) {
        if ("enroll".equals(op)) {
            if (at > pvpEventStart + 3600) {
                refuse(reply, "enrolment closed");
                return;
            }
            ev.enrolled.add(role.uid);
        }
        runEvent(ev, at);
        showAmounts(role, reply);
        if ("reviewReport".equals(op)) {
            int id = intParam(params, "id");
            if (id < 1 || id > ev.reports.size()) {
                refuse(reply, "no such report");
                return;
            }
            reply.put(new Text("report"), ev.reports.get(id - 1));
            return;
        }
        JsonObject record = new JsonObject();
        record.put(new Text(arena ? "mfTime" : "nfTime"), eventTimes());
        // the mass rounds over (status 2) or not, and the next round's number: a role that played
        // them all and is not out waits for the finals (ArenaEvent.isFinalsPending)
        JsonObject last = new JsonObject();
        last.put(new Text("status"), ev.roundsPlayed < MASS_ROUNDS ? 1 : 2);
        last.put(new Text("roundNo"), ev.roundsPlayed + 1);
        record.put(new Text("Last"), last);
        JsonArray rounds = ev.rounds.get(role.uid);
        record.put(new Text("Mass"), rounds == null ? new JsonArray() : rounds);
        record.put(new Text("Finals"), ev.finals);
        record.put(new Text("Enrolled"), ev.enrolled.contains(role.uid) ? 1 : 0);
        reply.put(new Text(arena ? "MasterFight" : "NewFight"), record);
    }

    /**
     * Works out what of an event is due at the events' clock's time at: its mass rounds, one each
     * step from MassStart, each pairing the roles still in (eventRoles) in turn, the odd one out
     * winning a bye; then the finals' stages, each at its end (playStage).
     */
    private void runEvent(PvpEvent ev, int at) {
        int step = MASS_STEP * 60;
        int massStart = pvpEventStart + 3600;
        while (ev.roundsPlayed < MASS_ROUNDS && at >= massStart + ev.roundsPlayed * step) {
            ev.roundsPlayed++;
            java.util.List<Role> in = eventRoles(ev);
            for (int i = 0; i < in.size(); i += 2) {
                Role b = i + 1 < in.size() ? in.get(i + 1) : null;
                JsonObject pair = eventFight(ev, in.get(i), b);
                massRound(ev, ev.roundsPlayed, in.get(i), pair, true);
                if (b != null) {
                    massRound(ev, ev.roundsPlayed, b, pair, false);
                }
            }
        }
        while (ev.stagesPlayed < STAGES.length && at >= massStart + (MASS_ROUNDS + ev.stagesPlayed + 1) * step) {
            playStage(ev, ev.stagesPlayed++);
        }
    }

    /** The roles of an event still in (fewer than three mass rounds lost, ArenaEvent.isEliminated), most won first. */
    private java.util.List<Role> eventRoles(PvpEvent ev) {
        java.util.List<Role> in = new java.util.ArrayList<Role>();
        for (int uid : ev.enrolled) {
            if (tally(ev, uid)[1] < 3) {
                in.add(roleOf(uid));
            }
        }
        in.sort((x, y) -> tally(ev, y.uid)[0] - tally(ev, x.uid)[0]);
        return in;
    }

    private static int[] tally(PvpEvent ev, int uid) {
        return ev.tally.computeIfAbsent(uid, k -> new int[2]);
    }

    /**
     * A fight of two roles of an event (b null: a bye, won by a), worked out from their
     * formations (playFight) and its report kept under the next id; returned as a bracket's pair
     * (MassFightPeriod.load): win (A's), frId (the report's id) and the sides A and B.
     */
    private JsonObject eventFight(PvpEvent ev, Role a, Role b) {
        JsonObject pair = new JsonObject();
        JsonObject init = new JsonObject();
        for (Role r : new Role[] {a, b}) {
            JsonObject side = null;
            if (r != null) {
                side = new JsonObject();
                side.put(new Text("uId"), r.uid);
                side.put(new Text("uName"), new Text(r.name));
                side.put(new Text("uLv"), r.level);
                side.put(new Text("uAvatar"), new Text("noavatar"));
                side.put(new Text("RSkills"), new JsonArray());
                side.put(new Text("Monsters"), formationSlots(r.uid));
            }
            Text key = new Text(r == a ? "A" : "B");
            init.put(key, side);
            pair.put(key, side);
        }
        boolean won = true;
        if (b != null) {
            JsonObject report = new JsonObject();
            report.put(new Text("Init"), init);
            report.put(new Text("Result"), new JsonObject());
            won = playFight(init, report);
            ev.reports.add(report);
            pair.put(new Text("frId"), ev.reports.size());
        }
        pair.put(new Text("win"), won);
        return pair;
    }

    /**
     * Role me's entry of mass round n (Mass: roundNo, rId, and a report whose Init.B is the
     * opponent, null for a bye, and Result.Win me's); a won round pays NoN's Gold times n.
     */
    private void massRound(PvpEvent ev, int n, Role me, JsonObject pair, boolean sideA) {
        boolean won = pair.getBoolean(new Text("win")) == sideA;
        tally(ev, me.uid)[won ? 0 : 1]++;
        JsonObject init = new JsonObject();
        init.put(new Text("A"), pair.getObject(new Text(sideA ? "A" : "B")));
        init.put(new Text("B"), pair.getObject(new Text(sideA ? "B" : "A")));
        JsonObject result = new JsonObject();
        result.put(new Text("Win"), won);
        JsonObject report = new JsonObject();
        report.put(new Text("Init"), init);
        report.put(new Text("Result"), result);
        JsonObject entry = new JsonObject();
        entry.put(new Text("roundNo"), n);
        entry.put(new Text("rId"), pair.getInt(new Text("frId")));
        entry.put(new Text("report"), report);
        ev.rounds.computeIfAbsent(me.uid, k -> new JsonArray()).add(entry);
        if (won) {
            gain(me, "money", eventAward("NoN") * n, null);
        }
    }

    /**
     * Works the finals' stage s (STAGES[s]) out: the winners of the stage before meet; where none
     * was played, the roles still in (at most 16) start here once the next stage cannot hold them
     * (the final holds two). They meet in turn, the odd one out going on by a bye. The final's
     * winner takes No1's Gold, its loser No2's, a semi-final's loser No3's.
     */
    private void playStage(PvpEvent ev, int s) {
        JsonObject before = s == 0 ? null : ev.finals.getObject(Text.valueOf(STAGES[s - 1]));
        java.util.List<Role> in = new java.util.ArrayList<Role>();
        if (before != null) {
            JsonArray met = before.getArray(new Text("reports"));
            for (int i = 0; i < met.items.size(); i++) {
                JsonObject pair = met.getObject(i);
                in.add(roleOf(pair.getObject(new Text(pair.getBoolean(new Text("win")) ? "A" : "B")).getInt(new Text("uId"))));
            }
        } else {
            in = eventRoles(ev);
            in = in.subList(0, Math.min(16, in.size()));
            if (in.isEmpty() || s + 1 < STAGES.length && in.size() <= Math.max(2, STAGES[s + 1])) {
                return;
            }
        }
        JsonArray pairs = new JsonArray();
        for (int i = 0; i < in.size(); i += 2) {
            Role b = i + 1 < in.size() ? in.get(i + 1) : null;
            JsonObject pair = eventFight(ev, in.get(i), b);
            pair.put(new Text("gId"), i / 2);
            pairs.add(pair);
            Role winner = pair.getBoolean(new Text("win")) ? in.get(i) : b;
            Role loser = winner == b ? in.get(i) : b;
            if (STAGES[s] == 1) {
                gain(winner, "money", eventAward("No1"), null);
            }
            if (loser != null && (STAGES[s] == 1 || STAGES[s] == 4)) {
                gain(loser, "money", eventAward(STAGES[s] == 1 ? "No2" : "No3"), null);
            }
        }
        JsonObject stage = new JsonObject();
        stage.put(new Text("done"), 1);
        stage.put(new Text("reports"), pairs);
        ev.finals.put(Text.valueOf(STAGES[s]), stage);
    }

    /** The Gold (coins: money) of an award of the events' seed: No1..No3 the finals' places, NoN a won mass round's. */
    private static int eventAward(String key) {
        return seedTable("MasterFight").getObject(new Text(key)).getInt(new Text("Gold"));
    }

    /**
     * Answers the PvP requests: m villagecp with a arena (the ranking and its fights), mfight (the
     * arena event), newfight (the mass fight) and ladder. The ladder's reply keys are blank in the
     * client, so its replies carry the code alone, and the top lists the rows' named keys.
     */
    private void answerPvp(String module, String action, String op, JsonObject params, Role role, JsonObject reply) {
        if (!"villagecp".equals(module) || role == null) {
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000L);
        if ("arena".equals(action)) {
            ArenaPlace me = arenaPlace(role);
            boolean cooling = me.cooldownEnd > now;
            if ("updateoutcome".equals(op) && !cooling) {
                // the challenger's formation fights the opponent's team (playFight); a won fight
                // against a better place takes it, and the loser moves down one
                int oppRanking = params.has(new Text("oppRanking")) ? params.getInt(new Text("oppRanking")) : 0;
                int myRanking = arenaRanking.indexOf(me) + 1;
                JsonObject fight = arenaFight(role, oppRanking > 0 && oppRanking <= arenaRanking.size() ? arenaRanking.get(oppRanking - 1) : me, oppRanking);
                boolean won = playFight(fight.getObject(new Text("Init")), fight) && oppRanking > 0 && oppRanking < myRanking;
                if (won) {
                    arenaRanking.remove(me);
                    arenaRanking.add(oppRanking - 1, me);
                }
                me.fights++;
                countTarget(role, "arena", 1);
                me.cooldownEnd = now + 600;
                ArenaPlace opp = oppRanking > 0 && oppRanking <= arenaRanking.size() ? arenaRanking.get(won ? oppRanking : oppRanking - 1) : me;
                JsonObject record = new JsonObject();
                record.put(new Text("id"), nextRecordId++);
                record.put(new Text("status"), won ? 1 : 2);
                record.put(new Text("oppuId"), opp.uid);
                record.put(new Text("oppName"), new Text(opp.name));
                record.put(new Text("oppAvatar"), new Text(""));
                record.put(new Text("level"), me.level);
                record.put(new Text("oppLevel"), opp.level);
                record.put(new Text("dateline"), now);
                record.put(new Text("ranking"), arenaRanking.indexOf(me) + 1);
                record.put(new Text("rankingOld"), myRanking);
                me.history.add(0, record);
                // the fight's report (BattleReport.parse): the fight and the ranking it left; the
                // outcome also shows in the ranking and the history of the next getmyarena
                fight.put(new Text("ranking"), arenaRanking.indexOf(me) + 1);
                reply.put(new Text("result"), fight);
            }
            // a fight's reply carries the role's arena as it stands too (ArenaScreen.onReply reads it)
            if ("getmyarena".equals(op) || "updateoutcome".equals(op)) {
                if ("updateoutcome".equals(op) && cooling) {
                    // a fight while cooling down: the arena's refusal (2005 takes 10001 as one),
                    // with the role's arena as it stands, which the screen shows again
                    reply.put(new Text("code"), 10001);
                    reply.put(new Text("message"), new Text("cooling down"));
                }
                JsonObject mine = new JsonObject();
                mine.put(new Text("myArenaRanking"), arenaRanking.indexOf(me) + 1);
                // fights left today: the free ones less the used plus the bought (ArenaScreen.challenge
                // refuses at none left)
                mine.put(new Text("overFightTimes"), ARENA_FIGHTS - me.fights + me.boughtFights);
                mine.put(new Text("addedFightTimes"), me.boughtFights);
                mine.put(new Text("cdEndTime"), me.cooldownEnd);
                mine.put(new Text("extAwardDate"), now);
                mine.put(new Text("isAward"), me.awarded);
                mine.put(new Text("awardRanking"), arenaRanking.indexOf(me) + 1);
                reply.put(new Text("myArena"), mine);
                JsonArray history = new JsonArray();
                for (JsonObject record : me.history) {
                    history.add(record);
                }
                reply.put(new Text("myArenaHistory"), history);
                // the opponents: up to five places just above the role's own
                JsonArray opponents = new JsonArray();
                int mine0 = arenaRanking.indexOf(me);
                for (int i = Math.max(0, mine0 - 5); i < mine0; i++) {
                    opponents.add(arenaEntry(arenaRanking.get(i), i + 1));
                }
                reply.put(new Text("myArenaOpp"), opponents);
            } else if ("toprank".equals(op)) {
                JsonArray top = new JsonArray();
                for (int i = 0; i < Math.min(10, arenaRanking.size()); i++) {
                    top.add(arenaEntry(arenaRanking.get(i), i + 1));
                }
                reply.put(new Text("topRanking"), top);
            } else if ("clearcd".equals(op)) {
                // the client's price for the time left (CooldownPrices)
                if (charge(role, "FBMoney", clearPrice(me.cooldownEnd - now), reply)) {
                    me.cooldownEnd = 0;
                }
            } else if ("buy".equals(op)) {
                int times = params.has(new Text("times")) ? params.getInt(new Text("times")) : 1;
                int price = 0;
                for (int n = 1; n <= times; n++) {
                    price += ARENA_FIGHT_PRICE * (me.boughtFights + n);
                }
                if (charge(role, "FBMoney", price, reply)) {
                    me.boughtFights += times;
                }
            } else if ("awardarena".equals(op)) {
                if (me.awarded == 1) {
                    reply.put(new Text("code"), 1);
                    reply.put(new Text("message"), new Text("award already taken"));
                    return;
                }
                me.awarded = 1;
                // the seed ArenaAward's money of the role's ranking (past 100: 10000), which the client added itself (ArenaRewardScreen)
                gain(role, "money", 10000 + Math.max(0, 100 - (arenaRanking.indexOf(me) + 1)) * 100, reply);
            }
        } else if ("mfight".equals(action) || "newfight".equals(action)) {
            boolean arena = "mfight".equals(action);
            answerEvent(arena ? mfEvent : nfEvent, arena, op, params, role, now + pvpClockShift, reply);
        } else if ("ladder".equals(action) && !"topAll".equals(op) && !"topFriend".equals(op)) {
            answerLadder(op, role, now, reply);
        } else if ("ladder".equals(action) && ("topAll".equals(op) || "topFriend".equals(op))) {
            // the roles on the ladder, most points first (the client numbers the rows in the order
            // sent: its sort key is blank), each with its won attacks and defences
            JsonArray top = new JsonArray();
            java.util.List<Role> ranked = new java.util.ArrayList<Role>();
            for (Role r : rolesByAccount.values()) {
                if (ladders.containsKey(r.uid)) {
                    ranked.add(r);
                }
            }
            ranked.sort((x, y) -> ladders.get(y.uid).points - ladders.get(x.uid).points);
            for (Role r : ranked) {
                JsonObject row = new JsonObject();
                row.put(new Text("uName"), new Text(r.name));
                row.put(new Text("uAvatar"), new Text("noavatar"));
                row.put(new Text("level"), r.level);
                row.put(new Text("attackTimes"), ladders.get(r.uid).wins);
                row.put(new Text("defenseTimes"), 0);
                top.add(row);
            }
            reply.put(new Text("Top"), top);
        }
    }

    /** One role's ladder: tickets left, tickets bought today, points, cooldown, the opponent found. */
    static final class LadderState {
        int times = LADDER_TIMES;
        int bought;
        int points;
        int wins;
        int cooldownEnd;
        ArenaPlace opponent;
    }

    /**
     * Free ladder fights a day (one: the screen shows its ticket buy, 38, only once none are left),
     * tickets that may be bought, a ticket's gold price, the cooldown.
     */
    static final int LADDER_TIMES = 1;
    static final int LADDER_BUY_MAX = 2;
    static final int LADDER_BUY_PRICE = 5;
    static final int LADDER_COOLDOWN = 60;
    /** The coins a won ladder fight gives. */
    static final int LADDER_WIN_MONEY = 100;
    private final Map<Integer, LadderState> ladders = new HashMap<Integer, LadderState>();

    /**
     * The ladder (villagecp/ladder): getMyLadder (11100), buyTimes (11103), clearcd (11104) and
     * search (11101) answer the role's ladder under myLadder and the levels under ladder; a search
     * finds the opponent (opp: a ranked player of the arena's list), an attack (11102) on it uses
     * a ticket, starts the cooldown and wins 10 points. A refusal has code 1. The keys under
     * myLadder and opp are the stand-in's (the client's LadderInfo.handleResponse).
     */
    private void answerLadder(String op, Role role, int now, JsonObject reply) {
        LadderState me = ladders.computeIfAbsent(role.uid, k -> new LadderState());
        if ("buyTimes".equals(op)) {
            if (me.bought >= LADDER_BUY_MAX) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("no more tickets today"));
            } else if (charge(role, "FBMoney", LADDER_BUY_PRICE, reply)) {
                me.bought++;
                me.times++;
            }
        } else if ("clearcd".equals(op)) {
            // gold: 1 a started minute left (LadderInfo.getCost)
            if (charge(role, "FBMoney", Math.max(0, me.cooldownEnd - now + 59) / 60, reply)) {
                me.cooldownEnd = 0;
            }
        } else if ("search".equals(op) || "attack".equals(op)) {
            String refused = me.times <= 0 ? "no tickets" : me.cooldownEnd > now ? "cooling down"
                    : "attack".equals(op) && me.opponent == null ? "no opponent" : null;
            if (refused != null) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text(refused));
                return;
            }
            if ("search".equals(op)) {
                arenaPlace(role);
                // the more points, the better the ranked player met: from the tenth at none
                me.opponent = arenaRanking.get(Math.max(0, 9 - me.points / 10));
                JsonObject opp = arenaEntry(me.opponent, arenaRanking.indexOf(me.opponent) + 1);
                opp.put(new Text("sId"), 1);
                opp.put(new Text("isNPC"), 1);
                reply.put(new Text("opp"), opp);
            } else {
                // the fight's report (LadderResultPanel.parseResult, the battle scene #9): the role's
                // formation fights the opponent's team (arenaFight, playFight); a won fight gives
                // 10 points, the outcome and the score
                me.times--;
                me.cooldownEnd = now + LADDER_COOLDOWN;
                JsonObject result = arenaFight(role, me.opponent, arenaRanking.indexOf(me.opponent) + 1);
                JsonObject init = result.getObject(new Text("Init"));
                init.getObject(new Text("B")).put(new Text("uAvatar"), new Text("noavatar"));
                boolean won = playFight(init, result);
                me.points += won ? 10 : 0;
                me.wins += won ? 1 : 0;
                JsonObject outcome = result.getObject(new Text("Result"));
                outcome.put(new Text("money"), won ? LADDER_WIN_MONEY : 0);
                if (won) {
                    gain(role, "money", LADDER_WIN_MONEY, reply);
                }
                outcome.put(new Text("reputation"), won ? 5 : 0);
                result.put(new Text("score"), me.points);
                reply.put(new Text("result"), result);
                me.opponent = null;
            }
        }
        JsonObject mine = new JsonObject();
        mine.put(new Text("times"), me.times);
        mine.put(new Text("buyTimes"), me.bought);
        mine.put(new Text("maxBuyTimes"), LADDER_BUY_MAX);
        mine.put(new Text("buyPrice"), LADDER_BUY_PRICE);
        mine.put(new Text("cdEndTime"), me.cooldownEnd);
        mine.put(new Text("revengeEndTime"), 0);
        mine.put(new Text("point"), me.points);
        reply.put(new Text("myLadder"), mine);
        // the ladder's levels (LadderInfo.parseLadder; their fields' keys are blank in the client)
        JsonArray levels = new JsonArray();
        for (int level = 1; level <= 3; level++) {
            // the client reads each of a level's fields under one blank key: the label (the board
            // shows it up to its tier mark \u2162), its figures reading 0
            JsonObject row = new JsonObject();
            row.put(new Text(""), new Text(level + "\u2162"));
            levels.add(row);
        }
        reply.put(new Text("ladder"), levels);
    }

    // ---- The home island (manor/index, manorcp/layout, villagecp/building) ----

    /** One building on a role's island, with the keys the client's LandObject reads. */
    static final class Building {
        int id;
        int type;
        int x;
        int y;
        int level;
        int finishDate;
        boolean confirmed;
        int crop;
        // a habitat's last settlement (settlementDate): its pets' coins are counted from then
        int settled;
        // the pets that live in it (pet2 movetobuild), by mypId
        final java.util.Set<Integer> pets = new java.util.LinkedHashSet<Integer>();
    }

    private final Map<Integer, Map<Integer, Building>> islands = new HashMap<Integer, Map<Integer, Building>>();
    private int nextBuildingId = 1;
    /** Seconds added to this server's clock (serverTime, which the client's clock follows, and the island's times): only tests set it, to let hours pass. */
    public int clockShift;
    // Seconds a crop grows and an upgrade or dismantling takes
    static final int GROW_SECONDS = 2;
    /** The coins a field's crop costs to plant (the crops seed's start). */
    static final int CROP_COINS = 1;
    /** The gold the habitat's mall purchase costs (exCost of the habitat's record, MallScreen's price). */
    static final int MALL_PRICE = 10;
    static final int WORK_SECONDS = 30;

    // The island's building types (game.village.model.SlotRegistry.load), by group key: a habitat
    // (kind 1, pets live in it) whose levels 2 and 3 cost coins and take WORK_SECONDS to build.
    // Its type id is the breed of the catalog's species (petSeed), the habitat they live in.
    static final int HABITAT = 1;
    // The function buildings a new island has: city hall (city map, campaign), contracts, forge,
    // arena, furnace, mine, escort, magic space, role skills, succession, trade, manor mall (LoadPageTask's menus by type)
    static final int[] FUNCTIONS = {3001, 3002, 3003, 3007, 3010, 3011, 3016, 3017, 3019, 3021, 3008, 3005};
    // The worship statue and the festival's souvenir
    static final int STATUE = 3022;
    // The gem workshop (its menu's entry 35 opens gem compose #47), after the crop field
    static final int WORKSHOP = 3012;
    static final int SOUVENIR = 5027;
    // A crop field (kind 3: app/game/task/MoveAction) and the crop it takes (the crops table)
    static final int FIELD = 2001;
    static final int CROP = 1;

    static JsonObject buildingTypes() {
        JsonObject habitat = new JsonObject();
        habitat.put(new Text("type"), 1);
        habitat.put(new Text("name"), new Text("habitat"));
        habitat.put(new Text("size"), new Text("2*2"));
        habitat.put(new Text("cost"), 10);
        habitat.put(new Text("time"), WORK_SECONDS);
        habitat.put(new Text("maxCount"), 1);
        // the pets its first level holds (SettlementStep.getTimes)
        habitat.put(new Text("height"), 2);
        JsonArray levels = new JsonArray();
        // cash, coins, gold needed; footprint; yield; build time; upkeep; pets it holds
        levels.add(new Text("0,100,0,2*2,20," + WORK_SECONDS + ",0,2"));
        levels.add(new Text("0,200,0,2*2,30," + WORK_SECONDS + ",0,3"));
        habitat.put(new Text("levels"), levels);
        JsonObject plots = new JsonObject();
        plots.put(new Text(String.valueOf(HABITAT)), habitat);
        JsonObject table = new JsonObject();
        table.put(new Text("plots"), plots);
        // the function buildings (kind 2: app/game/task/LoadPageTask), one tile each; a tap on
        // one opens its menu, whose entries open the screens (ActionHandler mode 9)
        JsonObject facilities = new JsonObject();
        for (int i = 0; i < FUNCTIONS.length; i++) {
            JsonObject f = new JsonObject();
            f.put(new Text("type"), 2);
            f.put(new Text("name"), new Text("function" + FUNCTIONS[i]));
            f.put(new Text("size"), new Text("1*1"));
            f.put(new Text("cost"), 0);
            f.put(new Text("time"), 0);
            f.put(new Text("maxCount"), 1);
            JsonArray fl = new JsonArray();
            fl.add(new Text("0,0,0,1*1,0,0,0,0"));
            f.put(new Text("levels"), fl);
            facilities.put(new Text(String.valueOf(FUNCTIONS[i])), f);
        }
        // the worship statue (kind 2, app/game/task/LoadPageTask 3022): its sprite shows the worship
        // level, and it selects the level the friends panel (#30) reads (FriendData.current)
        JsonObject statue = new JsonObject();
        statue.put(new Text("type"), 2);
        statue.put(new Text("name"), new Text("statue"));
        statue.put(new Text("size"), new Text("1*1"));
        JsonArray statueLevels = new JsonArray();
        statueLevels.add(new Text("0,0,0,1*1,0,0,0,0"));
        statue.put(new Text("levels"), statueLevels);
        facilities.put(new Text(String.valueOf(STATUE)), statue);
        JsonObject workshop = new JsonObject();
        workshop.put(new Text("type"), 2);
        workshop.put(new Text("name"), new Text("function" + WORKSHOP));
        workshop.put(new Text("size"), new Text("1*1"));
        workshop.put(new Text("levels"), statueLevels);
        facilities.put(new Text(String.valueOf(WORKSHOP)), workshop);
        table.put(new Text("facilities"), facilities);
        // the festival's souvenir (HUD menu 11, app/festival/FestivalScreen lists it), a decoration
        JsonObject souvenir = new JsonObject();
        souvenir.put(new Text("type"), 0);
        souvenir.put(new Text("name"), new Text("souvenir"));
        souvenir.put(new Text("size"), new Text("1*1"));
        JsonObject decorations = new JsonObject();
        decorations.put(new Text(String.valueOf(SOUVENIR)), souvenir);
        table.put(new Text("decorations"), decorations);
        JsonObject field = new JsonObject();
        field.put(new Text("type"), 3);
        field.put(new Text("name"), new Text("field"));
        field.put(new Text("size"), new Text("1*1"));
        field.put(new Text("cost"), 0);
        field.put(new Text("time"), 0);
        field.put(new Text("maxCount"), 10);
        JsonObject fields = new JsonObject();
        fields.put(new Text(String.valueOf(FIELD)), field);
        // a wide field, which the building shop hands on from level 10 (BuildSlot.unlockDay: GameState.getLevel, the level)
        JsonObject wide = new JsonObject();
        wide.put(new Text("type"), 3);
        wide.put(new Text("name"), new Text("wide field"));
        wide.put(new Text("size"), new Text("2*1"));
        wide.put(new Text("maxCount"), 10);
        wide.put(new Text("unlockDay"), 10);
        fields.put(new Text(String.valueOf(FIELD + 1)), wide);
        table.put(new Text("harvested"), fields);
        return table;
    }

    private Map<Integer, Building> island(Role role) {
        Map<Integer, Building> island = islands.get(role.uid);
        if (island == null) {
            island = new java.util.LinkedHashMap<Integer, Building>();
            islands.put(role.uid, island);
            // a new island starts with one habitat, built and confirmed
            Building start = new Building();
            start.id = nextBuildingId++;
            start.type = HABITAT;
            start.x = 10;
            start.y = 8;
            start.level = 1;
            start.confirmed = true;
            start.settled = (int) (System.currentTimeMillis() / 1000L) + clockShift;
            island.put(start.id, start);
            // and the function buildings, built, in a row of tiles
            for (int i = 0; i < FUNCTIONS.length; i++) {
                Building f = new Building();
                f.id = nextBuildingId++;
                f.type = FUNCTIONS[i];
                f.x = 14 + 2 * (i % 5);
                f.y = 12 + 2 * (i / 5);
                f.level = 1;
                f.confirmed = true;
                island.put(f.id, f);
            }
            // and the worship statue, next in the row
            Building statue = new Building();
            statue.id = nextBuildingId++;
            statue.type = STATUE;
            statue.x = 14 + 2 * (FUNCTIONS.length % 5);
            statue.y = 12 + 2 * (FUNCTIONS.length / 5);
            statue.level = 1;
            statue.confirmed = true;
            island.put(statue.id, statue);
            // and one crop field, empty
            Building field = new Building();
            field.id = nextBuildingId++;
            field.type = FIELD;
            field.x = 7;
            field.y = 12;
            field.level = 1;
            field.confirmed = true;
            island.put(field.id, field);
            // and the gem workshop, after the statue in the row
            Building workshop = new Building();
            workshop.id = nextBuildingId++;
            workshop.type = WORKSHOP;
            workshop.x = 14 + 2 * ((FUNCTIONS.length + 1) % 5);
            workshop.y = 12 + 2 * ((FUNCTIONS.length + 1) / 5);
            workshop.level = 1;
            workshop.confirmed = true;
            island.put(workshop.id, workshop);
        }
        return island;
    }

    private static JsonObject toJson(Building b) {
        JsonObject o = new JsonObject();
        o.put(new Text("mybId"), b.id);
        if (b.type != 0) {
            // 0: the type id was not sent (bType is the type's index), the client keeps its own
            o.put(new Text("bId"), b.type);
        }
        o.put(new Text("coordinate"), new Text(b.x + "," + b.y));
        o.put(new Text("bLevel"), b.level);
        o.put(new Text("finishDate"), b.finishDate);
        o.put(new Text("isConfirm"), b.confirmed ? 1 : 0);
        o.put(new Text("landId"), 11);
        // the crop growing on a plot (CropInputStep reads cropID), 0 for none: a negative id
        // leaves the crop the client knew, so a field harvested by a shake (MyBuildingsHandler
        // 1114, which loads the reply) would keep its crop
        o.put(new Text("cropID"), b.crop);
        if (b.type == HABITAT) {
            o.put(new Text("exCost"), MALL_PRICE);
            o.put(new Text("settlementDate"), b.settled);
            // the habitat's yield bonus in percent (SettlementStep reads it under totalInfluRatio): none
            o.put(new Text("totalInfluRatio"), 0);
        }
        return o;
    }

    private static int intParam(JsonObject params, String key, int otherwise) {
        Text k = new Text(key);
        if (!params.has(k)) {
            return otherwise;
        }
        Text t = params.getText(k);
        try {
            return t != null ? Integer.parseInt(t.value.trim()) : params.getInt(k);
        } catch (RuntimeException e) {
            return params.getInt(k);
        }
    }

    /** The building ids of a request: mybIds as "1,2" or as an array, else mybId or id. */
    private static java.util.List<Integer> ids(JsonObject params) {
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        Text k = new Text("mybIds");
        if (params.has(k)) {
            JsonArray array = params.getArray(k);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getInt(i));
                }
            } else {
                for (String part : params.getText(k).value.split(",")) {
                    if (part.trim().length() > 0) {
                        ids.add(Integer.parseInt(part.trim()));
                    }
                }
            }
        } else {
            int id = intParam(params, "mybId", intParam(params, "id", -1));
            if (id >= 0) {
                ids.add(id);
            } else if (params.has(new Text("buildings"))) {
                // collectmoney: one {mybId, ...} per building
                JsonArray array = params.getArray(new Text("buildings"));
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getObject(i).getInt(new Text("mybId")));
                }
            }
        }
        return ids;
    }

    /**
     * Another player's island (1029, app/game/behavior/MessageHandler; no source names the
     * endpoint, manor/visit with the visited role's uid fuid is a guess): the role, its buildings
     * and its worship state (its statue shows the level), from this server's state.
     */
    void answerVisit(String m, String a, JsonObject params, JsonObject reply) {
        if (!"manor".equals(m) || !"visit".equals(a)) {
            return;
        }
        Role other = roleOf(intParam(params, "fuid"));
        JsonArray buildings = new JsonArray();
        if (other != null) {
            reply.put(new Text("friendUser"), userBase(other));
            for (Building b : island(other).values()) {
                buildings.add(toJson(b));
            }
            reply.put(new Text("myWorship"), worshipOf(social(other.uid)));
        }
        reply.put(new Text("mybuildings"), buildings);
    }

    /** Answers the home island's requests: the buildings that changed come back in mybuildings. */
    void answerHome(String m, String a, String op, JsonObject params, Role role, JsonObject reply) {
        if (!"manor".equals(m) && !"manorcp".equals(m) && !"villagecp".equals(m)) {
            return;
        }
        boolean index = "manor".equals(m) && "index".equals(a);
        boolean petMove = "pet2".equals(a) && ("movetobuild".equals(op) || "movefrombuild".equals(op));
        if (!index && !petMove && !"layout".equals(a) && !"building".equals(a)) {
            return;
        }
        Map<Integer, Building> island = island(role);
        if (petMove) {
            // a pet moves into a building (1069, mybId) or out of it (1070): the pet comes back
            // with the building it lives in, 0 for none
            int into = "movetobuild".equals(op) ? intParam(params, "mybId", -1) : 0;
            if (into != 0 && !island.containsKey(into)) {
               reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text("no building " + into));
                return;
            }
            JsonObject pet = new JsonObject();
            pet.put(new Text("mypId"), intParam(params, "mypId", 0));
            pet.put(new Text("mybId"), into);
            // it works in a habitat (PetPool.countWorkingPets counts it), or no more
            pet.put(new Text("pStatusHabitat"), into != 0 ? 1 : 0);
            for (Building b : island.values()) {
                b.pets.remove(intParam(params, "mypId", 0));
            }
            if (into != 0) {
                island.get(into).pets.add(intParam(params, "mypId", 0));
            }
            JsonArray pets = new JsonArray();
            pets.add(pet);
            reply.put(new Text("mypets"), pets);
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000L) + clockShift;
        JsonArray changed = new JsonArray();
        if (index) {
            for (Building b : island.values()) {
                changed.add(toJson(b));
            }
            reply.put(new Text("mybuildings"), changed);
            return;
        }
        if ("create".equals(op) || "build".equals(op)) {
            // the coins of the type's row (its cost, BuildSlot.cost: the habitat's 10)
            if (!charge(role, "money", buildingCost(intParam(params, "bId", 0)), reply)) {
                return;
            }
            Building b = new Building();
            b.id = nextBuildingId++;
            b.type = intParam(params, "bId", 0);
            placeAt(b, params);
            island.put(b.id, b);
            JsonObject o = toJson(b);
            // the client's temporary id for the building it placed
            o.put(new Text("tempbuilding"), intParam(params, "id", b.id));
            changed.add(o);
            reply.put(new Text("mybuildings"), changed);
            return;
        }
        int coins = 0;
        if ("collectmoney".equals(op)) {
            // the habitats' coins are worked out here, by the client's rule; none due is refused
            for (int id : ids(params)) {
                coins += island.containsKey(id) ? habitatCoins(role, island, island.get(id), now) : 0;
            }
            if (coins <= 0) {
                refuse(reply, "no coins to collect");
                showAmounts(role, reply);
                return;
            }
        }
        for (int id : ids(params)) {
            Building b = island.get(id);
            if (b == null && "createconfirm".equals(op)) {
                // a building the client placed itself: it is kept under the client's id
                b = new Building();
                b.id = id;
                b.type = intParam(params, "bId", 0);
                placeAt(b, params);
                island.put(id, b);
                nextBuildingId = Math.max(nextBuildingId, id + 1);
            }
            if (b == null) {
               reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text("no building " + id));
                return;
            }
            if ("createconfirm".equals(op)) {
                b.confirmed = true;
                b.level = Math.max(b.level, 1);
            } else if ("uplevel".equals(op)) {
                // unconfirmed until uplevelconfirm, as the client keeps it (ActionHandler mode 9 entry 2, BuildTask state 13)
                b.finishDate = now + WORK_SECONDS;
                b.confirmed = false;
            } else if ("uplevelconfirm".equals(op) || "expand".equals(op)) {
                b.level++;
                b.finishDate = 0;
                b.confirmed = true;
            } else if ("acceleration".equals(op)) {
                // gold: the client's price for the time left (RateTable: 1 a started 60 seconds)
                if (!charge(role, "FBMoney", (Math.max(0, b.finishDate - now) + 59) / 60, reply)) {
                    return;
                }
                b.finishDate = now;
            } else if ("move".equals(op)) {
                placeAt(b, params);
            } else if ("dismantle".equals(op)) {
                b.finishDate = now + WORK_SECONDS;
            } else if ("dismantleconfirm".equals(op)) {
                island.remove(id);
                b.level = 0;
            } else if ("plant".equals(op)) {
                // coins: the crop's start (crops seed), as the client takes them
                if (!charge(role, "money", CROP_COINS, reply)) {
                    return;
                }
                b.crop = intParam(params, "cId", 1);
                b.finishDate = now + GROW_SECONDS;
            } else if ("maturing".equals(op) || "collectmoney".equals(op)) {
                // the habitat's maturing is the mall's purchase (MallScreen), at its exCost
                if ("maturing".equals(op) && b.type == HABITAT && !charge(role, "FBMoney", MALL_PRICE, reply)) {
                    return;
                }
                if (b.finishDate > now) {
                    reply.put(new Text("code"), 1);
                    reply.put(new Text("message"), new Text("not ripe"));
                    return;
                }
                b.crop = 0;
                b.finishDate = 0;
                // the habitat's coins are collected: its pets' count starts over
                b.settled = "collectmoney".equals(op) ? now : b.settled;
                // the times the harvest counted: the stand-in never doubles it
                reply.put(new Text("BJTimes"), 1);
            }
            changed.add(toJson(b));
        }
        if ("collectmoney".equals(op)) {
            // the client adds its own figure before it sends (CityScene.harvestBuilding); the reply's user sets it right
            gain(role, "money", coins, reply);
        }
        if ("fastPlant".equals(op)) {
            // plants the crop on every empty confirmed plot, for its coins each (ActionHandler 36)
            int fields = 0;
            for (Building b : island.values()) {
                fields += b.type == FIELD && b.crop == 0 && b.confirmed ? 1 : 0;
            }
            if (!charge(role, "money", CROP_COINS * fields, reply)) {
                return;
            }
            for (Building b : island.values()) {
                if (b.type == FIELD && b.crop == 0 && b.confirmed) {
                    b.crop = intParam(params, "cId", 1);
                    b.finishDate = now + GROW_SECONDS;
                    changed.add(toJson(b));
                }
            }
        }
        reply.put(new Text("mybuildings"), changed);
    }

    /**
     * A habitat's coins since its last settlement, by the client's rule (PetPool.calcPendingOutput)
     * on the seeds served: per hour the sum of its pets' yields (computeStat: the species' baseStat,
     * the pet's level and stars, perLevel, starFactors, less crowding for each other pet of its
     * species at work), for the hours elapsed but no longer than it takes to fill, up to the
     * level's cap (getTotal: maxCount at level 1, else the level row's last field).
     */
    private int habitatCoins(Role role, Map<Integer, Building> island, Building b, int now) {
        JsonObject type = buildingTypes().getObject(new Text("plots")).getObject(Text.valueOf(b.type));
        CatchState st = catchByUid.get(role.uid);
        if (type == null || st == null) {
            return 0;
        }
        String[] row = b.level <= 1 ? null : type.getArray(new Text("levels")).getText(b.level - 2).value.split(",");
        int cap = row == null ? type.getInt(new Text("maxCount")) : Integer.parseInt(row[7]);
        JsonObject levels = petSeed("petLevel");
        int rate = 0;
        for (int id : b.pets) {
            int[] pet = st.owned.get(id);
            if (pet == null) {
                continue;
            }
            int working = 0;
            for (Building other : island.values()) {
                for (int mate : other.pets) {
                    working += st.owned.containsKey(mate) && st.owned.get(mate)[0] == pet[0] ? 1 : 0;
                }
            }
            int baseStat = petSeed("pet").getObject(Text.valueOf(pet[0])).getInt(new Text("baseStat"));
            int base = (baseStat * pet[1] * levels.getInt(new Text("perLevel")) + baseStat * 100) / 100
                    * levels.getArray(new Text("starFactors")).getInt(Math.max(1, pet[2])) / 100;
            rate += base * Math.max(50, 100 - (Math.max(1, working) - 1) * levels.getInt(new Text("crowding"))) / 100;
        }
        if (rate <= 0) {
            return 0;
        }
        int elapsed = Math.min(now - b.settled, (cap + rate - 1) / rate * 3600);
        return Math.max(0, Math.min(cap, elapsed % 3600 * rate / 3600 + elapsed / 3600 * rate));
    }

    /** The coins a building type costs: its row's cost in the building types the client reads (0 for none). */
    private static int buildingCost(int type) {
        JsonObject types = buildingTypes();
        for (String group : new String[] {"plots", "facilities", "decorations", "harvested"}) {
            JsonObject row = types.getObject(new Text(group)).getObject(new Text(String.valueOf(type)));
            if (row != null) {
                return row.getInt(new Text("cost"));
            }
        }
        return 0;
    }

    private static void placeAt(Building b, JsonObject params) {
        Text k = new Text("coordinate");
        if (params.has(k)) {
            String[] xy = params.getText(k).value.split(",");
            b.x = Integer.parseInt(xy[0].trim());
            b.y = Integer.parseInt(xy[1].trim());
        }
    }

    // ---------------------------------------------------------------------------------------
    // PvE campaign (villagecp/dungeon). The server owns a stage fight's outcome, so the
    // stand-in decides it here: the role's formation fights the stage's enemies round by round
    // (playFight); a won fight raises the stage's stars by one up to 3, kept per role, and pays
    // the stage's Money (the Dungeon seed's); an area's 3-star reward is paid once.
    // ---------------------------------------------------------------------------------------

    /** Stars per stage id and areas whose star reward was taken, per role uid. */
    private final Map<Integer, Map<String, Integer>> stageStars = new HashMap<Integer, Map<String, Integer>>();
    private final Map<Integer, Map<String, Boolean>> areaRewards = new HashMap<Integer, Map<String, Boolean>>();

    private void campaign(String op, JsonObject params, Role role, JsonObject reply) {
        if ("updatedun".equals(op)) {
            // fight a stage "times" times (isSaoDang 1 is a sweep); the reply carries the report of
            // the last fight, one record per fight and the stage's stars
            String stage = text(params, "dunId");
            int times = params.has(new Text("times")) ? Math.max(1, params.getInt(new Text("times"))) : 1;
            Map<String, Integer> stars = stageStars.computeIfAbsent(role.uid, k -> new HashMap<String, Integer>());
            JsonArray records = new JsonArray();
            int exp = 0;
            // the role's formation fights the stage's enemies; a lost fight earns no star and no record
            JsonObject sideA = userBase(role);
            sideA.put(new Text("uLv"), role.level);
            sideA.put(new Text("uAvatar"), new Text(""));
            JsonObject init = new JsonObject();
            init.put(new Text("A"), sideA);
            JsonObject result = new JsonObject();
            JsonObject report = new JsonObject();
            report.put(new Text("Init"), init);
            report.put(new Text("Result"), result);
            fightTeams(stage, sideA, init, report);
            sideA.put(new Text("Monsters"), formationSlots(role.uid));
            boolean won = playFight(init, report);
            int money = 0;
            JsonArray rows = dungeonSeed().getArray(new Text("dungeon"));
            for (int i = 0; i < rows.items.size(); i++) {
                money = stage.equals(text(rows.getObject(i), "DunId")) ? rows.getObject(i).getInt(new Text("Money")) : money;
            }
            for (int i = 0; i < times && won; i++) {
                stars.put(stage, Math.min(3, stars.getOrDefault(stage, 0) + 1));
                JsonObject record = new JsonObject();
                record.put(new Text("YueLi"), 0);
                record.put(new Text("exp"), 10 * role.level);
                record.put(new Text("Amt"), money);
                record.put(new Text("FBAmt"), 0);
                record.put(new Text("isWS"), 0);
                record.put(new Text("giftStuff"), new JsonObject());
                records.add(record);
                exp += 10 * role.level;
            }
            // each won fight counts one of the day's stages, an elite stage's (MapArea.isEliteId: the id's fourth digit 8 or 9) as dungeonHigh
            countTarget(role, stage.length() > 3 && stage.charAt(3) >= '8' ? "dungeonHigh" : "dungeon", records.items.size());
            result.put(new Text("exp"), exp);
            // the fights' coins, with the amounts in user (the client's handler loads it)
            gain(role, "money", money * records.items.size(), reply);
            reply.put(new Text("report"), report);
            reply.put(new Text("record"), records);
            reply.put(new Text("score"), stars.getOrDefault(stage, 0));
        } else if ("star3Reward".equals(op)) {
            String area = params.has(new Text("AreaId")) ? String.valueOf(params.getInt(new Text("AreaId"))) : "";
            Map<String, Boolean> taken = areaRewards.computeIfAbsent(role.uid, k -> new HashMap<String, Boolean>());
            Map<String, Integer> stars = stageStars.getOrDefault(role.uid, new HashMap<String, Integer>());
            // every stage of the area in the Dungeon seed (its AreaId) must have 3 stars
            boolean full = true;
            boolean any = false;
            JsonArray rows = dungeonSeed().getArray(new Text("dungeon"));
            for (int i = 0; i < rows.items.size(); i++) {
                if (text(rows.getObject(i), "AreaId").equals(area)) {
                    any = true;
                    full &= stars.getOrDefault(text(rows.getObject(i), "DunId"), 0) >= 3;
                }
            }
            if (taken.containsKey(area) || !any || !full) {
                refuse(reply, "no star reward");
                showAmounts(role, reply);
            } else {
                taken.put(area, true);
                gain(role, "money", STAR_REWARD, reply);
            }
        }
    }
    /** An area's 3-star reward in coins: the amount the client shows for it (StageMessageHandler, 2016). */
    static final int STAR_REWARD = 200;

    /** A test's setting of the stars the role of an account holds on a campaign stage, as won fights leave them. */
    public synchronized void stageStars(String account, String stage, int stars) {
        stageStars.computeIfAbsent(rolesByAccount.get(account).uid, k -> new HashMap<String, Integer>()).put(stage, stars);
    }

    /**
     * The two teams of a stage fight as the battle scene (#9, BattleScreen.loadSkills) plays them:
     * A, the role's, fights with no pets of its own here (nine empty slots); B holds the stage's enemies from the
     * Dungeon seed ("Enemys": enemy id and position, one Monsters slot per position of the 3x3
     * grid), each ending at 0 HP (HpRemain), as the role wins. No rounds are sent (Process). The
     * campaign puts the role's formation in A then and works the rounds out (playFight).
     */
    private static void fightTeams(String stage, JsonObject sideA, JsonObject init, JsonObject report) {
        fightTeams(dungeonSeed(), "dungeon", stage, sideA, init, report);
    }

    /** fightTeams from a seed of the Dungeon seed's form whose tables are kind + "Enemy" and kind (the Furnace seed's furnaceEnemy, furnace). */
    private static void fightTeams(JsonObject seed, String kind, String stage, JsonObject sideA, JsonObject init, JsonObject report) {
        Map<String, JsonObject> enemies = new HashMap<String, JsonObject>();
        JsonArray enemyRows = seed.getArray(new Text(kind + "Enemy"));
        for (int i = 0; i < enemyRows.items.size(); i++) {
            enemies.put(text(enemyRows.getObject(i), "EnemyId"), enemyRows.getObject(i));
        }
        String placed = "";
        JsonArray stages = seed.getArray(new Text(kind));
        for (int i = 0; i < stages.items.size(); i++) {
            if (stage.equals(text(stages.getObject(i), "DunId"))) {
                placed = text(stages.getObject(i), "Enemys");
            }
        }
        // each side's slot lists are as long as the grid: the scene sizes both sides' by side A's
        JsonArray team = new JsonArray();
        JsonArray monsters = new JsonArray();
        JsonArray hpLeft = new JsonArray();
        for (int i = 0; i < 9; i++) {
            team.add(null);
            monsters.add(null);
            hpLeft.add(null);
        }
        int power = 0;
        for (String pair : placed.isEmpty() ? new String[0] : placed.split("\\|")) {
            String[] idAndPos = pair.split(",");
            JsonObject enemy = enemies.get(idAndPos[0]);
            int pos = Integer.parseInt(idAndPos[1].trim());
            JsonObject monster = new JsonObject();
            monster.put(new Text("Name"), enemy.getText(new Text("Name")));
            monster.put(new Text("Level"), enemy.getInt(new Text("pLevel")));
            monster.put(new Text("ResId"), enemy.getInt(new Text("pId")));
            monster.put(new Text("Kind"), enemy.getInt(new Text("ZhiYe")));
            monster.put(new Text("HPMax"), enemy.getInt(new Text("HP")));
            monster.put(new Text("Index"), pos);
            // its figures as the seed names them, which a fight worked out here reads (playFight)
            monster.put(new Text("PuTongGongJi"), enemy.getInt(new Text("PuTongGongJi")));
            monster.put(new Text("PuTongFangYu"), enemy.getInt(new Text("PuTongFangYu")));
            monsters.items.set(pos, monster);
            JsonObject hp = new JsonObject();
            hp.put(new Text("HP"), 0);
            hpLeft.items.set(pos, hp);
            power += enemy.getInt(new Text("PuTongGongJi")) + enemy.getInt(new Text("PuTongFangYu"));
        }
        sideA.put(new Text("RSkills"), new JsonArray());
        sideA.put(new Text("Monsters"), team);
        sideA.put(new Text("Power"), 0);
        JsonObject sideB = new JsonObject();
        sideB.put(new Text("RSkills"), new JsonArray());
        sideB.put(new Text("Monsters"), monsters);
        sideB.put(new Text("Power"), power);
        init.put(new Text("B"), sideB);
        JsonObject remain = new JsonObject();
        remain.put(new Text("A"), team);
        remain.put(new Text("B"), hpLeft);
        report.put(new Text("HpRemain"), remain);
        report.put(new Text("Process"), new JsonArray());
    }

    /** Rounds a stand-in fight lasts at most; side A wins only by felling side B within them. */
    static final int FIGHT_ROUNDS = 30;

    /**
     * The role's formation (its layout: a pet id per position 0..8) as a fight's slots
     * (Monsters, nine, null where empty), each pet one the role owns (the catch requests' pets).
     */
    private JsonArray formationSlots(int uid) {
        JsonArray slots = new JsonArray();
        PetsState st = petsByUid.get(uid);
        CatchState catching = catchByUid.get(uid);
        String[] ids = st == null ? new String[0] : st.formation.split(",", -1);
        for (int pos = 0; pos < 9; pos++) {
            String id = pos < ids.length ? ids[pos].trim() : "";
            int[] pet = id.isEmpty() || catching == null ? null : catching.owned.get(Integer.parseInt(id));
            slots.add(pet == null ? null : petSlot(pet[0], pet[1], pos));
        }
        return slots;
    }

    /**
     * A pet of a species at a level in fight slot pos: its figures are its species' in the pet
     * catalog (health, attack, defense), a tenth more per level past 1, under the names a stage
     * enemy's carry (HPMax, PuTongGongJi, PuTongFangYu); Kind, the rage it starts with, is 0.
     */
    static JsonObject petSlot(int species, int level, int pos) {
        JsonObject row = petSeed("pet").getObject(Text.valueOf(species));
        JsonObject slot = new JsonObject();
        slot.put(new Text("Name"), row.getText(new Text("name")));
        slot.put(new Text("Level"), level);
        slot.put(new Text("ResId"), species);
        slot.put(new Text("Kind"), 0);
        slot.put(new Text("Index"), pos);
        slot.put(new Text("HPMax"), row.getInt(new Text("health")) * (9 + level) / 10);
        slot.put(new Text("PuTongGongJi"), row.getInt(new Text("attack")) * (9 + level) / 10);
        slot.put(new Text("PuTongFangYu"), row.getInt(new Text("defense")) * (9 + level) / 10);
        return slot;
    }

    /**
     * Works a fight out between Init's sides A and B (their Monsters: HPMax, PuTongGongJi,
     * PuTongFangYu; speed is the species' in the pet catalog, a tenth more per Level past 1) and
     * writes it into the report as the battle scene (#9) plays it, in the form of the client's
     * own fight reports (BattleSimulator): Process, one entry per hit, the hitter (Actor: Side,
     * Index) and its target with the HP it is left (Target); HpRemain, each slot's HP at the end;
     * Result.Win, whether A won. Each round every fighter standing hits once, the fastest first
     * (on a tie side A, then the lower slot), the foe standing in the lowest slot, for its attack
     * less the foe's defence (at least a tenth of the attack and 1, as BattleState.calculateDamage
     * reckons a plain hit). A wins when B has no one standing within FIGHT_ROUNDS rounds.
     */
    static boolean playFight(JsonObject init, JsonObject report) {
        JsonObject catalog = petSeed("pet");
        String[] sides = {"A", "B"};
        // per side and slot: hp, attack, defence, speed; null where the slot is empty
        int[][][] f = new int[2][9][];
        java.util.List<int[]> order = new java.util.ArrayList<int[]>();
        for (int s = 0; s < 2; s++) {
            JsonArray slots = init.getObject(new Text(sides[s])).getArray(new Text("Monsters"));
            for (int pos = 0; pos < Math.min(9, slots.items.size()); pos++) {
                JsonObject m = slots.getObject(pos);
                if (m != null) {
                    JsonObject species = catalog.getObject(Text.valueOf(m.getInt(new Text("ResId"))));
                    int speed = species.getInt(new Text("speed")) * (9 + m.getInt(new Text("Level"))) / 10;
                    f[s][pos] = new int[] {m.getInt(new Text("HPMax")), m.getInt(new Text("PuTongGongJi")), m.getInt(new Text("PuTongFangYu")), speed};
                    order.add(new int[] {s, pos});
                }
            }
        }
        order.sort((a, b) -> f[b[0]][b[1]][3] != f[a[0]][a[1]][3] ? f[b[0]][b[1]][3] - f[a[0]][a[1]][3] : a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
        JsonArray process = new JsonArray();
        for (int round = 0; round < FIGHT_ROUNDS && standing(f[0]) >= 0 && standing(f[1]) >= 0; round++) {
            for (int[] who : order) {
                int[] me = f[who[0]][who[1]];
                int target = standing(f[1 - who[0]]);
                if (me[0] <= 0 || target < 0) {
                    continue;
                }
                int[] foe = f[1 - who[0]][target];
                foe[0] = Math.max(0, foe[0] - Math.max(1, Math.max(me[1] / 10, me[1] - foe[2])));
                JsonObject actor = new JsonObject();
                actor.put(new Text("Side"), new Text(sides[who[0]]));
                actor.put(new Text("Index"), who[1]);
                JsonObject hit = new JsonObject();
                hit.put(new Text("Side"), new Text(sides[1 - who[0]]));
                hit.put(new Text("Index"), target);
                hit.put(new Text("HP"), foe[0]);
                JsonArray targets = new JsonArray();
                targets.add(hit);
                JsonObject entry = new JsonObject();
                entry.put(new Text("Actor"), actor);
                entry.put(new Text("Target"), targets);
                process.add(entry);
            }
        }
        JsonObject remain = new JsonObject();
        for (int s = 0; s < 2; s++) {
            JsonArray left = new JsonArray();
            for (int pos = 0; pos < 9; pos++) {
                JsonObject hp = null;
                if (f[s][pos] != null) {
                    hp = new JsonObject();
                    hp.put(new Text("HP"), f[s][pos][0]);
                }
                left.add(hp);
            }
            remain.put(new Text(sides[s]), left);
        }
        // each side's power, its fighters' attack and defence together (as fightTeams reckons a stage's)
        for (int s = 0; s < 2; s++) {
            int power = 0;
            for (int[] one : f[s]) {
                power += one == null ? 0 : one[1] + one[2];
            }
            init.getObject(new Text(sides[s])).put(new Text("Power"), power);
        }
        boolean won = standing(f[1]) < 0;
        report.put(new Text("Process"), process);
        report.put(new Text("HpRemain"), remain);
        report.getObject(new Text("Result")).put(new Text("Win"), won);
        return won;
    }

    /** The lowest slot of a side whose fighter still stands, or -1 when none does. */
    private static int standing(int[][] side) {
        for (int pos = 0; pos < side.length; pos++) {
            if (side[pos] != null && side[pos][0] > 0) {
                return pos;
            }
        }
        return -1;
    }

    /** The campaign's one area and its stages: stage id = area id * 100 + number (a 4th digit of 8 or more is hard). */
    static final int CAMPAIGN_AREA = 301;
    static final int CAMPAIGN_STAGES = 3;

    /**
     * The dungeon seed table (DungeonConfig.load): dungeonEnemy, one wild pet of species 101 per
     * stage (HeroStats: pId is its species in the pet catalog); dungeon, the area's stages, each
     * with its enemy at position 4 of the 3x3 grid and a reward of money and exp; dungeonArea, the
     * area that collects them. Stage n's enemy has 40n HP, attack 30n and defence 2n (playFight):
     * the first falls to one pet of species 101 at level 1, the second fells it; the third's and
     * the hard one's have 90 HP and attack 36, and fall to one pet of species 105 at level 1.
     */
    static JsonObject dungeonSeed() {
        JsonArray enemies = new JsonArray();
        JsonArray stages = new JsonArray();
        // one more, elite (its id's fourth digit 8 or more, MapArea.isEliteId): the grid dungeon's
        // floors stand for areas with both kinds (MapManager.findMapId)
        for (int n = 1; n <= CAMPAIGN_STAGES + 1; n++) {
            String stageId = CAMPAIGN_AREA + String.format("%02d", n > CAMPAIGN_STAGES ? 80 + n : n);
            JsonObject enemy = new JsonObject();
            enemy.put(new Text("EnemyId"), new Text(String.valueOf(n)));
            enemy.put(new Text("pId"), FIRST_SPECIES);
            enemy.put(new Text("pLevel"), n);
            enemy.put(new Text("Name"), new Text("wild " + n));
            enemy.put(new Text("ZhiYe"), 1);
            enemy.put(new Text("PuTongGongJi"), n > 2 ? 36 : 30 * n);
            enemy.put(new Text("PuTongFangYu"), 2 * n);
            enemy.put(new Text("HP"), n > 2 ? 90 : 40 * n);
            enemies.add(enemy);
            JsonObject stage = new JsonObject();
            stage.put(new Text("AreaId"), new Text(String.valueOf(CAMPAIGN_AREA)));
            stage.put(new Text("DunId"), new Text(stageId));
            stage.put(new Text("Name"), new Text("stage " + stageId));
            stage.put(new Text("DunLevel"), n);
            stage.put(new Text("Exp"), 10 * n);
            stage.put(new Text("HeroId"), FIRST_SPECIES);
            stage.put(new Text("NameId"), 0);
            stage.put(new Text("Dialog"), new Text(""));
            stage.put(new Text("Enemys"), new Text(n + ",4"));
            stage.put(new Text("Money"), 10 * n);
            stage.put(new Text("Reputation"), 0);
            stage.put(new Text("DiamonRate"), 0);
            stage.put(new Text("YueLi"), 0);
            stage.put(new Text("Drops"), new Text(n == 1 ? "9001,1,1,100" : ""));
            stages.add(stage);
        }
        JsonObject area = new JsonObject();
        area.put(new Text("mapId"), 1);
        area.put(new Text("AreaId"), new Text(String.valueOf(CAMPAIGN_AREA)));
        area.put(new Text("Name"), new Text("area " + CAMPAIGN_AREA));
        area.put(new Text("level"), 1);
        area.put(new Text("desc"), new Text(""));
        JsonArray areas = new JsonArray();
        areas.add(area);
        JsonObject table = new JsonObject();
        table.put(new Text("dungeonEnemy"), enemies);
        table.put(new Text("dungeon"), stages);
        table.put(new Text("dungeonArea"), areas);
        return table;
    }

    // ---- Pets (roster, training, strengthen), formation, bag --------------------------

    /** One role's pets, formation and bag as far as the requests below change them. */
    static final class PetsState {
        /** Pet id to its trained stats {WuLi, JueJi, FaShu}, and an unsaved training result. */
        final Map<Integer, int[]> stats = new HashMap<Integer, int[]>();
        final Map<Integer, int[]> pending = new HashMap<Integer, int[]>();
        /** Extra bag slots bought. */
        int bagSlots;
        String formation = "";
        /** Pet id to the end of its feeding cooldown (pet2 feed, clearcd). */
        final Map<Integer, Integer> feedCdEnd = new HashMap<Integer, Integer>();
        /** "petId:tag" to the colour of that pet's gift (petgift evolutionpetgift); 1 until upgraded. */
        final Map<String, Integer> giftColours = new HashMap<String, Integer>();
    }

    /** Per uid: the day (days since the epoch) and the gold trades made on it. */
    private final Map<Integer, int[]> goldTrades = new HashMap<Integer, int[]>();

    /**
     * The gold trade (6500, CityTask): the day's trades, as many as the VIP level's GoldTTimes
     * (1 + level, vipAndMineSeeds), each at the client's price (VipPanel.getRewardCap by the trades
     * made). Its coins (VipPanel.computeVipValue) come at a rate no table gives (scaleValue,
     * baseValue: 0), so none are added. The client reads no reply but its user.
     */
    private void goldTrade(Role role, JsonObject reply) {
        int today = (int) (System.currentTimeMillis() / 1000L / 86400L);
        int[] day = goldTrades.computeIfAbsent(role.uid, k -> new int[2]);
        if (day[0] != today) {
            day[0] = today;
            day[1] = 0;
        }
        int used = day[1];
        int price = used < 10 ? (used + 1) * 2 : used < 30 ? 20 : used < 50 ? 50 : used < 100 ? 100 : 200;
        if (used >= 1 + role.vipLevel) {
            refuse(reply, "no gold trades left today");
            showAmounts(role, reply);
        } else if (charge(role, "FBMoney", price, reply)) {
            day[1]++;
            countTarget(role, "goldTrade", 1);
        }
        reply.getObject(new Text("user")).put(new Text("usedGoldTTimes"), day[1]);
    }

    /** The bag's free slots and the gold price of a slot bought beyond them (seed StuffKnapsack). */
    static final int BAG_PRICE = 10;
    static final int BAG_PRICE_STEP = 5;
    static final int BAG_PRICE_MAX = 30;

    /** The coins a bag item sells for (seed GiftStuff's price, which a sale pays per item). */
    static final int STUFF_PRICE = 10;

    /**
     * The bag's item kinds (seed GiftStuff, GiftCounter.loadStuffs; a row by item id, as
     * GiftStuff.load reads it): the items this server puts in a role's bag (the mine's, the gift
     * colours' stone 900, the campaign's drop 9001), each at STUFF_PRICE coins.
     */
    static JsonObject giftStuffSeed() {
        JsonObject table = new JsonObject();
        for (int id : new int[] {880, 881, 882, 883, 884, 885, 886, 887, 900, 9001}) {
            JsonObject row = new JsonObject();
            row.put(new Text("giftStuffId"), id);
            row.put(new Text("desc"), new Text("item " + id));
            row.put(new Text("price"), STUFF_PRICE);
            table.put(new Text(String.valueOf(id)), row);
        }
        return table;
    }

    static JsonObject knapsackSeed() {
        JsonObject table = new JsonObject();
        table.put(new Text("freeNum"), START_STUFF_MAX);
        table.put(new Text("FBPrice"), BAG_PRICE);
        table.put(new Text("FBPriceSpan"), BAG_PRICE_STEP);
        table.put(new Text("FBPriceMax"), BAG_PRICE_MAX);
        return table;
    }

    private final Map<Integer, PetsState> petsByUid = new HashMap<Integer, PetsState>();

    /** Starting stats of a pet this server has not trained yet. */
    private static final int BASE_STAT = 10;

    /**
     * Answers the pet, formation and bag requests (a = pettrain2, pet2, formation, stuff, user
     * with the bag op, petgift, couple); other requests are left alone.
     */
    void answerPets(Role role, String a, String op, JsonObject params, JsonObject reply) {
        PetsState st = petsByUid.get(role.uid);
        if (st == null) {
            st = new PetsState();
            petsByUid.put(role.uid, st);
        }
        int petId = params.has(new Text("mypId")) ? params.getInt(new Text("mypId")) : 0;
        if ("pettrain2".equals(a)) {
            int[] cur = st.stats.get(petId);
            if (cur == null) {
                cur = new int[] {BASE_STAT, BASE_STAT, BASE_STAT};
                st.stats.put(petId, cur);
            }
            if ("train".equals(op)) {
                // type 1..5 trains harder: each stat moves by up to type+1 either way, never below 0
                int type = params.has(new Text("type")) ? params.getInt(new Text("type")) : 1;
                CatchState owner = catchByUid.get(role.uid);
                int[] known = owner == null ? null : owner.owned.get(petId);
                if (!charge(role, type == 1 ? "money" : "FBMoney", trainPrice(type, known == null ? 1 : known[1]), reply)) {
                    // the client takes any 6010 for a roll (PetTrainActions): the stats as they are
                    st.pending.put(petId, cur.clone());
                    putStats(reply, cur, "2");
                    return;
                }
                countTarget(role, "train", 1);
                int[] next = new int[3];
                for (int i = 0; i < 3; i++) {
                    int step = (int) (Math.random() * (2 * type + 3)) - type - 1;
                    next[i] = Math.max(0, cur[i] + step);
                }
                st.pending.put(petId, next);
                putStats(reply, next, "2");
            } else if ("getInfo".equals(op)) {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, int[]> e : st.pending.entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.put(new Text("mypId"), e.getKey());
                    putStats(entry, e.getValue(), "2");
                    list.add(entry);
                }
                reply.put(new Text("mypetsTrain"), list);
            } else if ("save".equals(op)) {
                int[] next = st.pending.remove(petId);
                if (next == null) {
                    refusePets(reply, "nothing to save");
                } else {
                    // an auto-training's save keeps the roll of the stats the player chose alone (TrainingOptionsScene)
                    String[] chosen = {"autoTrain_wuli", "autoTrain_jueji", "autoTrain_fashu"};
                    for (int i = 0; i < 3; i++) {
                        next[i] = intParam(params, "autoTrain") == 1 && intParam(params, chosen[i]) == 0 ? cur[i] : next[i];
                    }
                    st.stats.put(petId, next);
                    putStats(reply, next, "");
                }
            } else if ("abandon".equals(op)) {
                st.pending.remove(petId);
            }
        } else if ("pet2".equals(a) && "strengthen".equals(op)) {
            // the fed pets (mypIds, comma separated) are used up; the strengthened one stays
            JsonArray deleted = new JsonArray();
            String fed = text(params, "mypIds");
            for (String id : fed.split(",")) {
                if (id.trim().length() > 0) {
                    deleted.add(new Text(id.trim()));
                    catchByUid.computeIfAbsent(role.uid, k -> new CatchState()).owned.remove(Integer.valueOf(id.trim()));
                }
            }
            if (deleted.length() == 0) {
                refusePets(reply, "no pets to feed");
                return;
            }
            countTarget(role, "strengthenPet", 1);
            JsonObject pet = new JsonObject();
            pet.put(new Text("mypId"), petId);
            JsonArray pets = new JsonArray();
            pets.add(pet);
            reply.put(new Text("mypets"), pets);
            reply.put(new Text("delpets"), deleted);
        } else if ("pet2".equals(a) && ("feed".equals(op) || "clearcd".equals(op))) {
            answerFeed(role, st, petId, op, params, reply);
        } else if ("formation".equals(a) && "update".equals(op)) {
            // the client sends the old layout too; a stale one is refused
            String old = text(params, "myformationold");
            if (st.formation.length() > 0 && !st.formation.equals(old)) {
                refusePets(reply, "formation changed");
                return;
            }
            st.formation = text(params, "myformation");
            reply.put(new Text("myformation"), new Text(st.formation));
        } else if ("stuff".equals(a) && "sell".equals(op)) {
            int item = params.getInt(new Text("giftStuffId"));
            int num = params.getInt(new Text("num"));
            JsonObject bag = giftStuff.computeIfAbsent(role.uid, k -> new JsonObject());
            Text key = new Text(String.valueOf(item));
            int held = bag.has(key) ? bag.getInt(key) : 0;
            if (num <= 0) {
                refusePets(reply, "bad sale");
                return;
            }
            if (num > held) {
                // the role's bag holds fewer: nothing is paid, and its amounts take back the client's takings
                refusePets(reply, "not enough items");
                showAmounts(role, reply);
                return;
            }
            // the items leave the role's bag, which the loading screen's data hands back (myGiftStuff)
            bag.put(key, held - num);
            // the takings, which the client has added (GiftScene 17): num times the item's own row
            // price (seed GiftStuff), as the game prices it, not the client's amt
            JsonObject row = giftStuffSeed().getObject(key);
            gain(role, "money", num * (row == null ? 0 : row.getInt(new Text("price"))), reply);
        } else if ("petKnapsack".equals(a) && "buy".equals(op)) {
            // a pet slot (1075, BuyPetsCallback): the cap rises by one; the client asks no price
            // (its slot prices, buildingLimits.costTable, are loaded by nothing), so none is taken
            role.amounts.put("populationNumMax", role.amounts.getOrDefault("populationNumMax", START_POPULATION_MAX) + 1);
            showAmounts(role, reply);
        } else if ("user".equals(a) && "buyStuffKnapsack".equals(op)) {
            // the client names the price under a blank key; the stand-in asks its own by the seed's
            // rule (GiftSceneHandler: the base, a step more per slot bought, at most the cap)
            int cost = params.has(new Text("")) ? params.getInt(new Text("")) : 0;
            int price = Math.min(BAG_PRICE_MAX, BAG_PRICE + st.bagSlots * BAG_PRICE_STEP);
            if (cost != price) {
                refusePets(reply, "bad price");
                showAmounts(role, reply);
            } else if (charge(role, "FBMoney", price, reply)) {
                st.bagSlots++;
            }
            // the bag's size and the gold left, which the client takes from the reply's user (a
            // refusal puts back what the client took beforehand)
            JsonObject user = reply.getObject(new Text("user"));
            user.put(new Text("stuffNumMax"), START_STUFF_MAX + st.bagSlots);
        } else if ("petgift".equals(a) && "evolutionpetgift".equals(op)) {
            answerGiftColour(role, st, petId, params, reply);
        } else if ("couple".equals(a)) {
            if ("getMyPets".equals(op)) {
                reply.put(new Text("pets"), new JsonArray());
            } else if (params.has(new Text("pId"))) {
                reply.put(new Text("pId"), params.getInt(new Text("pId")));
            }
        }
    }

    /**
     * A gift's colour upgrade (petgift evolutionpetgift, 6300: PageLoader 58, or 59 with isQuick)
     * by the seed Gift's formula of the colour above the one kept for the pet's gift: its YueLi (the
     * lone token) and stuff ("item|count") are taken; with isQuick what is missing is paid at the
     * table's YueLiFBPrice and StuffFBPrice as PageLoader prices it, in coins, which LoadCallback
     * checks. Refused when short. The reply's giftStuff is what was taken, as
     * VillageGiftHelper.loadGiftStuff adds it.
     */
    private void answerGiftColour(Role role, PetsState st, int petId, JsonObject params, JsonObject reply) {
        String gift = petId + ":" + text(params, "giftType");
        int colour = st.giftColours.getOrDefault(gift, 1);
        JsonObject table = giftSeed();
        JsonObject stuff = giftStuff.computeIfAbsent(role.uid, k -> new JsonObject());
        String formula = "";
        for (int i = 0; i < table.getArray(new Text("Formula")).items.size(); i++) {
            JsonObject row = table.getArray(new Text("Formula")).getObject(i);
            formula = row.getInt(new Text("color")) == colour + 1 ? text(row, text(params, "giftType")) : formula;
        }
        int yueLi = 0;
        int price = 0;
        JsonObject taken = new JsonObject();
        for (String part : formula.isEmpty() ? new String[0] : formula.split(";")) {
            String[] pair = part.split("\\|");
            if (pair.length == 1) {
                yueLi = Integer.parseInt(pair[0]);
                price += Math.max(0, yueLi - role.amounts.get("YueLi")) * table.getInt(new Text("YueLiFBPrice"));
            } else {
                int held = stuff.has(new Text(pair[0])) ? stuff.getInt(new Text(pair[0])) : 0;
                price += Math.max(0, Integer.parseInt(pair[1]) - held) * table.getInt(new Text("StuffFBPrice"));
                taken.put(new Text(pair[0]), -Math.min(held, Integer.parseInt(pair[1])));
            }
        }
        if (formula.isEmpty() || price > 0 && intParam(params, "isQuick") != 1) {
            refuse(reply, formula.isEmpty() ? "no colour above " + colour : "not enough for the colour");
            showAmounts(role, reply);
            return;
        }
        if (charge(role, "money", price, reply)) {
            role.amounts.put("YueLi", Math.max(0, role.amounts.get("YueLi") - yueLi));
            ObjectList items = taken.keys();
            for (int i = 0; i < items.size(); i++) {
                Text item = (Text) items.get(i);
                stuff.put(item, stuff.getInt(item) + taken.getInt(item));
            }
            st.giftColours.put(gift, colour + 1);
            showAmounts(role, reply);
            reply.put(new Text("giftStuff"), taken);
        }
    }

    /** The colour kept for a gift (its tag) of a pet of the role of an account (1 before an upgrade). */
    public synchronized int giftColour(String account, int petId, String tag) {
        PetsState st = petsByUid.get(rolesByAccount.get(account).uid);
        return st == null ? 1 : st.giftColours.getOrDefault(petId + ":" + tag, 1);
    }

    /** Seconds of cooldown a feed adds, and the cooldown left at which feeding stops (the client's buildingLimits gainPerTick, cooldown). */
    private static final int FEED_CD = 600;
    private static final int FEED_CD_MAX = 3600;

    /**
     * Feeding (pet2 feed, 1085: FeedScene 24) by the client's rule and the petLevel seed: each of
     * the times feeds takes the pet's level in food (goodsNum), gives 10 x level exp towards the
     * next level (100 x level; the exp the magic space keeps) and adds FEED_CD to its cooldown; it is
     * refused once FEED_CD_MAX is left (cdIsRed), without the food, or where the client's check
     * puts the pet above the role's level. clearcd (1074: FeedScene 23) ends the cooldown at the
     * client's price in gold. The pet comes back in mypets as the stand-in holds it.
     */
    private void answerFeed(Role role, PetsState st, int petId, String op, JsonObject params, JsonObject reply) {
        int now = (int) (System.currentTimeMillis() / 1000L) + clockShift;
        CatchState owner = catchByUid.get(role.uid);
        int[] known = owner == null ? null : owner.owned.get(petId);
        Map<Integer, Integer> exps = magicSpaces.computeIfAbsent(role.uid, k -> new MagicSpace()).petExp;
        int exp = exps.getOrDefault(petId, 0);
        int cdEnd = Math.max(now, st.feedCdEnd.getOrDefault(petId, 0));
        if (known == null) {
            refusePets(reply, "No pet of the role is named.");
            showAmounts(role, reply);
            return;
        }
        if ("clearcd".equals(op)) {
            if (cdEnd <= now) {
                refusePets(reply, "The pet is not cooling down.");
            } else if (charge(role, "FBMoney", clearPrice(cdEnd - now), reply)) {
                cdEnd = now;
            }
        } else {
            for (int n = intParam(params, "times", 1); n > 0; n--) {
                if (cdEnd - now >= FEED_CD_MAX || known[1] + (exp + 10 * known[1] >= 100 * known[1] ? 1 : 0) > role.level) {
                    refusePets(reply, cdEnd - now >= FEED_CD_MAX ? "The pet is not hungry yet." : "The pet may not pass the role's level.");
                    break;
                } else if (!charge(role, "goodsNum", known[1], reply)) {
                    break;
                }
                exp += 10 * known[1];
                if (exp >= 100 * known[1]) {
                    exp -= 100 * known[1];
                    known[1]++;
                }
                cdEnd += FEED_CD;
            }
            exps.put(petId, exp);
        }
        st.feedCdEnd.put(petId, cdEnd);
        showAmounts(role, reply);
        JsonObject pet = new JsonObject();
        pet.put(new Text("mypId"), petId);
        pet.put(new Text("pLevel"), known[1]);
        pet.put(new Text("pLevelExp"), exp);
        pet.put(new Text("pUpLevelExp"), 100 * known[1]);
        pet.put(new Text("cdEndTime"), cdEnd > now ? cdEnd : 0);
        pet.put(new Text("cdIsRed"), cdEnd - now >= FEED_CD_MAX ? 1 : 0);
        JsonArray pets = new JsonArray();
        pets.add(pet);
        reply.put(new Text("mypets"), pets);
    }

    /**
     * The role's pets as this server holds them, as Pet.readFields reads them (the manor index,
     * 1000): species, level and stars, trained stats, the exp of feeds and the magic space, the
     * feeding cooldown, the formation, the building a pet lives in and its gifts' colours.
     */
    private JsonArray heldPets(Role role) {
        PetsState st = petsByUid.get(role.uid);
        Map<Integer, Integer> exps = magicSpaces.computeIfAbsent(role.uid, k -> new MagicSpace()).petExp;
        int now = (int) (System.currentTimeMillis() / 1000L) + clockShift;
        JsonArray pets = new JsonArray();
        CatchState caught = catchByUid.computeIfAbsent(role.uid, k -> new CatchState());
        for (Map.Entry<Integer, int[]> e : caught.owned.entrySet()) {
            int id = e.getKey();
            JsonObject pet = new JsonObject();
            pet.put(new Text("mypId"), id);
            pet.put(new Text("pId"), e.getValue()[0]);
            pet.put(new Text("pLevel"), e.getValue()[1]);
            pet.put(new Text("starLevel"), e.getValue()[2]);
            // the stats a training starts from: those kept, else the base
            putStats(pet, st.stats.getOrDefault(id, new int[] {BASE_STAT, BASE_STAT, BASE_STAT}), "");
            pet.put(new Text("pLevelExp"), exps.getOrDefault(id, 0));
            pet.put(new Text("pUpLevelExp"), 100 * e.getValue()[1]);
            int cdEnd = st.feedCdEnd.getOrDefault(id, 0);
            pet.put(new Text("cdEndTime"), cdEnd > now ? cdEnd : 0);
            pet.put(new Text("cdIsRed"), cdEnd - now >= FEED_CD_MAX ? 1 : 0);
            pet.put(new Text("pStatusFormation"), ("," + st.formation + ",").contains("," + id + ",") ? 1 : 0);
            int home = 0;
            for (Building b : island(role).values()) {
                home = b.pets.contains(id) ? b.id : home;
            }
            pet.put(new Text("mybId"), home);
            pet.put(new Text("pStatusHabitat"), home != 0 ? 1 : 0);
            pet.put(new Text("petGift"), newGifts(st.giftColours, id));
            // the succession's lists leave out a pet that passed its growth on, or took one
            pet.put(new Text("Succession"), caught.passedOn.contains(id) ? 1 : 0);
            pet.put(new Text("Inherit"), caught.inherited.contains(id) ? 1 : 0);
            pets.add(pet);
        }
        return pets;
    }

    /** The first and last species id of the stand-in's catalog; the class code (type) of each is its id. */
    static final int FIRST_SPECIES = 101;
    static final int LAST_SPECIES = 107;
    /** The clone's evolved stage: a species of the catalog outside the class codes the shop and handbook list. */
    static final int DRAGON_EVOLVED = LAST_SPECIES + 1;
    /** Pet levels the level table lists (the species' maxLevel is one more). */
    static final int PET_LEVELS = 60;
    /** A species' base skill id is SKILL_BASE + its id. */
    static final int SKILL_BASE = 1000;

    /**
     * The seed tables the pet catalog reads (PetCatalog.load): pet, one species per class code 101
     * to 107 under the HuntEntry names; petLevel, per level the exp a fed pet gives (10 x level),
     * the food a feed takes (level) and the exp to the next level (100 x level), the yield
     * percentage per star level and the per-level and crowding percentages; Skill, each species'
     * base skill (SKILL_BASE + species id) with its Name.
     */
    static JsonObject petSeed(String name) {
        JsonObject table = new JsonObject();
        if ("Skill".equals(name)) {
            for (int id = FIRST_SPECIES; id <= DRAGON_EVOLVED; id++) {
                JsonObject skill = new JsonObject();
                skill.put(new Text("Name"), new Text("skill " + (SKILL_BASE + id)));
                table.put(Text.valueOf(SKILL_BASE + id), skill);
            }
        } else if ("pet".equals(name)) {
            for (int id = FIRST_SPECIES; id <= DRAGON_EVOLVED; id++) {
                int i = id - FIRST_SPECIES;
                JsonObject e = new JsonObject();
                e.put(new Text("name"), new Text("pet " + id));
                e.put(new Text("level"), 1);
                e.put(new Text("rank"), 1 + i % 6);
                e.put(new Text("type"), id);
                e.put(new Text("element"), 1 + i % 5);
                // the clone (the last species) is a dragon: the vein and evolution list status 8;
                // it evolves into the next id (DragonInfoPanel), its last stage (3)
                e.put(new Text("status"), id >= LAST_SPECIES ? 8 : 2);
                e.put(new Text("index"), 1);
                e.put(new Text("stage"), id == DRAGON_EVOLVED ? 3 : id == LAST_SPECIES ? 2 : 1);
                e.put(new Text("maxLevel"), PET_LEVELS + 1);
                e.put(new Text("health"), 100 + 10 * i);
                e.put(new Text("attack"), 20 + i);
                e.put(new Text("defense"), 10 + i);
                e.put(new Text("speed"), 10 + i);
                e.put(new Text("luck"), 5);
                e.put(new Text("power"), 100);
                e.put(new Text("baseSkill"), SKILL_BASE + id);
                e.put(new Text("baseStat"), 10);
                e.put(new Text("colorId"), 1 + i % 6);
                // the class code again (the pet shop's cell shows code - 101: PetPanelState)
                e.put(new Text("code"), id);
                e.put(new Text("family"), 1 + i / 3);
                e.put(new Text("breed"), 1);
                e.put(new Text("row"), i / 4);
                e.put(new Text("column"), i % 4);
                table.put(Text.valueOf(id), e);
            }
        } else {
            JsonArray levels = new JsonArray();
            for (int level = 1; level <= PET_LEVELS; level++) {
                JsonArray row = new JsonArray();
                row.add(10 * level);
                row.add(level);
                row.add(100 * level);
                levels.add(row);
            }
            table.put(new Text("levels"), levels);
            JsonArray stars = new JsonArray();
            for (int star = 0; star <= 10; star++) {
                stars.add(100 + 20 * Math.max(0, star - 1));
            }
            table.put(new Text("starFactors"), stars);
            table.put(new Text("perLevel"), 10);
            table.put(new Text("crowding"), 10);
        }
        return table;
    }

    /**
     * The seed table Train (PetTrainData.parseTrainList), a list: the five kinds of training
     * 191..195 with their gold price (the first is paid in money by the client), the least value
     * a stat keeps and a name.
     */
    static JsonArray trainSeed() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < 5; i++) {
            JsonObject kind = new JsonObject();
            kind.put(new Text("trainId"), 191 + i);
            kind.put(new Text("FBPrice"), i == 0 ? 0 : trainPrice(i + 1, 1));
            kind.put(new Text("valueMin"), 0);
            kind.put(new Text("name"), new Text("training " + (i + 1)));
            list.add(kind);
        }
        return list;
    }

    /**
     * A training's price as the client asks it (TrainingScene.trainSelected): the first kind in
     * coins by the pet's level, 200 doubled each whole ten levels, past level 60 6400 and 6000
     * more each ten; the others in gold, the Train seed's FBPrice (2 a kind past the first).
     */
    static int trainPrice(int type, int level) {
        if (type > 1) {
            return 2 * (type - 1);
        }
        return level > 60 ? 6400 + (level / 10 - 5) * 6000 : 200 << (level / 10);
    }

    private static void putStats(JsonObject obj, int[] values, String suffix) {
        obj.put(new Text("WuLi" + suffix), values[0]);
        obj.put(new Text("JueJi" + suffix), values[1]);
        obj.put(new Text("FaShu" + suffix), values[2]);
    }

    /**
     * A refusal: a code above 0 (the client takes a code below 0 for a failed session: it drops
     * the game and logs in again, ServerResponseAction, StartupController.processQueue).
     */
    private static void refusePets(JsonObject reply, String message) {
        reply.put(new Text("code"), 1);
        reply.put(new Text("message"), new Text(message));
    }

    // ---- end of pets -------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------
    // Furnace floors (villagecp/furnace). A floor id is door id * 100 + floor number;
    // the stand-in's own rule: a door has FLOORS_PER_DOOR floors, the role's formation fights each
    // floor's guard (playFight), and beating a door's last floor opens the next door. Kept per role uid.
    // ---------------------------------------------------------------------------------------

    private static final int FLOORS_PER_DOOR = 10;

    /**
     * The seed table Furnace (FloorData.loadFurnaces): door 401 (furnaceDoor) with its
     * FLOORS_PER_DOOR floors 40101.. (furnace, read as the Dungeon seed's stages), one enemy each
     * (furnaceEnemy, as dungeonEnemy).
     */
    static JsonObject furnaceSeed() {
        JsonArray enemies = new JsonArray();
        JsonArray floors = new JsonArray();
        for (int n = 1; n <= FLOORS_PER_DOOR; n++) {
            JsonObject enemy = new JsonObject();
            enemy.put(new Text("EnemyId"), new Text(String.valueOf(n)));
            enemy.put(new Text("pId"), FIRST_SPECIES);
            enemy.put(new Text("pLevel"), n);
            enemy.put(new Text("Name"), new Text("guard " + n));
            enemy.put(new Text("ZhiYe"), 1);
            enemy.put(new Text("PuTongGongJi"), 5 * n);
            enemy.put(new Text("PuTongFangYu"), 2 * n);
            enemy.put(new Text("HP"), 20 * n);
            enemies.add(enemy);
            JsonObject floor = new JsonObject();
            floor.put(new Text("AreaId"), new Text("401"));
            floor.put(new Text("DunId"), new Text(String.valueOf(40100 + n)));
            floor.put(new Text("Name"), new Text("floor " + n));
            floor.put(new Text("DunLevel"), n);
            floor.put(new Text("Exp"), 10 * n);
            floor.put(new Text("HeroId"), FIRST_SPECIES);
            floor.put(new Text("NameId"), 0);
            floor.put(new Text("Dialog"), new Text(""));
            floor.put(new Text("Enemys"), new Text(n + ",4"));
            floor.put(new Text("Money"), 10 * n);
            floor.put(new Text("Reputation"), 0);
            floor.put(new Text("DiamonRate"), 0);
            floor.put(new Text("YueLi"), 0);
            floor.put(new Text("Drops"), new Text(""));
            floors.add(floor);
        }
        JsonObject door = new JsonObject();
        door.put(new Text("mapId"), 1);
        door.put(new Text("AreaId"), new Text("401"));
        door.put(new Text("Name"), new Text("door 401"));
        door.put(new Text("level"), 1);
        door.put(new Text("desc"), new Text(""));
        JsonArray doors = new JsonArray();
        doors.add(door);
        JsonObject table = new JsonObject();
        table.put(new Text("furnaceEnemy"), enemies);
        table.put(new Text("furnace"), floors);
        table.put(new Text("furnaceDoor"), doors);
        return table;
    }

    /** One role's furnace progress: the door and floor it stands on and the highest reached. */
    static final class Furnace {
        int doorId = 401;
        int floorId = 40101;
        int doorIdMax = 401;
        int floorIdMax = 40100;
    }

    private final Map<Integer, Furnace> furnaces = new HashMap<Integer, Furnace>();

    /**
     * update (7200) fights the floor floorId: a door not yet open, a floor already beaten or one
     * past the one after the highest beaten is refused (code 1, the floors as they stand); a won
     * floor pays its Money and the next floor becomes the current one. autoFight (7201) fights the
     * floors from the current one up to the door's last as update does, until one is lost, and
     * pays Money and Exp per floor won; with none left it is refused.
     */
    /**
     * getuserfight (2014): the role's own fight team as the key/door dungeon fights it (myFight:
     * tech levels, and one pet per slot in slot order with its id and trained WuLi/JueJi/FaShu).
     * The stand-in's team is the pets trained here, in id order; none gives an
     * empty team.
     */
    private JsonObject answerUserFight(Role role, JsonObject reply) {
        PetsState st = petsByUid.get(role.uid);
        JsonArray pets = new JsonArray();
        if (st != null) {
            for (Integer id : new java.util.TreeSet<Integer>(st.stats.keySet())) {
                if (pets.items.size() >= 9) {
                    break;
                }
                JsonObject pet = new JsonObject();
                pet.put(new Text("mypId"), id);
                putStats(pet, st.stats.get(id), "");
                pets.add(pet);
            }
        }
        JsonObject fight = new JsonObject();
        fight.put(new Text("tech"), new JsonArray());
        fight.put(new Text("pets"), pets);
        reply.put(new Text("myFight"), fight);
        return reply;
    }

    /** A floor's Money as the Furnace seed names it (0 for a floor it does not hold). */
    private static int floorMoney(int floor) {
        JsonArray floors = furnaceSeed().getArray(new Text("furnace"));
        int money = 0;
        for (int i = 0; i < floors.items.size(); i++) {
            money = String.valueOf(floor).equals(text(floors.getObject(i), "DunId")) ? floors.getObject(i).getInt(new Text("Money")) : money;
        }
        return money;
    }

    /**
     * The report of a furnace fight: side A the role's formation, side B the guard of floor (the
     * Furnace seed's; "" for none), as the campaign's stages are fought; playFight works it out.
     */
    private JsonObject floorReport(Role role, int uid, String floor) {
        JsonObject sideA = role == null ? new JsonObject() : userBase(role);
        sideA.put(new Text("uId"), uid);
        sideA.put(new Text("uLv"), role == null ? 1 : role.level);
        sideA.put(new Text("uAvatar"), new Text(""));
        JsonObject init = new JsonObject();
        init.put(new Text("A"), sideA);
        JsonObject report = new JsonObject();
        report.put(new Text("Init"), init);
        report.put(new Text("Result"), new JsonObject());
        fightTeams(furnaceSeed(), "furnace", floor, sideA, init, report);
        sideA.put(new Text("Monsters"), formationSlots(uid));
        return report;
    }

    private JsonObject answerFurnace(String op, JsonObject params, Role role, JsonObject reply) {
        int uid = role == null ? intParam(params, "uid") : role.uid;
        Furnace mine = furnaces.computeIfAbsent(uid, k -> new Furnace());
        int level = role == null ? 1 : role.level;
        if ("update".equals(op)) {
            int floor = intParam(params, "floorId");
            int door = floor / 100;
            boolean open = floor % 100 >= 1 && floor % 100 <= FLOORS_PER_DOOR && door <= mine.doorIdMax
                    && floor > mine.floorIdMax && floor <= Math.max(mine.floorIdMax, door * 100) + 1;
            JsonObject report = floorReport(role, uid, open ? String.valueOf(floor) : "");
            JsonObject result = report.getObject(new Text("Result"));
            if (!open) {
                // refused with the floors as they stand and an unfought report, no guard (the client's 7200 shows it)
                refuse(reply, floor <= mine.floorIdMax ? "floor already beaten" : "floor not open");
                result.put(new Text("Win"), false);
                if (role != null) {
                    showAmounts(role, reply);
                }
            } else if (playFight(report.getObject(new Text("Init")), report)) {
                // the next floor is the current one (past a door's last: none, as the client's list shows it)
                mine.doorId = door;
                mine.floorId = floor + 1;
                mine.floorIdMax = Math.max(mine.floorIdMax, floor);
                if (floor % 100 == FLOORS_PER_DOOR) {
                    mine.doorIdMax = Math.max(mine.doorIdMax, door + 1);
                }
                result.put(new Text("exp"), 10 * level);
                result.put(new Text("money"), floorMoney(floor));
                if (role != null) {
                    gain(role, "money", floorMoney(floor), reply);
                }
            } else {
                mine.doorId = door;
                mine.floorId = floor;
            }
            if (open && role != null) {
                // a floor fought: the day's furnace target, 1 as the client reads it (its floorId not 0)
                dailyTargets(role).targetProgress.put("furnace", 1);
            }
            reply.put(new Text("report"), report);
        } else if ("autoFight".equals(op) && (role == null || !vipAllows(role, 1, reply))) {
            // VipPrivilege's autoFurn, from VIP level 1: refused with the floors as they stand
        } else if ("autoFight".equals(op) && mine.floorId >= mine.doorId * 100 + FLOORS_PER_DOOR) {
            // none left to climb: refused with the amounts and the floors as they stand (the 7201 handler counts to its floorId)
            refuse(reply, "no floor left to climb");
            showAmounts(role, reply);
        } else if ("autoFight".equals(op)) {
            int last = mine.doorId * 100 + FLOORS_PER_DOOR;
            // the floors from the current one up to the last are fought as update fights one; those
            // won, up to the first lost, pay their Money (the Furnace seed's)
            int money = 0;
            int f = mine.floorId;
            for (; f < last; f++) {
                JsonObject report = floorReport(role, role.uid, String.valueOf(f));
                if (!playFight(report.getObject(new Text("Init")), report)) {
                    break;
                }
                money += floorMoney(f);
            }
            int floors = f - mine.floorId;
            mine.floorId = f;
            mine.floorIdMax = Math.max(mine.floorIdMax, f - 1);
            JsonObject reward = new JsonObject();
            reward.put(new Text("Money"), money);
            reward.put(new Text("Exp"), 10 * level * floors);
            reply.put(new Text("reward"), reward);
            gain(role, "money", money, reply);
            dailyTargets(role).targetProgress.put("furnace", 1);
        } else {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("unknown furnace request"));
            return reply;
        }
        JsonObject furnace = new JsonObject();
        furnace.put(new Text("doorId"), mine.doorId);
        furnace.put(new Text("floorId"), mine.floorId);
        furnace.put(new Text("doorIdMax"), mine.doorIdMax);
        furnace.put(new Text("floorIdMax"), mine.floorIdMax);
        reply.put(new Text("myFurnace"), furnace);
        return reply;
    }

    /**
     * The seed table magicJower (MapManager.loadLevel): one floor of the key/door grid (#20),
     * MapId 0, whose file is the plain layout MapLayout.load reads: 7 by 7 cells row by row, each
     * {gridType, roadType} (roadType 0 a wall, 1 a road), shown as tiles 80 by 40 (gridWidth,
     * gridHeight: the editor's blank floors' size): the start (1), a yellow key (6) off the road
     * and a yellow door (3) on the way down to the last road. No items held; the one
     * reward row is the bloodline chest's (type 28), none of which lies on the floor (num 0).
     */
    static JsonObject gridSeed() {
        int[][] types = {
            {0, 0, 0, 0, 0, 0, 0},
            {0, 1, 0, 0, 0, 0, 0},
            {0, 0, 6, 0, 0, 3, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}};
        String roads = "0000000" + "0111110" + "0010010" + "0000010" + "0000000" + "0000000" + "0000000";
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 49; i++) {
            cells.append(i == 0 ? "" : ",").append("{\"gridType\":").append(types[i / 7][i % 7])
                    .append(",\"roadType\":").append(roads.charAt(i)).append('}');
        }
        String file = "{\"gridCountV\":7,\"gridCountH\":7,\"gridWidth\":80,\"gridHeight\":40,"
                + "\"styleID\":0,\"grids\":[" + cells + "],\"mapEvent\":[]}";
        JsonObject floor = new JsonObject();
        floor.put(new Text("level"), 1);
        floor.put(new Text("MapId"), 0);
        floor.put(new Text("desc"), new Text("floor 1"));
        floor.put(new Text("AreaId"), 1);
        floor.put(new Text("file"), new Text(file));
        JsonArray floors = new JsonArray();
        floors.add(floor);
        JsonObject table = new JsonObject();
        table.put(new Text("Item"), new JsonArray());
        table.put(new Text("Map"), floors);
        JsonObject chest = new JsonObject();
        chest.put(new Text("MapId"), 0);
        chest.put(new Text("treasureName"), new Text("\u8840\u8109\u5b9d\u7bb1"));
        chest.put(new Text("reward"), new Text("gold|100"));
        JsonArray rewards = new JsonArray();
        rewards.add(chest);
        table.put(new Text("Reward"), rewards);
        return table;
    }
    // ---------------------------------------------------------------------------------------
    // Pet radar and catching (villagecp/catch2: getInfo, search, abandon, catch,
    // fastcatch, radaruplevel), breeding (villagecp/breed: opencell, breed, clearcd, claim,
    // abandon), succession (villagecp/succession), pet fragments (villagecp/petfragment:
    // decompose, exchange) and the pet shop (villagecp/tradepet2: buyPet, buyFestivePet, clearcd). A search places wild
    // pets around the player; whether a catch holds is this server's roll against the pet's
    // catch rate (per cent, 10 to 100 as PetInfo.getCatchRate reads it), and each try uses one ball.
    // ---------------------------------------------------------------------------------------

    /** One role's radar, balls, wild pets in sight and breeding cells. */
    static final class CatchState {
        int balls = 10;
        int radarLevel = 1;
        int radarCdEnd;
        int nextWildId = 1;
        int nextPetId = 900001;
        /** Wild pet id to {pId, pLevel, starLevel, catchRate, angle}. */
        final Map<Integer, int[]> wild = new java.util.LinkedHashMap<Integer, int[]>();
        /** Species ids seen so far, as the radar reports them. */
        final java.util.Set<Integer> seen = new java.util.TreeSet<Integer>();
        int openCells = 1;
        /** The pet shop: when the next purchase may be made, and whether the festive pet is bought. */
        int shopCdEnd;
        boolean festiveBought;
        /** Species id to the fragments held. */
        final Map<Integer, Integer> fragments = new HashMap<Integer, Integer>();
        /** The pets this server gave the role: mypId to {pId, pLevel, starLevel}. */
        final Map<Integer, int[]> owned = new HashMap<Integer, int[]>();
        /** The pets that passed their growth on (a pet does so once). */
        final java.util.Set<Integer> passedOn = new java.util.HashSet<Integer>();
        /** The pets that took a succession (a pet does so once). */
        final java.util.Set<Integer> inherited = new java.util.HashSet<Integer>();
        /** Breeding cell (from 1) to its egg: {pId, starLevel, parent's pId, hatch time}. */
        final Map<Integer, int[]> eggs = new HashMap<Integer, int[]>();
    }

    private final Map<Integer, CatchState> catchByUid = new HashMap<Integer, CatchState>();
    private final java.util.Random catchRoll = new java.util.Random();
    /** Seconds a radar sweep takes before the next one. */
    private static final int RADAR_COOLDOWN = 600;
    /** The radar's levels (PetCatch); an upgrade past the last is refused. */
    private static final int RADAR_LEVELS = 3;
    /** Seconds the pet shop waits between purchases (clearcd ends the wait). */
    private static final int SHOP_COOLDOWN = 3600;
    /** The species the festive pet is, and its stars. */
    private static final int FESTIVE_PET = 107;
    private static final int FESTIVE_STARS = 3;
    /** Fragments a decomposed pet gives and an exchanged pet costs. */
    private static final int FRAGMENTS_PER_PET = 10;
    /** Seconds an egg takes to hatch (the Breed seed's breedTime). */
    private static final int BREED_TIME = 3600;
    /** The gold opening each breeding cell costs (the Breed seed's CellFBPrice; the first is free). */
    private static final int[] BREED_CELL_PRICES = {0, 50, 100};

    /**
     * The seed table Breed (VillageState.loadPetConfig): pets from level 1 breed, an egg hatches
     * in BREED_TIME; three cells, the first free, the others opened for gold; no breed records.
     */
    static JsonObject breedSeed() {
        JsonObject table = new JsonObject();
        table.put(new Text("pLevelMin"), 1);
        table.put(new Text("breedTime"), BREED_TIME);
        JsonArray prices = new JsonArray();
        for (int price : BREED_CELL_PRICES) {
            JsonObject cell = new JsonObject();
            cell.put(new Text("FBMoney"), price);
            prices.add(cell);
        }
        table.put(new Text("CellFBPrice"), prices);
        table.put(new Text("ItemPet"), new JsonArray());
        return table;
    }

    /** The breeding cells as VillageState.loadVillageCells reads them: open, egg's hatch time, busy, species, stars by cell from 1. */
    static JsonObject breedCells(CatchState st) {
        JsonObject cells = new JsonObject();
        for (int cell = 1; cell <= BREED_CELL_PRICES.length; cell++) {
            int[] egg = st.eggs.get(cell);
            cells.put(new Text("cell" + cell), cell <= st.openCells ? 1 : 0);
            cells.put(new Text("cdEndTime" + cell), egg == null ? 0 : egg[3]);
            cells.put(new Text("status" + cell), egg == null ? 0 : 1);
            cells.put(new Text("pId" + cell), egg == null ? 0 : egg[0]);
            cells.put(new Text("starLevel" + cell), egg == null ? 1 : egg[1]);
        }
        return cells;
    }

    /**
     * The seed table PetCatch (PlayerState.loadRadarRules): RADAR_LEVELS radar levels, each a
     * little dearer and finding older pets; the fast catch's time a sweep and most time saved
     * up; the share of each star count among the pets found.
     */
    static JsonObject petCatchSeed() {
        JsonObject table = new JsonObject();
        JsonArray rules = new JsonArray();
        for (int level = 1; level <= RADAR_LEVELS; level++) {
            JsonObject rule = new JsonObject();
            rule.put(new Text("radarLevel"), level);
            rule.put(new Text("userLevel"), 1);
            rule.put(new Text("FBPrice"), 10 * (level - 1));
            rule.put(new Text("pLevelMin"), 1);
            rule.put(new Text("pLevelMax"), 10 * level);
            rules.add(rule);
        }
        table.put(new Text("RadarRule"), rules);
        table.put(new Text("TimeMax"), 8 * RADAR_COOLDOWN);
        table.put(new Text("Time"), RADAR_COOLDOWN);
        table.put(new Text("StarRate"), new Text("50|30|15|4|1"));
        return table;
    }

    /** The Succession seed's prices: in gold {M, N}, in coins and yueli {M, N, O}. */
    private static final int[] SUCCESSION_GOLD = {10, 5, 0};
    private static final int[] SUCCESSION_COINS = {1, 100, 10};

    /**
     * The seed table Succession (SuccessionSlots.loadSlots): pets from level 1 take part; paid in
     * coins and yueli (Succession), each M levels cost N coins and O yueli; paid in gold
     * (FBSuccession), each started M levels cost N gold.
     */
    static JsonObject successionSeed() {
        JsonObject table = new JsonObject();
        table.put(new Text("gLevel"), 1);
        String[] names = {"FBSuccession", "Succession"};
        int[][] prices = {SUCCESSION_GOLD, SUCCESSION_COINS};
        for (int i = 0; i < 2; i++) {
            JsonObject mode = new JsonObject();
            for (String share : new String[] {"contract", "pLevel_B", "gLevel_B", "gColor_B", "WuLi", "JueJi", "FaShu"}) {
                mode.put(new Text(share), 100);
            }
            mode.put(new Text("M"), prices[i][0]);
            mode.put(new Text("N"), prices[i][1]);
            if (i == 1) {
                mode.put(new Text("O"), prices[i][2]);
            }
            table.put(new Text(names[i]), mode);
        }
        return table;
    }

    void answerPetCatch(String m, String a, String op, JsonObject params, Role role, JsonObject reply) {
        CatchState st = catchByUid.get(role.uid);
        if (st == null) {
            st = new CatchState();
            catchByUid.put(role.uid, st);
        }
        if ("manor".equals(m) && "index".equals(a)) {
            // the player's fragments by species with the loading screen's data (1000;
            // PetExchangeData.loadPetCounts; the key is a guess)
            JsonArray counts = new JsonArray();
            for (Map.Entry<Integer, Integer> e : st.fragments.entrySet()) {
                JsonObject count = new JsonObject();
                count.put(new Text("psId"), e.getKey());
                count.put(new Text("psNum"), e.getValue());
                counts.add(count);
            }
            reply.put(new Text("myPetFragment"), counts);
        }
        if (!"villagecp".equals(m)) {
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000L);
        if ("catch2".equals(a)) {
            if ("search".equals(op) && st.radarCdEnd > now) {
                // refused with the pets in sight as they stand: the search reply (1501) empties the
                // client's list of species seen when allpets is missing
                refuse(reply, "radar not ready");
            } else if ("search".equals(op)) {
                st.radarCdEnd = now + RADAR_COOLDOWN;
                st.wild.clear();
                int count = 3 + st.radarLevel;
                for (int i = 0; i < count; i++) {
                    st.wild.put(st.nextWildId++, wildPet(st.radarLevel));
                }
            } else if ("abandon".equals(op)) {
                st.wild.remove(intParam(params, "Id"));
            } else if ("catch".equals(op)) {
                int id = intParam(params, "Id");
                int[] pet = st.wild.get(id);
                if (pet == null) {
                    refuse(reply, "no such pet");
                    return;
                }
                if (st.balls <= 0) {
                    refuse(reply, "no balls");
                    return;
                }
                st.balls--;
                st.wild.remove(id);
                JsonArray caught = new JsonArray();
                if (catchRoll.nextInt(100) < pet[3]) {
                    caught.add(ownPet(st, pet, now));
                }
                reply.put(new Text("newPets"), caught);
            } else if ("fastcatch".equals(op)) {
                // a number of sweeps ("times"), each a list of pets, caught by the same roll
                int times = Math.max(1, intParam(params, "times"));
                countTarget(role, "catchPet", times);
                int minStar = intParam(params, "catchStar");
                int minLevel = intParam(params, "catchLevel");
                JsonArray lists = new JsonArray();
                JsonArray caught = new JsonArray();
                for (int t = 0; t < times; t++) {
                    JsonArray list = new JsonArray();
                    for (int i = 0; i < 2 + st.radarLevel; i++) {
                        int[] pet = wildPet(st.radarLevel);
                        JsonObject entry = wildJson(st.nextWildId++, pet);
                        boolean wanted = pet[2] >= minStar && pet[1] >= minLevel;
                        boolean isNew = !st.seen.contains(pet[0]);
                        st.seen.add(pet[0]);
                        boolean got = false;
                        if (wanted && st.balls > 0) {
                            st.balls--;
                            got = catchRoll.nextInt(100) < pet[3];
                            if (got) {
                                caught.add(ownPet(st, pet, now));
                            }
                        }
                        entry.put(new Text("exp"), got ? pet[1] : 0);
                        entry.put(new Text("useBall"), isNew ? 1 : 0);
                        entry.put(new Text("catched"), got ? 1 : 0);
                        list.add(entry);
                    }
                    lists.add(list);
                }
                reply.put(new Text("petLists"), lists);
                reply.put(new Text("newPets"), caught);
            } else if ("radaruplevel".equals(op) && st.radarLevel >= RADAR_LEVELS) {
                refuse(reply, "radar at its top level");
                return;
            } else if ("radaruplevel".equals(op)) {
                // gold: the next level's RadarRule FBPrice (petCatchSeed: 10 a level reached)
                if (!charge(role, "FBMoney", 10 * st.radarLevel, reply)) {
                    return;
                }
                st.radarLevel++;
            } else if (!"getInfo".equals(op)) {
                return;
            }
            JsonObject searched = new JsonObject();
            searched.put(new Text("cdEndTime"), st.radarCdEnd);
            searched.put(new Text("cdIsRed"), 0);
            JsonArray pets = new JsonArray();
            for (Map.Entry<Integer, int[]> e : st.wild.entrySet()) {
                pets.add(wildJson(e.getKey(), e.getValue()));
                st.seen.add(e.getValue()[0]);
            }
            searched.put(new Text("pets"), pets);
            reply.put(new Text("mysearchedpets"), searched);
            // the species seen, comma-separated with no empty part (PetApi parses every part);
            // left out while none is seen
            StringBuilder all = new StringBuilder();
            for (int species : st.seen) {
                all.append(all.length() > 0 ? "," : "").append(species);
            }
            if (all.length() > 0) {
                reply.put(new Text("allpets"), new Text(all.toString()));
            }
            JsonObject user = reply.getObject(new Text("user"));
            user.put(new Text("monBallNum"), st.balls);
            user.put(new Text("radarLevel"), st.radarLevel);
        } else if ("breed".equals(a)) {
            int cell = intParam(params, "cellIndex");
            int[] egg = st.eggs.get(cell);
            if ("opencell".equals(op)) {
                // gold: CellFBPrice at the cell (cellIndex from 1), a cell already open costs none
                if (cell < 1 || cell > BREED_CELL_PRICES.length) {
                    refusePets(reply, "no such cell");
                } else if (cell <= st.openCells || charge(role, "FBMoney", BREED_CELL_PRICES[cell - 1], reply)) {
                    st.openCells = Math.max(st.openCells, cell);
                }
            } else if (cell < 1 || cell > st.openCells) {
                refusePets(reply, "cell not open");
            } else if ("breed".equals(op)) {
                // two of the role's own pets; the egg takes the first parent's species
                int[] first = st.owned.get(intParam(params, "id1"));
                if (egg != null || first == null || !st.owned.containsKey(intParam(params, "id2"))) {
                    refusePets(reply, "cannot breed");
                    return;
                }
                egg = new int[] {first[0], 1 + catchRoll.nextInt(3), first[0], now + BREED_TIME};
                st.eggs.put(cell, egg);
                reply.put(new Text("pId"), egg[0]);
                reply.put(new Text("starLevel"), egg[1]);
            } else if (egg == null) {
                refusePets(reply, "no egg in the cell");
            } else if ("clearcd".equals(op)) {
                // gold: the time left at CooldownPrices (VillageActionTask 10)
                if (charge(role, "FBMoney", clearPrice(egg[3] - now), reply)) {
                    egg[3] = now;
                }
            } else if ("claim".equals(op)) {
                if (egg[3] > now) {
                    refusePets(reply, "egg not hatched");
                    return;
                }
                st.eggs.remove(cell);
                reply.put(new Text("newPets"), ownPet(st, new int[] {egg[0], 1, egg[1], 0, 0}, now));
                reply.put(new Text("pIdParent"), egg[2]);
            } else if ("abandon".equals(op)) {
                st.eggs.remove(cell);
                reply.put(new Text("pIdParent"), egg[2]);
                reply.put(new Text("pId"), egg[0]);
            }
        } else if ("succession".equals(a)) {
            answerSuccession(st, role, params, reply);
        } else if ("tradepet2".equals(a)) {
            // the pet shop (1096 buyPet, 1121 buyFestivePet, 1109 clearcd); a bought pet comes as
            // newPets, level 1, the festive one once per role
            if ("buyPet".equals(op)) {
                if (st.shopCdEnd > now) {
                    refuse(reply, "pet shop not ready");
                    return;
                }
                st.shopCdEnd = now + SHOP_COOLDOWN;
                JsonArray bought = new JsonArray();
                bought.add(ownPet(st, new int[] {intParam(params, "pId"), 1, 1, 0, 0}, now));
                reply.put(new Text("newPets"), bought);
            } else if ("buyFestivePet".equals(op)) {
                if (st.festiveBought) {
                    refuse(reply, "festive pet already bought");
                    return;
                }
                st.festiveBought = true;
                JsonArray bought = new JsonArray();
                bought.add(ownPet(st, new int[] {FESTIVE_PET, 1, FESTIVE_STARS, 0, 0}, now));
                reply.put(new Text("newPets"), bought);
            } else if ("clearcd".equals(op)) {
                // gold: the client's cooldown price (buildingLimits.priceTable) for the time left
                if (!charge(role, "FBMoney", clearPrice(st.shopCdEnd - now), reply)) {
                    return;
                }
                st.shopCdEnd = 0;
            }
            // when the next pet may be bought (PlayerInfo: the shop's cooldown)
            reply.getObject(new Text("user")).put(new Text("tradePetDateline"), st.shopCdEnd);
        } else if ("petfragment".equals(a)) {
            if ("decompose".equals(op)) {
                // the role's pet goes; its species' fragments grow by FRAGMENTS_PER_PET
                int[] pet = st.owned.remove(intParam(params, "mypId"));
                if (pet == null) {
                    refusePets(reply, "no such pet");
                    return;
                }
                int species = pet[0];
                Integer had = st.fragments.get(species);
                st.fragments.put(species, (had == null ? 0 : had) + FRAGMENTS_PER_PET);
                JsonArray gone = new JsonArray();
                gone.add(intParam(params, "mypId"));
                reply.put(new Text("delPets"), gone);
            } else if ("exchange".equals(op)) {
                // FRAGMENTS_PER_PET fragments of the species buy one such pet
                int species = intParam(params, "psId");
                Integer had = st.fragments.get(species);
                if (had == null || had < FRAGMENTS_PER_PET) {
                    refusePets(reply, "not enough fragments");
                } else {
                    st.fragments.put(species, had - FRAGMENTS_PER_PET);
                    reply.put(new Text("newPets"), ownPet(st, new int[] {species, 1, 1, 0, 0}, now));
                }
            }
        }
    }

    /** A wild pet in sight: {pId, pLevel, starLevel, catchRate, angle}; pet types 101 to 107. */
    private int[] wildPet(int radarLevel) {
        int star = 1 + catchRoll.nextInt(Math.min(5, 1 + radarLevel));
        return new int[] {101 + catchRoll.nextInt(7), 1 + catchRoll.nextInt(10 * radarLevel),
                star, 90 - 15 * (star - 1), catchRoll.nextInt(72) * 50000};
    }

    private static JsonObject wildJson(int id, int[] pet) {
        JsonObject o = new JsonObject();
        o.put(new Text("Id"), id);
        o.put(new Text("pId"), pet[0]);
        o.put(new Text("pLevel"), pet[1]);
        o.put(new Text("starLevel"), pet[2]);
        o.put(new Text("catchRate"), pet[3]);
        o.put(new Text("angle"), pet[4]);
        return o;
    }

    /**
     * Succession (6900): pet mypId_A passes its growth on to mypId_B, both the role's own and
     * neither having passed on before; B keeps the higher of the two levels and of each trained
     * stat, A is marked. Each of B's seven gifts comes back at level 1 and the colour
     * this server keeps for it (else 1). The price is the client's (PetGiftService.sendSuccessionRequest) by A's level and
     * the Succession seed: in gold where the client sends a gold figure (FBAmt, its mode 1), else
     * in coins and yueli; a role that cannot pay is refused with B as it was.
     */
    private void answerSuccession(CatchState st, Role role, JsonObject params, JsonObject reply) {
        int idA = intParam(params, "mypId_A");
        int idB = intParam(params, "mypId_B");
        int[] a = st.owned.get(idA);
        int[] b = st.owned.get(idB);
        if (a == null || b == null || idA == idB || st.passedOn.contains(idA)) {
            refusePets(reply, "cannot pass on");
            return;
        }
        boolean inGold = intParam(params, "FBAmt") > 0;
        int gold = inGold ? (a[1] + SUCCESSION_GOLD[0] - 1) / SUCCESSION_GOLD[0] * SUCCESSION_GOLD[1] : 0;
        int coins = inGold ? 0 : a[1] / SUCCESSION_COINS[0] * SUCCESSION_COINS[1];
        int yueLi = inGold ? 0 : a[1] / SUCCESSION_COINS[0] * SUCCESSION_COINS[2];
        boolean paid = role.amounts.get("FBMoney") >= gold && role.amounts.get("money") >= coins && role.amounts.get("YueLi") >= yueLi;
        if (paid) {
            role.amounts.merge("FBMoney", -gold, Integer::sum);
            role.amounts.merge("money", -coins, Integer::sum);
            role.amounts.merge("YueLi", -yueLi, Integer::sum);
            st.passedOn.add(idA);
            st.inherited.add(idB);
            b[1] = Math.max(a[1], b[1]);
        } else {
            refusePets(reply, "not enough to pay");
        }
        showAmounts(role, reply);
        reply.put(new Text("mypId_A"), idA);
        reply.put(new Text("mypId_B"), idB);
        reply.put(new Text("pLevel_B"), b[1]);
        reply.put(new Text("pLevelExp_B"), 0);
        PetsState trained = petsByUid.get(role.uid);
        int[] statsA = trained == null ? null : trained.stats.get(paid ? idA : idB);
        int[] statsB = trained == null ? null : trained.stats.get(idB);
        int[] kept = new int[3];
        for (int i = 0; i < 3; i++) {
            kept[i] = Math.max(statsA == null ? BASE_STAT : statsA[i], statsB == null ? BASE_STAT : statsB[i]);
        }
        if (paid && trained != null) {
            // kept as a training's save keeps them: the next training and a new login start from them
            trained.stats.put(idB, kept);
        }
        putStats(reply, kept, "_B");
        JsonObject gifts = new JsonObject();
        for (String tag : new String[] {"HP", "PG", "PF", "JG", "JF", "FG", "FF"}) {
            JsonObject gift = new JsonObject();
            gift.put(new Text("Level"), 1);
            gift.put(new Text("Color"), trained == null ? 1 : trained.giftColours.getOrDefault(idB + ":" + tag, 1));
            gifts.put(new Text(tag), gift);
        }
        JsonObject giftB = new JsonObject();
        giftB.put(new Text("petGift"), gifts);
        reply.put(new Text("petGift_B"), giftB);
    }

    /** The player's own pet made from a caught or hatched one, as Pet.readFields reads it. */
    private static JsonObject ownPet(CatchState st, int[] pet, int now) {
        st.owned.put(st.nextPetId, new int[] {pet[0], pet[1], pet[2]});
        JsonObject o = new JsonObject();
        o.put(new Text("mypId"), st.nextPetId++);
        o.put(new Text("pId"), pet[0]);
        o.put(new Text("pLevel"), pet[1]);
        // the exp to its next level (petLevel: 100 x level), which the magic space's panel reads
        o.put(new Text("pUpLevelExp"), 100 * pet[1]);
        o.put(new Text("starLevel"), pet[2]);
        // the stats a training starts from, as the login's mypets carry them (a new pet has none kept: the base)
        putStats(o, new int[] {BASE_STAT, BASE_STAT, BASE_STAT}, "");
        o.put(new Text("dateline"), now);
        o.put(new Text("petGift"), newGifts(new HashMap<String, Integer>(), 0));
        return o;
    }

    /** A pet's seven gifts (Pet.readFields: by tag, EquipItem.load), each at level 1 and the colour kept ("petId:tag"), else 1. */
    static JsonObject newGifts(Map<String, Integer> colours, int petId) {
        JsonObject gifts = new JsonObject();
        for (String tag : new String[] {"HP", "PG", "PF", "JG", "JF", "FG", "FF"}) {
            JsonObject gift = new JsonObject();
            gift.put(new Text("ResId"), 0);
            gift.put(new Text("Level"), 1);
            gift.put(new Text("Color"), colours.getOrDefault(petId + ":" + tag, 1));
            gifts.put(new Text(tag), gift);
        }
        return gifts;
    }

    /**
     * The pet fragments' seed tables, lists: petdecompose, the universal fragments each species
     * decomposes into; petFragment, per species the fragments (FRAGMENTS_PER_PET) that buy one.
     */
    static void fragmentSeeds(JsonObject reply) {
        JsonArray decompose = new JsonArray();
        JsonArray exchange = new JsonArray();
        for (int id = FIRST_SPECIES; id <= LAST_SPECIES; id++) {
            JsonObject row = new JsonObject();
            row.put(new Text("pId"), id);
            row.put(new Text("uniFrag"), FRAGMENTS_PER_PET);
            decompose.add(row);
            JsonObject item = new JsonObject();
            item.put(new Text("psId"), id);
            item.put(new Text("exchangepId"), id);
            item.put(new Text("takeType"), 1);
            item.put(new Text("exchangeNum"), FRAGMENTS_PER_PET);
            item.put(new Text("starLevel"), 1);
            item.put(new Text("buyType"), 1);
            item.put(new Text("psPrice"), 10);
            item.put(new Text("minNum"), FRAGMENTS_PER_PET);
            exchange.add(item);
        }
        reply.put(new Text("petdecompose"), decompose);
        reply.put(new Text("petFragment"), exchange);
    }

    /**
     * The seed table GiftColor (ColorStatsConfig.parseColorStats), a list: per colour 1 to 5 the
     * pet level it asks for and each gift's stat at level 1 and per level more.
     */
    static JsonArray giftColorSeed() {
        JsonArray rows = new JsonArray();
        for (int color = 1; color <= 5; color++) {
            JsonObject row = new JsonObject();
            row.put(new Text("Color"), new Text(String.valueOf(color)));
            row.put(new Text("pLevel"), 10 * (color - 1) + 1);
            for (String tag : new String[] {"HP", "PG", "PF", "JG", "JF", "FG", "FF"}) {
                row.put(new Text(tag), (tag.equals("HP") ? 20 : 2) * color);
                row.put(new Text(tag + "Add"), color);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The seed table GiftLevel (ColorStatsConfig.parseGradePrices; guess: the table is named by
     * PakNames and read by nothing else), a list: per gift level (up to a pet's highest) the price
     * of its upgrade (gLevel, price), 10 a level (guess: no source gives the prices).
     */
    static JsonArray giftLevelSeed() {
        JsonArray rows = new JsonArray();
        for (int level = 1; level <= PET_LEVELS + 1; level++) {
            JsonObject row = new JsonObject();
            row.put(new Text("gLevel"), new Text(String.valueOf(level)));
            row.put(new Text("price"), new Text(String.valueOf(10 * level)));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The seed table Gift (GiftFormulaConfig.loadFormulas; guess: the table is named by PakNames and
     * read by nothing else): the gold a missing material and a missing YueLi cost, and per colour 2
     * to 5 the formula of each slot's upgrade to it, "YueLi;item|count" (guess: no source gives
     * them): 10 YueLi and one refine stone (900) a colour.
     */
    static JsonObject giftSeed() {
        JsonObject table = new JsonObject();
        table.put(new Text("StuffFBPrice"), 5);
        table.put(new Text("YueLiFBPrice"), 1);
        JsonArray formulas = new JsonArray();
        for (int color = 2; color <= 5; color++) {
            JsonObject row = new JsonObject();
            row.put(new Text("giftFormulaId"), new Text(String.valueOf(color)));
            row.put(new Text("color"), color);
            for (String tag : new String[] {"PF", "PG", "FG", "FF", "JG", "JF", "HP"}) {
                row.put(new Text(tag), new Text(10 * (color - 1) + ";900|" + (color - 1)));
            }
            formulas.add(row);
        }
        table.put(new Text("Formula"), formulas);
        return table;
    }
    // ---- end of pet acquisition -----------------------------------------------------------------------


    // Treasure hunt (villagecp/treasure2). The stand-in keeps per role the map entered,
    // its saved file (the client's TileMap.serialize text), the enter count, the cooldown's end
    // (enterDateline) and the maps cleared once, which may be swept. Its own rules: a map is
    // entered once per TREASURE_TIMES, a cooldown of TREASURE_CYCLE seconds follows an exit, and
    // a box tile (a stage's treasureId, 42100 or more, in the file's tile section as the tiles'
    // getLabel writes it; negative once opened) pays its gold once, until the final chest starts
    // the map again; a goto made with a chosen die (useDice) is charged at the client's price.
    // ---------------------------------------------------------------------------------------

    private static final int TREASURE_TIMES = 5;
    private static final int TREASURE_CYCLE = 3600;
    private static final int TREASURE_CLEAR_COST = 10;
    // the seed's Item prices (TreasureState.getFirstCost: FBPrice + FBPriceSpan a use, at most FBPriceMax)
    private static final int TREASURE_ITEM_PRICE = 10;
    private static final int TREASURE_ITEM_PRICE_SPAN = 10;
    private static final int TREASURE_ITEM_PRICE_MAX = 50;

    /** One role's treasure hunt. */
    static final class Treasure {
        int mapId;
        String file = "";
        int enterTimes;
        int enterDateline;
        // the chosen dice used on the map entered
        int dice;
        final java.util.List<Integer> cleared = new java.util.ArrayList<Integer>();
    }

    private final Map<Integer, Treasure> treasures = new HashMap<Integer, Treasure>();

    // One map (TreasureState.loadFromConfig "Map"; its file is MapData.load's JSON in the client's
    // Base64): a 3x3 grid whose top row is the road: the start (grid type 1), a small money box
    // (9) and the final chest (24); a quest's "enable" "tm:4201" opens it (ActivityRequirement).
    static final int TREASURE_MAP = 4201;

    static JsonArray treasureMaps() {
        StringBuilder grids = new StringBuilder();
        int[] types = {1, 9, 24, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < types.length; i++) {
            grids.append(i == 0 ? "" : ",").append("{\"gridType\":").append(types[i])
                    .append(",\"roadType\":").append(i < 3 ? 1 : 0).append("}");
        }
        String file = "{\"gridCountV\":3,\"gridCountH\":3,\"gridWidth\":64,\"gridHeight\":32,"
                + "\"styleID\":1,\"grids\":[" + grids + "]}";
        JsonObject map = new JsonObject();
        map.put(new Text("level"), 1);
        map.put(new Text("MapId"), TREASURE_MAP);
        map.put(new Text("desc"), new Text("Isle A.|  a first map"));
        map.put(new Text("AreaId"), 1);
        map.put(new Text("file"), new Text(java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(file.getBytes(StandardCharsets.UTF_8))));
        JsonArray maps = new JsonArray();
        maps.add(map);
        return maps;
    }

    /** The map's boxes (TreasureState "Reward"): the small money box and the final chest. */
    static JsonArray treasureRewards() {
        JsonArray rewards = new JsonArray();
        String[] names = {"\u5c0f\u94b1\u7bb1", "\u7ec8\u6781\u5b9d\u7bb1"};
        for (int i = 0; i < names.length; i++) {
            JsonObject box = new JsonObject();
            box.put(new Text("MapId"), TREASURE_MAP);
            box.put(new Text("treasureId"), 42101 + i);
            box.put(new Text("treasureName"), new Text(names[i]));
            box.put(new Text("num"), 1);
            box.put(new Text("renascence"), 0);
            // a box's picker (BattleEventHandler 1106) deals five of its rewards face down
            box.put(new Text("reward"), new Text("gold|" + (100 + 400 * i) + ";exp|50;yueli|20;reputation|10;food|30"));
            rewards.add(box);
        }
        return rewards;
    }

    /**
     * enter (1103) starts map id with the client's file; clearcd (1104) ends the cooldown; goto
     * (1106) moves to the tile "dir,x,y" and opens the box at index; useItem (1116) and the editor's
     * updatMapSeed (1102) are taken as they come; exit (1117) leaves the map and starts the cooldown;
     * sweep (1118) clears a map cleared before without walking it. Each reply carries the progress.
     */
    private JsonObject answerTreasure(String op, JsonObject params, Role role, JsonObject reply) {
        int uid = role == null ? intParam(params, "uid") : role.uid;
        Treasure mine = treasures.computeIfAbsent(uid, k -> new Treasure());
        int now = (int) (System.currentTimeMillis() / 1000L);
        if ("enter".equals(op)) {
            if (mine.enterTimes >= TREASURE_TIMES || now < mine.enterDateline) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("no treasure hunt left now"));
                return reply;
            }
            mine.mapId = intParam(params, "id");
            mine.file = text(params, "file");
            mine.enterTimes++;
            mine.dice = 0;
        } else if ("clearcd".equals(op)) {
            // gold: the seed's clearcd_cost a started hour left (TreasureState.clearCost)
            if (role != null && !charge(role, "FBMoney", Math.max(0, mine.enterDateline - now + 3599) / 3600 * TREASURE_CLEAR_COST, reply)) {
                return reply;
            }
            mine.enterDateline = 0;
        } else if ("goto".equals(op)) {
            // gold: a chosen die at the client's price, priced at the dice used before it less one
            if (intParam(params, "useDice") == 1 && role != null && !charge(role, "FBMoney",
                    Math.min(TREASURE_ITEM_PRICE_MAX, TREASURE_ITEM_PRICE + TREASURE_ITEM_PRICE_SPAN * (mine.dice++ - 1)), reply)) {
                return reply;
            }
            String[] sections = mine.file.split(";", -1);
            // saved file: entries;counters;;tileSize;tiles;dir,x,y;flip;
            if (sections.length > 5) {
                String[] tiles = sections[4].split(",");
                int index = intParam(params, "index");
                if (index >= 0 && index < tiles.length && tiles[index].length() > 0) {
                    String[] tile = tiles[index].split(":");
                    int id = Integer.parseInt(tile[0]);
                    if (id >= 42100) {
                        // the box's first seed reward (treasureRewards), the card the picker turns up
                        reply.put(new Text("reward"), new Text("gold|" + (100 + 400 * (id - 42101))));
                        if (role != null) {
                            gain(role, "FBMoney", 100 + 400 * (id - 42101), reply);
                        }
                        // an opened box stays in the file as an inactive tile; the final chest
                        // (42102) starts the map again (RetryAction), its boxes shut
                        tile[0] = String.valueOf(-id);
                        tiles[index] = String.join(":", tile);
                        for (int i = 0; id == 42102 && i < tiles.length; i++) {
                            tiles[i] = tiles[i].replaceFirst("^-", "");
                        }
                        sections[4] = String.join(",", tiles);
                    }
                }
                sections[5] = text(params, "dir");
                mine.file = String.join(";", sections);
            }
        } else if ("exit".equals(op)) {
            if (!mine.cleared.contains(mine.mapId)) {
                mine.cleared.add(mine.mapId);
            }
            mine.file = "";
            mine.enterDateline = now + TREASURE_CYCLE;
        } else if ("sweep".equals(op)) {
            if (mine.cleared.isEmpty() || mine.enterTimes >= TREASURE_TIMES || now < mine.enterDateline) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("no map to sweep"));
                return reply;
            }
            mine.enterTimes++;
            mine.enterDateline = now + TREASURE_CYCLE;
        } else if (!"useItem".equals(op) && !"updatMapSeed".equals(op)) {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("unknown treasure request"));
            return reply;
        }
        reply.put(new Text("enterTimes"), mine.enterTimes);
        reply.put(new Text("enterDateline"), mine.enterDateline);
        reply.put(new Text("file"), new Text(mine.file));
        JsonArray sweep = new JsonArray();
        for (int id : mine.cleared) {
            sweep.add(id);
        }
        reply.put(new Text("sweepMapId"), sweep);
        return reply;
    }

    // World boss (villagecp/gboss). One boss for the whole server with BOSS_HP_MAX hit
    // points; each start deals the role's level times BOSS_DAMAGE_PER_LEVEL and puts the role on a
    // BOSS_COOLDOWN second cooldown, which clearcd ends; a new boss stands once one is beaten.
    // ---------------------------------------------------------------------------------------

    private static final int BOSS_HP_MAX = 100000;
    private static final int BOSS_COOLDOWN = 60;
    private static final int BOSS_DAMAGE_PER_LEVEL = 100;
    private static final int BOSS_FIGHT_TIME = 3600;
    /** Gold a started minute of the cooldown costs to clear (the seed table gboss's clearcd_cost). */
    private static final int BOSS_CLEAR_COST = 1;
    // the boss stands from a minute before the server started, for BOSS_FIGHT_TIME seconds
    private final int bossBegin = (int) (System.currentTimeMillis() / 1000L) - 60;

    /** One role's fight against the boss: damage dealt, starts made and cooldown end. */
    static final class BossFighter {
        int damage;
        int challenges;
        int cooldownEnd;
    }

    private int bossId = 1;
    private int bossHp = BOSS_HP_MAX;
    private final Map<Integer, BossFighter> bossFighters = new HashMap<Integer, BossFighter>();

    /**
     * enter (10200) and prepare (10205) tell the boss and the role's standing; start (10201) and
     * quickstart (10206) hit the boss, refused while the cooldown runs or with the boss beaten;
     * clearcd (10203) ends the cooldown.
     */
    private JsonObject answerWorldBoss(String op, Role role, JsonObject reply) {
        if (role == null) {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("not logged in"));
            return reply;
        }
        reply.put(new Text("user"), userBase(role));
        BossFighter me = bossFighters.computeIfAbsent(role.uid, k -> new BossFighter());
        int now = (int) (System.currentTimeMillis() / 1000L);
        if ("start".equals(op) || "quickstart".equals(op)) {
            if (me.cooldownEnd > now || bossHp == 0) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text(bossHp == 0 ? "the boss is beaten" : "cooling down"));
                return reply;
            }
            int hit = Math.min(bossHp, Math.max(1, role.level) * BOSS_DAMAGE_PER_LEVEL);
            bossHp -= hit;
            me.damage += hit;
            me.challenges++;
            me.cooldownEnd = now + BOSS_COOLDOWN;
            reply.put(new Text("damage"), hit);
            reply.put(new Text("dreputation"), hit / 100);
            reply.put(new Text("success"), 1);
            if (bossHp == 0) {
                reply.put(new Text("killer_flag"), 1);
                reply.put(new Text("killer_name"), new Text(role.name));
            }
            // the fight's report, which the panel plays (VillageMessageHandler 10201): the role
            // against the boss, won once the boss falls
            JsonObject sideA = userBase(role);
            sideA.put(new Text("uLv"), role.level);
            sideA.put(new Text("uAvatar"), new Text(""));
            JsonObject init = new JsonObject();
            init.put(new Text("A"), sideA);
            JsonObject result = new JsonObject();
            result.put(new Text("Win"), bossHp == 0);
            result.put(new Text("damage"), hit);
            JsonObject report = new JsonObject();
            report.put(new Text("Init"), init);
            report.put(new Text("Result"), result);
            // the boss fights as the campaign's first stage's enemy
            fightTeams(CAMPAIGN_AREA + "01", sideA, init, report);
            JsonObject sideB = init.getObject(new Text("B"));
            sideB.put(new Text("uId"), 0);
            sideB.put(new Text("uLv"), bossId);
            sideB.put(new Text("uName"), new Text("boss" + bossId));
            sideB.put(new Text("uAvatar"), new Text(""));
            reply.put(new Text("report"), report);
        } else if ("clearcd".equals(op)) {
            // gold: the seed's clearcd_cost a started minute left (VillageCheckHandler case 0)
            if (!charge(role, "FBMoney", Math.max(0, me.cooldownEnd - now + 59) / 60 * BOSS_CLEAR_COST, reply)) {
                return reply;
            }
            me.cooldownEnd = 0;
        } else if ("enter".equals(op) || "prepare".equals(op)) {
            if (bossHp == 0) {
                // the next boss stands
                bossId++;
                bossHp = BOSS_HP_MAX;
                bossFighters.clear();
                me = bossFighters.computeIfAbsent(role.uid, k -> new BossFighter());
            }
            reply.put(new Text("user_damage"), me.damage);
            reply.put(new Text("challenge_count"), me.challenges);
            java.util.List<Integer> ranked = new java.util.ArrayList<Integer>(bossFighters.keySet());
            ranked.sort((a, b) -> bossFighters.get(b).damage - bossFighters.get(a).damage);
            reply.put(new Text("top_num"), ranked.indexOf(role.uid) + 1);
            reply.put(new Text("buffer_dmg"), 0);
            reply.put(new Text("next_buffer_dmg"), 0);
            reply.put(new Text("fight_buffer_count"), 0);
            JsonArray top = new JsonArray();
            for (int i = 0; i < ranked.size(); i++) {
                Role r = roleOf(ranked.get(i));
                JsonArray entry = new JsonArray();
                entry.add(new Text(r == null ? "" : r.name));
                entry.add(new Text(String.valueOf(ranked.get(i))));
                entry.add(bossFighters.get(ranked.get(i)).damage);
                entry.add(bossFighters.get(ranked.get(i)).challenges);
                entry.add(i + 1);
                top.add(entry);
            }
            JsonObject data = new JsonObject();
            data.put(new Text("player_count"), bossFighters.size());
            data.put(new Text("top_damages"), top);
            JsonObject gboss = new JsonObject();
            gboss.put(new Text("boss_id"), bossId);
            gboss.put(new Text("begin_time"), bossBegin);
            gboss.put(new Text("challenger_count"), bossFighters.size());
            gboss.put(new Text("boss_level"), bossId);
            gboss.put(new Text("boss_hp"), bossHp);
            gboss.put(new Text("hp_max"), BOSS_HP_MAX);
            gboss.put(new Text("data"), data);
            reply.put(new Text("gboss"), gboss);
        } else {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("unknown world boss request"));
            return reply;
        }
        // the time the cooldown ends (BossState.cooldownTime is compared with the server's clock)
        reply.put(new Text("cooldown_time"), me.cooldownEnd);
        reply.put(new Text("boss_hp"), bossHp);
        reply.put(new Text("gboss_hp"), bossHp);
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Recharge (villagecp pay_* / pay), the gold exchange (villagecp yellow exchangeFB),
    // VIP level rewards (villagecp vipreward receive) and the login reward days (villagecp
    // wreward getInfo / getReward). Recharge is real money: it is refused and credits nothing.
    // The rest is game logic, answered from each role's small shop state below.
    // ---------------------------------------------------------------------------------------
    static final class ShopState {
        // the VIP levels already claimed (the points, gold and VIP level are the role's: Role.amounts)
        final java.util.Set<Integer> vipClaimed = new java.util.HashSet<Integer>();
        // login reward: when the reward days began, how many were claimed, the last day claimed; the
        // claim button answers once the game's clock (whole seconds) is past the start
        // (RewardInfo.parseRewards), so they begin a second before the role's first request
        int rewardStart = (int) (System.currentTimeMillis() / 1000L) - 1;
        int rewardDays;
        int lastRewardDay = -1;
        // month card: bought only by recharge (refused here), so no card is ever active
        int cardStart;
        int cardEnd;
        // the day whose daily bonus (villagecp reward) was received
        int bonusDay = -1;
        // daily targets: the day they were created for, the points reached, the rewards claimed
        int targetDay = -1;
        int rewardProgress;
        final java.util.Map<String, Integer> targetProgress = new java.util.TreeMap<String, Integer>();
    }

    /** The role's daily targets (ShopState), started over on a new day. */
    private ShopState dailyTargets(Role role) {
        ShopState shop = shopStates.computeIfAbsent(role.uid, k -> new ShopState());
        int day = (int) (System.currentTimeMillis() / 1000L) / 86400;
        if (day != shop.targetDay) {
            shop.targetDay = day;
            shop.rewardProgress = 0;
            shop.targetProgress.clear();
        }
        return shop;
    }

    /**
     * The daily targets whose actions ask the stand-in nothing it serves (a pet fed, manorcp/pet2 feed;
     * a gift upgraded, petgift uppetgift; a trade accepted, trade accepttrade; the pet radar's map left,
     * which asks nothing each time): the client's counts (update) are kept for these alone.
     */
    private static final String[] CLIENT_TARGETS = {"feedPet", "upPetGift", "acceptTrade", "hunterPet"};

    /** Counts n of a daily target (its seed name) where the stand-in serves the target's action. */
    private void countTarget(Role role, String name, int n) {
        dailyTargets(role).targetProgress.merge(name, n, Integer::sum);
    }

    /**
     * The role's points as the client counts them (TaskBoard.getTotalScore): each seed target's
     * score times its progress, at most its timesMax; worship is the Worship seed's worshipTimes and
     * lookup the friends worshipped, as the client reads them (FriendData), the rest the stand-in's counts.
     */
    private int targetPoints(Role role, ShopState shop) {
        JsonArray items = dailyTargetSeed().getArray(new Text("items"));
        int total = 0;
        for (int i = 0; i < items.length(); i++) {
            JsonObject item = items.getObject(i);
            int times = targetTimes(role, shop, item.getText(new Text("name")).value);
            total += item.getInt(new Text("score")) * Math.min(times, item.getInt(new Text("timesMax")));
        }
        return total;
    }

    /** A daily target's progress on the stand-in (see targetPoints). */
    private int targetTimes(Role role, ShopState shop, String name) {
        return "worship".equals(name) ? worshipSeed().getInt(new Text("worshipTimes"))
                : "lookup".equals(name) ? social(role.uid).worshipped.size() : shop.targetProgress.getOrDefault(name, 0);
    }

    /** Month card levels (mcard, 9100): the gold, reputation and mana a day of each level gives. */
    private static final int[][] MONTH_CARD_LEVELS = { { 1, 20, 10, 10 }, { 2, 30, 15, 15 }, { 3, 40, 20, 20 } };

    /** Exchange rate of the stand-in: gold received per 100 points spent. */
    private static final int EXCHANGE_RATE = 100;
    /** Points one exchange spends (the seed table Yellow's ExchangeFB MinAmt). */
    private static final int EXCHANGE_MIN_POINTS = 100;
    /** The login reward of each day: its kind and amount. */
    private static final String[][] LOGIN_REWARDS = {{"money", "1000"}, {"FBMoney", "10"}, {"reputation", "50"},
            {"money", "2000"}, {"FBMoney", "20"}, {"reputation", "100"}, {"FBMoney", "50"}};
    private final Map<Integer, ShopState> shopStates = new HashMap<Integer, ShopState>();

    private void answerShop(String action, String op, JsonObject params, Role role, JsonObject reply) {
        ShopState shop = shopStates.get(role.uid);
        if (shop == null) {
            shop = new ShopState();
            shopStates.put(role.uid, shop);
        }
        int now = (int) (System.currentTimeMillis() / 1000L);
        if (action.startsWith("pay")) {
            // no payment service stands behind this server: nothing is paid, nothing credited
            refuse(reply, "payment not available");
        } else if ("yellow".equals(action) && "exchangeFB".equals(op)) {
            int spent = intParam(params, "yellow");
            if (spent <= 0 || spent > role.amounts.get("Yellow")) {
                refuse(reply, "not enough points");
                return;
            }
            int gained = spent * EXCHANGE_RATE / 100;
            role.amounts.merge("Yellow", -spent, Integer::sum);
            role.amounts.merge("FBMoney", gained, Integer::sum);
            // the changes, which the client adds (FbMoneyReward 8200), not the new amounts
            reply.put(new Text("FBMoney"), gained);
            reply.put(new Text("Yellow"), -spent);
        } else if ("vipreward".equals(action) && "receive".equals(op)) {
            int level = intParam(params, "vipLevel");
            if (level > role.vipLevel || shop.vipClaimed.contains(level)) {
                refuse(reply, "reward not available");
                return;
            }
            shop.vipClaimed.add(level);
            reply.put(new Text("vipLevel"), level);
        } else if ("wreward".equals(action)) {
            int day = (now - shop.rewardStart) / 86400;
            if ("getReward".equals(op)) {
                if (day == shop.lastRewardDay) {
                    refuse(reply, "already claimed today");
                    return;
                }
                shop.lastRewardDay = day;
                // the day's reward, which the client takes from the reply's user (reputation is not kept)
                String[] given = LOGIN_REWARDS[shop.rewardDays % LOGIN_REWARDS.length];
                if (!"reputation".equals(given[0])) {
                    gain(role, given[0], Integer.parseInt(given[1]), reply);
                }
                shop.rewardDays++;
            }
            // the reward of each day (app.reward.data.RewardInfo.parseRewards: money, FBMoney or
            // reputation) under wreward, and the role's claimed days under mywreward
            JsonArray rewards = new JsonArray();
            for (String[] reward : LOGIN_REWARDS) {
                JsonObject o = new JsonObject();
                o.put(new Text(reward[0]), Integer.parseInt(reward[1]));
                rewards.add(o);
            }
            JsonObject list = new JsonObject();
            list.put(new Text("rewards"), rewards);
            reply.put(new Text("wreward"), list);
            JsonObject info = new JsonObject();
            info.put(new Text("days"), shop.rewardDays);
            info.put(new Text("startTime"), shop.rewardStart);
            reply.put(new Text("mywreward"), info);
        } else if ("reward".equals(action)) {
            // the player's rewards (8600 getmyreward, 8601 receive, 8602 receiveEntire): a daily
            // bonus of 100 money waits each day until it is received
            int day = now / 86400;
            if (("receive".equals(op) || "receiveEntire".equals(op))) {
                if (intParam(params, "id") != day || shop.bonusDay == day) {
                    refuse(reply, "no such reward");
                    return;
                }
                shop.bonusDay = day;
                // its 100 coins, which the client added itself (CommandDispatcher)
                gain(role, "money", 100, reply);
                return;
            }
            JsonArray rewards = new JsonArray();
            if (shop.bonusDay != day) {
                JsonObject bonus = new JsonObject();
                bonus.put(new Text("id"), new Text(String.valueOf(day)));
                bonus.put(new Text("reward"), new Text("gold:100"));
                bonus.put(new Text("desc"), new Text("daily bonus"));
                bonus.put(new Text("dateline"), day * 86400);
                rewards.add(bonus);
            }
            reply.put(new Text("myReward"), rewards);
        } else if ("shopping".equals(action) && "getDailyShopping".equals(op)) {
            // the daily shopping log (8300): nothing is bought here (recharge is refused), so no day has gold spent
            reply.put(new Text("dailyShopping"), new JsonArray());
        } else if ("mcard".equals(action)) {
            // 9100 getInfo, 9101 buyMonth (real money: refused), 9102 getReward
            if ("buyMonth".equals(op)) {
                refuse(reply, "payment not available");
                return;
            }
            if ("getReward".equals(op) && !(shop.cardStart <= now && now < shop.cardEnd)) {
                refuse(reply, "no month card");
                return;
            }
            JsonArray levels = new JsonArray();
            for (int[] level : MONTH_CARD_LEVELS) {
                JsonObject o = new JsonObject();
                o.put(new Text("lv"), level[0]);
                o.put(new Text("FBMoney"), level[1]);
                o.put(new Text("rep"), level[2]);
                o.put(new Text("mana"), level[3]);
                levels.add(o);
            }
            reply.put(new Text("mcard"), levels);
        } else if ("dailytarget".equals(action)) {
            // 1091 create (a new day starts the targets over), 1092 update (the client's counts: the
            // stand-in keeps its own, countTarget, but of CLIENT_TARGETS), 1094 getReward (claims the rewards up to
            // rewardProgress points: each newly reached tier's reward is paid, as the client adds it)
            int day = now / 86400;
            dailyTargets(role);
            JsonObject sent = "update".equals(op) ? params.getObject(new Text("items")) : null;
            for (String name : CLIENT_TARGETS) {
                if (sent != null && sent.has(new Text(name))) {
                    shop.targetProgress.put(name, Math.max(0, sent.getInt(new Text(name))));
                }
            }
            if ("getReward".equals(op)) {
                int progress = intParam(params, "rewardProgress");
                JsonArray tiers = dailyTargetSeed().getArray(new Text("reward"));
                java.util.List<String> paid = new java.util.ArrayList<String>();
                for (int i = 0; i < tiers.length(); i++) {
                    int points = tiers.getObject(i).getInt(new Text("actPercent"));
                    if (points > shop.rewardProgress && points <= progress) {
                        paid.add(tiers.getObject(i).getText(new Text("reward")).value);
                    }
                }
                if (paid.isEmpty() || progress > targetPoints(role, shop)) {
                    refuse(reply, paid.isEmpty() ? "reward already claimed" : "reward not reached");
                    showAmounts(role, reply);
                    paid.clear();
                } else {
                    shop.rewardProgress = progress;
                }
                // "Gold" the client adds to its coins, "YueLi" to its YueLi (VillageScreen)
                for (String reward : paid) {
                    for (String part : reward.split(";")) {
                        String[] kv = part.split(":");
                        gain(role, "Gold".equals(kv[0]) ? "money" : kv[0], Integer.parseInt(kv[1]), reply);
                    }
                }
            }
            // the progress by target name (the stand-in's counts, 0 where it counted none) and the
            // points claimed, at the reply's top (GameSession 1091/1092/1094: TaskBoard.applyProgress)
            JsonArray items = dailyTargetSeed().getArray(new Text("items"));
            for (int i = 0; i < items.length(); i++) {
                String name = items.getObject(i).getText(new Text("name")).value;
                reply.put(new Text(name), targetTimes(role, shop, name));
            }
            reply.put(new Text("rewardProgress"), shop.rewardProgress);
            reply.put(new Text("dayEndTime"), (day + 1) * 86400);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Role skills and the rig (villagecp/roleskill, 10600-10620). A shard is written
    // "skillId_level" (skill ids from 9501, levels 1 to 3), as the client splits them. The
    // stand-in's own rule: a round (start) costs one of the day's times and deals HAND_SIZE
    // shards from the pool into the hand; "out" moves a hand shard to the discard pile; buyTimes
    // adds a time; rig puts a role skill into a rig slot (1..5, 0 takes it out). The role knows
    // the five role skills at level 1. Kept per role uid.
    // ---------------------------------------------------------------------------------------

    private static final int HAND_SIZE = 5;

    /** One role's role-skill state: shard lists, counters and the rigged role skills. */
    static final class RoleSkills {
        java.util.List<String> pool = new java.util.ArrayList<String>();
        java.util.List<String> hold = new java.util.ArrayList<String>();
        java.util.List<String> discard = new java.util.ArrayList<String>();
        int times = 3;
        int buyTimes;
        int status;
        int energy = 100;
        Map<String, Integer> rig = new java.util.TreeMap<String, Integer>();
    }

    private final Map<Integer, RoleSkills> roleSkills = new HashMap<Integer, RoleSkills>();

    private JsonObject answerRoleSkill(String op, JsonObject params, Role role, JsonObject reply) {
        int uid = role == null ? intParam(params, "uid") : role.uid;
        RoleSkills mine = roleSkills.computeIfAbsent(uid, k -> new RoleSkills());
        if ("start".equals(op)) {
            if (mine.times <= 0) {
                return refuseRoleSkill(reply, "no rounds left today");
            }
            mine.times--;
            mine.status = 1;
            mine.pool.clear();
            mine.hold.clear();
            mine.discard.clear();
            for (int id = 9501; id <= 9505; id++) {
                for (int lv = 1; lv <= 3; lv++) {
                    mine.pool.add(id + "_" + lv);
                }
            }
            java.util.Collections.shuffle(mine.pool, new java.util.Random(uid * 31L + mine.times));
            while (mine.hold.size() < HAND_SIZE && !mine.pool.isEmpty()) {
                mine.hold.add(mine.pool.remove(0));
            }
        } else if ("out".equals(op)) {
            String shard = text(params, "changes");
            if (!mine.hold.remove(shard)) {
                return refuseRoleSkill(reply, "shard not in hand");
            }
            mine.discard.add(shard);
        } else if ("buyTimes".equals(op)) {
            // gold: roleSkillOther's BuyTimes, FBPrice and FBPriceSpan a round bought, Times a day
            if (mine.buyTimes >= ROUND_BUY_TIMES) {
                return refuseRoleSkill(reply, "no rounds left to buy today");
            }
            if (role == null || !charge(role, "FBMoney", ROUND_PRICE + ROUND_PRICE_SPAN * mine.buyTimes, reply)) {
                return reply;
            }
            mine.buyTimes++;
            mine.times++;
        } else if ("rig".equals(op)) {
            int slot = intParam(params, "index");
            if (slot < 0 || slot > 5) {
                return refuseRoleSkill(reply, "no such rig slot");
            }
            mine.rig.put(String.valueOf(intParam(params, "id")), slot);
        }
        putRoleSkills(mine, reply);
        return reply;
    }

    /** The role's shard lists and counters (myRoleSkillGM) and its role skills (myRoleSkill), as SkillData.loadMyRoleSkills reads them. */
    private static void putRoleSkills(RoleSkills mine, JsonObject reply) {
        JsonObject gm = new JsonObject();
        gm.put(new Text("isGuide"), 0);
        gm.put(new Text("poolNum"), mine.pool.size());
        gm.put(new Text("pool"), new Text(String.join(",", mine.pool)));
        gm.put(new Text("hold"), new Text(String.join(",", mine.hold)));
        gm.put(new Text("discard"), new Text(String.join(",", mine.discard)));
        gm.put(new Text("times"), mine.times);
        gm.put(new Text("buyTimes"), mine.buyTimes);
        gm.put(new Text("status"), mine.status);
        gm.put(new Text("energy"), mine.energy);
        reply.put(new Text("myRoleSkillGM"), gm);
        JsonArray skills = new JsonArray();
        for (int id = 9501; id <= 9505; id++) {
            JsonObject skill = new JsonObject();
            skill.put(new Text("rkId"), new Text(String.valueOf(id)));
            skill.put(new Text("exp"), 0);
            skill.put(new Text("lv"), 1);
            skill.put(new Text("index"), mine.rig.getOrDefault(String.valueOf(id), 0));
            skills.add(skill);
        }
        reply.put(new Text("myRoleSkill"), skills);
    }

    // The sky shop (villagecp/dragon getShopInfo 11200, buyShop 11201, refreshShop 11202): a
    // per-role offer of SKY_SHOP entries in the form DragonData reads ("key:amount,pets needed",
    // '|'-separated); a bought entry moves to itemsHad and its items come back as giftStuff; a
    // refresh counts up and offers the entries again. Kept per role uid.
    private static final String[] SKY_SHOP = {"2001:1,0", "2002:2,0", "2003:5,0"};
    /** A refresh's gold (dragonOther ShopRefreshFB) and what each earlier refresh adds (ShopRefreshAddFB). */
    static final int SKY_REFRESH_PRICE = 10;
    static final int SKY_REFRESH_PRICE_SPAN = 5;

    static final class SkyShop {
        java.util.List<String> items = new java.util.ArrayList<String>(java.util.Arrays.asList(SKY_SHOP));
        java.util.List<String> had = new java.util.ArrayList<String>();
        int refreshTimes;
    }

    private final Map<Integer, SkyShop> skyShops = new HashMap<Integer, SkyShop>();

    private JsonObject answerSkyShop(String op, JsonObject params, Role role, JsonObject reply) {
        SkyShop shop = skyShops.computeIfAbsent(role.uid, k -> new SkyShop());
        if ("buyShop".equals(op)) {
            // the client names the entry "key:amount"
            String item = text(params, "item");
            String bought = null;
            for (String entry : shop.items) {
                if (entry.startsWith(item + ",")) {
                    bought = entry;
                }
            }
            if (bought == null) {
                return refuseRoleSkill(reply, "not on offer");
            }
            shop.items.remove(bought);
            shop.had.add(bought);
            JsonObject stuff = new JsonObject();
            stuff.put(new Text(item.substring(0, item.indexOf(':'))), Integer.parseInt(item.substring(item.indexOf(':') + 1)));
            reply.put(new Text("giftStuff"), stuff);
            // and into the role's bag, as the game adds it (RequestRouter 11201)
            Text id = (Text) stuff.keys().get(0);
            addToBag(role, id, stuff.getInt(id));
        } else if ("refreshShop".equals(op)) {
            // gold: ShopRefreshFB and ShopRefreshAddFB a refresh made before (SkyShopScreen)
            if (!charge(role, "FBMoney", SKY_REFRESH_PRICE + SKY_REFRESH_PRICE_SPAN * shop.refreshTimes, reply)) {
                return reply;
            }
            shop.refreshTimes++;
            shop.items = new java.util.ArrayList<String>(java.util.Arrays.asList(SKY_SHOP));
            shop.had.clear();
        }
        JsonObject info = new JsonObject();
        info.put(new Text("resetDateline"), (int) (System.currentTimeMillis() / 1000) + 86400);
        info.put(new Text("refreshTimes"), shop.refreshTimes);
        info.put(new Text("items"), new Text(String.join("|", shop.items)));
        info.put(new Text("itemsHad"), new Text(String.join("|", shop.had)));
        reply.put(new Text("myDragonShop"), info);
        return reply;
    }

    // The dragon clone (seed table dragon_clone, villagecp/dragon clone 11000): one clone, the
    // last species, made from a pet of each of the first two species (BuildingLoader's formula
    // "p:first,second|gift:count|gift:count|m:cash", no gifts or cash asked here). The client
    // names the clone under a blank key. A role without both parents is refused with code 1; the
    // parents stay. The clone comes back as newPets.
    static JsonArray cloneSeed() {
        JsonObject clone = new JsonObject();
        clone.put(new Text(""), LAST_SPECIES);
        clone.put(new Text("formula"), new Text("p:" + FIRST_SPECIES + "," + (FIRST_SPECIES + 1) + "|2001:0|2002:0|m:0"));
        JsonArray clones = new JsonArray();
        clones.add(clone);
        return clones;
    }

    private JsonObject answerClone(JsonObject params, Role role, JsonObject reply) {
        CatchState st = catchByUid.computeIfAbsent(role.uid, k -> new CatchState());
        boolean first = false;
        boolean second = false;
        for (int[] pet : st.owned.values()) {
            first |= pet[0] == FIRST_SPECIES;
            second |= pet[0] == FIRST_SPECIES + 1;
        }
        if (intParam(params, "", 0) != LAST_SPECIES || !first || !second) {
            reply.put(new Text("code"), 1);
            reply.put(new Text("message"), new Text("the clone's parents are missing"));
            return reply;
        }
        JsonArray made = new JsonArray();
        made.add(ownPet(st, new int[] {LAST_SPECIES, 1, 1, 0, 0}, (int) (System.currentTimeMillis() / 1000L)));
        reply.put(new Text("newPets"), made);
        return reply;
    }

    // The door world (villagecp/dragon getGateInfo 11204, fight 11203): nine doors, 49001 to
    // 49009; a role may fight the door it has reached (its gate, 49001 at first) or one before it.
    // The stand-in's rule: a fight decides (playFight); a won fight at the gate opens the next door, and
    // past the ninth (49010) the sky world is open (DragonData.isUnlocked). Each fight counts in
    // times. A door beyond the gate is refused with code 1 (the handler shows the message). Kept
    // per role uid.
    private static final int FIRST_DOOR = 49001;
    private final Map<Integer, int[]> gates = new HashMap<Integer, int[]>();

    private JsonObject answerDoorWorld(String op, JsonObject params, Role role, JsonObject reply) {
        // the door reached and the fights made
        int[] gate = gates.computeIfAbsent(role.uid, k -> new int[] {FIRST_DOOR, 0});
        if ("fight".equals(op)) {
            int door = intParam(params, "DunId");
            if (door < FIRST_DOOR || door > gate[0]) {
                reply.put(new Text("code"), 1);
                reply.put(new Text("message"), new Text("this door is not open yet"));
                return reply;
            }
            gate[1]++;
            JsonObject sideA = userBase(role);
            sideA.put(new Text("uLv"), role.level);
            sideA.put(new Text("uAvatar"), new Text(""));
            JsonObject init = new JsonObject();
            init.put(new Text("A"), sideA);
            JsonObject result = new JsonObject();
            JsonObject report = new JsonObject();
            report.put(new Text("Init"), init);
            report.put(new Text("Result"), result);
            // the door's guard fights as the campaign's first stage's enemy
            fightTeams(CAMPAIGN_AREA + "01", sideA, init, report);
            JsonObject guard = init.getObject(new Text("B"));
            guard.put(new Text("uLv"), door - FIRST_DOOR + 1);
            guard.put(new Text("uName"), new Text("door " + door));
            // the role's formation fights the guard (playFight); no seed names a door's coins: a won
            // door pays the 10 its result shows, a lost one nothing and leaves the gate
            sideA.put(new Text("Monsters"), formationSlots(role.uid));
            if (playFight(init, report)) {
                gate[0] += door == gate[0] ? 1 : 0;
                result.put(new Text("money"), 10);
                gain(role, "money", 10, reply);
            }
            reply.put(new Text("report"), report);
        }
        JsonObject mine = new JsonObject();
        mine.put(new Text("times"), gate[1]);
        mine.put(new Text("DunId"), gate[0]);
        reply.put(new Text("myGate"), mine);
        return reply;
    }

    // The dragon's evolution (villagecp/dragon evolution 11207): the role's pet mypId of a species
    // that evolves (dragon_evolution: the clone) becomes the next species, at its level; the pet
    // comes back under myPets. Another pet is refused with code 1.
    private JsonObject answerEvolution(JsonObject params, Role role, JsonObject reply) {
        CatchState st = catchByUid.computeIfAbsent(role.uid, k -> new CatchState());
        int id = intParam(params, "mypId", 0);
        int[] pet = st.owned.get(id);
        if (pet == null || pet[0] != LAST_SPECIES) {
            reply.put(new Text("code"), 1);
            reply.put(new Text("message"), new Text("this pet does not evolve"));
            return reply;
        }
        pet[0] = DRAGON_EVOLVED;
        JsonObject o = new JsonObject();
        o.put(new Text("mypId"), id);
        o.put(new Text("pId"), pet[0]);
        o.put(new Text("pLevel"), pet[1]);
        JsonArray pets = new JsonArray();
        pets.add(o);
        reply.put(new Text("myPets"), pets);
        return reply;
    }

    // The dragon's vein (villagecp/dragon upVenation 11206): the role's dragon mypId takes the
    // next step of its track, the type's (vId, from 1) or with isBeiDong the passive's (vBeiDongId,
    // from 1001), as the vein form shows it (CyteRexPage): the seed dragon_venation's row of that id.
    // It charges what the game prices (Venation): lxdNum of item 999, Gold ten thousand coins each
    // and venationNum of the species' food item (HuntEntry.foodId: no seed here names one, so 0);
    // the stat of its column z1 (DragonGifts.skillId) adds to the pet's, and the track is at the
    // next id. The reply carries the pet's veins (myVenation) and what the bag lost (myGiftStuff,
    // counts the game adds: RequestRouter 11206). Another pet, a finished track or a role short is
    // refused with code 1, nothing changed. Kept per role uid and pet; a login carries them.
    private final Map<Integer, Map<Integer, JsonObject>> veins = new HashMap<Integer, Map<Integer, JsonObject>>();

    private JsonObject answerVein(JsonObject params, Role role, JsonObject reply) {
        int id = intParam(params, "mypId", 0);
        int[] pet = catchByUid.computeIfAbsent(role.uid, k -> new CatchState()).owned.get(id);
        JsonObject vein = veins.computeIfAbsent(role.uid, k -> new HashMap<Integer, JsonObject>()).get(id);
        if (vein == null) {
            vein = new JsonObject();
            vein.put(new Text("mypId"), id);
            vein.put(new Text("vId"), 1);
            vein.put(new Text("vBeiDongId"), 1001);
        }
        Text track = new Text(intParam(params, "isBeiDong", 0) != 0 ? "vBeiDongId" : "vId");
        JsonObject seeds = new JsonObject();
        dragonSeeds(seeds);
        JsonArray rows = seeds.getArray(new Text("dragon_venation"));
        JsonObject step = null;
        for (int i = 0; i < rows.length(); i++) {
            step = rows.getObject(i).getInt(new Text("vId")) == vein.getInt(track) ? rows.getObject(i) : step;
        }
        JsonObject bag = giftStuff.computeIfAbsent(role.uid, k -> new JsonObject());
        JsonObject lost = new JsonObject();
        String[][] costs = {{"999", "lxdNum"}, {"0", "venationNum"}};
        boolean lacking = step == null || role.amounts.get("money") < step.getInt(new Text("Gold")) * 10000;
        for (String[] cost : costs) {
            int held = bag.has(new Text(cost[0])) ? bag.getInt(new Text(cost[0])) : 0;
            lacking |= step != null && held < step.getInt(new Text(cost[1]));
        }
        if (pet == null || pet[0] < LAST_SPECIES || lacking) {
            refuse(reply, pet == null || pet[0] < LAST_SPECIES ? "this pet is no dragon"
                    : step == null ? "the track is finished" : "not enough to take the vein");
            showAmounts(role, reply);
            return reply;
        }
        charge(role, "money", step.getInt(new Text("Gold")) * 10000, reply);
        for (String[] cost : costs) {
            int num = step.getInt(new Text(cost[1]));
            if (num > 0) {
                addToBag(role, new Text(cost[0]), -num);
                lost.put(new Text(cost[0]), -num);
            }
        }
        String[] stat = step.getText(new Text("z1")).value.split(":");
        vein.put(new Text(stat[0]), (vein.has(new Text(stat[0])) ? vein.getInt(new Text(stat[0])) : 0) + Integer.parseInt(stat[1]));
        vein.put(track, vein.getInt(track) + 1);
        veins.get(role.uid).put(id, vein);
        JsonArray mine = new JsonArray();
        mine.add(vein);
        reply.put(new Text("myVenation"), mine);
        reply.put(new Text("myGiftStuff"), lost);
        return reply;
    }

    // The dragon's seed tables: dragon_venation, the veins of track 0 (vId 1..3, the dragon's
    // type) and track 1 (1001..1003, its passive), each a step of its track with one stat
    // ("name:value"), asking step items 999 and step times ten thousand coins (the species name no
    // food item, so no venationNum); dragon_evolution, the clone species' evolution (level, item
    // 999 and gold asked); dragonOther, the sky shop's limits.
    static void dragonSeeds(JsonObject reply) {
        JsonArray veins = new JsonArray();
        for (int track = 0; track < 2; track++) {
            for (int step = 1; step <= 3; step++) {
                JsonObject v = new JsonObject();
                v.put(new Text("vId"), track * 1000 + step);
                v.put(new Text("lxdNum"), step);
                v.put(new Text("Gold"), step);
                v.put(new Text("venationNum"), 0);
                v.put(new Text("z1"), new Text("HP:" + 10 * step));
                veins.add(v);
            }
        }
        reply.put(new Text("dragon_venation"), veins);
        JsonObject evolution = new JsonObject();
        evolution.put(new Text("pId"), LAST_SPECIES);
        evolution.put(new Text("pLv"), 1);
        evolution.put(new Text("lxdNum"), 0);
        evolution.put(new Text("Gold"), 0);
        evolution.put(new Text("venationNum"), 0);
        JsonArray evolutions = new JsonArray();
        evolutions.add(evolution);
        reply.put(new Text("dragon_evolution"), evolutions);
        JsonObject other = new JsonObject();
        other.put(new Text("ShopCeil"), SKY_SHOP.length);
        other.put(new Text("ShopRefreshFB"), SKY_REFRESH_PRICE);
        other.put(new Text("ShopRefreshAddFB"), SKY_REFRESH_PRICE_SPAN);
        reply.put(new Text("dragonOther"), other);
    }

    // The role skills' seed tables (SkillData.loadRoleSkills): roleSkill, the skills 9501..9505;
    // roleSkillOther, the experience of each level (LvExp) and the role level each rig slot opens
    // at (RigLv, compared with GameState.getLevel, the role's level: slot 1 opens at once).
    static final int ROUND_PRICE = 10;
    static final int ROUND_PRICE_SPAN = 10;
    static final int ROUND_BUY_TIMES = 5;

    static void roleSkillSeeds(JsonObject reply) {
        JsonArray skills = new JsonArray();
        for (int id = 9501; id <= 9505; id++) {
            JsonObject skill = new JsonObject();
            skill.put(new Text("Id"), id);
            skill.put(new Text("desc"), new Text("role skill " + id));
            skills.add(skill);
        }
        reply.put(new Text("roleSkill"), skills);
        JsonObject exp = new JsonObject();
        for (int lv = 1; lv <= 3; lv++) {
            exp.put(new Text(String.valueOf(lv)), (lv - 1) * 100);
        }
        JsonArray rigLv = new JsonArray();
        for (int slot = 1; slot <= 5; slot++) {
            JsonObject rig = new JsonObject();
            rig.put(new Text("num"), new Text(String.valueOf(slot)));
            rig.put(new Text("lv"), (slot - 1) * 10);
            rigLv.add(rig);
        }
        JsonObject other = new JsonObject();
        other.put(new Text("LvExp"), exp);
        other.put(new Text("RigLv"), rigLv);
        // a round bought (answerRoleSkill buyTimes): its gold price, the rise a round bought, rounds a day
        JsonObject buy = new JsonObject();
        buy.put(new Text("FBPrice"), ROUND_PRICE);
        buy.put(new Text("FBPriceSpan"), ROUND_PRICE_SPAN);
        buy.put(new Text("Times"), ROUND_BUY_TIMES);
        other.put(new Text("BuyTimes"), buy);
        reply.put(new Text("roleSkillOther"), other);
    }

    private static JsonObject refuseRoleSkill(JsonObject reply, String message) {
        reply.put(new Text("code"), 1);
        reply.put(new Text("message"), new Text(message));
        return reply;
    }
    // ---- end of role skills and the rig ---------------------------------------------------------------------

    // ==== Gear (villagecp gem, gemCompose, artifacts2, tech, contract, lifeskill) ====
    /** Per uid: the gems by myGemId, with the keys Gem.readSave reads (myGemId, GemId, gLevel, exp, mypId). */
    private final Map<Integer, Map<Integer, JsonObject>> gearGems = new HashMap<Integer, Map<Integer, JsonObject>>();
    /** Per uid: the gem machine's fourteen slots (gem type, 0 empty) and its five finder counts. */
    private final Map<Integer, int[]> gemFindSlots = new HashMap<Integer, int[]>();
    private final Map<Integer, int[]> gemFindCounts = new HashMap<Integer, int[]>();
    /** The coins each of the five finders costs (the client's own prices, ResourceScene.levelCosts). */
    private static final int[] GEM_FIND_COSTS = {8000, 10000, 20000, 40000, 60000};
    /** The gem bag's places (GemInventory.count), which no table names: a guess. */
    static final int GEM_BAG_SIZE = 6;
    /** Per uid: the artifacts by myartifactsId (artifactsId, AId, BId, CId, artifactsLevel, mypId). */
    private final Map<Integer, Map<Integer, JsonObject>> gearArtifacts = new HashMap<Integer, Map<Integer, JsonObject>>();
    /** Per uid: the role's bag (the login's and the artifacts' myGiftStuff), counts by item id. */
    private final Map<Integer, JsonObject> giftStuff = new HashMap<Integer, JsonObject>();

    /** Adds num of the item id to the role's bag. */
    private void addToBag(Role role, Text id, int num) {
        JsonObject bag = giftStuff.computeIfAbsent(role.uid, k -> new JsonObject());
        bag.put(id, (bag.has(id) ? bag.getInt(id) : 0) + num);
    }

    /** Where a gem (myGemId) of the role of an account is: "mypId,index" (null for one not held). */
    public synchronized String gem(String account, int myGemId) {
        Role role = rolesByAccount.get(account);
        JsonObject gem = role == null ? null : gearGems.getOrDefault(role.uid, new HashMap<Integer, JsonObject>()).get(myGemId);
        return gem == null ? null : gem.getInt(new Text("mypId")) + "," + gem.getInt(new Text("index"));
    }

    /** How many of a stuff item (a forge material) the role of an account holds now. */
    public synchronized int stuff(String account, String item) {
        Role role = rolesByAccount.get(account);
        JsonObject stuff = role == null ? null : giftStuff.get(role.uid);
        return stuff != null && stuff.has(new Text(item)) ? stuff.getInt(new Text(item)) : 0;
    }
    /** Per uid: technology levels by tech id; contract levels by pet; life skill levels by skill. */
    private final Map<Integer, Map<Integer, Integer>> techLevels = new HashMap<Integer, Map<Integer, Integer>>();
    private final Map<Integer, Map<Integer, Integer>> contractLevels = new HashMap<Integer, Map<Integer, Integer>>();
    private final Map<Integer, Map<Integer, Integer>> lifeSkills = new HashMap<Integer, Map<Integer, Integer>>();
    private int nextGearId = 1;

    /** A role's levels kept here as rows of two fields: the id under idKey, its level under levelKey. */
    private static JsonArray levelRows(Map<Integer, Integer> levels, String idKey, String levelKey) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, Integer> level : (levels == null ? new HashMap<Integer, Integer>() : levels).entrySet()) {
            JsonObject row = new JsonObject();
            row.put(new Text(idKey), level.getKey());
            row.put(new Text(levelKey), level.getValue());
            rows.add(row);
        }
        return rows;
    }

    /** The level the role of an account holds here: of a tech ("tech", by its id) or of a pet's contract ("contract", by mypId); 0 for none. */
    public synchronized int level(String account, String kind, int id) {
        Role role = rolesByAccount.get(account);
        Map<Integer, Integer> levels = role == null ? null : ("tech".equals(kind) ? techLevels : contractLevels).get(role.uid);
        return levels == null ? 0 : levels.getOrDefault(id, 0);
    }

    private void answerGear(String module, String action, String op, JsonObject params, Role role, JsonObject reply) {
        if (!"villagecp".equals(module)) {
            return;
        }
        Map<Integer, JsonObject> gems = gearGems.computeIfAbsent(role.uid, k -> new HashMap<Integer, JsonObject>());
        int[] slots = gemFindSlots.computeIfAbsent(role.uid, k -> new int[14]);
        int[] counts = gemFindCounts.computeIfAbsent(role.uid, k -> new int[] {1, 0, 0, 0, 0});
        if ("gem".equals(action)) {
            JsonObject gem = gems.get(intParam(params, "myGemId"));
            if ("findGem".equals(op)) {
                // 9401: the finder at NPC (0 in auto mode) finds a gem into the first free slot
                // and opens the next finder; record entries are "counts,kind,payload,count"
                int npc = Math.max(0, Math.min(4, intParam(params, "NPC")));
                // coins: the finder's price; in auto mode the highest open finder's (ResourceScene.levelCosts)
                int finder = npc;
                for (int i = 0; intParam(params, "isAuto") == 1 && i < counts.length; i++) {
                    finder = counts[i] > 0 ? i : finder;
                }
                if (!charge(role, "money", GEM_FIND_COSTS[finder], reply)) {
                    return;
                }
                int free = 0;
                while (free < 14 && slots[free] != 0) {
                    free++;
                }
                StringBuilder key = new StringBuilder();
                counts[Math.min(4, npc + 1)] = 1;
                for (int c : counts) {
                    key.append(c);
                }
                JsonArray records = new JsonArray();
                if (free < 14) {
                    slots[free] = 101 + npc;
                    records.add(new Text(key + ",1," + slots[free] + ",1"));
                } else {
                    records.add(new Text(key + ",2,0,1"));
                }
                reply.put(new Text("record"), records);
            } else if ("quickSolution".equals(op) || "solutionFind".equals(op)) {
                // 9402 breaks every slot, 9404 the one at index, into gem exp
                int exp = 0;
                for (int i = 0; i < 14; i++) {
                    if (slots[i] != 0 && ("quickSolution".equals(op) || i == intParam(params, "index"))) {
                        exp += 10;
                        slots[i] = 0;
                    }
                }
                reply.put(new Text("myGemFind"), gemFind(slots, exp));
            } else if ("packGem".equals(op)) {
                // 9403: the slot's gem goes into the bag
                int index = intParam(params, "index");
                if (index < 0 || index >= 14 || slots[index] == 0) {
                   reply.put(new Text("code"), -1);
                    reply.put(new Text("message"), new Text("no gem"));
                    return;
                }
                JsonObject packed = newGem(gems, slots[index]);
                slots[index] = 0;
                reply.put(new Text("myGem"), packed);
                reply.put(new Text("myGemFind"), gemFind(slots, 0));
            } else if (gem == null && !"exchange".equals(op)) {
               reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text("no gem"));
            } else if ("upLvGem".equals(op)) {
                gem.put(new Text("gLevel"), gem.getInt(new Text("gLevel")) + 1);
                reply.put(new Text("myGem"), gem);
            } else if ("rig".equals(op) && !catchByUid.computeIfAbsent(role.uid, k -> new CatchState()).owned.containsKey(intParam(params, "mypId"))) {
                reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text("no such pet"));
            } else if ("rig".equals(op)) {
                gem.put(new Text("mypId"), intParam(params, "mypId"));
                gem.put(new Text("index"), intParam(params, "index"));
                reply.put(new Text("myGem"), gem);
            } else if ("take".equals(op)) {
                gem.put(new Text("mypId"), 0);
                gem.put(new Text("index"), 0);
                reply.put(new Text("myGem"), gem);
            } else if ("solution".equals(op)) {
                gems.remove(gem.getInt(new Text("myGemId")));
            } else if ("exchange".equals(op)) {
                JsonObject a = gems.get(intParam(params, "myGemId1"));
                JsonObject b = gems.get(intParam(params, "myGemId2"));
                if (a != null && b != null) {
                    // the gems swap owner and slot, as the game's exchange does (PetTradeHandler)
                    for (String k : new String[] {"mypId", "index"}) {
                        int v = a.getInt(new Text(k));
                        a.put(new Text(k), b.getInt(new Text(k)));
                        b.put(new Text(k), v);
                    }
                }
            }
        } else if ("gemCompose".equals(action) && "compose".equals(op)) {
            // 9602: a gem of the type named (the recipe's result; RewardApplier reads the list myGems)
            // from two loose gems of the id below (gemSeed), listed taken under delGems; refused
            // for too few (a full bag takes it: RewardApplier takes delGems out before it puts it in)
            JsonArray taken = new JsonArray();
            for (JsonObject g : gems.values()) {
                if (g.getInt(new Text("mypId")) == 0 && g.getInt(new Text("GemId")) == intParam(params, "GemId") - 1 && taken.items.size() < 2) {
                    taken.add(g.getInt(new Text("myGemId")));
                }
            }
            if (taken.items.size() < 2) {
                reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text("too few gems"));
                return;
            }
            for (int i = 0; i < taken.items.size(); i++) {
                gems.remove(taken.getInt(i));
            }
            JsonArray made = new JsonArray();
            made.add(newGem(gems, intParam(params, "GemId")));
            reply.put(new Text("delGems"), taken);
            reply.put(new Text("myGems"), made);
        } else if ("artifacts2".equals(action)) {
            answerArtifacts(op, params, role, reply);
        } else if ("dungeon".equals(action) && "updatedun".equals(op) && reply.getArray(new Text("record")) != null) {
            // a won campaign stage's records (2007) carry its drops, the Dungeon seed's Drops
            // "item,min,max,chance" (Reward.load; here sure ones, each its min), as giftStuff
            // (GameRecord.read adds them to the bag), and the role's stuff takes them: the
            // forge's materials (artifactSeed)
            JsonObject stuff = giftStuff.computeIfAbsent(role.uid, k -> new JsonObject());
            JsonArray stages = dungeonSeed().getArray(new Text("dungeon"));
            JsonArray records = reply.getArray(new Text("record"));
            String drops = "";
            for (int i = 0; i < stages.items.size(); i++) {
                drops = text(stages.getObject(i), "DunId").equals(text(params, "dunId")) ? text(stages.getObject(i), "Drops") : drops;
            }
            for (int r = 0; r < records.items.size(); r++) {
                JsonObject got = new JsonObject();
                for (String drop : drops.isEmpty() ? new String[0] : drops.split("\\|")) {
                    Text item = new Text(drop.split(",")[0]);
                    got.put(item, Integer.parseInt(drop.split(",")[1]));
                    stuff.put(item, (stuff.has(item) ? stuff.getInt(item) : 0) + got.getInt(item));
                }
                records.getObject(r).put(new Text("giftStuff"), got);
            }
        } else if ("tech".equals(action) && "uptech".equals(op)) {
            // 6200: the tech goes one level up for the seed's YueLi of its level (TechDef.getCost);
            // a refusal carries the tech's level as it stands, which UpgradeCallback sets
            int id = intParam(params, "id");
            Map<Integer, Integer> levels = techLevels.computeIfAbsent(role.uid, k -> new HashMap<Integer, Integer>());
            JsonObject tech = null;
            for (int i = 0; i < techSeed().items.size(); i++) {
                tech = techSeed().getObject(i).getInt(new Text("techId")) == id ? techSeed().getObject(i) : tech;
            }
            int level = levels.getOrDefault(id, 0);
            reply.put(new Text("techId"), id);
            reply.put(new Text("techLevel"), level);
            if (tech == null) {
                refuse(reply, "no such tech");
                showAmounts(role, reply);
            } else if (charge(role, "YueLi", tech.getInt(new Text("A")) * level * level + tech.getInt(new Text("B")) * level
                    + tech.getInt(new Text("C")), reply)) {
                levels.put(id, level + 1);
                reply.put(new Text("techLevel"), level + 1);
            }
        } else if ("contract".equals(action) && "upLevel".equals(op)) {
            // 7500: the pet's contract goes to the seed's next tier (from the first, every pet's
            // start) for that tier's souls
            Map<Integer, Integer> levels = contractLevels.computeIfAbsent(role.uid, k -> new HashMap<Integer, Integer>());
            int pId = intParam(params, "mypId");
            JsonArray tiers = contractSeed();
            int current = levels.getOrDefault(pId, tiers.getObject(0).getInt(new Text("contractId")));
            int next = 1;
            while (next < tiers.items.size() && tiers.getObject(next - 1).getInt(new Text("contractId")) != current) {
                next++;
            }
            role.amounts.putIfAbsent("soul", 0);
            if (next >= tiers.items.size()) {
                refuse(reply, "no next contract");
                showAmounts(role, reply);
            } else if (charge(role, "soul", tiers.getObject(next).getInt(new Text("soul")), reply)) {
                levels.put(pId, tiers.getObject(next).getInt(new Text("contractId")));
            }
        } else if ("lifeskill".equals(action) && ("create".equals(op) || "update".equals(op))) {
            // 7500, 7501: the skill's next step for the souls the seed's stages name (one a step)
            int skill = intParam(params, "skillId");
            Map<Integer, Integer> steps = lifeSkills.computeIfAbsent(role.uid, k -> new HashMap<Integer, Integer>());
            java.util.List<Integer> costs = new java.util.ArrayList<Integer>();
            for (int i = 0; i < lifeSkillSeed().items.size(); i++) {
                JsonObject row = lifeSkillSeed().getObject(i);
                for (int s = 0; row.getInt(new Text("skillId")) == skill && row.has(new Text("stage" + s)); s++) {
                    for (String cost : row.getText(new Text("stage" + s)).value.split(":")[1].split("\\|")) {
                        costs.add(Integer.parseInt(cost));
                    }
                }
            }
            int done = steps.getOrDefault(skill, 0);
            role.amounts.putIfAbsent("soul", 0);
            if (done >= costs.size()) {
                refuse(reply, "no next step");
                showAmounts(role, reply);
            } else if (charge(role, "soul", costs.get(done), reply)) {
                steps.put(skill, done + 1);
            }
        }
    }

    /**
     * The technology seed (6200's table): per tech the keys TechTable.loadTechs reads (the first two
     * open at player level 1); the cost of a level is A*level*level + B*level + C in YueLi.
     */
    private static JsonArray techSeed() {
        String[] effects = {"hp:20", "pg:5", "pf:5", "jg:5", "jf:5"};
        JsonArray techs = new JsonArray();
        for (int i = 0; i < effects.length; i++) {
            JsonObject tech = new JsonObject();
            tech.put(new Text("techId"), 9801 + i);
            tech.put(new Text("level"), Math.max(1, 5 * i - 4));
            tech.put(new Text("A"), 10);
            tech.put(new Text("B"), 50);
            tech.put(new Text("C"), 20);
            tech.put(new Text("desc"), new Text("tech " + (9801 + i) + ": " + effects[i]));
            tech.put(new Text("effect"), new Text(effects[i]));
            techs.add(tech);
        }
        return techs;
    }

    /**
     * The gem table (GemInventory.loadDefinitions): gem ids 101-110, the ones the gem machine's
     * five finders find (101-105) and those composing makes of them (one id up, of two); quality and
     * stats grow with the id.
     */
    private static JsonObject gemSeed() {
        JsonObject table = new JsonObject();
        for (int id = 101; id <= 110; id++) {
            JsonObject gem = new JsonObject();
            gem.put(new Text("level"), 1);
            gem.put(new Text("quality"), 1 + (id - 101) / 2);
            gem.put(new Text("growthType"), 1);
            gem.put(new Text("nameId"), 0);
            gem.put(new Text("baseHp"), 10 * (id - 100));
            gem.put(new Text("hpPerLevel"), 2 * (id - 100));
            table.put(new Text(String.valueOf(id)), gem);
        }
        return table;
    }

    /**
     * The gem level table (GemInventory.loadLevels; its name is a guess): per growth type of
     * gemSeed (only 1), the experience levels 0..12 reach, 100 more a level.
     */
    private static JsonObject gemLevelSeed() {
        JsonObject table = new JsonObject();
        JsonArray levels = new JsonArray();
        for (int level = 0; level <= 12; level++) {
            levels.add(100 * (level + 1));
        }
        table.put(new Text("1"), levels);
        return table;
    }

    /**
     * The contract table (ContractManager.loadTemplates), tiers in upgrade order: per tier the
     * souls it costs, the pet level it needs (none up to the third tier) and the HP it gives; the
     * first tier is every pet's start.
     */
    private static JsonArray contractSeed() {
        JsonArray tiers = new JsonArray();
        for (int i = 0; i < 5; i++) {
            JsonObject tier = new JsonObject();
            tier.put(new Text("contractId"), 1 + i);
            tier.put(new Text("soul"), 20 * i);
            tier.put(new Text("level"), Math.max(0, 5 * (i - 2)));
            tier.put(new Text("HP"), 50 * i);
            tiers.add(tier);
        }
        return tiers;
    }

    /**
     * The life skill table (CraftRecipes.load): per skill the player level it needs and its
     * stages, each "stage:cost|cost|..." in souls, one cost a level.
     */
    private static JsonArray lifeSkillSeed() {
        JsonArray skills = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject skill = new JsonObject();
            skill.put(new Text("skillId"), 9901 + i);
            skill.put(new Text("level"), 1 + 10 * i);
            skill.put(new Text("stage0"), new Text("1:10|20|30"));
            skill.put(new Text("stage1"), new Text("2:40|50"));
            skills.add(skill);
        }
        return skills;
    }

    private JsonObject newGem(Map<Integer, JsonObject> gems, int type) {
        JsonObject gem = new JsonObject();
        int id = nextGearId++;
        gem.put(new Text("myGemId"), id);
        gem.put(new Text("GemId"), type);
        gem.put(new Text("gLevel"), 1);
        gem.put(new Text("exp"), 0);
        gem.put(new Text("mypId"), 0);
        gems.put(id, gem);
        return gem;
    }

    private static JsonObject gemFind(int[] slots, int changeExp) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < slots.length; i++) {
            ids.append(i == 0 ? "" : ",").append(slots[i] == 0 ? "" : String.valueOf(slots[i]));
        }
        JsonObject find = new JsonObject();
        find.put(new Text("GemIds"), new Text(ids.toString()));
        find.put(new Text("changeExp"), changeExp);
        return find;
    }

    /**
     * The daily targets (TaskBoard.loadConfig): every task the client counts, by its counter name
     * (TaskBoard's keys but the rewards' YueLi and Gold; TaskBoard.addProgress finds its task by
     * that name), three times each at five points a time, and the rewards at 10 and 30 points.
     */
    private static JsonObject dailyTargetSeed() {
        JsonObject table = new JsonObject();
        JsonArray items = new JsonArray();
        // index 101 + the slot whose "go" leads to the task's place (game/action/ActionHandler
        // mode 1: 0 the lottery, 5 and 6 the world map, 7 the arena, 8 the furnace, 9 the city
        // map, 11 the gem finds, 19 worship, 22 and 23 the escorts; the rest are guesses)
        String[] names = {"dayLottery", "goldTrade", "manaTrade", "strengthenPet", "collMoney", "dungeon",
                "dungeonHigh", "arena", "furnace", "catchPet", "upPetGift", "gem", "sendTrade", "feedPet",
                "magicspace", "acceptTrade", "hunterPet", "manaFree", "train", "worship", "lookup", "upTech",
                "escort", "intercept", "collGoods"};
        for (int i = 0; i < names.length; i++) {
            JsonObject item = new JsonObject();
            item.put(new Text("index"), 101 + i);
            item.put(new Text("name"), new Text(names[i]));
            item.put(new Text("item"), new Text(names[i]));
            item.put(new Text("timesMax"), 3);
            item.put(new Text("score"), 5);
            items.add(item);
        }
        table.put(new Text("items"), items);
        JsonArray rewards = new JsonArray();
        for (int points : new int[] {10, 30}) {
            JsonObject reward = new JsonObject();
            reward.put(new Text("actPercent"), points);
            reward.put(new Text("reward"), new Text("Gold:" + points + ";YueLi:" + 10 * points));
            rewards.add(reward);
        }
        table.put(new Text("reward"), rewards);
        return table;
    }

    /**
     * The artifact table (ArtifactManager.loadConfig): the six artifact kinds 121-126 (the pet's
     * six positions) each with a forge recipe ("0|money;item|count", the first pair the money it
     * asks), the gold each kind asks (needLevel) and the pet level of each position
     * (needPetLevel), the prices, and the levels 0-15 (a refine stone 900 a step, and 50 coins and
     * 10 YueLi more a level).
     */
    private static JsonObject artifactSeed() {
        JsonObject table = new JsonObject();
        table.put(new Text("unlockFBPrice"), 10);
        table.put(new Text("needLevel"), new Text("10|20|30|40|50|60"));
        table.put(new Text("needPetLevel"), new Text("1|5|10|15|20|25"));
        for (String k : new String[] {"StuffFBPrice", "YueLiFBPrice", "refreshFBPrice", "safeFBPrice"}) {
            table.put(new Text(k), 5);
        }
        JsonArray stones = new JsonArray();
        for (int n : new int[] {1, 10, 100}) {
            JsonObject tier = new JsonObject();
            tier.put(new Text("FBPrice"), 2 * n);
            tier.put(new Text("num"), n);
            stones.add(tier);
        }
        table.put(new Text("900FBPrice"), stones);
        JsonArray levels = new JsonArray();
        for (int level = 0; level <= 15; level++) {
            JsonObject row = new JsonObject();
            row.put(new Text("aLevel"), level);
            row.put(new Text("chances"), level < 15 ? 100 - 5 * level : 0);
            row.put(new Text("gold"), 50 * (level + 1));
            row.put(new Text("YueLi"), 10 * (level + 1));
            row.put(new Text("color"), 0);
            row.put(new Text("stuff"), new Text("900|1;"));
            row.put(new Text("PG"), 10 * level);
            row.put(new Text("HP"), 20 * level);
            levels.add(row);
        }
        table.put(new Text("Level"), levels);
        JsonArray forge = new JsonArray();
        for (int id = 121; id <= 126; id++) {
            JsonObject recipe = new JsonObject();
            recipe.put(new Text("id"), id);
            recipe.put(new Text("stuff"), new Text("0|" + 100 * (id - 120) + ";9001|" + (id - 120)));
            for (String k : new String[] {"hole1", "hole2", "hole3"}) {
                recipe.put(new Text(k), new Text("101;102"));
            }
            forge.add(recipe);
        }
        table.put(new Text("Forge"), forge);
        return table;
    }

    /** villagecp/artifacts2: forge 7300, allocate 7301, unlock 7302, upLevel 7303, resolve 7304, buyRefineStone 7305, refresh 7306. */
    private void answerArtifacts(String op, JsonObject params, Role role, JsonObject reply) {
        Map<Integer, JsonObject> owned = gearArtifacts.computeIfAbsent(role.uid, k -> new HashMap<Integer, JsonObject>());
        JsonObject stuff = giftStuff.computeIfAbsent(role.uid, k -> new JsonObject());
        Text stone = new Text("900");
        JsonArray list = new JsonArray();
        if ("forge".equals(op)) {
            // the kind's recipe (artifactSeed): the coins of its first pair (ForgeScreen compares
            // them with the role's coins), the gold the kind asks (needLevel) and its materials
            // from the role's own stuff; with useFB 1 a missing material costs StuffFBPrice gold
            // (ForgeClickHandler). Refused with a negative code: the forge's handler
            // (ArtifactRequests 7300) adds the reply's first artifact whatever the code, and the
            // client checks all three before it asks
            JsonObject seed = artifactSeed();
            String[] pairs = {"0|0"};
            for (int i = 0; i < seed.getArray(new Text("Forge")).items.size(); i++) {
                JsonObject recipe = seed.getArray(new Text("Forge")).getObject(i);
                pairs = recipe.getInt(new Text("id")) == intParam(params, "artifactsId") ? recipe.getText(new Text("stuff")).value.split(";") : pairs;
            }
            String[] golds = seed.getText(new Text("needLevel")).value.split("\\|");
            int kind = intParam(params, "artifactsId") - 121;
            int gold = kind >= 0 && kind < golds.length ? Integer.parseInt(golds[kind]) : 0;
            int missing = 0;
            for (int i = 1; i < pairs.length; i++) {
                Text item = new Text(pairs[i].split("\\|")[0]);
                missing += Math.max(0, Integer.parseInt(pairs[i].split("\\|")[1]) - (stuff.has(item) ? stuff.getInt(item) : 0));
            }
            gold += intParam(params, "useFB") == 1 ? missing * seed.getInt(new Text("StuffFBPrice")) : 0;
            int money = Integer.parseInt(pairs[0].split("\\|")[1]);
            if (pairs.length == 1 || missing > 0 && intParam(params, "useFB") != 1
                    || money > role.amounts.get("money") || gold > role.amounts.get("FBMoney")) {
                reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text(pairs.length == 1 ? "no such recipe" : "not enough to forge"));
                showAmounts(role, reply);
                return;
            }
            charge(role, "money", money, reply);
            charge(role, "FBMoney", gold, reply);
            for (int i = 1; i < pairs.length; i++) {
                Text item = new Text(pairs[i].split("\\|")[0]);
                stuff.put(item, Math.max(0, (stuff.has(item) ? stuff.getInt(item) : 0) - Integer.parseInt(pairs[i].split("\\|")[1])));
            }
            JsonObject art = new JsonObject();
            int id = nextGearId++;
            art.put(new Text("myartifactsId"), id);
            // and under the key a team's artifacts carry it (ArtifactManager.load, the login's list)
            art.put(new Text("myArtifactsId"), id);
            art.put(new Text("artifactsId"), intParam(params, "artifactsId"));
            art.put(new Text("AId"), 1);
            art.put(new Text("artifactsLevel"), 0);
            art.put(new Text("mypId"), 0);
            owned.put(id, art);
            list.add(art);
        } else if ("buyRefineStone".equals(op)) {
            // the tier of 900FBPrice whose num is asked (StatUpgrade sends a tier's num), its FBPrice in gold
            JsonArray tiers = artifactSeed().getArray(new Text("900FBPrice"));
            int price = -1;
            for (int i = 0; i < tiers.items.size(); i++) {
                price = tiers.getObject(i).getInt(new Text("num")) == intParam(params, "num") ? tiers.getObject(i).getInt(new Text("FBPrice")) : price;
            }
            if (price < 0) {
                refuse(reply, "no such tier");
                showAmounts(role, reply);
            } else if (charge(role, "FBMoney", price, reply)) {
                stuff.put(stone, (stuff.has(stone) ? stuff.getInt(stone) : 0) + intParam(params, "num"));
            }
        } else {
            JsonObject art = owned.get(intParam(params, "myartifactsId"));
            if (art == null) {
               reply.put(new Text("code"), -1);
                reply.put(new Text("message"), new Text("no artifact"));
                return;
            }
            if ("allocate".equals(op)) {
                art.put(new Text("mypId"), intParam(params, "mypId"));
            } else if ("unlock".equals(op)) {
                // unlockFBPrice gold (ArtifactActionHandler2 checks it before it asks); refused, the artifact stays
                if (charge(role, "FBMoney", artifactSeed().getInt(new Text("unlockFBPrice")), reply)) {
                    art.put(new Text(art.has(new Text("BId")) ? "CId" : "BId"), 1);
                }
            } else if ("upLevel".equals(op)) {
                // what ArtifactDetailScreen.tryUpgrade checks, by the current level's row: its
                // stones (stuff), its gold in coins and its YueLi (as updateLabels reads them), with
                // useSafe safeFBPrice gold; the row's chances roll. A failed roll with useSafe keeps
                // the level; without it the level falls to the row's punish, or the artifact breaks
                // (act "break", which the 7303 handler removes) where punish is negative (guess)
                int stones = stuff.has(stone) ? stuff.getInt(stone) : 0;
                int level = art.getInt(new Text("artifactsLevel"));
                JsonObject seed = artifactSeed();
                JsonObject row = seed.getArray(new Text("Level")).getObject(level);
                int need = Integer.parseInt(row.getText(new Text("stuff")).value.split("[|;]")[1]);
                boolean safe = intParam(params, "useSafe") == 1;
                int safePrice = safe ? seed.getInt(new Text("safeFBPrice")) : 0;
                art.put(new Text("act"), new Text("update"));
                if (row.getInt(new Text("chances")) == 0 || stones < need || row.getInt(new Text("gold")) > role.amounts.get("money")
                        || row.getInt(new Text("YueLi")) > role.amounts.get("YueLi") || safePrice > role.amounts.get("FBMoney")) {
                    refuse(reply, "not enough to upgrade");
                    showAmounts(role, reply);
                } else {
                    stuff.put(stone, stones - need);
                    charge(role, "money", row.getInt(new Text("gold")), reply);
                    charge(role, "YueLi", row.getInt(new Text("YueLi")), reply);
                    charge(role, "FBMoney", safePrice, reply);
                    int punish = row.getInt(new Text("punish"));
                    boolean up = luck.nextInt(100) < row.getInt(new Text("chances"));
                    art.put(new Text("artifactsLevel"), up ? level + 1 : safe || punish < 0 ? level : punish);
                    if (!up && !safe && punish < 0) {
                        owned.remove(art.getInt(new Text("myartifactsId")));
                        art.put(new Text("act"), new Text("break"));
                    }
                }
            } else if ("resolve".equals(op)) {
                owned.remove(art.getInt(new Text("myartifactsId")));
            } else if ("refresh".equals(op)) {
                // this reply names the id myArtifactsId; refreshFBPrice gold
                JsonObject fresh = new JsonObject();
                fresh.put(new Text("myArtifactsId"), art.getInt(new Text("myartifactsId")));
                boolean paid = charge(role, "FBMoney", artifactSeed().getInt(new Text("refreshFBPrice")), reply);
                for (String k : new String[] {"AId", "BId", "CId"}) {
                    if (paid && art.has(new Text(k))) {
                        art.put(new Text(k), art.getInt(new Text(k)) % 8 + 1);
                        fresh.put(new Text(k), art.getInt(new Text(k)));
                    }
                }
                art = fresh;
            }
            list.add(art);
        }
        reply.put(new Text("myArtifacts"), list);
        reply.put(new Text("myGiftStuff"), stuff);
    }
    // ==== end of gear ====

    // Escort and rob (villagecp/escort). The stand-in's own rule: an escort takes
    // ESCORT_SECONDS and pays more for a better NPC (index 0 to 4); a role escorts ESCORT_TIMES and
    // robs ROB_TIMES times, an escort is robbed at most ROBBED_TIMES times, a rob takes a tenth of
    // the escort's money and starts a ROB_COOLDOWN second cooldown. Kept per role uid.
    // ---------------------------------------------------------------------------------------

    private static final int ESCORT_SECONDS = 1800;
    private static final int ESCORT_TIMES = 3;
    private static final int ROB_TIMES = 3;
    private static final int ROBBED_TIMES = 2;
    private static final int ROB_COOLDOWN = 600;

    /** One role's escort: the NPC chosen, the escort on the road and the day's counters. */
    static final class Escort {
        int npcId;
        int refreshTimes;
        int dateline;
        int money;
        int reputation;
        int robbedTimes;
        int escortTimes;
        int robTimes;
        int robDateline;
    }

    /**
     * The escort table (EscortManager.loadNpcConfig): the five NPCs with what an escort of each
     * pays here, the refresh prices, the day's escorts and robs, a rob's tenth and its cooldown.
     */
    static JsonObject escortSeed() {
        JsonArray npcs = new JsonArray();
        for (int i = 0; i < 5; i++) {
            JsonObject npc = new JsonObject();
            npc.put(new Text("baseMoney"), 0);
            npc.put(new Text("MinMoney"), (i + 1) * 1000);
            npc.put(new Text("reputation"), (i + 1) * 10);
            npc.put(new Text("duration"), ESCORT_SECONDS);
            npc.put(new Text("probability"), 20);
            npcs.add(npc);
        }
        JsonObject refresh = new JsonObject();
        refresh.put(new Text("FBPriceHighNPC"), 20);
        refresh.put(new Text("FBPrice"), 2);
        refresh.put(new Text("FBPriceSpan"), 2);
        JsonObject rob = new JsonObject();
        rob.put(new Text("baseProfitRate"), 10);
        rob.put(new Text("decreaseProfitRate"), 0);
        rob.put(new Text("levelSpan"), 60);
        rob.put(new Text("Times"), ROB_TIMES);
        rob.put(new Text("CD"), ROB_COOLDOWN);
        JsonObject table = new JsonObject();
        table.put(new Text("NPC"), npcs);
        table.put(new Text("refreshNPC"), refresh);
        table.put(new Text("escortTimes"), ESCORT_TIMES);
        table.put(new Text("robbedTimes"), ROBBED_TIMES);
        table.put(new Text("rob"), rob);
        return table;
    }

    /** A refused escort, rob or trade request: an error code the client shows. */
    private static void refuseRun(JsonObject reply, String message) {
       reply.put(new Text("code"), -1);
        reply.put(new Text("message"), new Text(message));
    }

    private final Map<Integer, Escort> escorts = new HashMap<Integer, Escort>();

    private Escort escortOf(int uid) {
        return escorts.computeIfAbsent(uid, k -> new Escort());
    }

    /** The escort record as the client loads it (EscortRecord.loadFromRecord). */
    private JsonObject escortRecord(Role role, Escort e) {
        JsonObject record = new JsonObject();
        record.put(new Text("uName"), new Text(role.name));
        record.put(new Text("uAvatar"), new Text("noavatar"));
        record.put(new Text("uId"), role.uid);
        record.put(new Text("level"), role.level);
        record.put(new Text("escortDateline"), e.dateline);
        record.put(new Text("NPCId"), e.npcId);
        record.put(new Text("robedTimes"), e.robbedTimes);
        record.put(new Text("reputation"), e.reputation);
        record.put(new Text("money"), e.money);
        return record;
    }

    /**
     * getMyEscort (6609), refreshNPC (6601), escort (6602), clearcdEscort (6604), clearcdRob
     * (6605) and finishEscort (6606) answer the role's escort as myEscort; getProcession (6603)
     * lists the escorts on the road; finishRob (6608) robs the escort of oppuId.
     */
    private JsonObject answerEscort(String op, JsonObject params, Role role, JsonObject reply) {
        if (role == null) {
            refuseRun(reply, "not logged in");
            return reply;
        }
        reply.put(new Text("user"), userBase(role));
        int now = (int) (System.currentTimeMillis() / 1000L);
        Escort mine = escortOf(role.uid);
        if ("refreshNPC".equals(op)) {
            if (mine.dateline > now) {
                // the escort's time on the road, a cooldown the role may clear (clearcdEscort): refused as charge refuses
                refuse(reply, "escort on the road");
                showAmounts(role, reply);
                return reply;
            }
            // gold: the seed's FBPrice and FBPriceSpan a refresh done, FBPriceHighNPC for the best (RefreshConfig)
            boolean high = intParam(params, "isHighNPC") == 1;
            if (!charge(role, "FBMoney", high ? 20 : 2 + 2 * mine.refreshTimes, reply)) {
                return reply;
            }
            mine.npcId = high ? 4 : Math.min(4, mine.npcId + 1);
            mine.refreshTimes++;
        } else if ("escort".equals(op)) {
            if (mine.dateline > now) {
                refuse(reply, "escort on the road");
                showAmounts(role, reply);
                return reply;
            }
            if (mine.escortTimes >= ESCORT_TIMES) {
                refuseRun(reply, "no escorts left today");
                return reply;
            }
            mine.dateline = now + ESCORT_SECONDS;
            mine.money = (mine.npcId + 1) * 1000;
            mine.reputation = (mine.npcId + 1) * 10;
            mine.robbedTimes = 0;
            mine.escortTimes++;
            countTarget(role, "escort", 1);
        } else if ("clearcdEscort".equals(op)) {
            if (!charge(role, "FBMoney", clearPrice(mine.dateline - now), reply)) {
                return reply;
            }
            mine.dateline = Math.min(mine.dateline, now);
        } else if ("clearcdRob".equals(op)) {
            if (!charge(role, "FBMoney", clearPrice(mine.robDateline + ROB_COOLDOWN - now), reply)) {
                return reply;
            }
            mine.robDateline = now - ROB_COOLDOWN;
        } else if ("finishEscort".equals(op)) {
            if (mine.dateline > now) {
                refuse(reply, "the escort has not arrived");
                showAmounts(role, reply);
                return reply;
            }
            if (mine.dateline == 0) {
                refuseRun(reply, "no escort has arrived");
                return reply;
            }
            // the escort's coins, less what robbers took, are its owner's (EscortScene shows them)
            gain(role, "money", mine.money, reply);
            mine.dateline = 0;
            mine.npcId = 0;
        } else if ("getProcession".equals(op)) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Escort> each : escorts.entrySet()) {
                Role owner = roleOf(each.getKey());
                if (owner != null && each.getValue().dateline > now) {
                    list.add(escortRecord(owner, each.getValue()));
                }
            }
            reply.put(new Text("escortProcession"), list);
            return reply;
        } else if ("finishRob".equals(op)) {
            int target = intParam(params, "oppuId");
            Role owner = roleOf(target);
            Escort theirs = escorts.get(target);
            String refused = null;
            if (owner == null || theirs == null || theirs.dateline <= now || target == role.uid) {
                refused = "no escort to rob";
            } else if (mine.robTimes >= ROB_TIMES) {
                refused = "no robs left today";
            } else if (now - mine.robDateline < ROB_COOLDOWN) {
                refused = "rob cooling down";
            } else if (theirs.robbedTimes >= ROBBED_TIMES) {
                refused = "this escort was robbed enough";
            }
            if (refused != null) {
                refuseRun(reply, refused);
                return reply;
            }
            mine.robTimes++;
            countTarget(role, "intercept", 1);
            mine.robDateline = now;
            JsonObject sideA = userBase(role);
            sideA.put(new Text("uLv"), role.level);
            JsonObject sideB = userBase(owner);
            sideB.put(new Text("uLv"), owner.level);
            JsonObject init = new JsonObject();
            init.put(new Text("A"), sideA);
            init.put(new Text("B"), sideB);
            JsonObject result = new JsonObject();
            JsonObject report = new JsonObject();
            report.put(new Text("Init"), init);
            report.put(new Text("Result"), result);
            // the escort's guards are its owner's formation, as the arena's opponent's; an owner with
            // none placed keeps the campaign's first stage's enemy
            fightTeams(CAMPAIGN_AREA + "01", sideA, init, report);
            JsonObject guards = init.getObject(new Text("B"));
            JsonArray team = formationSlots(owner.uid);
            for (int pos = 0; pos < 9; pos++) {
                if (team.items.get(pos) != null) {
                    guards.put(new Text("Monsters"), team);
                }
            }
            guards.put(new Text("uId"), owner.uid);
            guards.put(new Text("uName"), new Text(owner.name));
            guards.put(new Text("uLv"), owner.level);
            // the robber's formation fights them (playFight); a lost rob takes nothing
            sideA.put(new Text("Monsters"), formationSlots(role.uid));
            boolean won = playFight(init, report);
            int money = won ? theirs.money / 10 : 0;
            int reputation = won ? theirs.reputation / 10 : 0;
            theirs.money -= money;
            theirs.reputation -= reputation;
            theirs.robbedTimes += won ? 1 : 0;
            gain(role, "money", money, reply);
            result.put(new Text("money"), money);
            result.put(new Text("reputation"), reputation);
            reply.put(new Text("report"), report);
        } else if (!"getMyEscort".equals(op)) {
            refuseRun(reply, "unknown escort request");
            return reply;
        }
        JsonObject my = escortRecord(role, mine);
        my.put(new Text("refreshNPCTimes"), mine.refreshTimes);
        my.put(new Text("robDateline"), mine.robDateline);
        my.put(new Text("escortTimes"), mine.escortTimes);
        my.put(new Text("robTimes"), mine.robTimes);
        reply.put(new Text("myEscort"), my);
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Mining (villagecp/mine: mine, quickMine, resetMap) and the seed tables it reads:
    // VipLevel/VipPrivilege (VipPanel: one row per VIP level from 1, privileges from level 0; the
    // mine resets a day are resetMineTimes) and Mine (MineData.loadConfig). The client owns the
    // board (it sends its map file); the stand-in keeps per role the tiles dug and the last map
    // file; the items got go to the role's bag (giftStuff, the login's myGiftStuff).
    // ---------------------------------------------------------------------------------------

    static final int VIP_LEVELS = 3;
    /** Mine items: id, amount per tile, the player level it shows from (0: on every board; a new board
     * takes six, Board.setup). */
    static final int[][] MINE_ITEMS = {{880, 3, 0}, {881, 2, 0}, {882, 1, 1}, {883, 1, 1}, {884, 1, 1}, {885, 1, 1},
        {886, 1, 1}, {887, 1, 1}};

    static final class MineState {
        int dug;
        String file = "";
    }

    private final Map<Integer, MineState> mines = new HashMap<Integer, MineState>();

    /** The Mine seed's free digs a board (freeMineTimes), the first paid dig's gold and the step a dig (buyMineTimes). */
    private static final int MINE_FREE = 5;
    private static final int MINE_PRICE = 2;
    private static final int MINE_PRICE_SPAN = 1;
    /** The Mine seed's gold a board's reset (resetMapFBPrice). */
    private static final int MINE_RESET_PRICE = 20;

    private static void vipAndMineSeeds(JsonObject reply) {
        JsonArray levels = new JsonArray();
        JsonArray privileges = new JsonArray();
        for (int level = 0; level <= VIP_LEVELS; level++) {
            if (level > 0) {
                JsonObject row = new JsonObject();
                row.put(new Text("desc"), new Text("vip " + level));
                row.put(new Text("BuyFBMoney"), 100 * level);
                levels.add(row);
            }
            JsonObject row = new JsonObject();
            for (String key : new String[] {"GoldTTimes", "ManaTTimes", "DayLTimes", "refreshTTimes", "addFight"}) {
                row.put(new Text(key), 1 + level);
            }
            row.put(new Text("resetMineTimes"), 1 + level);
            // The reward the VIP page shows for the level (VipPanel.loadVipCounters)
            row.put(new Text("vipRewardDesc"), new Text("vip " + level + " reward"));
            row.put(new Text("skipFight"), level > 0 ? 1 : 0);
            row.put(new Text("quickMine"), level > 1 ? 1 : 0);
            // the furnace's auto-fight (VillageScene #39) from VIP level 1, as skipFight
            row.put(new Text("autoFurn"), level > 0 ? 1 : 0);
            // the trade's best merchant (app/task/VillageScene button 36) from VIP level 1, as skipFight
            row.put(new Text("buyNPCTrade"), level > 0 ? 1 : 0);
            // the pet training's kinds 3, 4, 5 (TrainingScene buttons 13, 12, 14) from VIP levels 1, 2, 3
            for (int kind = 1; kind <= 3; kind++) {
                row.put(new Text("train" + kind), level >= kind ? 1 : 0);
            }
            // succession paid in gold (PetSuccessionScreen's toggle 10) from VIP level 1, as skipFight
            row.put(new Text("diamondSuccession"), level > 0 ? 1 : 0);
            // The daily lottery's draw-all (TaskScene button 6) from VIP level 0
            row.put(new Text("autoDayL"), 1);
            // the gifts' paid colour upgrade, the escort's best NPC, the forge's paid missing stuff, the
            // refine-stone shop, safe upgrade and refresh of artifacts, auto-training: from VIP level 1 (guess)
            for (String key : new String[] {"quickevolution", "buyNPCEscort", "quickforge", "buyRefineStone",
                    "artifactsProtect", "artifactsReset", "autoTrain"}) {
                row.put(new Text(key), level > 0 ? 1 : 0);
            }
            privileges.add(row);
        }
        reply.put(new Text("VipLevel"), levels);
        reply.put(new Text("VipPrivilege"), privileges);
        JsonObject mine = new JsonObject();
        mine.put(new Text("quickMineFB"), 10);
        mine.put(new Text("freeMineTimes"), MINE_FREE);
        mine.put(new Text("mineNumMax"), 20);
        mine.put(new Text("doubleRate"), 0);
        mine.put(new Text("freeResetMapTimes"), 1);
        mine.put(new Text("resetMapFBPrice"), MINE_RESET_PRICE);
        mine.put(new Text("freeLevel"), 1);
        JsonObject buy = new JsonObject();
        buy.put(new Text("FBPrice"), MINE_PRICE);
        buy.put(new Text("FBPriceSpan"), MINE_PRICE_SPAN);
        mine.put(new Text("buyMineTimes"), buy);
        JsonArray items = new JsonArray();
        for (int[] item : MINE_ITEMS) {
            JsonObject e = new JsonObject();
            e.put(new Text("mineId"), item[0]);
            e.put(new Text("num"), item[1]);
            e.put(new Text("level"), item[2]);
            items.add(e);
        }
        mine.put(new Text("Item"), items);
        reply.put(new Text("Mine"), mine);
    }

    /** How many of the mine item itemId the role of an account holds in its bag (where a dig puts it). */
    public synchronized int mined(String account, int itemId) {
        return stuff(account, String.valueOf(itemId));
    }

    /** mine (7601) digs one tile, quickMine (7602) collects what the board shows, resetMap (7600) starts a new board. */
    private JsonObject answerMine(String op, JsonObject params, Role role, JsonObject reply) {
        MineState mine = mines.computeIfAbsent(role.uid, k -> new MineState());
        if ("mine".equals(op)) {
            // past the free digs a dig costs the client's price (MineData.getMinePrice): FBPrice,
            // then FBPriceSpan more a dig; refused, nothing dug, when the role holds less gold
            int price = mine.dug < MINE_FREE ? 0 : MINE_PRICE + (mine.dug - MINE_FREE) * MINE_PRICE_SPAN;
            if (!charge(role, "FBMoney", price, reply)) {
                return reply;
            }
            mine.dug++;
        } else if ("resetMap".equals(op)) {
            // every reset costs resetMapFBPrice, as the game takes it (ActionHandler 7 counts no free
            // resets); refused, the board and its digs kept, when the role holds less gold
            if (!charge(role, "FBMoney", MINE_RESET_PRICE, reply)) {
                return reply;
            }
            mine.dug = 0;
        } else if (!"quickMine".equals(op)) {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("unknown mine request"));
            return reply;
        } else if (!vipAllows(role, 2, reply)
                || role.vipLevel < 10 && !charge(role, "FBMoney", 10, reply)) {
            // VipPrivilege's quickMine from VIP level 2; below level 10 it costs Mine's quickMineFB
            // in gold (the mine screen's button 11)
            return reply;
        }
        JsonObject stuff = params.getObject(new Text("stuff"));
        if (stuff != null) {
            ObjectList ids = stuff.keys();
            for (int i = 0; i < ids.size(); i++) {
                Text id = (Text) ids.get(i);
                // the seed's amount of the item named (MINE_ITEMS: Item's num, what the game adds to its
                // bag, ActionHandler 1, MineEventHandler 7602), not the client's figure, into the role's bag
                for (int[] item : MINE_ITEMS) {
                    if (String.valueOf(item[0]).equals(id.value)) {
                        addToBag(role, new Text(id.value), item[1]);
                    }
                }
            }
        }
        mine.file = text(params, "file");
        reply.put(new Text("user"), putAmounts(role, userBase(role)));
        return reply;
    }

    // Trade runs (villagecp/trade). The stand-in's own rule: a run with the chosen NPC
    // (161 to 165) takes TRADE_SECONDS; friends asked along (fuids) each add one to the run's
    // count, which multiplies the award; the award is taken once the run has arrived.
    // ---------------------------------------------------------------------------------------

    private static final int TRADE_SECONDS = 3600;
    private static final int TRADE_BASE_MONEY = 1000;

    /** One role's trade run: isAward 1 while no run is out, else the run's end. */
    static final class TradeRun {
        int isAward = 1;
        int endDate;
        int tradeTimes;
        int npcId = 161;
        int refreshTimes;
        String friends = "";
    }

    private final Map<Integer, TradeRun> trades = new HashMap<Integer, TradeRun>();

    /**
     * getmytrade (5500) sends the settings and the run; sendtrade (5501) starts a run, refused
     * while one is out; gettradeaward (5503) takes the award of an arrived run; refreshNPC (5504)
     * picks the next NPC, the best one with isHighNPC; clearcd (5505) brings the run in now.
     */
    private JsonObject answerTrade(String op, JsonObject params, Role role, JsonObject reply) {
        if (role == null) {
            refuseRun(reply, "not logged in");
            return reply;
        }
        reply.put(new Text("user"), userBase(role));
        int now = (int) (System.currentTimeMillis() / 1000L);
        TradeRun run = trades.computeIfAbsent(role.uid, k -> new TradeRun());
        if ("sendtrade".equals(op)) {
            if (run.isAward == 0) {
                refuse(reply, "a trade run is out");
                return reply;
            }
            // fuids are the asked friends' uid:serverId pairs; tradeuIds lists their uids alone (VillageScene2 parses each)
            run.friends = text(params, "fuids").replaceAll(":[^,]*", "");
            run.isAward = 0;
            run.endDate = now + TRADE_SECONDS;
            run.tradeTimes = 1 + (run.friends.length() == 0 ? 0 : run.friends.split(",").length);
            countTarget(role, "sendTrade", 1);
        } else if ("gettradeaward".equals(op)) {
            if (run.isAward == 1) {
                refuseRun(reply, "no trade run is out");
                return reply;
            }
            if (run.endDate > now) {
                // a cooldown the role may clear (clearcd): refused as charge refuses, with myTrade, which TradeProtocol reads
                refuse(reply, "the trade run has not arrived");
                showAmounts(role, reply);
            } else {
                // the award the claim shows (TradeState.getMoneyIncome: the NPC's incomeRatio_money
                // of TradeBaseMoney a trade), which the client loads from the user; reputation is not kept
                gain(role, "money", (100 + (run.npcId - 161) * 25) * TRADE_BASE_MONEY * run.tradeTimes / 100, reply);
                run.isAward = 1;
                run.endDate = 0;
                run.friends = "";
            }
        } else if ("refreshNPC".equals(op)) {
            // gold: TradeRefreshNPC's FBPrice and FBPriceSpan a refresh done, FBPriceHighNPC for the best (TaskAction)
            boolean high = intParam(params, "isHighNPC") == 1;
            if (!charge(role, "FBMoney", high ? 20 : 2 + 2 * run.refreshTimes, reply)) {
                return reply;
            }
            run.npcId = high ? 165 : Math.min(165, run.npcId + 1);
            run.refreshTimes++;
            reply.put(new Text("NPCId"), run.npcId);
        } else if ("clearcd".equals(op)) {
            if (run.isAward == 0 && !charge(role, "FBMoney", clearPrice(run.endDate - now), reply)) {
                return reply;
            }
            if (run.isAward == 0) {
                run.endDate = Math.min(run.endDate, now);
            }
        } else if (!"getmytrade".equals(op)) {
            refuseRun(reply, "unknown trade request");
            return reply;
        }
        JsonObject myTrade = new JsonObject();
        if ("getmytrade".equals(op)) {
            JsonObject refresh = new JsonObject();
            refresh.put(new Text("FBPrice"), 2);
            refresh.put(new Text("FBPriceSpan"), 2);
            refresh.put(new Text("FBPriceHighNPC"), 20);
            JsonArray npcs = new JsonArray();
            for (int id = 161; id <= 165; id++) {
                JsonObject npc = new JsonObject();
                npc.put(new Text("Id"), id);
                npc.put(new Text("probability"), 20);
                npc.put(new Text("incomeRatio_money"), 100 + (id - 161) * 25);
                npc.put(new Text("incomeRatio_rep"), 100 + (id - 161) * 25);
                npcs.add(npc);
            }
            JsonObject settings = new JsonObject();
            settings.put(new Text("TradeTime"), TRADE_SECONDS);
            settings.put(new Text("TradeInviteUserNum"), 5);
            settings.put(new Text("TradeBaseMoney"), TRADE_BASE_MONEY);
            settings.put(new Text("TradeBaseReputation"), 10);
            settings.put(new Text("TradeFBPrice"), 10);
            settings.put(new Text("TradeInviteTime"), 600);
            settings.put(new Text("TradeRefreshNPC"), refresh);
            settings.put(new Text("TradeNPC"), npcs);
            myTrade.put(new Text("settings"), settings);
        }
        myTrade.put(new Text("isAward"), run.isAward);
        myTrade.put(new Text("endDate"), run.endDate);
        myTrade.put(new Text("tradeTimes"), run.tradeTimes);
        myTrade.put(new Text("NPCId"), run.npcId);
        myTrade.put(new Text("refreshNPCTimes"), run.refreshTimes);
        myTrade.put(new Text("tradeuIds"), new Text(run.friends));
        reply.put(new Text("myTrade"), myTrade);
        return reply;
    }

    // ==== Lucky draws and festive events ====
    /** The villagecp actions of this section (and gem/luckyDraw); each is answered here and the reply returned at once. */
    private static final java.util.Set<String> LUCKY_ACTIONS = new java.util.HashSet<String>(
            java.util.Arrays.asList("fruit", "caishen", "meditation2", "daylottery", "bainian", "activities", "mg_catchcat", "gacha"));
    /** Gem ids the lucky wheel can land on (the wheel's slots show the client's own gem list). */
    private static final int[] WHEEL_GEMS = {101, 102, 103, 104, 105, 106};
    /** Meditation: number of slots and the values a slot can turn up (0 = free). */
    private static final int MEDITATION_SLOTS = 6;
    private final java.util.Random luck = new java.util.Random();

    /** Per role: the draws and rolls of the lucky draws and events. All prizes are rolled here. */
    static final class LuckyState {
        int meditationTimes;
        int changeTimes;
        int[] slots = new int[MEDITATION_SLOTS];
        int fruitPeriod = 1;
        int fruitSet = 1;
        int fruitGame = 1;
        int fruitPool = 10000;
        JsonArray fruitLucky = new JsonArray();
        boolean envelopeTaken;
        // catch-the-cat (mg_catchcat): the role's lives, energy, keys, board level, exchange and guide
        int[] cat = {1, 3, 0, 1, 0, 0};
        int lotteryUsed;
        int caishenDraws;
    }
    /** The God of Wealth reel's draws made on this server, and the price of each draw of a role (seed CaiShen). */
    private final JsonArray caishenHistory = new JsonArray();
    private static final int[] CAISHEN_PRICES = {10, 20, 30, 40};
    /** The fruit machine's prize kinds (fruit i: kind i % 8) and the role's amounts the client adds the kept ones to. */
    private static final String[] FRUIT_KINDS = {"gold", "food", "diamond", "reputation", "monball", "yueli", "soul", "yellow"};
    private static final Map<String, String> FRUIT_PAID = Map.of("gold", "FBMoney", "food", "goodsNum", "diamond", "money");
    /** The prize kinds of the daily lottery (LotteryHandler). */
    private static final String[] LOTTERY_KINDS = {"money", "goodsNum", "FBMoney", "monBallNum", "reputation"};

    private final Map<Integer, LuckyState> luckyStates = new HashMap<Integer, LuckyState>();

    /** The fruit machine's period and lucky list, which both its replies carry (FruitEventHandler 8000, 8001). */
    private static JsonObject fruitPeriod(LuckyState state, JsonObject reply) {
        JsonObject period = new JsonObject();
        period.put(new Text("periodNo"), state.fruitPeriod);
        period.put(new Text("setNo"), state.fruitSet);
        period.put(new Text("gameNo"), state.fruitGame);
        period.put(new Text("prizesPool"), state.fruitPool);
        reply.put(new Text("Fruit"), period);
        reply.put(new Text("FruitHistory"), new JsonArray());
        reply.put(new Text("FruitHistoryLucky"), state.fruitLucky);
        return reply;
    }

    private JsonObject answerLucky(String action, String op, JsonObject params, Role role, JsonObject reply) {
        LuckyState state = luckyStates.get(role.uid);
        if (state == null) {
            state = new LuckyState();
            luckyStates.put(role.uid, state);
        }
        reply.put(new Text("user"), userBase(role));
        if ("gem".equals(action) && "luckyDraw".equals(op)) {
            // lucky wheel (8400): the draw's gold (DiamondMachine's FBPrice, which the client checks
            // and loads from the user), the gem the wheel stops on; the role's draws of today count it
            if (!charge(role, "FBMoney", wheelLevels().getObject(0).getInt(new Text("FBPrice")), reply)) {
                return reply;
            }
            role.amounts.merge("drawTimes", 1, Integer::sum);
            JsonObject gem = new JsonObject();
            gem.put(new Text("GemId"), WHEEL_GEMS[luck.nextInt(WHEEL_GEMS.length)]);
            gem.put(new Text("gLevel"), 1);
            gem.put(new Text("exp"), 0);
            gem.put(new Text("mypId"), 0);
            // the won gem joins the role's gems that the gem requests list
            Map<Integer, JsonObject> gems = gearGems.get(role.uid);
            if (gems == null) {
                gems = new HashMap<Integer, JsonObject>();
                gearGems.put(role.uid, gems);
            }
            int id = nextGearId++;
            gem.put(new Text("myGemId"), id);
            gems.put(id, gem);
            reply.put(new Text("gem"), gem);
        } else if ("fruit".equals(action)) {
            // fruit slot machine: the period (8000) and, for a draw (8001), one reward per bet
            if ("luckyDraw".equals(op)) {
                int times = Math.max(1, intParam(params, "times", 1));
                // the bets (the seed's FBPrice each) and the prizes the client takes and adds itself
                // (ResultListener, NorveRiaScreen.showResult), so the reply's user carries no amounts
                if (!charge(role, "FBMoney", times * luckySeed("Fruit").getInt(new Text("FBPrice")), reply)) {
                    // refused (code 1, the role's amounts in user) with no prizes and the period, which
                    // FruitEventHandler reads after Reward: the client shows an empty draw and takes nothing
                    reply.put(new Text("Reward"), new JsonArray());
                    return fruitPeriod(state, reply);
                }
                reply.put(new Text("user"), userBase(role));
                JsonArray rewards = new JsonArray();
                for (int i = 0; i < times; i++) {
                    JsonObject reward = new JsonObject();
                    reward.put(new Text("fruitId"), 1 + luck.nextInt(8));
                    // the seed's prize of the fruit, the kinds the role keeps as the client adds them
                    reward.put(new Text("rewardNum"), 10 * reward.getInt(new Text("fruitId")));
                    String kind = FRUIT_KINDS[reward.getInt(new Text("fruitId")) % FRUIT_KINDS.length];
                    if (FRUIT_PAID.containsKey(kind)) {
                        gain(role, FRUIT_PAID.get(kind), reward.getInt(new Text("rewardNum")), null);
                    }
                    rewards.add(reward);
                    JsonObject entry = new JsonObject();
                    entry.put(new Text("id"), state.fruitLucky.items.size() + 1);
                    entry.put(new Text("setNo"), state.fruitSet);
                    entry.put(new Text("gameNo"), state.fruitGame);
                    entry.put(new Text("uId"), role.uid);
                    entry.put(new Text("uName"), new Text(role.name));
                    entry.put(new Text("fruitId"), reward.getInt(new Text("fruitId")));
                    entry.put(new Text("rewardNum"), reward.getInt(new Text("rewardNum")));
                    entry.put(new Text("dateline"), (int) (System.currentTimeMillis() / 1000L));
                    state.fruitLucky.add(entry);
                }
                state.fruitGame++;
                reply.put(new Text("Reward"), rewards);
            }
            fruitPeriod(state, reply);
        } else if ("gacha".equals(action)) {
            // the gacha board (getInfo, 8900): its three options' names, prices and texts, the
            // role's free draws of each (none used), and no draws logged yet
            JsonObject gacha = new JsonObject();
            JsonObject mine = new JsonObject();
            for (int i = 1; i <= 3; i++) {
                gacha.put(new Text("name" + i), new Text("gacha " + i));
                gacha.put(new Text("FBMoney" + i), 10 * i);
                gacha.put(new Text("FBMoney10" + i), 90 * i);
                gacha.put(new Text("desc" + i), new Text("a pet of " + (i + 2) + " stars or less"));
                gacha.put(new Text("firstDesc" + i), new Text("first draw"));
                mine.put(new Text("freeTime" + i), 0);
                mine.put(new Text("fbCount" + i), 1);
                mine.put(new Text("freeTimes" + i), 1);
            }
            reply.put(new Text("gacha"), gacha);
            reply.put(new Text("mygacha"), mine);
            reply.put(new Text("logs"), new JsonArray());
        } else if ("caishen".equals(action) && "getReward".equals(op)) {
            // the God of Wealth reel (7901): the number the reels stop on, rolled here, kept in
            // the winners' history (getHistory, 7900)
            if (state.caishenDraws >= CAISHEN_PRICES.length) {
                refuse(reply, "No draws left.");
                return reply;
            }
            // the draw's coins (CaiShen's Price), which the client took before it asked; the coins
            // won, which it pays out as the reels count down (VillageScene), so the user shows the charge
            if (!charge(role, "money", CAISHEN_PRICES[state.caishenDraws], reply)) {
                return reply;
            }
            int won = 10 + luck.nextInt(990);
            gain(role, "money", won, null);
            reply.put(new Text("FBReward"), won);
            JsonObject entry = new JsonObject();
            entry.put(new Text("uId"), role.uid);
            entry.put(new Text("uName"), new Text(role.name));
            entry.put(new Text("FBExpend"), CAISHEN_PRICES[state.caishenDraws++]);
            entry.put(new Text("FBReward"), won);
            entry.put(new Text("dateline"), (int) (System.currentTimeMillis() / 1000L));
            caishenHistory.add(entry);
        } else if ("caishen".equals(action)) {
            reply.put(new Text("CaiShenHistory"), caishenHistory);
        } else if ("meditation2".equals(action)) {
            // meditation (7400 meditate, 7401 change the open slots, 7402 finish)
            if ("meditation".equals(op)) {
                state.meditationTimes++;
                for (int i = 0; i < MEDITATION_SLOTS; i++) {
                    state.slots[i] = luck.nextInt(4);
                }
            } else if ("change".equals(op)) {
                // the change's coins (MeditationData.getCurrentCost, checked against the client's coins)
                JsonObject seed = luckySeed("Meditation");
                int free = seed.getInt(new Text("FreeChangeTimes"));
                int price = state.changeTimes < free ? 0 : seed.getInt(new Text("ChangeFBPrice")) + (state.changeTimes - free) * seed.getInt(new Text("ChangeFBPriceSpan"));
                if (!charge(role, "money", price, reply)) {
                    return reply;
                }
                state.changeTimes++;
                for (int i = 0; i < MEDITATION_SLOTS; i++) {
                    if (state.slots[i] != 0) {
                        state.slots[i] = 1 + luck.nextInt(3);
                    }
                }
            } else if ("finishMeditation".equals(op)) {
                java.util.Arrays.fill(state.slots, 0);
                // the next round's changes start from the base price, as the client's count does
                state.changeTimes = Math.min(state.changeTimes, luckySeed("Meditation").getInt(new Text("FreeChangeTimes")));
            }
            StringBuilder file = new StringBuilder();
            for (int i = 0; i < MEDITATION_SLOTS; i++) {
                file.append(i == 0 ? "" : "|").append(state.slots[i]);
            }
            JsonObject progress = new JsonObject();
            progress.put(new Text("meditationTimes"), state.meditationTimes);
            progress.put(new Text("changeTimes"), state.changeTimes);
            progress.put(new Text("file"), new Text(file.toString()));
            reply.put(new Text("myMeditation"), progress);
        } else if ("daylottery".equals(action) && "lottery".equals(op)) {
            // daily lottery (4000): one prize per draw, its kind named in influence
            String[] kinds = LOTTERY_KINDS;
            int times = Math.max(1, intParam(params, "times", 1));
            // the draws of a day: DayLTimes of VIP level 0 (vipAndMineSeeds), every role's level here
            if (state.lotteryUsed + times > 1) {
                refuse(reply, "No draws left today.");
                return reply;
            }
            state.lotteryUsed += times;
            countTarget(role, "dayLottery", times);
            JsonObject user = userBase(role);
            user.put(new Text("usedDayLTimes"), state.lotteryUsed);
            reply.put(new Text("user"), user);
            JsonArray drawn = new JsonArray();
            for (int i = 0; i < times; i++) {
                JsonObject prize = new JsonObject();
                prize.put(new Text("influence"), new Text(kinds[luck.nextInt(kinds.length)]));
                prize.put(new Text("num"), 1 + luck.nextInt(100));
                drawn.add(prize);
                // the client adds the prize itself when its card turns (TaskScene); monster balls and reputation are not kept
                if (role.amounts.containsKey(text(prize, "influence"))) {
                    gain(role, text(prize, "influence"), prize.getInt(new Text("num")), null);
                }
            }
            reply.put(new Text("lottery"), drawn);
        } else if ("activities".equals(action) && "getMyLevelRushRank".equals(op)) {
            // the level rush (8500): the role's place among the roles of this server by level
            int ranking = 1;
            for (Role other : rolesByAccount.values()) {
                if (other.level > role.level) {
                    ranking++;
                }
            }
            reply.put(new Text("myRanking"), ranking);
        } else if ("mg_catchcat".equals(action)) {
            // catch-the-cat (10500-10505): the guide seen (viewGuide), a round costs energy
            // (catch), a won round gives a key and a life (end), the pet once for a life (exchange)
            if ("catch".equals(op) && state.cat[1] <= 0 || "exchange".equals(op) && (state.cat[0] <= 0 || state.cat[4] != 0)) {
                refuse(reply, "Not now.");
                return reply;
            }
            if ("viewGuide".equals(op)) {
                state.cat[5] = 1;
            } else if ("catch".equals(op)) {
                state.cat[1]--;
            } else if ("end".equals(op) && intParam(params, "win") != 0) {
                state.cat[0]++;
                state.cat[2]++;
                state.cat[3]++;
            } else if ("exchange".equals(op)) {
                state.cat[0]--;
                state.cat[4] = 1;
            }
            JsonObject mine = new JsonObject();
            String[] keys = {"lives", "energy", "keys", "levelId", "exchanged", "petOwned"};
            for (int i = 0; i < keys.length; i++) {
                mine.put(new Text(keys[i]), state.cat[i]);
            }
            reply.put(new Text("myCatchCat"), mine);
        } else if ("bainian".equals(action)) {
            // New Year greetings (getBNInfo answers the plain reply); the red envelope (getHBReward) once per role
            if ("getHBReward".equals(op)) {
                if (state.envelopeTaken) {
                    refuse(reply, "The red envelope was already opened.");
                    return reply;
                }
                state.envelopeTaken = true;
                JsonObject user = userBase(role);
                user.put(new Text("FBMoneyDelta"), 1 + luck.nextInt(10));
                user.put(new Text("moneyDelta"), 100 * (1 + luck.nextInt(10)));
                user.put(new Text("reputationDelta"), 1 + luck.nextInt(10));
                user.put(new Text("goodsNumDelta"), luck.nextInt(5));
                reply.put(new Text("user"), user);
                // the client shows the deltas and loads the amounts of the user
                for (String kind : new String[] {"FBMoney", "money", "goodsNum"}) {
                    gain(role, kind, user.getInt(new Text(kind + "Delta")), reply);
                }
            }
        }
        return reply;
    }

    /** The lucky wheel's one level (DiamondMachine): from level 1, 10 gold a draw, 5 draws in 7 days, the wheel's gems. */
    static JsonArray wheelLevels() {
        JsonObject level = new JsonObject();
        level.put(new Text("Level"), 1);
        level.put(new Text("FBPrice"), 10);
        level.put(new Text("Day"), 7);
        level.put(new Text("Times"), 5);
        level.put(new Text("Desc"), new Text("lucky wheel"));
        StringBuilder gems = new StringBuilder();
        for (int id : WHEEL_GEMS) {
            gems.append(gems.length() == 0 ? "" : "|").append(id).append(":1");
        }
        level.put(new Text("Gems"), new Text(gems.toString()));
        level.put(new Text("LevelEnd"), 100);
        JsonArray levels = new JsonArray();
        levels.add(level);
        return levels;
    }

    /**
     * Meditation's settings (MeditationData.loadConfig: 5 meditations a day, the change price,
     * one item per slot value 0..3) and the fruit machine's 20 prizes (FruitState.parseRewardItem:
     * one per reel slot, a draw costs 1 gold a bet).
     */
    static JsonObject luckySeed(String name) {
        JsonObject table = new JsonObject();
        JsonArray items = new JsonArray();
        if ("Meditation".equals(name)) {
            table.put(new Text("ChangeFBPrice"), 2);
            table.put(new Text("ChangeFBPriceSpan"), 2);
            table.put(new Text("Times"), 5);
            table.put(new Text("FreeChangeTimes"), 1);
            table.put(new Text("reward"), new Text("gold|1"));
            for (int i = 0; i < 4; i++) {
                JsonObject item = new JsonObject();
                item.put(new Text("Id"), i);
                for (int n = 3; n <= 6; n++) {
                    item.put(new Text("reward" + n), new Text("soul|" + (10 * n * (i + 1))));
                }
                items.add(item);
            }
            table.put(new Text("Items"), items);
        } else {
            String[] kinds = FRUIT_KINDS;
            for (int i = 1; i <= 20; i++) {
                JsonObject item = new JsonObject();
                item.put(new Text("fruitId"), i);
                item.put(new Text("rewardNum"), 10 * i);
                item.put(new Text("rewardItem"), new Text(kinds[i % kinds.length]));
                items.add(item);
            }
            table.put(new Text("Item"), items);
            table.put(new Text("FBPrice"), 1);
            table.put(new Text("Desc"), new Text("fruit machine"));
        }
        return table;
    }

    /**
     * The index reply's festive events (RewardConfig.parse): the fruit machine, the shopping log
     * and the level rush run from a day ago for a week; catch-the-cat and its exchange likewise;
     * the New Year greeting's four numbers. The lucky wheel of the role (LevelSchedule.loadCreateInfo)
     * began today at level 1, with the draws the role made (drawTimes, 0 unless granted).
     */
    static void festiveConfig(JsonObject reply, Role role) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        String period = (now - 86400) + "|" + (now + 6 * 86400);
        reply.put(new Text("fruit"), new Text(period));
        reply.put(new Text("shoppingReward"), new Text(period));
        reply.put(new Text("levelRush"), new Text(period));
        JsonObject cat = new JsonObject();
        cat.put(new Text("ExchangeStart"), now - 86400);
        cat.put(new Text("ExchangeEnd"), now + 6 * 86400);
        cat.put(new Text("ExchangePet"), 101);
        cat.put(new Text("TimesFBPrice"), 5);
        cat.put(new Text("CatchStart"), now - 86400);
        cat.put(new Text("CatchEnd"), now + 6 * 86400);
        cat.put(new Text("Duration"), 60);
        cat.put(new Text("Desc"), new Text("catch the cat"));
        reply.put(new Text("CatchCat"), cat);
        // the New Year greeting (village.state.VillageConfig): greetings from its start to the
        // threshold, red envelopes from there to its end; the envelopes' count
        reply.put(new Text("BaiNian"), new Text((now - 86400) + "|" + (now + 3 * 86400) + "|" + (now + 6 * 86400) + "|10"));
        JsonObject wheel = new JsonObject();
        wheel.put(new Text("createLevel"), 1);
        wheel.put(new Text("createDateline"), now);
        wheel.put(new Text("drawTimes"), role.amounts.getOrDefault("drawTimes", 0));
        wheel.put(new Text("gems"), new Text(""));
        reply.put(new Text("DiamondMachine"), wheel);
    }
    // ==== end of lucky draws and festive events ====

    // Magic space (villagecp/magicspace2, 7100-7103). The stand-in keeps per role the
    // nine cells (1 open), each cell's cooldown end, the NPC standing by and the refreshes made.
    // Its own rules: buycell opens the lowest closed cell; refreshNPC brings the next NPC (166 to
    // 170) and counts the refresh; addExpByMagic (a pet placed) gives the pet the NPC's experience,
    // puts the first open cell not cooling down on a cooldown of MAGIC_CD seconds and brings back
    // NPC 166, as the client does; clearcd ends cell cellIndex's cooldown.
    // A request with nothing to do answers code 1 with the state unchanged (the handler runs on a
    // code of 0 or more; below 0 resets the game).
    // ---------------------------------------------------------------------------------------

    private static final int MAGIC_CD = 600;
    private static final int MAGIC_FIRST_NPC = 166;
    private static final int MAGIC_LAST_NPC = 170;

    /** One role's magic space. */
    static final class MagicSpace {
        final int[] cells = {1, 0, 0, 0, 0, 0, 0, 0, 0};
        final int[] cdEnd = new int[9];
        int npcId = MAGIC_FIRST_NPC;
        int refNpcTimes;
        /** Pet id to the experience the magic space (and feeding, pet2 feed) gave it towards its next level. */
        final Map<Integer, Integer> petExp = new HashMap<Integer, Integer>();
    }

    /** The experience towards its next level that the magic space gave the pet petId of an account's role. */
    public synchronized int magicExp(String account, int petId) {
        Role role = rolesByAccount.get(account);
        MagicSpace space = role == null ? null : magicSpaces.get(role.uid);
        return space == null ? 0 : space.petExp.getOrDefault(petId, 0);
    }

    private final Map<Integer, MagicSpace> magicSpaces = new HashMap<Integer, MagicSpace>();

    /**
     * The magic space table (MagicSpaceData.loadConfig): the cooldown, the refresh's gold price,
     * a cell's gold price by the magic level (entries 0 to 9), one row of NPC experience for all
     * levels and the five NPCs.
     */
    static JsonObject magicSpaceSeed() {
        JsonObject table = new JsonObject();
        table.put(new Text("CDTime"), MAGIC_CD);
        JsonObject refresh = new JsonObject();
        refresh.put(new Text("FBPrice"), 2);
        refresh.put(new Text("FBPriceSpan"), 2);
        refresh.put(new Text("FBPriceMax"), 10);
        table.put(new Text("RefreshNPC"), refresh);
        JsonArray prices = new JsonArray();
        for (int i = 0; i <= 9; i++) {
            JsonObject price = new JsonObject();
            price.put(new Text("FBMoney"), 5 * i);
            prices.add(price);
        }
        table.put(new Text("CellFBPrice"), prices);
        JsonObject item = new JsonObject();
        item.put(new Text("id"), 1);
        item.put(new Text("levelStart"), 1);
        item.put(new Text("levelEnd"), 100);
        for (int i = 1; i <= 5; i++) {
            item.put(new Text("exp" + i), 10 * i);
        }
        JsonArray items = new JsonArray();
        items.add(item);
        table.put(new Text("Items"), items);
        JsonArray npcs = new JsonArray();
        for (int id = MAGIC_FIRST_NPC; id <= MAGIC_LAST_NPC; id++) {
            JsonObject npc = new JsonObject();
            npc.put(new Text("Id"), id);
            npc.put(new Text("probability"), 20);
            npcs.add(npc);
        }
        table.put(new Text("NPC"), npcs);
        return table;
    }

    private JsonObject answerMagicSpace(String op, JsonObject params, Role role, JsonObject reply) {
        MagicSpace space = magicSpaces.computeIfAbsent(role.uid, k -> new MagicSpace());
        int now = (int) (System.currentTimeMillis() / 1000L);
        reply.put(new Text("user"), userBase(role));
        JsonObject mine = new JsonObject();
        if ("buycell".equals(op)) {
            int closed = 0;
            while (closed < 9 && space.cells[closed] == 1) {
                closed++;
            }
            if (closed == 9) {
                refuse(reply, "All nine cells are open.");
            } else if (charge(role, "FBMoney", 5 * closed, reply)) {
                // gold: CellFBPrice's FBMoney at the magic level, the cells open (5 a level below)
                space.cells[closed] = 1;
            }
            for (int i = 0; i < 9; i++) {
                mine.put(new Text("cell" + (i + 1)), space.cells[i]);
            }
        } else if ("refreshNPC".equals(op)) {
            if (space.npcId == MAGIC_LAST_NPC) {
                refuse(reply, "The best NPC stands by already.");
            } else if (charge(role, "FBMoney", Math.min(10, 2 + 2 * space.refNpcTimes), reply)) {
                // gold: RefreshNPC's FBPrice, FBPriceSpan a refresh done, FBPriceMax at most (NpcRefreshAction)
                space.npcId++;
                space.refNpcTimes++;
            }
            mine.put(new Text("NPCId"), space.npcId);
            mine.put(new Text("refNPCTimes"), space.refNpcTimes);
        } else if ("clearcd".equals(op)) {
            int cell = intParam(params, "cellIndex", 0) - 1;
            if (cell < 0 || cell >= 9 || space.cdEnd[cell] <= now) {
                refuse(reply, "The cell is not cooling down.");
            } else if (charge(role, "FBMoney", clearPrice(space.cdEnd[cell] - now), reply)) {
                space.cdEnd[cell] = 0;
            }
            putCooldowns(space, mine);
        } else if ("addExpByMagic".equals(op)) {
            // the client sends its values under blank keys (MagicPanel), so the last one stands:
            // the pet's id, or the pet's record entry (a list), which names no pet here
            int petId = params.getArray(new Text("")) != null ? 0 : intParam(params, "", 0);
            CatchState st = catchByUid.computeIfAbsent(role.uid, k -> new CatchState());
            int[] owned = st.owned.get(petId);
            int cell = 0;
            while (cell < 9 && (space.cells[cell] == 0 || space.cdEnd[cell] > now)) {
                cell++;
            }
            JsonObject pet = new JsonObject();
            if (owned == null || cell == 9) {
                // refused with a pet the role holds as it stands (the handler reads mypets' first)
                refuse(reply, owned == null ? "No pet of the role is named." : "No open cell is free.");
                pet.put(new Text("mypId"), petId != 0 || st.owned.isEmpty() ? petId : st.owned.keySet().iterator().next());
            } else {
                // the NPC's experience, the Items row's exp1..exp5 (magicSpaceSeed), over the
                // levels it pays for (petLevel: 100 x level to the next)
                int exp = space.petExp.getOrDefault(petId, 0) + 10 * (space.npcId - MAGIC_FIRST_NPC + 1);
                while (exp >= 100 * owned[1]) {
                    exp -= 100 * owned[1];
                    owned[1]++;
                }
                space.petExp.put(petId, exp);
                space.cdEnd[cell] = now + MAGIC_CD;
                countTarget(role, "magicspace", 1);
                space.npcId = MAGIC_FIRST_NPC;
                pet.put(new Text("mypId"), petId);
                pet.put(new Text("pLevel"), owned[1]);
                pet.put(new Text("pLevelExp"), exp);
                pet.put(new Text("pUpLevelExp"), 100 * owned[1]);
            }
            JsonArray pets = new JsonArray();
            pets.add(pet);
            reply.put(new Text("mypets"), pets);
            mine.put(new Text("NPCId"), space.npcId);
            putCooldowns(space, mine);
        } else {
           reply.put(new Text("code"), -1);
            reply.put(new Text("message"), new Text("unknown magic space request"));
            return reply;
        }
        reply.put(new Text("myMagicSpace"), mine);
        return reply;
    }

    /** The role's magic space as the loading screen (1000) carries it (MagicSpaceData.applyOverrides). */
    private JsonObject savedMagicSpace(Role role) {
        MagicSpace space = magicSpaces.computeIfAbsent(role.uid, k -> new MagicSpace());
        JsonObject saved = new JsonObject();
        for (int i = 0; i < 9; i++) {
            saved.put(new Text("cell" + (i + 1)), space.cells[i]);
        }
        putCooldowns(space, saved);
        saved.put(new Text("NPCId"), space.npcId);
        saved.put(new Text("refNPCTimes"), space.refNpcTimes);
        return saved;
    }

    private static void putCooldowns(MagicSpace space, JsonObject mine) {
        for (int i = 0; i < 9; i++) {
            mine.put(new Text("cdEndTime" + (i + 1)), space.cdEnd[i]);
        }
    }
    // ==== end of magic space ====
}
