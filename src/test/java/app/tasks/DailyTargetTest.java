package app.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import m.bx.requirement.SkillRequirement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 31, daily targets: they start once a guide mission's "enable" entry unlocks the activity
 * "dailytarget" (SkillRequirement.unlock); from then on the game's loop (GuildMember) asks the
 * server to create the day's targets (villagecp/dailytarget/create) and counts the day down.
 * An activity is unlocked only by a mission's or a guide step's "enable" entry (QuestNode,
 * QuestStepParser): the quest list's quests (seed ids from 61000, Quest.load) read only "reward",
 * whose kinds (QuestAction.parse: pet, exp, gold, diamond, food, mana, reputation, orange) hold
 * no activity; a mission's finish chain has no creator (QuestTest); and a step group is under way
 * for every role from its login. So the test makes the unlock call.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTargetTest {

	@Test
	public void theUnlockedDailyTargetsAreCreated() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.frames(10);
			assertFalse(d.game().taskBoard.progressLoaded);
			d.between(() -> {
				SkillRequirement.fromText(new Text("dailytarget")).unlock();
				return null;
			});
			d.frames(30);
			assertTrue(d.game().taskBoard.progressLoaded);
		} finally {
			d.stop();
		}
	}
}
