/*
 * Holds one gift stuff entry; load reads giftStuffId, desc and price from JSON, each without a has
 * check.
 */
package m.aj.gift;

import engine.Actor;

import app.json.JsonObject;

import app.mathutil.Text;

public final class GiftStuff extends Actor {
    public Text desc;
    public int price, giftStuffId;

    public final void load(JsonObject jo) {
    	Text field = new Text(); field.value = "giftStuffId";
    	giftStuffId = jo.getInt(field);
    	field.value = "desc";
    	desc = jo.getText(field);
    	field.value = "price";
    	price = jo.getInt(field);
    }
}
