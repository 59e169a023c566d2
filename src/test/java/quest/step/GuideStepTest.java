package quest.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle3.StageActionHandler;
import app.config.AppState;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.json.JsonObject;
import app.match.screen.ResultScreen;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.story.StoryScene;
import app.ui.setting.SettingScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 46, tutorial. The guide's step groups come with the seed tables (1006, table "Mission", ids
 * 60000..60999, GuideController.loadMissions through QuestStepParser.readFields): a group whose
 * parents are met is under way from the role's login, and its goals advance through the game's own
 * triggers. Here the goal is a won PvE stage ("dungeon:101"): when a stage fight's playback ends,
 * the stage's handler (app/battle3/StageActionHandler step 3, bound by StageMessageHandler on the
 * fight report 2007) passes the stage to the guide (GuideController.setFocus), and the step's goal
 * is met. The game's root (app/config/GuildMember, ticked each frame) then runs the met group's
 * steps (SecondTaskRunner): its story page (app/story/StoryScene), which waits for the player's
 * taps, then its finish (QuestRewardHandler: finishMission 5002, the group archived), and the
 * group that waited for it (60201) comes up and ends in turn, and after it the tutorial's step
 * 60030 (the role's look chosen on its page, app/ui/setting/SettingScene, by the player's tap).
 * The test reaches the home island the way a role's login does (GameDriver.toHome) and ends the
 * fight the way the playback does, with the result the fight report gives
 * (ResultScreen.loadPlayerInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideStepTest {

	@Test
	public void aWonStageEndsTheGuideStepAndTheNextComesUp() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GuideController guide = d.game().guide;
			QuestStepParser step = group(guide.groups, 60200);
			assertFalse(met(step));
			assertTrue("60201 waits for 60200", group(guide.pendingGroups, 60201) != null);
			d.frames(10);
			assertTrue("an unmet step stays under way", group(guide.groups, 60200) == step);

			ResultScreen result = new ResultScreen();
			result.stageId = 101;
			result.loadPlayerInfo(report(d.game().player.userId));
			result.medal = new ObjectList();
			StageActionHandler handler = new StageActionHandler();
			handler.bind(3, null);
			d.between(() -> {
				handler.onComplete(result);
				return null;
			});
			assertTrue(met(step));
			// the step's story page plays, and the step waits until the player has read it
			StoryScene story = null;
			for (int i = 0; i < 100 && story == null; i++) {
				d.frames(1);
				story = story(d);
			}
			assertTrue("the step's story page shows", story != null);
			d.frames(20);
			assertTrue(group(guide.archivedGroups, 60200) == null);
			for (int i = 0; i < 10 && story(d) != null; i++) {
				d.tap(GameDriver.WIDTH / 2, GameDriver.HEIGHT / 2);
			}
			assertTrue("the player's taps close the story page", story(d) == null);
			for (int i = 0; i < 300 && group(guide.archivedGroups, 60201) == null; i++) {
				d.frames(1);
			}
			assertTrue(group(guide.archivedGroups, 60200) == step);
			assertTrue("60201 came up after 60200 and ended", group(guide.archivedGroups, 60201) != null);

			// the tutorial's step that waited for 60201 (60030): its story page, then the page on
			// which the player chooses the role's look (DialogTask: SettingScene, layout 85)
			SettingScene look = null;
			for (int i = 0; i < 300 && look == null; i++) {
				d.frames(1);
				if (story(d) != null) {
					d.tap(GameDriver.WIDTH / 2, GameDriver.HEIGHT / 2);
				}
				look = overlay(d, SettingScene.class);
			}
			assertTrue("the look page shows", look != null);
			d.frames(30);
			// the look goes to the game server at the url the server choice (#13) leaves (ProfileTest)
			AppState.getInstance().localeTag = d.game().session.actionUrl;
			d.tapElement(look.page, 11);
			for (int i = 0; i < 300 && group(guide.archivedGroups, 60030) == null; i++) {
				d.frames(1);
			}
			assertTrue("the tutorial's step ended", group(guide.archivedGroups, 60030) != null);
			assertEquals(2, d.game().player.sex);
			assertTrue("the page closed", overlay(d, SettingScene.class) == null);
			assertTrue("groups left: " + guide.groups.size(), guide.groups.size() == 0);
			assertTrue("the guide takes the next step", guide.enabled);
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

	private static <T> T overlay(GameDriver d, Class<T> kind) {
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			if (kind.isInstance(d.game().rootScreen.children.get(i))) {
				return kind.cast(d.game().rootScreen.children.get(i));
			}
		}
		return null;
	}

	private static StoryScene story(GameDriver d) {
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			if (d.game().rootScreen.children.get(i) instanceof StoryScene) {
				return (StoryScene) d.game().rootScreen.children.get(i);
			}
		}
		return null;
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
