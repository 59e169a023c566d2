package app.gift.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.JobPets;

/**
 * Job 12, bag: the player opens it with HUD 10 on the home island, whose call is setScene(35) (#35
 * VillageScene); its expand button's confirmation is BuyKnapsackCommand step 1, which pays the
 * price in gold, grows the bag (player attribute 17) and sends the purchase (user
 * buyStuffKnapsack). The home island cannot be reached yet (the server choice #13 stays empty), so
 * the test logs in and makes the HUD's call and the confirmation's call.
 */
@RunWith(RobolectricTestRunner.class)
public class BagTest {
	@Test
	public void expandingTheBagAddsASlot() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "bag-test");
			JobPets.settle(d);
			d.openScene(35);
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
