/*
 * Builds manor and village requests, sends them to the server, and turns their JSON replies into
 * game updates or result holders. Each sender gets the GameState singleton, names a controller,
 * action and function, and fills a JsonObject body. It then calls game.session.send with the
 * AppState base URL, a numeric id, three flags and the caller's handler. The reply methods find
 * cached buildings by mybId and reload them from the reply. They also load the player from a
 * "user" object, and they return an OwnerHolder that wraps the reply's code and message together
 * with the raw object.
 */
package app.manor.net;

import game.village.model.LandManager;
import game.village.model.LandObject;
import app.model2.Pet;
import app.model2.PetPool;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.stack.ViewStack;

public final class ManorRequests extends Actor
{
    public ObjectList requests = null;

    public ManorRequests()
    {
        this.requests = new ObjectList();
    }

    /** Tells the player that the action is not allowed on a visited island. */
    public static void showVisitWarning()
    {
        // The warning text is read from the shared string table each time this is called, and 6, 1
        // and null go through unchanged as castSpell arguments.
        new app.dialog.MatchScreen().castSpell(GameState.getInstance().texts.strings.visitWarning, 6, 1, null);
    }

    /**
     * Sets game.dayState to 2 before sending, and sends an empty body with a null handler, so no
     * code in this class reacts to the reply.
     */
    public static void refreshManor()
    {
        GameState game = GameState.getInstance();
        game.dayState = 2;
        Text controller = new Text("manor");
        Text action = new Text("index");
        Text fn = new Text("refreshByDay");
        JsonObject body = new JsonObject();
        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1110, body, true, true, true, null);
    }

    /**
     * Sends the pet id under mypId, and the caller's handler receives the reply.
     */
    public static void clearCooldown(BaseHandler callback, int petId)
    {
        GameState game = GameState.getInstance();
        Text controller = new Text("manorcp");
        Text action = new Text("pet2");
        Text fn = new Text("clearcd");
        JsonObject body = new JsonObject();
        // One Text key is reused for every field, and its value is set just before each put.
        Text key = new Text();
        key.value = "mypId";
        body.put(key, petId);
        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1074, body, true, true, true, callback);
    }

    /**
     * fuid carries the numeric user id and fsid carries the userName Text. Unlike the other
     * senders here, this one passes false as the first flag to send.
     */
    public static void worshipFriend(BaseHandler callback, int userId, Text userName)
    {
        GameState game = GameState.getInstance();
        Text controller = new Text("villagecp");
        Text action = new Text("worship2");
        Text fn = new Text("friendWorship");
        JsonObject body = new JsonObject();
        Text key = new Text();

        key.value = "fuid";
        body.put(key, userId);
        key.value = "fsid";
        body.put(key, userName);

        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1100, body, false, true, true, callback);
    }

    /**
     * useFB is added as 1 only when true, and when false the field is left out rather than sent as
     * 0.
     */
    public static void expandBuilding(BaseHandler callback, int mybId, boolean useFB)
    {
        GameState game = GameState.getInstance();
        Text controller = new Text("villagecp");
        Text action = new Text("building");
        Text fn = new Text("expand");
        JsonObject body = new JsonObject();
        Text key = new Text();

        key.value = "mybId";
        body.put(key, mybId);

        if (useFB)
        {
            key.value = "useFB";
            body.put(key, 1);
        }

        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1115, body, true, true, true, callback);
    }

    /**
     * cookeId is sent under the "times" field. A buildings array is added only when the pet is a
     * habitat and empty_food is set. It holds one request object built from the pet's home
     * building, which is looked up by pet.battleId, and from the facilities next to it. If that
     * building is not in the cache, the array is left out and the feed request is still sent.
     */
    public static void feedPet(BaseHandler callback, Pet pet, boolean empty_food, int cookeId)
    {
        GameState game = GameState.getInstance();
        Text controller = new Text("manorcp");
        Text action = new Text("pet2");
        Text fn = new Text("feed");
        JsonObject body = new JsonObject();
        Text key = new Text();
        key.value = "mypId";
        body.put(key, pet.petId);
        key.value = "times";
        body.put(key, cookeId);

        if (pet.isHabitat() && empty_food)
        {
            LandObject building = game.buildingsCache.findById(pet.battleId);

            if (building != null)
            {
                // Adjacency is found from the building's own posX and posY.
                ViewStack buildings = game.buildingsCache.findAdjacentFacilities(building, building.posX, building.posY);
                LandManager cache = game.buildingsCache;
                JsonObject data = LandManager.buildRequest(building.itemId, buildings);
                JsonArray dataArray = new JsonArray();
                dataArray.add((Object) data);
                key.value = "buildings";
                body.put(key, dataArray);
            }
            else
            {
                new Text("有问题：怪兽找不到它所在的巢穴～～～～～～～～～～");
            }
        }

        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1085, body, true, true, true, callback);
    }

    /**
     * bType is the building type's index plus one, so index 0 is sent as 1, and opdate is the
     * current clock value. The third flag is fixed at false here, while the collect methods pass
     * frenzy in that place.
     */
    public static void createConfirm(BaseHandler callback, LandObject building)
    {
        GameState game = GameState.getInstance();
        Text controller = new Text("manorcp");
        Text action = new Text("layout");
        Text fn = new Text("createconfirm");
        JsonObject body = new JsonObject();
        int battleId = building.itemId;
        Text key = new Text();

        key.value = "id";
        body.put(key, building.itemId);

        key.value = "bType";
        body.put(key, building.type.index + 1);

        int opdate = game.clock.now();
        key.value = "opdate";
        body.put(key, opdate);

        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1084, body, true, true, false, callback);
    }

    /**
     * mybIds is sent as a single Text. When frenzy is false, the body gets c=1 and the third flag
     * is false. When frenzy is true, c is left out and the flag is true, so the two always move
     * together.
     */
    public static void collectMaturing(BaseHandler callback, Text mybIds, boolean frenzy)
    {
        GameState game = GameState.getInstance();
        Text controller = new Text("villagecp");
        Text action = new Text("building");
        Text fn = new Text("maturing");
        Text key = new Text();
        JsonObject body = new JsonObject();
        key.value = "mybIds";
        body.put(key, mybIds);
        int opdate = game.clock.now();
        key.value = "opdate";
        body.put(key, opdate);

        if (!frenzy)
        {
            key.value = "c";
            body.put(key, 1);
        }

        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1114, body, true, true, frenzy, callback);
    }

    /**
     * The ids array goes under "buildings" and the price under "money". c and the third flag
     * follow frenzy the same way as in collectMaturing.
     */
    public static void collectMoney(BaseHandler callback, JsonArray mybIds, int price, boolean frenzy)
    {
        GameState game = GameState.getInstance();
        Text controller = new Text("villagecp");
        Text action = new Text("building");
        Text fn = new Text("collectmoney");
        Text key = new Text();
        JsonObject body = new JsonObject();
        key.value = "buildings";
        body.put(key, mybIds);
        key.value = "money";
        body.put(key, price);
        int opdate = game.clock.now();
        key.value = "opdate";
        body.put(key, opdate);

        if (!frenzy)
        {
            key.value = "c";
            body.put(key, 1);
        }

        AppState conf = AppState.getInstance();
        game.session.send(conf.baseUrl, controller, action, fn, 1112, body, true, true, frenzy, callback);
    }

    /**
     * Does nothing unless code is 0 or above and "mybuildings" is present. Each entry with a mybId
     * is loaded into the matching cached building. Entries with no mybId, or whose id is not in
     * the cache, are skipped, so no building is created here.
     */
    public static void syncBuildings(JsonObject dto)
    {
        Text key = new Text("code");

        if (dto.getInt(key) >= 0)
        {
            key.value = "mybuildings";

            if (dto.has(key))
            {
                GameState game = GameState.getInstance();
                JsonArray list = dto.getArray(key);

                // key.value is switched to "mybId" inside the loop. This is harmless because the
                // array was already fetched under "mybuildings".
                for (int i = 0, size = list.items.size(); i < size; ++i)
                {
                    JsonObject item = list.getObject(i);
                    key.value = "mybId";

                    if (item.has(key))
                    {
                        int bid = item.getInt(key);
                        LandObject building = game.buildingsCache.findById(bid);
                        if (building != null)
                        {
                            building.load(item);
                        }
                    }
                }

            }
        }
    }

    /**
     * When the manor is stale, this shows message 13 and asks for a day refresh instead of
     * entering, and the caller's handler is not given that refresh. Otherwise it sends the
     * building id, the file name and a fixed ver of 24.
     */
    public static void enterTreasure(BaseHandler callback, int bid, Text fileName)
    {
        GameState game = GameState.getInstance();

        if (game.isManorStale())
        {
            game.messages.show(13);
            ManorRequests requests = game.session.buildingModule;
            ManorRequests.refreshManor();
        }
        else
        {
            Text controller = new Text("villagecp");
            Text action = new Text("treasure2");
            Text fn = new Text("enter");
            JsonObject body = new JsonObject();
            Text key = new Text();

            key.value = "id";
            body.put(key, bid);

            key.value = "file";
            body.put(key, fileName);

            key.value = "ver";
            body.put(key, 24);

            AppState conf = AppState.getInstance();
            game.session.send(conf.baseUrl, controller, action, fn, 1103, body, true, true, true, callback);
        }
    }

    /**
     * Runs only for a code of 0 or above. It first passes the whole reply to
     * PetPool.calcPendingOutput, then loads any "user" object into the player with true as the
     * second argument, where parseAndApply passes false.
     */
    public static void applyUserUpdate(JsonObject dto)
    {
        if (dto.getInt(new Text("code")) >= 0)
        {
            GameState game = GameState.getInstance();
            PetPool pets = game.petData.pets;
            PetPool.calcPendingOutput(dto);
            Text key = new Text("user");

            if (dto.has(key))
            {
                JsonObject user = dto.getObject(key);
                game.player.loadFrom(user, true);
            }
        }
    }

    /**
     * Wraps code, message and the raw reply without reading "type" and without changing any game
     * state.
     */
    public static Response parseResult(JsonObject dto)
    {
        int code = dto.getInt(new Text("code"));
        Text message = dto.getText(new Text("message"));
        OwnerHolder holder = new OwnerHolder();

        holder.code = code;
        holder.message = message;
        holder.owner = dto;

        return holder;
    }

    /**
     * Unlike syncBuildings, this applies building and user updates whatever the code is, and it
     * also checks the fetched array and user object for null. For example, in a reply with code -1
     * and mybuildings [{mybId:5}], building 5 is still reloaded if it is cached.
     */
    public static Response parseAndApply(JsonObject dto)
    {
        GameState game = GameState.getInstance();
        Text key = new Text("mybuildings");
        if (dto.has(key))
        {
            JsonArray list = dto.getArray(key);
            if (list != null)
            {
                for (int i = 0, size = list.items.size(); i < size; ++i)
                {
                    JsonObject item = list.getObject(i);
                    key.value = "mybId";
                    if (item.has(key))
                    {
                        int bid = item.getInt(key);
                        LandObject building = game.buildingsCache.findById(bid);
                        if (building != null)
                        {
                            building.load(item);
                        }
                    }
                }
            }
        }

        // After the loop the key's value may be "mybId", so it is reset to "user" before the
        // lookup.
        key.value = "user";
        if (dto.has(key))
        {
            JsonObject user = dto.getObject(key);
            if (user != null)
            {
                game.player.loadFrom(user, false);
            }
        }

        OwnerHolder holder = new OwnerHolder();
        key.value = "code";
        holder.code = dto.getInt(key);
        key.value = "type";
        holder.type = dto.getInt(key);
        key.value = "message";
        holder.message = dto.getText(key);
        holder.owner = dto;
        return holder;
    }

    /**
     * Builds the same holder as parseAndApply, with code, type, message and the raw reply, but
     * touches no game state.
     */
    public static Response parseHeader(JsonObject dto)
    {
        Text key = new Text();
        OwnerHolder holder = new OwnerHolder();
        key.value = "code";
        holder.code = dto.getInt(key);
        key.value = "type";
        holder.type = dto.getInt(key);
        key.value = "message";
        holder.message = dto.getText(key);
        holder.owner = dto;
        return holder;
    }

}
