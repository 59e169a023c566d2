/*
 * Handles the completion of one of two steps, chosen by the step field. Step 0 copies the value of
 * a HeatList actor into the gift scene and refreshes its count. Step 1 buys one more gift slot: it
 * prices the slot from the current slot count and checks attribute 0 against that price. If the
 * check passes, it deducts the gold, raises attribute 0x11, sends the purchase to the server and
 * rebuilds the village grid.
 */
package app.gift.scene;

import app.gift.stuff.GiftStuffStub;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.dialog.MatchScreen;
import app.ui.Listener;

public final class BuyKnapsackCommand extends Listener {
	public VillageScene village;
	public int step;
	public GiftScene state;

	@Override
	public final void onComplete(Actor action) {
		GameState gameState = GameState.getInstance();
		switch (this.step) {
		case 0:
			final HeatList heat = (HeatList) action;
			this.state.giftValue = heat.value;
			this.state.refreshCount();
			break;
		case 1:
			final int currentSize = gameState.player.attributes.get(0x11);
			final int extra = currentSize - gameState.giftCounter.giftCap;
			// price grows with each extra slot, clamped to [min, max]
			int cost = extra * gameState.giftCounter.giftStep + gameState.giftCounter.giftPrice;
			// With cap 10, current 12, step 5 and price 100, cost is 2*5+100 = 110, cut to giftMax
			// if that is lower; a count below the cap gives a negative extra, which the lower
			// clamp lifts back to giftPrice.
			if (cost > gameState.giftCounter.giftMax) {
				cost = gameState.giftCounter.giftMax;
			} else if (cost < gameState.giftCounter.giftPrice) {
				cost = gameState.giftCounter.giftPrice;
			}
			if (gameState.player.attributes.get(0) < cost) {
				gameState.sound.play(13);
				Text text = NameResolver.nameOf(0x5622);
				new MatchScreen().castSpell(text, 6, 1, null);
			} else {
				gameState.sound.play(0);
				gameState.addGold(0 - cost);
				// Attribute 0x11 must be raised before buildGrid, which reads it to size the grid.
				int size = currentSize + 1;
				gameState.player.attributes.set(0x11, size);
				GiftStuffStub stub = gameState.session.giftStuff;
				GameState instance = GameState.getInstance();
				Text villageCp = new Text("villagecp");
				Text user = new Text("user");
				Text buyStuffKnapsack = new Text("buyStuffKnapsack");
				JsonObject json = new JsonObject();
				Text key = new Text();
				key.value = "";
				json.put(key, cost);
				AppState instance2 = AppState.getInstance();
				instance.session.send(instance2.baseUrl, villageCp, user,
						buyStuffKnapsack, 0x1a2d, json, true, true, true, null);
				this.village.buildGrid();
			}
			break;
		}
	}
}
