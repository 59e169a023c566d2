package app.gift.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobPets;

/**
 * Job 12, bag: the player taps HUD 10 on the home island (#4), which opens the bag (#35
 * VillageScene); its expand button's confirmation is BuyKnapsackCommand step 1, which pays the
 * price in gold, grows the bag (player attribute 17) and sends the purchase (user
 * buyStuffKnapsack). The test reaches the island (toHome), taps HUD 10 and makes the
 * confirmation's call.
 */
@RunWith(RobolectricTestRunner.class)
public class BagTest {
	@Test
	public void expandingTheBagAddsASlot() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(10);
			assertTrue(d.waitForScene(35, 100));
			d.frames(60);
			VillageScene bag = (VillageScene) d.scene();
			int slots = d.game().player.attributes.get(0x11);
			JobPets.settle(d);
			BuyKnapsackCommand confirm = new BuyKnapsackCommand();
			confirm.village = bag;
			confirm.step = 1;
			confirm.onComplete(null);
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			assertEquals(slots + 1, d.game().player.attributes.get(0x11));
		} finally {
			d.stop();
		}
	}
}
