package quest.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.mathutil.ObjectList;
import app.story.StoryScene;
import app.village.data2.ActivityConfig;
import app.ui.setting.SettingScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;
import start.PetSetup;

/**
 * Tutorial. The guide's step groups come with the seed tables (1006, table "Mission", ids
 * 60000..60999, GuideController.loadMissions through QuestStepParser.readFields): a group whose
 * parents are met is under way from the role's login and opens the campaign stages its goal names
 * (QuestStepParser.setCompleted), and its goals advance through the game's own triggers. Here the
 * goal is the campaign's first two stages won ("dungeon:30101,30102"; the first commit's guided
 * fight, QuestProgressTask, is the lowest stage id): when a stage fight's playback ends, the
 * stage's handler (app/battle3/StageActionHandler step 3) passes the stage to the guide
 * (GuideController.setFocus). The game's root (app/config/GuildMember, ticked each frame) then
 * runs the met group's steps (SecondTaskRunner): its story page (app/story/StoryScene), which waits
 * for the player's taps, then its finish (QuestRewardHandler: finishMission 5002, the group
 * archived), and the groups that waited for it (60201, then 60202) come up and end in turn, and
 * after them the tutorial's step 60030 (the role's look chosen on its page,
 * app/ui/setting/SettingScene, by the player's tap). Each step's "enable" unlocks an activity
 * (QuestStepParser: SkillRequirement): 60200 the city hall's campaign entry ("darkportal"), 60201
 * the daily targets, 60202 the gold trade, 60030 the pets' training, 60031 (after 60030) the pets'
 * contract tab, 60032 (after 60031) their gifts. The test fights both stages by
 * taps (FirstGuideSteps: the function menu's world map, entry 13, to the campaign map, the area's button,
 * the stage's cell), with a pet of species 105 bought and placed in the formation, and at the end
 * opens the campaign map from the city hall's menu (entry 23), which the unlock has added.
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
			PetSetup.inFormationAtHome(d, 105);
			FirstGuideSteps.openArea(d);
			assertTrue("stage 0 won", FirstGuideSteps.fight(d, 0).screen.info.isOwn);
			assertFalse("one stage of two won", met(step));
			assertTrue("stage 1 won", FirstGuideSteps.fight(d, 1).screen.info.isOwn);
			assertTrue(met(step));
			assertTrue(d.waitForScene(7, 300));
			// the step's story page plays, and the step waits until the player has read it
			FirstGuideSteps.waitFor(d, () -> FirstGuideSteps.overlay(d, StoryScene.class) != null);
			d.frames(20);
			assertTrue(group(guide.archivedGroups, 60200) == null);
			for (int i = 0; i < 10 && FirstGuideSteps.overlay(d, StoryScene.class) != null; i++) {
				d.tap(GameDriver.WIDTH / 2, GameDriver.HEIGHT / 2);
			}
			assertTrue("the player's taps close the story page", FirstGuideSteps.overlay(d, StoryScene.class) == null);
			FirstGuideSteps.waitFor(d, () -> group(guide.archivedGroups, 60202) != null);
			assertTrue(group(guide.archivedGroups, 60200) == step);
			assertTrue("60201 came up after 60200 and ended", group(guide.archivedGroups, 60201) != null);

			// the tutorial's step that waited for 60202 (60030): its story page, then the page on
			// which the player chooses the role's look (DialogTask: SettingScene, layout 85)
			FirstGuideSteps.waitFor(d, () -> {
				if (FirstGuideSteps.overlay(d, StoryScene.class) != null) {
					d.tap(GameDriver.WIDTH / 2, GameDriver.HEIGHT / 2);
				}
				return FirstGuideSteps.overlay(d, SettingScene.class) != null;
			});
			SettingScene look = FirstGuideSteps.overlay(d, SettingScene.class);
			d.frames(30);
			// the look goes to the game server at the url the server choice (#13) leaves (ProfileTest)
			AppState.getInstance().localeTag = d.game().session.actionUrl;
			d.tapElement(look.page, 11);
			// 60030 ends, and 60031 and 60032 after it (no page: their unlocks); 60203, which also waited for
			// 60202, opens the treasure hunt's map ("tm:4201")
			FirstGuideSteps.waitFor(d, () -> group(guide.archivedGroups, 60032) != null && group(guide.archivedGroups, 60203) != null && guide.enabled);
			app.mathutil.IntList2 open = d.game().activityConfig.activityState.data;
			assertTrue(java.util.stream.IntStream.range(0, open.values.length).anyMatch(i -> open.get(i) == 4201));
			assertEquals(2, d.game().player.sex);
			assertTrue("the page closed", FirstGuideSteps.overlay(d, SettingScene.class) == null);
			assertTrue("groups left: " + guide.groups.size(), guide.groups.size() == 1 && group(guide.groups, 60204) != null);
			assertTrue("the guide takes the next step", guide.enabled);
			// the steps' "enable" entries: campaign entry, daily targets, gold trade, training, contracts, gifts
			ActivityConfig unlocked = d.game().activityConfig;
			assertTrue(unlocked.activityToggleE && unlocked.activityToggleQ && unlocked.activityToggleK && unlocked.activityToggleA);
			assertTrue(unlocked.activityToggleZ && unlocked.activityToggleC);
			FirstGuideSteps.toIsland(d);
			d.tapBuilding(3001, 23);
			assertTrue("the city hall's entry opens the campaign map", d.waitForScene(6, 100));
		} finally {
			d.stop();
		}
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
