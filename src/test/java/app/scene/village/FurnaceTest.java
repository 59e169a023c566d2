package app.scene.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import m.bx.requirement.SkillRequirement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 21, furnace floors. The player reaches the floors (#39) on the home island: a tap on the
 * furnace (building 3010) opens its menu, whose entry 20 opens #39 once the furnace is unlocked
 * (activity "furnace", ActionHandler mode 9), as does the HUD's menu 14. The first test opens #39
 * through menu 14 and hands the scene's handler the reply of its auto-fight button (7201) the way the
 * session does: the floor the
 * server climbed to becomes the floor the scene counts up to, and the climb's reward is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FurnaceTest {

	@Test
	public void autoFightClimbsToTheServersFloor() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			// the furnace opens as a finished quest's reward unlocks it; the HUD's menu 14
			d.between(() -> {
				SkillRequirement.fromText(new Text("furnace")).unlock();
				return null;
			});
			d.tapMenu(14);
			assertTrue(d.waitForScene(39, 200));
			VillageScene scene = (VillageScene) d.scene();
			d.game().floorData.floorId = 40101;
			EventHandler handler = new EventHandler();
			handler.owner = scene;
			OwnerHolder reply = new OwnerHolder();
			reply.code = 7201;
			reply.owner = new JsonObject("{\"code\":0,\"reward\":{\"Money\":90,\"Exp\":900},"
					+ "\"myFurnace\":{\"doorId\":401,\"floorId\":40110,\"doorIdMax\":402,\"floorIdMax\":40110}}");
			int tasks = scene.tasks == null ? 0 : scene.tasks.size();
			handler.onResponse(reply);
			assertEquals(40110, d.game().floorData.floorCount);
			assertTrue(scene.tasks.size() > tasks);
		} finally {
			d.stop();
		}
	}

	/**
	 * The auto-fight button (element 1) is a VIP privilege (the VipPrivilege seed's autoFurn): with
	 * it the scene sends autoFight and the server's climb comes back as the floor to count up to.
	 * The floors are the Furnace seed's, loaded with the other seed tables at the role's login.
	 */
	@Test
	public void theAutoFightButtonClimbsWithTheVipPrivilege() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// the privilege comes at VIP level 1 (a recharge's, which the stand-in refuses)
			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			// door 401 chosen in the door list (ChoiceHandler): its first floor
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
