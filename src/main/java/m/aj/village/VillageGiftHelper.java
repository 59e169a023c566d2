/*
 * Exchanges pet gift data with the server. loadGiftStuff applies a response's user data and gift
 * stuff counts to the shared GameState, and sendGiftRequest builds and sends the evolve request
 * for one equipment slot.
 */
package m.aj.village;

import app.config.AppState;

import app.config.GameState;

import app.json.JsonObject;

import app.session.BaseHandler;

import app.session.Response;

import app.battle.hero.EquipItem;

import app.mathutil.ObjectList;

import app.mathutil.Text;

public final class VillageGiftHelper {
    /**
     * Loads "user" into the player. Then it parses each key of "giftStuff" as a stuff id and
     * passes non-zero amounts to giftCounter.changeCount, skipping zeros. A non-integer key makes
     * Integer.parseInt throw. Always returns null.
     */
    public static Response loadGiftStuff(JsonObject jo) {
        Text field = new Text();
        field.value = "user"; JsonObject jsonUser = jo.getObject(field);
        GameState gameState = GameState.getInstance();
        gameState.player.loadFrom(jsonUser, false);
        field.value = "giftStuff"; jsonUser = jo.getObject(field);
        if (jsonUser != null) {
        	ObjectList keys = jsonUser.keys();
        	int i, c = keys.size();
        	for (i = 0; i < c; ++i) {
        		Text key = (Text)keys.get(i);
        		int val = jsonUser.getInt(key);
        		if (val != 0) {
        			int id = Integer.parseInt(key.value);
        			gameState.giftCounter.changeCount(id, val);
        		}
        	}
        }
        return null;
    }

    public static void sendGiftRequest(BaseHandler handler, int mypId, EquipItem slotItem, int quickFlag) {
    	int cmdId = 6300;
        GameState gameState = GameState.getInstance();
        Text requestName = new Text("villagecp");
        Text requestClass = new Text("petgift");
        Text requestMethod = new Text("evolutionpetgift");
        JsonObject jo = new JsonObject();
        Text field = new Text();
        field.value = "mypId"; jo.put(field, mypId);
        // The slot is sent as the tag text that EquipItem.tagFromType gives for its slot type.
        field.value = "giftType"; Text giftType = EquipItem.tagFromType(slotItem.slotType);
        jo.put(field, giftType );
        // isQuick is sent as 1 only when quickFlag is positive; otherwise the key is left out.
        if (quickFlag > 0) {
            field.value = "isQuick"; jo.put(field, 1);
        }
        AppState appState = AppState.getInstance();
        Text url = appState.baseUrl;
        // Sends the request to the app's base URL as command 6300, passing along the caller's
        // handler.
        gameState.session.send(url, requestName, requestClass,
        		requestMethod, cmdId, jo, true, true, true, handler);
    }
}
