package app.village.forge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.artifact.ui.ArtifactDetailScreen;
import app.artifact.ui.ArtifactScene;
import app.dialog.GameDialog;
import app.layout2.GroupElement;
import app.scheduler.PetRosterTest;
import app.screen.GameScreen;
import app.view.action.StatUpgrade;
import com.game.artifact.Artifact;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;
import start.PetSetup;

/**
 * Artifacts and forge. The forge's material, item 9001, drops from the campaign's first
 * stage (the Dungeon seed's Drops; the fight's record carries it as giftStuff): the test places a
 * pet in the formation (PetSetup) and wins that stage (FirstGuideSteps) before it goes home. A tap on the
 * forge (building 3003) opens its menu, whose entry 29
 * opens the forge #28 (ActionHandler mode 9) on the first recipe of the seed's Artifacts table
 * (kind 121: 100 money, one item 9001, 10 gold). Its button 22 forges with the player's own
 * materials (villagecp/artifacts2 forge, 7300); the stand-in takes the coins, gold and material,
 * so a second press is refused on the client; at VIP level 1 (quickforge, given on the stand-in) its
 * button 23 forges paying the missing material in gold. The forge's back button (21) opens the pet screen #21 on its
 * artifact tab (changeMode 4, ArtifactScene), whose grid lists the new artifact. A tap on its
 * cell (a grid selects on a tap, Input.isTapped) opens ArtifactDetailScreen through the
 * grid's click listener; its unlock button (0x27) asks in a dialog
 * and the confirmation unlocks the first sub-attribute (unlock, 7302).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgeTest {
	@Test
	public void aForgedArtifactShowsOnThePetsArtifactTab() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			PetSetup.inFormationAtHome(d, 101);
			FirstGuideSteps.openArea(d);
			assertTrue(d.waitForScene(7, 300));
			FirstGuideSteps.fight(d, 0);
			assertEquals(1, d.game().giftCounter.getCount(9001));
			assertEquals(1, d.server.stuff("acc", "9001"));
			FirstGuideSteps.toIsland(d);
			int money = d.server.amount("acc", "money");
			int gold = d.server.amount("acc", "FBMoney");
			d.tapBuilding(3003, 29);
			assertTrue(d.waitForScene(28, 100));
			ForgeScreen forge = (ForgeScreen) d.scene();
			for (int i = 0; i < 200 && !forge.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			assertEquals(121, forge.selected.forgeId);
			d.tapElement(forge.layout, 22);
			for (int i = 0; i < 200 && d.game().artifacts.count() == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().artifacts.count());
			Artifact forged = d.game().artifacts.current;
			assertEquals(121, forged.artifactId);
			assertEquals(0, d.game().giftCounter.getCount(9001));
			assertEquals(0, d.server.stuff("acc", "9001"));
			assertEquals(money - 100, d.game().player.getMoney());
			assertEquals(money - 100, d.server.amount("acc", "money"));
			assertEquals(gold - 10, d.game().getGold());
			assertEquals(gold - 10, d.server.amount("acc", "FBMoney"));
			// the material is spent: a second press is refused and sends nothing
			d.frames(20);
			d.tapElement(forge.layout, 22);
			d.frames(20);
			assertEquals(1, d.game().artifacts.count());
			assertEquals(money - 100, d.server.amount("acc", "money"));
			// at VIP level 1 the pay-for-missing button (23) shows; the dialog's confirm forges (useFB 1)
			// paying the missing material's StuffFBPrice in gold on top
			assertTrue(((GroupElement) forge.layout.findById(23)).visible);
			d.tapElement(forge.layout, 23);
			confirm(d);
			for (int i = 0; i < 200 && d.game().artifacts.count() == 1; i++) {
				d.frames(1);
			}
			assertEquals(2, d.game().artifacts.count());
			int paid = 10 + 10 + d.game().artifacts.stuffPrice;
			assertEquals(gold - paid, d.game().getGold());
			assertEquals(gold - paid, d.server.amount("acc", "FBMoney"));
			assertEquals(money - 200, d.server.amount("acc", "money"));

			d.tapElement(forge.layout, 21);
			assertTrue(d.waitForScene(21, 100));
			GameScreen screen = (GameScreen) d.scene();
			ArtifactScene artifacts = (ArtifactScene) screen.modeHandler;
			assertSame(forged, artifacts.slotPanel.slots.get(0));
			for (int i = 0; i < 200 && !screen.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			d.tapCell((app.ui.Widget) artifacts.slotPanel.dialogs.children.get(0));
			ArtifactDetailScreen detail = null;
			for (int i = 0; i < 60 && (detail == null || detail.hasPendingTasks()); i++) {
				d.frames(1);
				detail = find(d, ArtifactDetailScreen.class);
			}
			assertNotNull(detail);
			assertSame(forged, detail.artifact);
			d.frames(10);
			d.tapElement(detail.scene, 0x27);
			confirm(d);
			for (int i = 0; i < 200 && forged.bId == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, forged.bId);
		} finally {
			d.stop();
		}
	}

	/**
	 * After the guide's steps 60033 and 60034 (gemhunt, artifacts: activities 10 and 29), the pet
	 * detail's mode list shows its gems (3) and artifacts (4) entries: back on the island after the
	 * forge, the roster's pet detail's gems entry opens the gem tab (TownScene), below which the mode
	 * list still takes taps: its artifacts entry lists the forged artifact, whose cell opens its
	 * detail. At VIP level 1 (given on the stand-in, as a recharge would) its shop (12) sells the
	 * second tier of refine stones (10 for 20 gold: the seed's 900FBPrice), the upgrade (20) takes
	 * level 0's row (a stone, 50 coins, 10 YueLi; chance 100), the safe upgrade (21, confirmed) level
	 * 1's (a stone, 100 coins, 20 YueLi; chance 95) and safeFBPrice 5 gold and keeps the artifact
	 * whatever the roll, the refresh (46, confirmed) refreshFBPrice 5 gold, and the unlock (0x27,
	 * confirmed) opens the first sub-attribute for unlockFBPrice 10 gold: each on both sides.
	 */
	@Test
	public void theModeListReachesTheArtifactsWhoseUpgradesAreCharged() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "vipLevel", 1);
			d.server.grant("acc", "YueLi", 100);
			d.toHome();
			app.model2.Pet pet = FirstGuideSteps.firstSteps(d);
			d.tapBuilding(3003, 29);
			assertTrue(d.waitForScene(28, 100));
			ForgeScreen forge = (ForgeScreen) d.scene();
			for (int i = 0; i < 200 && !forge.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			d.tapElement(forge.layout, 22);
			for (int i = 0; i < 200 && d.game().artifacts.count() == 0; i++) {
				d.frames(1);
			}
			Artifact forged = d.game().artifacts.current;
			FirstGuideSteps.toIsland(d);
			GameScreen screen = PetRosterTest.openDetail(d, pet);
			PetRosterTest.tapMode(d, screen, 3);
			d.frames(60);
			assertTrue(screen.modeHandler instanceof game.town.view.TownScene);
			PetRosterTest.tapMode(d, screen, 4);
			d.frames(60);
			ArtifactScene artifacts = (ArtifactScene) screen.modeHandler;
			d.tapCell((app.ui.Widget) artifacts.slotPanel.dialogs.children.get(0));
			ArtifactDetailScreen detail = null;
			for (int i = 0; i < 60 && (detail == null || detail.hasPendingTasks()); i++) {
				d.frames(1);
				detail = find(d, ArtifactDetailScreen.class);
			}
			assertSame(forged, detail.artifact);
			d.frames(10);

			int gold = d.server.amount("acc", "FBMoney");
			int money = d.server.amount("acc", "money");
			d.tapElement(detail.scene, 12);
			StatUpgrade shop = null;
			for (int i = 0; i < 60 && (shop == null || shop.hasPendingTasks()); i++) {
				d.frames(1);
				shop = find(d, StatUpgrade.class);
			}
			d.frames(10);
			d.tapElement(shop.page, 4);
			confirm(d);
			for (int i = 0; i < 200 && d.game().giftCounter.getCount(900) == 0; i++) {
				d.frames(1);
			}
			assertEquals(10, d.game().giftCounter.getCount(900));
			assertEquals(gold - 20, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 20, d.game().getGold());
			d.tapElement(shop.page, 44);
			d.frames(30);

			d.tapElement(detail.scene, 20);
			for (int i = 0; i < 200 && forged.getLevel() == 0; i++) {
				d.frames(1);
			}
			d.frames(30);
			assertEquals(1, forged.getLevel());
			assertEquals(9, d.server.stuff("acc", "900"));
			assertEquals(money - 50, d.server.amount("acc", "money"));
			assertEquals(money - 50, d.game().player.getMoney());
			assertEquals(90, d.server.amount("acc", "YueLi"));
			assertEquals(90, d.game().player.attributes.get(7));

			d.tapElement(detail.scene, 21);
			confirm(d);
			for (int i = 0; i < 200 && d.game().giftCounter.getCount(900) == 9; i++) {
				d.frames(1);
			}
			d.frames(30);
			assertEquals(8, d.server.stuff("acc", "900"));
			assertEquals(money - 150, d.game().player.getMoney());
			assertEquals(70, d.server.amount("acc", "YueLi"));
			assertEquals(gold - 25, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 25, d.game().getGold());
			assertSame(forged, d.game().artifacts.find(forged.ownArtifactId));

			d.tapElement(detail.scene, 46);
			confirm(d);
			for (int i = 0; i < 200 && forged.aId == 1; i++) {
				d.frames(1);
			}
			assertEquals(2, forged.aId);
			assertEquals(gold - 30, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 30, d.game().getGold());

			d.tapElement(detail.scene, 0x27);
			confirm(d);
			for (int i = 0; i < 200 && forged.bId == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, forged.bId);
			assertEquals(gold - 40, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 40, d.game().getGold());
		} finally {
			d.stop();
		}
	}

	/** Confirms the dialog (GameDialog) just asked. */
	private static void confirm(GameDriver d) {
		GameDialog ask = null;
		for (int i = 0; i < 60 && (ask == null || ask.hasPendingTasks()); i++) {
			d.frames(1);
			ask = find(d, GameDialog.class);
		}
		d.frames(10);
		d.tapElement(ask.mainPanel, 4);
	}

	private static <T> T find(GameDriver d, Class<T> type) {
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			Object child = d.game().rootScreen.children.get(c);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}
}
