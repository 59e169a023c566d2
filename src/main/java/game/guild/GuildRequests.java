/*
 * Sends guild requests through the shared session and applies successful guild responses to the
 * GameState singleton. Each request method builds a JSON body and passes the "villagecp" and
 * "guild" route texts, an action name and a numeric tag to session.send; some first reset the
 * guild state that the reply is meant to fill. dispatch takes such a tag together with the
 * response and, when its code is 0, updates gs.guild and related stores according to the tag.
 */
package game.guild;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import game.gem.Gem;
import app.guild.GuildInfo2;
import app.guild.GuildMemberTag;
import app.model2.Pet;
import app.session.BaseHandler;
import app.session.Response;

public final class GuildRequests {
    // Applies a guild response according to its request tag.
    public static Response dispatch(int tag, JsonObject response) {
        GameState gs = GameState.getInstance();
        // One Text serves as every lookup key; its value is rewritten before each later has or get
        // call.
        Text code = new Text("code");

        // code 0 means success
        if (response.getInt(code) == 0) {
            switch (tag) {
                // Tags 7003 and 7013 replace guildInfo with a fresh object before applyGuildData
                // runs below.
                case 7003 -> { gs.guild.guildInfo = new GuildInfo2(); }
                case 7013 -> { gs.guild.guildInfo = new GuildInfo2(); }
                // 7022 is the tag requestDinnerInfo sends; the dinner day index is reset here,
                // before applyGuildData runs.
                case 7022 -> { gs.guild.dinnerState.dayIndex = 0; }
                case 7036 -> gs.guild.applyGuildData(response);
                case 7037 -> {
                    // After the shared guild data, this reply may add pets, gems, gift counts and
                    // the player's member record, each only when its key is present and non-null.
                    gs.guild.applyGuildData(response);
                    code.value = "newPets";
                    if (response.has(code)) {
                        JsonArray arr = response.getArray(code);
                        if (arr != null) {
                            int n = arr.items.size();
                            for (int i = 0; i < n; i++) {
                                Pet p = new Pet();
                                p.readFields(arr.getObject(i));
                                gs.petData.pets.addPet(p, true, true);
                            }
                        }
                    }
                    code.value = "gems";
                    if (response.has(code)) {
                        JsonArray arr = response.getArray(code);
                        if (arr != null) {
                            int n = arr.items.size();
                            for (int i = 0; i < n; i++) {
                                Gem g = new Gem();
                                g.readSave(arr.getObject(i));
                                gs.gems.addGem(g);
                            }
                        }
                    }
                    code.value = "giftStuff";
                    if (response.has(code)) {
                        JsonObject gl = response.getObject(code);
                        if (gl != null) {
                            ObjectList keys = gl.keys();
                            int n = keys.size();
                            for (int i = 0; i < n; i++) {
                                // giftStuff maps id strings to count changes, so {"301": 2} calls
                                // changeCount(301, 2); a non-integer key makes parseInt throw,
                                // leaving earlier changes already applied.
                                Text k = (Text) keys.get(i);
                                int v = gl.getInt(k);
                                int id = Integer.parseInt(k.value);
                                gs.giftCounter.changeCount(id, v);
                            }
                        }
                    }
                    code.value = "myGuildMem";
                    if (response.has(code)) {
                        JsonObject mg = response.getObject(code);
                        if (mg != null) {
                            // The member record is parsed into guildInfo last, after
                            // applyGuildData has run for this reply.
                            gs.guild.guildInfo.parseGuildInfo(mg);
                        }
                    }
                }
                case 7038 -> gs.guild.applyGuildData(response);
                default -> { }
            }
            // These three tags already applied the guild data inside the switch, so they are
            // skipped here to avoid applying it twice.
            if (tag != 7036 && tag != 7037 && tag != 7038) {
                gs.guild.applyGuildData(response);
            }
        }
        return null;
    }

