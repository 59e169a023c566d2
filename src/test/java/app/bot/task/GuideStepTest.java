package app.bot.task;

import static org.junit.Assert.assertTrue;

import app.condition.GuideController;
import app.mathutil.ObjectList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import quest.step.QuestStepParser;
import start.GameDriver;

/**
 * Job 46, tutorial. The guide's step groups come with the seed tables (1006, table "Mission", ids
 * 60000..60999, GuideController.loadMissions): a group whose parents are met is under way. On the
 * home island the game's own loop (app/config/GuildMember, phase 2) runs a group whose goals are
 * met: its steps (app/script/runner/SecondTaskRunner), then its finish (QuestRewardHandler:
 * finishMission 5002, the group archived), and the group that waited for it comes up and runs in
 * turn. The test reaches the home island the way a role's login does (GameDriver.toHome).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideStepTest {

	@Test
	public void aMetGuideStepEndsAndTheNextComesUp() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GuideController guide = d.game().guide;
			for (int i = 0; i < 600 && !archived(guide.archivedGroups, 60201); i++) {
				d.frames(1);
			}
			assertTrue(archived(guide.archivedGroups, 60200));
			assertTrue(archived(guide.archivedGroups, 60201));
		} finally {
			d.stop();
		}
	}

	private static boolean archived(ObjectList groups, int id) {
		for (int i = 0; i < groups.size(); i++) {
			if (((QuestStepParser) groups.get(i)).mId == id) {
				return true;
			}
		}
		return false;
	}
}
