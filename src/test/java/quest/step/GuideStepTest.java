package quest.step;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle3.StageActionHandler;
import app.condition.ConditionParser;
import app.json.JsonObject;
import app.match.screen.ResultScreen;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 46, tutorial. The guide's step groups come with the seed tables (1006, table "Mission", ids
 * 60000..60999, GuideController.loadMissions through QuestStepParser.readFields): a group whose
 * parents are met is under way, and its goals advance through the game's own triggers. Here the
 * goal is a won PvE stage ("dungeon:101"): when a stage fight's playback ends, the stage's handler
 * (app/battle3/StageActionHandler step 3, bound by StageMessageHandler on the fight report 2007)
 * passes the stage to the guide (GuideController.setFocus), and the step's goal is met. The test
 * logs in through the game's own requests (JobLogin: the server list on #13 cannot be filled),
 * which fetch the seed tables, and ends the fight the way the playback does, with the result the
 * fight report gives (ResultScreen.loadPlayerInfo). The loop that then runs a met step's dialog and
 * finish (app/config/GuildMember.runTasks) is started by nothing (see the report).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideStepTest {

	@Test
	public void aWonStageMeetsTheGuideStepsGoal() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "guide-test");
			QuestStepParser step = group(d.game().guide.groups, 60200);
			assertFalse(met(step));
			assertTrue("60201 waits for 60200", group(d.game().guide.pendingGroups, 60201) != null);

			ResultScreen result = new ResultScreen();
			result.stageId = 101;
			result.loadPlayerInfo(report(d.game().player.userId));
			result.medal = new ObjectList();
			StageActionHandler handler = new StageActionHandler();
			handler.bind(3, null);
			handler.onComplete(result);
			assertTrue(met(step));
		} finally {
			d.stop();
		}
	}

	/** A fight report as the server sends it for a fight the player won. */
	private static JsonObject report(int uid) {
		JsonObject player = new JsonObject();
		player.put(new Text("uId"), uid);
		player.put(new Text("uLv"), 1);
		player.put(new Text("uName"), new Text("guide-test"));
		player.put(new Text("uAvatar"), new Text(""));
		JsonObject init = new JsonObject();
		init.put(new Text("A"), player);
		JsonObject outcome = new JsonObject();
		outcome.put(new Text("Win"), 1);
		JsonObject report = new JsonObject();
		report.put(new Text("Init"), init);
		report.put(new Text("Result"), outcome);
		return report;
	}

	private static QuestStepParser group(ObjectList groups, int id) {
		for (int i = 0; i < groups.size(); i++) {
			if (((QuestStepParser) groups.get(i)).mId == id) {
				return (QuestStepParser) groups.get(i);
			}
		}
		return null;
	}

	private static boolean met(QuestStepParser step) {
		for (int i = 0; i < step.doneSteps.size(); i++) {
			if (!((ConditionParser) step.doneSteps.get(i)).isMet()) {
				return false;
			}
		}
		return true;
	}
}
