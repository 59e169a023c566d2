package app.skill2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 43 (role skills): the player opens the role-skill screen #59 on the home island: a tap on
 * its building (3019) opens the building's menu, whose entry 39 opens #59 (ActionHandler mode 9);
 * there the player starts a round: StepTask 3 sends villagecp/roleskill start (10600), whose
 * reply app.village8.VillageRequests merges into game.skillData and app/skill2/MessageHandler
 * hands to the screen. The test taps its way to #59 from the island (toHome) and runs the
 * round's start step.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleSkillTest {

	@Test
	public void startingARoundDealsTheHand() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3019, 39);
			assertTrue(d.waitForScene(59, 100));
			VillageShardScreen screen = (VillageShardScreen) d.scene();
			for (int i = 0; i < 100 && screen.mainLayer == null; i++) {
				d.frames(1);
			}
			d.frames(10);
			StepTask start = new StepTask();
			start.setup(screen, 3);
			start.onComplete(null);
			for (int i = 0; i < 300 && d.game().skillData.holdSlots.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(5, d.game().skillData.holdSlots.size());
			assertEquals(2, d.game().skillData.times);
			d.frames(30);
			assertTrue(d.game().skillData.poolSlots.size() > 0);
		} finally {
			d.stop();
		}
	}
}
