package app.gift.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.config.GameState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobPets;

/**
 * Job 12, bag: the player taps HUD 10 on the home island (#4), which opens the bag (#35
 * VillageScene); its expand button's confirmation is BuyKnapsackCommand step 1, which pays the
 * price the seed StuffKnapsack sets (GiftCounter.loadConfig), grows the bag (player attribute 17)
 * and sends the purchase (user buyStuffKnapsack); the reply's user brings the server's bag size and
 * gold, which a refusal would put back. The test reaches the island (toHome), taps HUD 10 and makes
 * the confirmation's call (the expand cell lies past the bag's 50 cells).
 */
@RunWith(RobolectricTestRunner.class)
public class BagTest {
	@Test
	public void expandingTheBagAddsASlotAtTheSeedsPrice() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(10);
			assertTrue(d.waitForScene(35, 100));
			d.frames(60);
			VillageScene bag = (VillageScene) d.scene();
			GameState game = d.game();
			int slots = game.player.attributes.get(0x11);
			int gold = game.player.attributes.get(0);
			// the first slot bought costs the seed's base price
			int price = game.giftCounter.giftPrice;
			assertTrue(price > 0);
			JobPets.settle(d);
			BuyKnapsackCommand confirm = new BuyKnapsackCommand();
			confirm.village = bag;
			confirm.step = 1;
			confirm.onComplete(null);
			for (int i = 0; i < 200 && game.session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.frames(10);
			// the game goes on with its player (a refused purchase dropped the whole game)
			assertSame(game, d.game());
			assertEquals(35, d.scene().index);
			assertEquals(slots + 1, game.player.attributes.get(0x11));
			assertEquals(gold - price, game.player.attributes.get(0));
			assertEquals(gold - price, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}
}