    /**
     * Sends an empty body with no finish handler.
     */
    public static void requestJoinApplys() {
        GameState gs = GameState.getInstance();
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("getJoinApplys"), 7008, new JsonObject(), false, true, false, null);
    }

    public static void requestGuilds(int page) {
        GameState gs = GameState.getInstance();
        JsonObject req = new JsonObject();
        req.put(new Text("page"), page);
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("getGuilds"), 7009, req, false, true, true, null);
    }

    /**
     * slot goes out as "pos" and timestampPet as "mypId".
     */
    public static void requestPetSetPet(int slot, int timestampPet, BaseHandler finish) {
        GameState gs = GameState.getInstance();
        JsonObject req = new JsonObject();
        req.put(new Text("pos"), slot);
        req.put(new Text("mypId"), timestampPet);
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("actPetSetPet"), 7026, req, true, true, true, finish);
    }

    public static void requestJoin(int guildId, BaseHandler finish) {
        GameState gs = GameState.getInstance();
        JsonObject req = new JsonObject();
        req.put(new Text("gId"), guildId);
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("join"), 7004, req, false, true, true, finish);
    }

    /**
     * With clear set, the player's member tag is emptied before sending, and clear is also passed
     * in the same send argument that most other requests fix as a literal.
     */
    public static void requestFightReport(int iFrom, BaseHandler finish, boolean clear) {
        GameState gs = GameState.getInstance();
        if (clear) {
            // t is the shared object, so other code reading gs.guild.myMemberTag sees the emptied
            // values until something refills it.
            GuildMemberTag t = gs.guild.myMemberTag;
            t.tagName = new Text();
            t.tagDesc = new Text();
            t.tagType = 0;
            t.tagLevel = 0;
            t.tagItems.clear();
            t.tagValue = 0;
        }
        JsonObject req = new JsonObject();
        req.put(new Text("rId"), iFrom);
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("gFightGetGReport"), 7030, req, false, true, clear, finish);
    }

    public static void requestAct7Info(BaseHandler finish) {
        GameState gs = GameState.getInstance();
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("act7getInfo"), 7019, new JsonObject(), false, true, false, finish);
    }

    public static void requestGuild(BaseHandler finish, boolean clear) {
        GameState gs = GameState.getInstance();
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("getGuild"), 7007, new JsonObject(), false, true, clear, finish);
    }

    /**
     * The build type goes out as "bType" and the free-build choice as "useFB", with one key Text
     * reused for both puts.
     */
    public static void requestBuild(Text bType, int useFreeBuild, BaseHandler finish) {
        GameState gs = GameState.getInstance();
        JsonObject req = new JsonObject();
        Text temp = new Text("bType");
        req.put(temp, bType);
        temp.value = "useFB";
        req.put(temp, useFreeBuild);
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("build"), 7018, req, true, true, true, finish);
    }

    /**
     * Every field of the shared otherGuild object is reset, including its member and build maps,
     * so nothing from an earlier lookup remains on it while this request is pending.
     */
    public static void requestGuildOther(int guildId, BaseHandler finish) {
        GameState gs = GameState.getInstance();
        GuildInfo2 g = gs.guild.otherGuild;
        g.guildId = 0;
        g.ownerId = 0;
        g.createTime = 0;
        g.exp = 0;
        g.rank = 0;
        g.guildLevel = 0;
        g.expMax = 0;
        g.memCount = 0;
        g.memMax = 0;
        g.guildName = new Text();
        g.ownerName = new Text();
        g.notice = new Text();
        g.description = new Text();
        g.members.map.clear();
        g.builds.map.clear();
        JsonObject req = new JsonObject();
        req.put(new Text("gId"), guildId);
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("getGuildOther"), 7010, req, false, true, true, finish);
    }

    /**
     * Drops any earlier dinnerReward before sending; 7022 is the tag that dispatch answers by
     * resetting the dinner day index.
     */
    public static void requestDinnerInfo(BaseHandler finish) {
        GameState gs = GameState.getInstance();
        gs.guild.dinnerReward = null;
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("actDinnerGetInfo"), 7022, new JsonObject(), false, true, false, finish);
    }

    /**
     * clear is forwarded in the same send argument slot as in requestGuild.
     */
    public static void requestFightInfo(BaseHandler finish, boolean clear) {
        GameState gs = GameState.getInstance();
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("gFightGetInfo"), 7029, new JsonObject(), false, true, clear, finish);
    }

    /**
     * enrollFight and unenrollFight send empty bodies and differ only in action name and tag.
     */
    public static void enrollFight(BaseHandler finish) {
        GameState gs = GameState.getInstance();
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("gFightGEnroll"), 7027, new JsonObject(), true, true, true, finish);
    }

    public static void unenrollFight(BaseHandler finish) {
        GameState gs = GameState.getInstance();
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("gFightUEnroll"), 7028, new JsonObject(), true, true, true, finish);
    }

    public static void requestEnrolledFight(BaseHandler finish) {
        GameState gs = GameState.getInstance();
        gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
                new Text("gFightGetGEnrolled"), 7032, new JsonObject(), false, true, false, finish);
    }
}
