/*
 * Holds one reward tier's gold, reputation and shop text, filled by load from a JSON object. A
 * null object leaves every field unchanged, including no; otherwise no takes the group id passed
 * in.
 */
package game.massfight;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class MassFightReward extends Actor {
	public int no;
	public int gold;
	public int reputation;
	public Text shopDesc;

	public final void load(JsonObject jsGroup, int groupID) {
		if (null != jsGroup) {
			this.no = groupID;

			Text key1 = new Text();
			{
				key1.value = "Gold";
				if (jsGroup.has(key1))
					this.gold = jsGroup.getInt(key1);

				key1.value = "reputation";
				if (jsGroup.has(key1))
					this.reputation = jsGroup.getInt(key1);

				key1.value = "shopDesc";
				if (jsGroup.has(key1))
					this.shopDesc = jsGroup.getText(key1);
			}
		}
	}
}
