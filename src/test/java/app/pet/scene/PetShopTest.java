package app.pet.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;
import start.PetSetup;

/**
 * Pet shop (#44, VillagePetScene): the buy button (5) sends tradepet2 buyPet (1096), whose
 * reply adds the pet and brings the shop's cooldown (the player's tradePetDateline); the clock
 * button (61) asks whether to pay to end it, and the
 * dialog's confirm (PetActionHandler 2) sends clearcd (1109), whose reply ends it. The shop is the
 * function menu's entry 9 (MessageHandler mode 2), tapped on the home island.
 */
@RunWith(RobolectricTestRunner.class)
public class PetShopTest {
	@Test
	public void buyingAPetStartsTheCooldownThatGoldEnds() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapMenu(9);
			assertTrue(d.waitForScene(44, 100));
			VillagePetScene shop = (VillagePetScene) d.scene();
			for (int i = 0; i < 200 && !(shop.initialized && shop.active); i++) {
				d.frames(1);
			}
			PetSetup.settle(d);
			assertEquals(0, d.game().petData.pets.getActiveCount());

			// a short press (PetSetup.press): a second buy while the cooldown runs would offer more
			// pet space instead (the texts are empty, so the cooldown notice matches the full-roster text)
			PetSetup.press(d, shop.layout.computeRect(5));
			for (int i = 0; i < 300 && d.game().petData.pets.getActiveCount() == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().petData.pets.getActiveCount());
			// the new pet has the base stats the stand-in trains from (BASE_STAT), not 0
			Pet pet = (Pet) d.game().petData.pets.activePets.getView(0);
			assertEquals("10/10/10", pet.getWuLi() + "/" + pet.getJueJi() + "/" + pet.getFaShu());
			assertTrue("the purchase starts the shop's cooldown", d.game().pendingPet.getPendingId() > 0);
			// the notice of the new pet closes by itself
			for (int i = 0; i < 600 && d.game().rootScreen.children.size() > 1; i++) {
				d.frames(1);
			}
			d.tapElement(shop.layout, 61);
			GameDialog dialog = Shown.dialog(d, 60);
			assertNotNull(dialog);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			for (int i = 0; i < 300 && d.game().pendingPet.getPendingId() > 0; i++) {
				d.frames(1);
			}
			assertEquals(0, d.game().pendingPet.getPendingId());
			// the hour of cooldown cost 1 gold a started 10 minutes, 6 of the 100
			assertEquals(94, d.game().getGold());
		} finally {
			d.stop();
		}
	}
}
