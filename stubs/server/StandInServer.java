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
 * Stand-in for the game's servers, which cannot be had: the account gateway (server and role
 * list, login), the game server's do.php and the resource file host. It is not a rebuilt game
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
    }

    private final HttpServer http;
    private final File resources;
    private final Map<String, Role> rolesByAccount = new HashMap<String, Role>();
    private final Map<String, Role> rolesByAuth = new HashMap<String, Role>();
    private int nextUid = 10001;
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

    private void serve(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = readForm(ex.getRequestBody());
                String reply = answer(form, ex.getRequestHeaders().getFirst("Host")).toString();
                System.out.println("request " + ex.getRequestURI() + " " + form + "\nreply " + reply);
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                String name = new File(ex.getRequestURI().getPath()).getName();
                File file = new File(resources, name);
                if (name.length() > 0 && file.isFile()) {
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

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            buf.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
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
        reply.put(new Text("serverTime"), (int) (System.currentTimeMillis() / 1000L));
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
            }
            String auth = "auth" + role.uid + "x" + Long.toHexString(System.nanoTime());
            rolesByAuth.put(auth, role);
            reply.put(new Text("auth"), new Text(auth));
            reply.put(new Text("userBase"), userBase(role));
            return reply;
        }
        String module = form.get("m");
        String action = form.get("a") == null ? "" : form.get("a");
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
        if ("manor".equals(module) && action.length() == 0) {
            // seed tables (1006): every table the client keeps, empty here, under its stored name
            for (Field field : PakNames.class.getFields()) {
                try {
                    String name = ((Text) field.get(new PakNames())).value;
                    if (!name.endsWith(".pak")) {
                        reply.put(new Text(name), new JsonObject());
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return reply;
        }
        if ("manor".equals(module) && "index".equals(action)) {
            // the player's manor (1000); the seed version tells the client whether to fetch the tables
            reply.put(new Text("SeedVersion"), new Text(seedVersion));
        }
        // server time (villagecp/user getServerTime, 1120) is the serverTime every reply carries
        if (role == null && params.has(new Text("uid"))) {
            for (Role r : rolesByAccount.values()) {
                if (r.uid == params.getInt(new Text("uid"))) {
                    role = r;
                }
            }
        }
        // Part V: arena, arena event (mfight), mass fight (newfight) and ladder
        answerPvp(module.trim(), action, op, params, role, reply);
        if (role != null) {
            reply.put(new Text("user"), userBase(role));
            if ("getMyUserBaseInfo".equals(op)) {
                reply.put(new Text("userBase"), userBase(role));
                reply.put(new Text("friends"), new JsonArray());
                JsonObject seed = new JsonObject();
                seed.put(new Text("MaxNum"), 50);
                reply.put(new Text("FriendsSeed"), seed);
            }
        }
        return reply;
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

    // ---- Part V: PvP (arena, arena event mfight, mass fight newfight, ladder) ----------------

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

    /** The arena ranking, best first; a role joins at the end the first time it opens the arena. */
    private final java.util.List<ArenaPlace> arenaRanking = new java.util.ArrayList<ArenaPlace>();
    /** Roles enrolled in the arena event (mfight) and in the mass fight (newfight). */
    private final java.util.Set<Integer> mfEnrolled = new java.util.HashSet<Integer>();
    private final java.util.Set<Integer> nfEnrolled = new java.util.HashSet<Integer>();
    /** Event times: enrolment opens at start, closes an hour later, the mass rounds follow. */
    private final int pvpEventStart = (int) (System.currentTimeMillis() / 1000L) - 600;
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
        entry.put(new Text("uAvatar"), new Text(""));
        return entry;
    }

    /** The times of one event period (mfTime/nfTime), relative to the stand-in's start. */
    private JsonObject eventTimes() {
        JsonObject times = new JsonObject();
        times.put(new Text("Enroll"), pvpEventStart);
        times.put(new Text("EnrollEnd"), pvpEventStart + 3600);
        times.put(new Text("MassShow"), pvpEventStart + 3600);
        times.put(new Text("MassStart"), pvpEventStart + 3600);
        times.put(new Text("MassEnd"), pvpEventStart + 7200);
        times.put(new Text("end"), pvpEventStart + 86400);
        return times;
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
            if ("getmyarena".equals(op)) {
                JsonObject mine = new JsonObject();
                mine.put(new Text("myArenaRanking"), arenaRanking.indexOf(me) + 1);
                mine.put(new Text("overFightTimes"), me.fights);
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
            } else if ("updateoutcome".equals(op)) {
                // the challenger wins against a better place and takes it; the loser moves down one
                if (me.cooldownEnd > now) {
                    reply.put(new Text("code"), -1);
                    reply.put(new Text("message"), new Text("cooling down"));
                    return;
                }
                int oppRanking = params.has(new Text("oppRanking")) ? params.getInt(new Text("oppRanking")) : 0;
                int myRanking = arenaRanking.indexOf(me) + 1;
                boolean won = oppRanking > 0 && oppRanking < myRanking;
                if (won) {
                    arenaRanking.remove(me);
                    arenaRanking.add(oppRanking - 1, me);
                }
                me.fights++;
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
                // the battle report's own keys are the battle engine's (BattleReport.parse): the
                // outcome shows in the ranking and the history of the next getmyarena
                reply.put(new Text("result"), new JsonObject());
            } else if ("clearcd".equals(op)) {
                me.cooldownEnd = 0;
            } else if ("buy".equals(op)) {
                me.boughtFights += params.has(new Text("times")) ? params.getInt(new Text("times")) : 1;
            } else if ("awardarena".equals(op)) {
                if (me.awarded == 1) {
                    reply.put(new Text("code"), -1);
                    reply.put(new Text("message"), new Text("award already taken"));
                    return;
                }
                me.awarded = 1;
            }
        } else if ("mfight".equals(action)) {
            if ("enroll".equals(op)) {
                if (now > pvpEventStart + 3600) {
                    reply.put(new Text("code"), -1);
                    reply.put(new Text("message"), new Text("enrolment closed"));
                    return;
                }
                mfEnrolled.add(role.uid);
            }
            if ("getmfInfo".equals(op) || "enroll".equals(op)) {
                JsonObject record = new JsonObject();
                record.put(new Text("mfTime"), eventTimes());
                record.put(new Text("Mass"), new JsonArray());
                record.put(new Text("Enrolled"), mfEnrolled.contains(role.uid) ? 1 : 0);
                reply.put(new Text("MasterFight"), record);
            }
        } else if ("newfight".equals(action)) {
            if ("enroll".equals(op)) {
                if (now > pvpEventStart + 3600) {
                    reply.put(new Text("code"), -1);
                    reply.put(new Text("message"), new Text("enrolment closed"));
                    return;
                }
                nfEnrolled.add(role.uid);
            }
            if ("getnfInfo".equals(op) || "getnfTime".equals(op) || "enroll".equals(op)) {
                JsonObject record = new JsonObject();
                record.put(new Text("nfTime"), eventTimes());
                record.put(new Text("Mass"), new JsonArray());
                record.put(new Text("Enrolled"), nfEnrolled.contains(role.uid) ? 1 : 0);
                reply.put(new Text("NewFight"), record);
            }
        } else if ("ladder".equals(action) && ("topAll".equals(op) || "topFriend".equals(op))) {
            JsonArray top = new JsonArray();
            for (Role r : rolesByAccount.values()) {
                JsonObject row = new JsonObject();
                row.put(new Text("uName"), new Text(r.name));
                row.put(new Text("uAvatar"), new Text(""));
                row.put(new Text("level"), r.level);
                top.add(row);
            }
            reply.put(new Text("Top"), top);
        }
    }
}
