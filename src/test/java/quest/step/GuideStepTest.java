package quest.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle3.BattleStage;
import app.battle3.StageScene;
import app.config.AppState;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.dialog.TileCell;
import app.match.screen.ReplayView;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.story.StoryScene;
import app.ui.setting.SettingScene;
import java.util.function.BooleanSupplier;
import m.bx.requirement.SkillRequirement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobPets;

/**
 * Job 46, tutorial. The guide's step groups come with the seed tables (1006, table "Mission", ids
 * 60000..60999, GuideController.loadMissions through QuestStepParser.readFields): a group whose
 * parents are met is under way from the role's login and opens the campaign stages its goal names
 * (QuestStepParser.setCompleted), and its goals advance through the game's own triggers. Here the
 * goal is the campaign's first two stages won ("dungeon:30101,30102"; the first commit's guided
 * fight, QuestProgressTask, is the lowest stage id): when a stage fight's playback ends, the
 * stage's handler (app/battle3/StageActionHandler step 3) passes the stage to the guide
 * (GuideController.setFocus). The game's root (app/config/GuildMember, ticked each frame) then
 * runs the met group's steps (SecondTaskRunner): its story page (app/story/StoryScene), which waits
 * for the player's taps, then its finish (QuestRewardHandler: finishMission 5002, the group
 * archived), and the group that waited for it (60201) comes up and ends in turn, and after it the
 * tutorial's step 60030 (the role's look chosen on its page, app/ui/setting/SettingScene, by the
 * player's tap). The test fights both stages by taps as CampaignTest does (city hall menu 23, the
 * area's button, the stage's cell), with a pet of species 105 bought and placed in the formation.
 * The campaign opens as a finished mission's reward unlocks it ("darkportal"): no mission a tap
 * finishes gives that reward (QuestTest), so the test makes that one call.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideStepTest {

	@Test
	public void wonStagesEndTheGuideStepAndTheNextComesUp() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GuideController guide = d.game().guide;
			QuestStepParser step = group(guide.groups, 60200);
			assertFalse(met(step));
			assertTrue("60201 waits for 60200", group(guide.pendingGroups, 60201) != null);
			// a pet strong enough for the second stage (hp 140, attack 24, defence 14, speed 14)
			JobPets.inFormationAtHome(d, 105);
			assertTrue(d.between(() -> {
				SkillRequirement.fromText(new Text("darkportal")).unlock();
				return d.game().activityConfig.activityToggleE;
			}));
			d.tapBuilding(3001, 23);
			assertTrue(d.waitForScene(6, 100));
			BattleStage map = (BattleStage) d.scene();
			waitFor(d, () -> map.findById(1000) != null && map.active);
			app.mathutil.Rect area = map.findById(1000);
			d.tap((area.x + area.width / 2f) * GameDriver.SCALE, (area.y + area.height / 2f) * GameDriver.SCALE);
			fight(d, 0);
			assertFalse("one stage of two won", met(step));
			fight(d, 1);
			assertTrue(met(step));
			assertTrue(d.waitForScene(7, 300));
			// the step's story page plays, and the step waits until the player has read it
			waitFor(d, () -> overlay(d, StoryScene.class) != null);
			d.frames(20);
			assertTrue(group(guide.archivedGroups, 60200) == null);
			for (int i = 0; i < 10 && overlay(d, StoryScene.class) != null; i++) {
				d.tap(GameDriver.WIDTH / 2, GameDriver.HEIGHT / 2);
			}
			assertTrue("the player's taps close the story page", overlay(d, StoryScene.class) == null);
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
				if (overlay(d, StoryScene.class) != null) {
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

	/** A tap on a stage's cell of the list (#7) starts its fight; waits for a won result and closes it. */
	private static void fight(GameDriver d, int cellIndex) {
		StageScene list = (StageScene) d.scene();
		waitFor(d, () -> list.mapPanel != null && list.mapPanel.children.size() == 2 && list.mapPanel.children.get(1) != null && list.active);
		TileCell cell = (TileCell) list.mapPanel.children.get(cellIndex);
		d.tap((app.ui.Widget.originX(list.mapPanel) + cell.left + cell.screenX / 2f) * GameDriver.SCALE,
				(app.ui.Widget.originY(list.mapPanel) + cell.top + cell.screenY / 2f) * GameDriver.SCALE);
		waitFor(d, () -> top(d) instanceof ReplayView);
		ReplayView result = (ReplayView) top(d);
		assertTrue("stage " + cellIndex + " won", result.screen.info.isOwn);
		// the result's close button ends the fight (StageActionHandler step 3)
		d.frames(30);
		d.tapElement(result.view, 9);
		waitFor(d, () -> !(top(d) instanceof ReplayView));
	}

	private static Object top(GameDriver d) {
		return d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
	}

	/** Draws frames until the game's loop thread has got on far enough (at most two minutes). */
	private static void waitFor(GameDriver d, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("the game did not get there in time", System.currentTimeMillis() < end);
			d.frames(1);
		}
	}

	private static <T> T overlay(GameDriver d, Class<T> kind) {
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			if (kind.isInstance(d.game().rootScreen.children.get(i))) {
				return kind.cast(d.game().rootScreen.children.get(i));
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
