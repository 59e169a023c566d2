package app.scene.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import m.bx.requirement.SkillRequirement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Job 21, furnace floors. The player reaches the floors (#39) on the home island: a tap on the
 * furnace (building 3010) opens its menu, whose entry 20 opens #39 once the furnace is unlocked
 * (activity "furnace", ActionHandler mode 9), as does the HUD's menu 14. The scene's auto-fight
 * button (element 1) is a VIP privilege: below it (VIP 0, the VipPrivilege seed's autoFurn from
 * VIP 1) the scene refuses with its text 22119 and sends nothing. The floors show the door the
 * player chose in the door list (menu 16, ChoiceHandler), which the tests set: that list's choice
 * opens scene 0x31 (VillageScene.openVillage), the gacha board #49 here, not the floors #39.
 */
@RunWith(RobolectricTestRunner.class)
public class FurnaceTest {

	@Test
	public void autoFightBelowItsVipLevelIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			// door 401 chosen in the door list (ChoiceHandler; no tap reaches #39 from it, see above)
			d.game().floorData.doorId = 401;
			d.game().floorData.floorId = 40101;
			// the furnace opens as a finished quest's reward unlocks it; the HUD's menu 14
			d.between(() -> {
				SkillRequirement.fromText(new Text("furnace")).unlock();
				return null;
			});
			d.tapMenu(14);
			assertTrue(d.waitForScene(39, 200));
			d.frames(150);
			java.util.List<String> asked = d.textsAsked();
			d.tapElement(((VillageScene) d.scene()).clip, 1);
			assertTrue(asked.toString(), asked.contains("22119"));
			assertNotNull(Shown.message(d));
			d.frames(60);
			assertEquals(0, d.game().floorData.floorCount);
		} finally {
			d.stop();
		}
	}

	/**
	 * The auto-fight button (element 1) is a VIP privilege (the VipPrivilege seed's autoFurn): with
	 * it the scene sends autoFight, and the server's climb from the role's floor (door 401's first)
	 * comes back as the floor to count up to.
	 */
	@Test
	public void theAutoFightButtonClimbsWithTheVipPrivilege() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// the privilege comes at VIP level 1 (a recharge's, which the stand-in refuses)
			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			// door 401 chosen in the door list (ChoiceHandler; no tap reaches #39 from it, see above)
			d.game().floorData.doorId = 401;
			d.game().floorData.floorId = 40101;
			// the furnace opens as a finished quest's reward unlocks it; its building's entry 20
			d.between(() -> {
				SkillRequirement.fromText(new Text("furnace")).unlock();
				return null;
			});
			d.tapBuilding(3010, 20);
			assertTrue(d.waitForScene(39, 200));
			// the switch's fade from the island ends before the scene takes presses
			d.frames(150);
			d.tapElement(((VillageScene) d.scene()).clip, 1);
			for (int i = 0; i < 100 && d.game().floorData.floorCount != 40110; i++) {
				d.frames(1);
			}
			assertEquals(40110, d.game().floorData.floorCount);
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
