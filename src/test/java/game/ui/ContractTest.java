package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import app.model2.Pet;
import app.screen.GameScreen;
import game.contract.OwnedContract;
import m.bk.c.layout.Panel;
import m.bk.c.layout.Slot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;

/**
 * Contracts: on a pet's screen #21 (GameScreen.pushModel, from the pet lists) the
 * contract tab (changeMode 6, m/bk/c/layout/ActionHandler) shows ContractScene; its detail panel's
 * upgrade button (2) buys the pet's next contract tier for souls (villagecp/contract upLevel,
 * where the stand-in takes the seed's souls of the tier). The role is granted 50 souls. The test
 * reaches the home island (toHome) and walks the guide's first steps (FirstGuideSteps: the pet they buy),
 * after which the stand-in's step 60031 unlocks the contract tab (its "enable", activity
 * "contract"); it taps the building 3002, whose menu's entry 14 opens #21 on the role's pets,
 * taps the tab's cell in the screen's tab row (m/bk/c/layout/Panel) and taps the upgrade button.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

	@Test
	public void upgradingBuysTheNextTierForSouls() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "soul", 50);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			FirstGuideSteps.waitFor(d, () -> d.game().activityConfig.activityToggleZ);
			d.frames(60);
			d.tapBuilding(3002, 14);
			assertTrue(d.waitForScene(21, 100));
			GameScreen screen = (GameScreen) d.scene();
			assertEquals(pet, screen.currentModel);
			// the screen takes taps once its fade-in has ended
			for (int i = 0; i < 200 && !screen.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			Panel tabs = null;
			for (int c = 0; c < screen.children.size(); c++) {
				if (screen.children.get(c) instanceof Panel) {
					tabs = (Panel) screen.children.get(c);
				}
			}
			Slot tab = null;
			for (int c = 0; c < tabs.frame.children.size(); c++) {
				Slot slot = (Slot) tabs.frame.children.get(c);
				if (slot.command.type == 6) {
					tab = slot;
				}
			}
			assertNotNull("the contract tab is in the row once unlocked", tab);
			// the row (three tabs: the pet, training, the contract) is wider than its place: the
			// player swipes it to the contract tab at its end
			float y = d.centre(tab)[1];
			float right = (app.ui.Widget.originX(tabs.frame) + tabs.frame.screenX - 4) * GameDriver.SCALE;
			d.drag(right, y, right - (tabs.frame.contentSize - tabs.frame.screenX + 8) * GameDriver.SCALE, y);
			d.frames(10);
			d.tapCell(tab);
			d.frames(10);
			ContractScene contracts = upgrade(d, screen);
			OwnedContract owned = (OwnedContract) d.game().contracts.ownedContracts.get(Text.valueOf(pet.petId));
			assertEquals(2, owned.contractId);
			assertEquals(30, d.game().player.attributes.get(8));
			assertEquals(30, d.server.amount("acc", "soul"));

			// the next tier costs 40 souls: with 30 the upgrade is refused and nothing is spent
			d.tapElement(contracts.detailView.layout, 2);
			d.frames(10);
			assertEquals(2, owned.contractId);
			assertEquals(30, d.game().player.attributes.get(8));
			assertEquals(30, d.server.amount("acc", "soul"));
		} finally {
			d.stop();
		}
	}

	/** The contract tab shown on the pet's screen: its upgrade button (2) tapped once the tab's data is in. */
	public static ContractScene upgrade(GameDriver d, GameScreen screen) {
		assertTrue(screen.modeHandler instanceof ContractScene);
		ContractScene contracts = (ContractScene) screen.modeHandler;
		for (int i = 0; i < 60 && contracts.hasPendingTasks(); i++) {
			d.frames(1);
		}
		d.frames(10);
		d.tapElement(contracts.detailView.layout, 2);
		d.frames(10);
		return contracts;
	}
}
