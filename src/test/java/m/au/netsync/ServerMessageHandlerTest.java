package m.au.netsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import game.village.magic.VillageScreen;
import m.au.magicspace.CellSlot;
import m.au.magicspace.MagicSpaceData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Magic space: the player opens the scene (#26) on the home island: a tap on the magic
 * space building (3017) opens its menu, whose entry 28 opens #26 (ActionHandler mode 9). There the
 * player taps the second cell, still closed (the walker's listener, VillageActionHandler 2), which
 * asks whether to buy it; the dialog's confirm (VillageActionHandler 5) sends villagecp/magicspace2
 * buycell (7100), and ServerMessageHandler takes the cells of the reply. The cell prices come from
 * the MagicSpace seed.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageHandlerTest {

	@Test
	public void aBoughtCellOpensAndRaisesTheMagicLevel() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3017, 28);
			assertTrue(d.waitForScene(26, 100));
			d.frames(30);
			VillageScreen screen = (VillageScreen) d.scene();
			MagicSpaceData magic = d.game().magicSpace;
			assertEquals(1, magic.magicLevel);
			assertEquals(0, ((CellSlot) magic.cells.get(1)).cellFlag);

			buyCell(d, screen, 1);
			for (int i = 0; i < 300 && magic.magicLevel == 1; i++) {
				d.frames(1);
			}
			assertEquals(2, magic.magicLevel);
			assertEquals(1, ((CellSlot) magic.cells.get(1)).cellFlag);
			assertEquals(0, ((CellSlot) magic.cells.get(2)).cellFlag);
			// the cell cost the seed's CellFBPrice at magic level 1, 5 of the 100 gold
			assertEquals(95, d.game().getGold());
		} finally {
			d.stop();
		}
	}

	/**
	 * The magic space is kept per role: the loading screen's player data (1000) carries the role's
	 * saved cells (GameState.applyServerData, MagicSpaceData.applyOverrides). A cell bought by one
	 * role is not another's, and is there again at the first role's next login.
	 */
	@Test
	public void theSavedMagicSpaceComesBackAtTheNextLogin() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3017, 28);
			assertTrue(d.waitForScene(26, 100));
			d.frames(30);
			VillageScreen screen = (VillageScreen) d.scene();
			MagicSpaceData magic = d.game().magicSpace;
			buyCell(d, screen, 1);
			for (int i = 0; i < 300 && magic.magicLevel == 1; i++) {
				d.frames(1);
			}
			assertEquals(2, magic.magicLevel);

			d.toHome("magic-other");
			assertEquals(1, d.game().magicSpace.magicLevel);
			assertEquals(0, ((CellSlot) d.game().magicSpace.cells.get(1)).cellFlag);

			d.toHome();
			assertEquals(2, d.game().magicSpace.magicLevel);
			assertEquals(1, ((CellSlot) d.game().magicSpace.cells.get(1)).cellFlag);
		} finally {
			d.stop();
		}
	}

	/**
	 * A role with a pet (bought by taps in the pet shop) opens the magic space: the pet's cell
	 * (VillageNpc) shows the species' class code less 101 (its type, as the same cell of the item
	 * panel shows it). The player drags the pet from the grid (GridView, whose drop goes to
	 * VillageActionHandler 1) onto the open first cell of the walker, which opens the pet's panel
	 * (MagicPanel). There the NPC's refresh (34, confirmed: refreshNPC 7101) brings the next NPC
	 * for RefreshNPC's gold, and the placing (38: addExpByMagic 7102) gives the pet that NPC's
	 * experience (the seed's Items row) and puts the cell on its cooldown.
	 */
	@Test
	public void aPetOfTheRoleDraggedOntoACellGainsTheNpcsExperience() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageScreen screen = openWithPet(d);
			MagicSpaceData magic = d.game().magicSpace;
			game.village.magic.VillageNpc cell = (game.village.magic.VillageNpc) screen.villager.children.get(0);
			app.model2.Pet pet = cell.target;
			assertEquals(d.game().petData.pets.activePets.getView(0), pet);
			// a shifted digit is kept as its glyph, '5' as 6 (TextLayer.setShiftedText)
			assertEquals(String.valueOf((char) (pet.template.type - 101 + 1)), cell.cooldownLabel.text.value);
			float[] from = d.centre(cell);
			float[] to = d.centre((app.ui.Widget) screen.walker.children.get(0));
			d.drag(from[0], from[1], to[0], to[1]);
			game.village.magic.MagicPanel panel = null;
			for (int i = 0; i < 100 && (panel == null || panel.hasPendingTasks()); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof game.village.magic.MagicPanel) {
						panel = (game.village.magic.MagicPanel) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertTrue("the pet's panel opens", panel != null);
			assertEquals(pet, panel.target);

			int gold = d.game().getGold();
			d.tapElement(panel.layoutNode, 34);
			d.tapElement(Shown.dialog(d, 60).mainPanel, 4);
			for (int i = 0; i < 300 && magic.npcId == 166; i++) {
				d.frames(1);
			}
			// the next NPC, for RefreshNPC's FBPrice in gold
			assertEquals(167, magic.npcId);
			assertEquals(gold - 2, d.game().getGold());
			assertEquals(gold - 2, d.server.amount("acc", "FBMoney"));

			int exp = pet.getLevelExp();
			d.tapElement(panel.layoutNode, 38);
			for (int i = 0; i < 300 && pet.getLevelExp() == exp; i++) {
				d.frames(1);
			}
			// NPC 167's experience (the Items row's exp2) in the game and on the server, the NPC
			// back to the first and the cell cooling down
			assertEquals(exp + 20, pet.getLevelExp());
			assertEquals(exp + 20, d.server.magicExp("acc", pet.petId));
			assertEquals(166, magic.npcId);
			assertTrue(((CellSlot) magic.cells.get(0)).cdEndTime > d.game().clock.now());
		} finally {
			d.stop();
		}
	}

	/**
	 * Buys a pet by taps in the pet shop (menu 9, its buy button 5), goes back to the island and
	 * opens the magic space (#26) from its building.
	 */
	private static VillageScreen openWithPet(GameDriver d) throws Exception {
		d.frames(30);
		d.toHome();
		d.tapMenu(9);
		assertTrue(d.waitForScene(44, 100));
		app.pet.scene.VillagePetScene shop = (app.pet.scene.VillagePetScene) d.scene();
		for (int i = 0; i < 200 && !(shop.initialized && shop.active); i++) {
			d.frames(1);
		}
		start.PetSetup.settle(d);
		start.PetSetup.press(d, shop.layout.computeRect(5));
		for (int i = 0; i < 300 && d.game().petData.pets.getActiveCount() == 0; i++) {
			d.frames(1);
		}
		for (int i = 0; i < 600 && d.game().rootScreen.children.size() > 1; i++) {
			d.frames(1);
		}
		// the switcher's next button (10) leads back to the island
		d.tapElement(d.game().screens.layer, 10);
		assertTrue(d.waitForScene(4, 300));
		for (int i = 0; i < 600 && (((app.game.behavior.GameScene) d.scene()).phase != 5 || !d.scene().active); i++) {
			d.frames(1);
		}
		d.frames(30);
		d.tapBuilding(3017, 28);
		assertTrue(d.waitForScene(26, 100));
		d.frames(60);
		return (VillageScreen) d.scene();
	}

	/** Taps cell index of the walker, then the confirm (4) of the dialog that asks to buy it. */
	private static void buyCell(GameDriver d, VillageScreen screen, int index) {
		app.ui.Widget cell = (app.ui.Widget) screen.walker.children.get(index);
		d.tap((app.ui.Widget.originX(screen.walker) + cell.left + cell.screenX / 2f) * GameDriver.SCALE,
				(app.ui.Widget.originY(screen.walker) + cell.top + cell.screenY / 2f) * GameDriver.SCALE);
		assertEquals(index, screen.walker.selectedIndex);
		GameDialog dialog = Shown.dialog(d, 60);
		d.tapElement(dialog.mainPanel, 4);
	}
}
