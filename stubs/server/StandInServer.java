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
        if (role != null) {
            reply.put(new Text("user"), userBase(role));
            answerPets(role, form.get("a"), op, params, reply);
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

    // ---- Part P1: pets (roster, training, strengthen), formation, bag --------------------------

    /** One role's pets, formation and bag as far as this part's requests change them. */
    static final class PetsState {
        /** Pet id to its trained stats {WuLi, JueJi, FaShu}, and an unsaved training result. */
        final Map<Integer, int[]> stats = new HashMap<Integer, int[]>();
        final Map<Integer, int[]> pending = new HashMap<Integer, int[]>();
        /** Item id to the count sold so far; coins earned by sales; extra bag slots bought. */
        final Map<Integer, Integer> sold = new HashMap<Integer, Integer>();
        int coins;
        int bagSlots;
        String formation = "";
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
                    refuse(reply, "nothing to save");
                } else {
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
                }
            }
            if (deleted.length() == 0) {
                refuse(reply, "no pets to feed");
                return;
            }
            JsonObject pet = new JsonObject();
            pet.put(new Text("mypId"), petId);
            JsonArray pets = new JsonArray();
            pets.add(pet);
            reply.put(new Text("mypets"), pets);
            reply.put(new Text("delpets"), deleted);
        } else if ("formation".equals(a) && "update".equals(op)) {
            // the client sends the old layout too; a stale one is refused
            String old = text(params, "myformationold");
            if (st.formation.length() > 0 && !st.formation.equals(old)) {
                refuse(reply, "formation changed");
                return;
            }
            st.formation = text(params, "myformation");
            reply.put(new Text("myformation"), new Text(st.formation));
        } else if ("stuff".equals(a) && "sell".equals(op)) {
            int item = params.getInt(new Text("giftStuffId"));
            int num = params.getInt(new Text("num"));
            int amt = params.getInt(new Text("amt"));
            if (num <= 0 || amt < 0) {
                refuse(reply, "bad sale");
                return;
            }
            Integer before = st.sold.get(item);
            st.sold.put(item, (before == null ? 0 : before) + num);
            st.coins += amt;
            reply.put(new Text("coins"), st.coins);
        } else if ("user".equals(a) && "buyStuffKnapsack".equals(op)) {
            int cost = params.has(new Text("")) ? params.getInt(new Text("")) : 0;
            if (cost <= 0) {
                refuse(reply, "bad price");
                return;
            }
            st.bagSlots++;
            st.coins -= cost;
            reply.put(new Text("knapsack"), st.bagSlots);
        } else if ("couple".equals(a)) {
            if ("getMyPets".equals(op)) {
                reply.put(new Text("pets"), new JsonArray());
            } else if (params.has(new Text("pId"))) {
                reply.put(new Text("pId"), params.getInt(new Text("pId")));
            }
        }
    }

    private static void putStats(JsonObject obj, int[] values, String suffix) {
        obj.put(new Text("WuLi" + suffix), values[0]);
        obj.put(new Text("JueJi" + suffix), values[1]);
        obj.put(new Text("FaShu" + suffix), values[2]);
    }

    private static void refuse(JsonObject reply, String message) {
        reply.put(new Text("code"), -1);
        reply.put(new Text("message"), new Text(message));
    }

    // ---- end of part P1 -------------------------------------------------------------------------
}
