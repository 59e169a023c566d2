package app.skill2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Role skills: the player opens the role-skill screen #59 on the home island: a tap on
 * its building (3019) opens the building's menu, whose entry 39 opens #59 (ActionHandler mode 9);
 * there the player taps the start button: StepTask 3 sends villagecp/roleskill start (10600),
 * whose reply app.village8.VillageRequests merges into game.skillData and app/skill2/MessageHandler
 * hands to the screen. The test taps its way to #59 from the island (toHome) and starts a round.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleSkillTest {

	@Test
	public void startingARoundDealsTheHand() throws Exception {
		GameDriver d = new GameDriver();
		try {
			startRound(d);
			assertEquals(5, d.game().skillData.holdSlots.size());
			assertEquals(2, d.game().skillData.times);
			d.frames(30);
			assertTrue(d.game().skillData.poolSlots.size() > 0);
		} finally {
			d.stop();
		}
	}

	/**
	 * The rig (#60), opened by #59's rig button once a round has loaded the role's skills: a
	 * skill dragged from the skill panel onto rig slot 1 (open: the seed's RigLv opens it at role
	 * level 0) is rigged there (villagecp/roleskill rig, 10620), and the panels are rebuilt with it.
	 */
	@Test
	public void draggingASkillRigsIt() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageShardScreen screen = startRound(d);
			d.tapElement(screen.mainLayer, VillageShardScreen.RIG);
			assertTrue(d.waitForScene(60, 100));
			game.stage.map.MapScreen rig = (game.stage.map.MapScreen) d.scene();
			for (int i = 0; i < 100 && rig.secondPanel == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			app.skill.SkillEntry skill = (app.skill.SkillEntry) rig.firstPanel.adapter.get(0);
			float[] from = d.centre((app.ui.Widget) rig.firstPanel.children.get(0));
			float[] to = d.centre((app.ui.Widget) rig.secondPanel.children.get(0));
			d.drag(from[0], from[1], to[0], to[1]);
			for (int i = 0; i < 300 && skill.index != 1; i++) {
				d.frames(1);
			}
			assertEquals(1, skill.index);
			d.frames(10);
			assertEquals(skill, rig.secondPanel.adapter.get(0));
		} finally {
			d.stop();
		}
	}

	/**
	 * A round started with none left today (the stand-in's three a day) is refused with a positive
	 * code: the player stays on #59, logged in, with no round left.
	 */
	@Test
	public void aRoundStartedWithNoneLeftIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageShardScreen screen = startRound(d);
			int uid = d.game().player.userId;
			for (int start = 0; start < 3; start++) {
				d.frames(30);
				d.tapElement(screen.mainLayer, VillageShardScreen.START);
				for (int i = 0; i < 300 && (d.game().session.getPendingCount() > 0 || app.ui.Widget.hasPending(screen)); i++) {
					d.frames(1);
				}
			}
			d.frames(60);
			assertEquals(59, d.scene().index);
			assertEquals(uid, d.game().player.userId);
			assertEquals(0, d.game().skillData.times);
		} finally {
			d.stop();
		}
	}

	/**
	 * A role skill still at level 0, which has no threshold in the seed's LvExp (levels 1..3),
	 * loads with its experience counted from 0 instead of failing the whole load.
	 */
	@Test
	public void aLevelZeroSkillLoadsItsProgress() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.game().skillData.loadMyRoleSkills(new app.json.JsonObject(
					"{\"myRoleSkill\":[{\"rkId\":\"9501\",\"exp\":30,\"lv\":0},{\"rkId\":\"9502\",\"exp\":130,\"lv\":2}]}"));
			app.skill.SkillData data = d.game().skillData;
			assertEquals(30, ((app.skill.SkillEntry) data.roleSkillEntries.getViewByKey(new app.mathutil.Text("9501"))).expInLevel);
			assertEquals(30, ((app.skill.SkillEntry) data.roleSkillEntries.getViewByKey(new app.mathutil.Text("9502"))).expInLevel);
		} finally {
			d.stop();
		}
	}

	/**
	 * From the start to #59 (building 3019's menu entry 39), where a tap on the start button deals
	 * the hand; waits until the hand has slid in (WaitForStateTask holds input back until then).
	 */
	public static VillageShardScreen startRound(GameDriver d) {
		d.frames(30);
		d.toHome();
		d.tapBuilding(3019, 39);
		assertTrue(d.waitForScene(59, 100));
		VillageShardScreen screen = (VillageShardScreen) d.scene();
		for (int i = 0; i < 100 && screen.mainLayer == null; i++) {
			d.frames(1);
		}
		d.frames(30);
		d.tapElement(screen.mainLayer, VillageShardScreen.START);
		for (int i = 0; i < 300 && (d.game().skillData.holdSlots.size() == 0 || app.ui.Widget.hasPending(screen)); i++) {
			d.frames(1);
		}
		return screen;
	}
}
