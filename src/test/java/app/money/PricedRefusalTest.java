package app.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.scene.village.FurnaceTest;
import app.scene.village.VillageScene;
import app.village.ui2.ResourceScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * The server refuses what the role cannot pay, whatever the client's copy says. Each test
 * sets, on purpose, a copy that claims more than the server holds (as a copy out of date would), so
 * that the client's own check passes and the server's refusal is what is tried; the
 * tap's request is refused (code 1), its reply's user sets the copy back to what the server holds,
 * nothing is bought, and the next tap is refused by the game itself with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PricedRefusalTest {

	/** The gem machine's first finder (8000 coins) with the 5000 coins a new role holds. */
	@Test
	public void aFindTheCoinsDoNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.game().player.attributes.set(3, 12500);
			d.tapHud(11);
			assertTrue(d.waitForScene(36, 100));
			ResourceScene screen = (ResourceScene) d.scene();
			for (int i = 0; i < 200 && !screen.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			d.tapElement(screen.mainLayer, 200);
			for (int i = 0; i < 300 && d.game().player.getMoney() != 5000; i++) {
				d.frames(1);
			}
			assertEquals(5000, d.game().player.getMoney());
			d.frames(30);
			assertNull(d.game().gemSlots.slots.get(0));
			d.tapElement(screen.mainLayer, 200);
			d.frames(30);
			assertNotNull(Shown.message(d));
			assertEquals(5000, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/**
	 * The furnace's auto-fight (VipPrivilege autoFurn, from VIP level 1) for a role of VIP level 0,
	 * on door 401's floors chosen in the door list: the copy's VIP level 1 passes the scene's own
	 * check, the server refuses; then the scene's own refusal (its text 22119), nothing sent.
	 */
	@Test
	public void anAutoFightBelowItsVipLevelIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			FurnaceTest.chooseDoor(d);
			// the amounts as they stand once the door's first floor (fought on entering) has paid
			int gold = d.game().getGold();
			int money = d.game().player.getMoney();
			d.game().player.attributes.set(12, 1);
			VillageScene scene = (VillageScene) d.scene();
			d.tapElement(scene.clip, 1);
			for (int i = 0; i < 300 && d.game().player.getVipLevel() != 0; i++) {
				d.frames(1);
			}
			assertEquals(0, d.game().player.getVipLevel());
			// the refusal's floors are those the role stands on (the scene's climb plays 90 frames)
			d.frames(120);
			assertEquals(40101, d.game().floorData.floorCount);
			java.util.List<String> asked = d.textsAsked();
			d.tapElement(scene.clip, 1);
			d.frames(30);
			assertTrue(asked.toString(), asked.contains("22119"));
			assertNotNull(Shown.message(d));
			assertEquals(40101, d.game().floorData.floorCount);
			assertEquals(gold, d.game().getGold());
			assertEquals(money, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}
}
