/*
 * Sends fight-related requests to the server and wraps reply data. Each request method builds the
 * module "villagecp", a controller and an action name, and a JSON parameter object. It then sends
 * them through the game session to the app's base URL with a numeric code and the caller's
 * handler. createAction wraps the given JSON in an OwnerHolder; every code, listed or not,
 * produces the same kind of wrapper.
 */
package app.fight.request;

import app.config.AppState;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class FightRequests {
   public static Response createAction(int code, JsonObject data) {
      switch(code) {
        case 2002:
          OwnerHolder owner2002 = new OwnerHolder();
          owner2002.owner = data;
          return owner2002;
        case 2003:
          OwnerHolder owner2003 = new OwnerHolder();
          owner2003.owner = data;
          return owner2003;
        case 2004:
          OwnerHolder owner2004 = new OwnerHolder();
          owner2004.owner = data;
          return owner2004;
        case 2005:
          OwnerHolder owner2005 = new OwnerHolder();
          owner2005.owner = data;
          return owner2005;
        case 2007:
          OwnerHolder owner2007 = new OwnerHolder();
          owner2007.owner = data;
          return owner2007;
        default:
          OwnerHolder ownerDefault = new OwnerHolder();
          ownerDefault.owner = data;
          return ownerDefault;
      }
   }

   public static void requestArenaFight(BaseHandler handler) {
      GameState game = GameState.getInstance();
      Text module = new Text("villagecp");
      Text controller = new Text("arena");
      Text action = new Text("getuserfight");
      JsonObject params = new JsonObject();
      new Text();
      AppState app = AppState.getInstance();
      // The arena request sends an empty parameter object under code 2014.
      game.session.send(app.baseUrl, module, controller, action, 2014, params, false, true, true, handler);
   }

   public static void requestCsFight(BaseHandler handler, int opponentId, Text opponentServerId) {
      GameState game = GameState.getInstance();
      Text module = new Text("villagecp");
      Text controller = new Text("csfight");
      Text action = new Text("qiecuo");
      JsonObject params = new JsonObject();
      Text key = new Text();
      // uId2 is added only for a positive id and sId2 only for a non-null server id; with neither,
      // the parameters are empty. One key Text is reused for both puts.
      if(opponentId > 0) {
         key.value = "uId2";
         params.put(key, opponentId);
      }

      if(opponentServerId != null) {
         key.value = "sId2";
         params.put(key, opponentServerId);
      }

      AppState app = AppState.getInstance();
      game.session.send(app.baseUrl, module, controller, action, 2015, params, false, true, true, handler);
   }

   public static void requestDungeonUpdate(BaseHandler handler, Text dungeonId, int times, int sweep) {
      GameState game = GameState.getInstance();
      Text module = new Text("villagecp");
      Text controller = new Text("dungeon");
      Text action = new Text("updatedun");
      JsonObject params = new JsonObject();
      // times, dunId and isSaoDang are always sent, and the sweep flag is sent as an int. Unlike
      // the other two requests, this one passes true as the first of the boolean flags.
      Text key = new Text();
      key.value = "times";
      params.put(key, times);
      key.value = "dunId";
      params.put(key, dungeonId);
      key.value = "isSaoDang";
      params.put(key, sweep);
      AppState app = AppState.getInstance();
      game.session.send(app.baseUrl, module, controller, action, 2007, params, true, true, true, handler);
   }
}
