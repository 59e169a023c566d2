/*
 * Turns server responses into objects for the session and sends the village floor request.
 * createScene wraps the JSON for codes 7200 and 7201 and returns null for any other type. For 7200
 * it also loads the myFurnace ids into the shared FloorData before a handler sees the response.
 * enterVillage sends the current floorId under code 7200.
 */
package game.scene.factory;

import app.config.AppState;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class SceneFactory {
   public static Response createScene(int type, JsonObject json) {
      OwnerHolder holder = null;
      switch(type) {
      case 7200:
         holder = new OwnerHolder();
         holder.owner = json;
         Text key = new Text("myFurnace");
         if(json.has(key)) {
            GameState gameState = GameState.getInstance();
            JsonObject furnace = json.getObject(key);
            gameState.floorData.loadIds(furnace);
         }
         break;
      case 7201:
         holder = new OwnerHolder();
         holder.owner = json;
      }

      return holder;
   }

   public static void enterVillage(BaseHandler handler) {
      GameState.getInstance();
      Text module = new Text("villagecp");
      Text target = new Text("furnace");
      Text action = new Text("update");
      JsonObject params = new JsonObject();
      Text key = new Text();
      GameState gameState = GameState.getInstance();
      key.value = "floorId";
      // The request carries whatever floorId is set at call time, so callers must set it first.
      params.put(key, gameState.floorData.floorId);
      AppState appState = AppState.getInstance();
      gameState.session.send(appState.baseUrl, module, target, action, 7200, params, true, true, true, handler);
   }
}
