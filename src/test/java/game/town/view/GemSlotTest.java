package game.town.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.dialog.TileCell;
import app.model2.Pet;
import app.screen.GameScreen;
import app.village.ui2.ResourceScene;
import game.gem.Gem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;

/**
 * Gems, gem slots on pets. The gem machine #36 (HUD 11) finds a gem (finder 200,
 * 9401); a tap on the machine's slot opens the gem's popup (the slot list's click listener,
 * MenuCallback 1), whose button 52 packs it into the bag (MenuCallback 3: packGem, 9403). The machine's button 6
 * opens the pet screen #21 on its gem tab (mode 3, TownScene); dragging the bag's gem onto the
 * pet's first slot (the bag grid's long-click listener, PetTradeHandler 0) equips it (gem rig,
 * 9206); a second gem, found and packed the same way, dragged onto the second slot (open from pet
 * level 20) is equipped there beside the first. Here the first goes onto the second slot, the
 * second dropped on it takes its place and sends the first back to the bag (exchange, 9208),
 * which then goes onto the first slot. The bag's six places come with the login
 * (GameState.applyServerData, the stand-in's gem bag size).
 */
@RunWith(RobolectricTestRunner.class)
public class GemSlotTest {

	@Test
	public void aPackedGemIsEquippedOnThePet() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "money", 20000);
			d.toHome();
			// the pet from the shop, as the stand-in holds it; level 20 opens its second slot
			Pet pet = PetSetup.buyPet(d, 101);
			d.between(() -> {
				pet.setLevel(20);
				return null;
			});
			// the first gem onto the second slot, the second gem onto it (the exchange), the first onto the first
			Gem[] packed = equipFound(d, 2, 1, 1, 0);
			assertEquals(101, packed[0].gemId);
			TownScene town = (TownScene) ((GameScreen) d.scene()).modeHandler;
			for (int s = 0; s < 2; s++) {
				assertEquals(pet.petId, packed[s].ownerId);
				assertEquals(s, packed[s].index);
				assertSame(packed[s], town.panelLayer.cardGrid.itemSource.get(s));
				assertEquals(null, d.game().gems.bag.slots.get(s));
				assertEquals(pet.petId + "," + s, d.server.gem("acc", packed[s].equippedGemId));
			}
		} finally {
			d.stop();
		}
	}

	@Test
	public void aTappedBagGemListsItsStats() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "money", 20000);
			d.toHome();
			PetSetup.buyPet(d, 101);
			Gem[] packed = equipFound(d, 1);
			TownScene town = (TownScene) ((GameScreen) d.scene()).modeHandler;
			// the bag's gem tapped (PetTradeHandler 1) opens its stats (VillageScene), one row each
			d.tapCell((PlotSprite) town.buildingLayer.village.children.get(0));
			d.frames(20);
			Object shown = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			assertTrue(shown instanceof VillageScene);
			assertEquals((int) d.between(() -> packed[0].buildStats().size()), ((VillageScene) shown).timeline.size());
			assertTrue(((VillageScene) shown).timeline.get(0) instanceof game.gem.GemStat);
		} finally {
			d.stop();
		}
	}

	/**
	 * From the home island, finds n gems at the gem machine and packs each into the bag, opens the
	 * pet screen's gem tab by the machine's button 6 (its first pet) and drags the bag's first gem
	 * onto each of the pet's slots given in turn; returns the gems packed, the pet screen left open.
	 */
	public static Gem[] equipFound(GameDriver d, int n, int... slots) {
		d.tapHud(11);
		assertTrue(d.waitForScene(36, 100));
		ResourceScene machine = (ResourceScene) d.scene();
		for (int i = 0; i < 200 && !machine.active; i++) {
			d.frames(1);
		}
		Gem[] packed = new Gem[n];
		for (int g = 0; g < n; g++) {
			d.frames(10);
			d.tapElement(machine.mainLayer, 200);
			for (int i = 0; i < 300 && d.game().gemSlots.slots.get(0) == null; i++) {
				d.frames(1);
			}
			Gem found = (Gem) d.game().gemSlots.slots.get(0);
			assertNotNull(found);
			// the slot's tap opens the gem's popup, whose button 52 packs it (MenuCallback 3)
			d.frames(20);
			d.tapCell((app.ui.Widget) machine.queueView.children.get(0));
			d.frames(10);
			Object popup = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			assertTrue("the gem's popup did not open", popup instanceof app.village.ui2.VillageScene);
			d.tapElement(((app.village.ui2.VillageScene) popup).view, 52);
			for (int i = 0; i < 200 && d.game().gems.bag.slots.get(g) == null; i++) {
				d.frames(1);
			}
			packed[g] = (Gem) d.game().gems.bag.slots.get(g);
			assertNotNull("the packed gem is in the bag", packed[g]);
			d.frames(20);
		}
		d.tapElement(machine.mainLayer, 6);
		assertTrue(d.waitForScene(21, 100));
		GameScreen screen = (GameScreen) d.scene();
		TownScene town = (TownScene) screen.modeHandler;
		for (int i = 0; i < 200 && !screen.active; i++) {
			d.frames(1);
		}
		d.frames(10);
		for (int s = 0; s < slots.length; s++) {
			PlotSprite bagCell = null;
			for (int c = 0; c < town.buildingLayer.village.children.size(); c++) {
				PlotSprite cell = (PlotSprite) town.buildingLayer.village.children.get(c);
				bagCell = bagCell == null && cell.plot != null ? cell : bagCell;
			}
			if (bagCell.left > town.buildingLayer.village.screenX / 2) {
				// the bag shows one gem a page: its next page (21) scrolls the next in
				d.tapElement(town.buildingLayer.stats, 21);
				for (int i = 0; i < 300 && bagCell.left + bagCell.screenX > town.buildingLayer.village.screenX; i++) {
					d.frames(1);
				}
			}
			TileCell petSlot = (TileCell) town.panelLayer.cardGrid.children.get(slots[s]);
			float[] from = d.centre(bagCell);
			assertTrue("the bag's gem lies on the screen", from[0] > 0 && from[0] < GameDriver.WIDTH);
			float[] to = d.centre(petSlot);
			d.drag(from[0], from[1], to[0], to[1]);
			d.frames(20);
		}
		return packed;
	}
}
