package app.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 45, quests. The guide's missions come with the seed tables the loading screen fetches (1006,
 * table "Mission", GuideController.loadMissions): a mission whose parents are met is ready for the
 * HUD, the others wait. The player opens a ready mission from the HUD's quest entry
 * (app/game/hud/MessageHandler case 1: GuideController.showEntry) and, its goal met, finishes it
 * through the node's finish chain (QuestNodeHandler step 1, then 2: rewards applied, finishMission
 * 5001 sent); the mission that waited for it is then ready. The test logs in through the game's own
 * requests (JobLogin: the server list on #13 cannot be filled), which fetch the seed tables.
 * Nothing in the code creates the finish chain's first step (see the report), so the test starts
 * it the way the chain's own steps start each other.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {

	@Test
	public void finishingAMissionGivesItsRewardAndOpensTheNext() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "quest-test");
			GuideController guide = d.game().guide;
			assertEquals(1, guide.finishedEntries.size());
			QuestNode first = (QuestNode) guide.finishedEntries.get(0);
			assertEquals(1001, first.missionId);
			assertTrue(GuideController.containsId(guide.activeEntries, 1002));

			guide.showEntry(first);
			d.frames(5);
			assertTrue(GuideController.containsId(guide.entries, 1001));
			assertTrue(first.conditionsMet());

			int money = d.game().player.attributes.get(3);
			QuestNodeHandler finish = new QuestNodeHandler();
			finish.init(guide, 1);
			finish.onComplete(first);
			// each reward shows in a popup that closes itself; then the finish is sent
			for (int i = 0; i < 300 && !GuideController.containsId(guide.pausedEntries, 1001); i++) {
				d.frames(1);
			}
			for (int i = 0; i < 300 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			assertEquals(money + 100, d.game().player.attributes.get(3));
			assertTrue(GuideController.containsId(guide.pausedEntries, 1001));
			assertTrue(GuideController.containsId(guide.finishedEntries, 1002));
		} finally {
			d.stop();
		}
	}
}
