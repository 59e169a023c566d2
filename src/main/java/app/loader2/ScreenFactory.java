/*
 * Turns a server payload into a response for a screen id. Id 0x1edc rebuilds the shared fortune
 * history from the "CaiShenHistory" array and returns null. Id 0x1edd wraps the payload in an
 * OwnerHolder. Any other id returns null.
 */
package app.loader2;

import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model4.UserRecord;
import app.session.Response;

public final class ScreenFactory {

	public static Response createScreen(int screenId, JsonObject data) {
		OwnerHolder response = null;
		switch (screenId) {
			case 0x1edc: {
				GameState game = GameState.getInstance();
				// The list is cleared first, so afterwards it holds only this payload's entries;
				// earlier ones are not merged in.
				game.fortune.history.clear();
				JsonArray entries = data.getArray(new Text("CaiShenHistory"));
				int count = entries.items.size();
				for (int i = 0; i < count; i++) {
					JsonObject entry = entries.getObject(i);
					UserRecord record = new UserRecord();
					// One Text key is reused for all five lookups, and its value is rewritten
					// before each read.
					Text key = new Text("uId");
					record.userId = entry.getInt(key);
					key.value = "uName";
					record.userName = entry.getText(key);
					key.value = "FBExpend";
					record.fbExpend = entry.getInt(key);
					key.value = "FBReward";
					record.fbReward = entry.getInt(key);
					key.value = "dateline";
					record.dateline = entry.getInt(key);
					game.fortune.history.add(record);
				}
				break;
			}
			case 0x1edd: {
				response = new OwnerHolder();
				response.owner = data;
				break;
			}
		}
		return response;
	}
}
