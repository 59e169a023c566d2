package app.scene.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.battle2.BattleScene;
import app.dialog.GameDialog;
import app.match.screen.ReplayView;
import app.ui.Widget;
import game.battle3.Fighter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;
import start.Shown;

/**
 * Furnace floors. The HUD's door list (menu 16, VillageScene.openVillage) picks a door, and
 * openVillage then opens the door's floors as scene 0x31 (#49; it opens them only once a door is
 * chosen, and their list, refreshStage, reads the chosen door). The floors' auto-fight button
 * (element 1) is a VIP privilege: its refusal below VIP 1 (the server's, then the scene's own text
 * 22119) is PricedRefusalTest's. The furnace's building (3010) entry 20 and the HUD's menu 14 open
 * #39 once the furnace is unlocked (activity "furnace", ActionHandler mode 9).
 */
@RunWith(RobolectricTestRunner.class)
public class FurnaceTest {

	/**
	 * The auto-fight button (element 1) is a VIP privilege (the VipPrivilege seed's autoFurn): with
	 * it the scene sends autoFight, and the server fights the floors from the role's current one as
	 * the floor's own fight does. The role's formation (one pet of species 101 at level 1) beat the
	 * first floor on entering the door; it beats the second to the fourth and loses the fifth
	 * (guard hp 100, attack 25), which comes back as the floor to count up to, with the Money of
	 * the floors won. The door's first floor, asked for again (as entering the door does after a new
	 * start: ChoiceHandler 1; within one start the door list opens the floors without asking), is
	 * beaten: refused, its Money not paid again, and the game holds the floors the server recorded.
	 */
	@Test
	public void theAutoFightButtonFightsEachFloorWithTheVipPrivilege() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// the privilege comes at VIP level 1 (a recharge's, which the stand-in refuses)
			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			PetSetup.inFormationAtHome(d, 101);
			chooseDoor(d);
			int money = d.server.amount("acc", "money");
			assertEquals(money, d.game().player.getMoney());
			d.tapElement(((VillageScene) d.scene()).clip, 1);
			for (int i = 0; i < 100 && d.game().floorData.floorCount != 40105; i++) {
				d.frames(1);
			}
			assertEquals(40105, d.game().floorData.floorCount);
			// the three floors won (40102..40104), each its Money (the Furnace seed's, 10 a
			// floor's number: 90 in all), paid on the server and shown
			assertEquals(money + 90, d.server.amount("acc", "money"));
			assertEquals(money + 90, d.game().player.getMoney());
			// the count up to the floor ends (the scene takes no taps while it runs)
			d.frames(120);
			d.between(() -> d.game().floorData.floorId = 40101);
			d.tapElement(((VillageScene) d.scene()).clip, 0x34);
			assertFalse(result(d).screen.info.isOwn);
			assertEquals(40104, d.game().floorData.floorIdMax);
			assertEquals(40105, d.game().floorData.floorId);
			assertEquals(money + 90, d.server.amount("acc", "money"));
			assertEquals(money + 90, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/**
	 * The floor's own fight (element 0x34, furnace update 7200). Entering the door fought its first
	 * floor (ChoiceHandler 1's update), which the role's formation (one pet of species 101 at level
	 * 1: hp 100, attack 20, defence 10) won, so the second floor is the current one: the pet
	 * fights its guard (furnaceEnemy 2: hp 40, attack 10, defence 4, the faster) on the floor's
	 * field (pata.pak) in #9, hitting for 16 three times and taking 1 before each. The won floor
	 * is beaten, its Money (the Furnace seed's: 20) is paid and the third floor is current.
	 */
	@Test
	public void theFloorsFightPlaysAndPaysTheFloorsMoney() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			PetSetup.inFormationAtHome(d, 101);
			chooseDoor(d);
			assertEquals(40102, d.game().floorData.floorId);
			int money = d.server.amount("acc", "money");
			assertEquals(money, d.game().player.getMoney());
			d.tapElement(((VillageScene) d.scene()).clip, 0x34);
			assertTrue(d.waitForScene(9, 300));
			BattleScene battle = (BattleScene) d.scene();
			ReplayView result = result(d);
			assertTrue(battle.state.finished);
			assertEquals(6, battle.state.turnOrder.size());
			assertEquals(0, ((Fighter) battle.state.enemyUnits.get(4)).hp);
			assertTrue(result.screen.info.isOwn);
			assertEquals(40102, d.game().floorData.floorIdMax);
			assertEquals(40103, d.game().floorData.floorId);
			assertEquals(money + 20, d.server.amount("acc", "money"));
			assertEquals(money + 20, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/**
	 * A floor not open (past the one after the highest beaten) is refused with a positive code: no
	 * tap asks for one (the list shows the role's current floor), so the test sets the client's
	 * floor past it, as PricedRefusalTest passes the scene's own VIP check. The refusal's floors
	 * are the role's (the current one, 40101: entering with no pet in the formation lost its
	 * fight), its report an unfought loss; no coins, and the player, logged in, is back on the
	 * floors (#49) once the result is closed (its button 9).
	 */
	@Test
	public void aFloorNotOpenIsRefusedAndThePlayerStays() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			int uid = d.game().player.userId;
			chooseDoor(d);
			int money = d.server.amount("acc", "money");
			d.between(() -> d.game().floorData.floorId = 40105);
			d.tapElement(((VillageScene) d.scene()).clip, 0x34);
			ReplayView result = result(d);
			assertFalse(result.screen.info.isOwn);
			assertEquals(40101, d.game().floorData.floorId);
			d.frames(30);
			d.tapElement(result.view, 9);
			assertTrue(d.waitForScene(49, 300));
			assertEquals(uid, d.game().player.userId);
			assertEquals(money, d.server.amount("acc", "money"));
			assertEquals(money, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/** Draws frames until a fight's result (ReplayView) is on top (at most two minutes). */
	private static ReplayView result(GameDriver d) {
		ReplayView result = null;
		for (long end = System.currentTimeMillis() + 120000; result == null && System.currentTimeMillis() < end; d.frames(1)) {
			Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			result = top instanceof ReplayView ? (ReplayView) top : null;
		}
		assertNotNull(result);
		return result;
	}

	/**
	 * The HUD's door list (menu 16, VillageScene.openVillage) lists door 401; a tap on it asks to
	 * enter (ChoiceHandler 0) and the dialog's confirm (ChoiceHandler 1) sets the door and its first
	 * floor and opens the door's floors (#49); waits until they take presses. GridWalkTest and
	 * PricedRefusalTest choose the door by it too.
	 */
	public static void chooseDoor(GameDriver d) {
		d.tapMenu(16);
		MenuScene doors = null;
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			if (d.game().rootScreen.children.get(c) instanceof MenuScene) {
				doors = (MenuScene) d.game().rootScreen.children.get(c);
			}
		}
		assertNotNull(doors);
		// the list takes taps once its fade-in has ended (the fade holds its interaction)
		for (int i = 0; i < 60 && !doors.active; i++) {
			d.frames(1);
		}
		d.tapCell((Widget) doors.dialog.children.get(0));
		GameDialog enter = Shown.dialog(d, 60);
		assertNotNull(enter);
		d.frames(10);
		d.tapElement(enter.mainPanel, 4);
		assertTrue(d.waitForScene(49, 200));
		assertEquals(401, d.game().floorData.doorId);
		// the switch's fade from the island ends before the scene takes presses
		d.frames(150);
	}

	/**
	 * Once unlocked (SkillRequirement 23 sets the toggle the furnace quest's finish sets), menu 14
	 * opens #39 before any door is chosen (doorId 0, no key in furnaceDoors): its list is empty
	 * and the floor's button hidden.
	 */
	@Test
	public void theFurnaceOpensBeforeADoorIsChosen() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.between(() -> d.game().activityConfig.activityToggleW = true);
			d.tapMenu(14);
			assertTrue(d.waitForScene(39, 200));
			d.frames(30);
			VillageScene furnace = (VillageScene) d.scene();
			assertEquals(0, d.game().floorData.doorId);
			assertEquals(0, furnace.villageMap.adapter.size());
			assertFalse(furnace.actionButton.visible);
		} finally {
			d.stop();
		}
	}

	/** Before the furnace is unlocked its building's entry 20 opens nothing: the island stays. */
	@Test
	public void aLockedFurnaceStaysShut() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			app.game.behavior.GameScene island = (app.game.behavior.GameScene) d.scene();
			d.tapBuilding(3010, 20);
			d.frames(60);
			assertTrue(d.scene() == island);
		} finally {
			d.stop();
		}
	}
}
