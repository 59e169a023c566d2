package app.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Quests. The guide's missions come with the seed tables the loading screen fetches (1006,
 * table "Mission", GuideController.loadMissions): a mission whose parents are met is ready for the
 * HUD, the others wait. The player opens a ready mission from the HUD's side panel (GameHud.missions,
 * whose tapped cell goes to app/game/hud/MessageHandler case 1: GuideController.showEntry) and, its
 * goal met, finishes it through the node's finish chain (QuestNodeHandler step 1, then 2: rewards
 * applied, finishMission 5001 sent); the mission that waited for it is then ready. The test reaches
 * the home island (GameDriver.toHome: RoleLogin's requests fetch the seed tables), taps the
 * mission's cell and closes the dialog it opens by its own button. No tap reaches the finish
 * chain's first step, so the test makes that one call. The server pays the reward of its own row,
 * whatever the client's copy says. The quest list (HUD 19) shows the
 * seed's quests from id 61000 (m.bx.quest.Quest, finished by taps in QuestListTest), not these
 * missions; the guide's hint at the panel (22129, GameHud.findById(1000)) does not show on the
 * island, as guideReady wants one to four scenes in the switcher's history, which the island (a
 * locked scene) empties; the quest book whose cells call showEntry (app/scene6/BattleScene,
 * MapScene result 8) has no opener; and nothing creates QuestNodeHandler step 1.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {

	@Test
	public void finishingAMissionGivesItsRewardAndOpensTheNext() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome("quest-test");
			GuideController guide = d.game().guide;
			// 1001 and the friend mission (1003, FriendTest) are open from the start
			assertEquals(2, guide.finishedEntries.size());
			QuestNode first = (QuestNode) guide.finishedEntries.get(0);
			assertEquals(1001, first.missionId);
			assertTrue(GuideController.containsId(guide.activeEntries, 1002));

			// the HUD's side panel lists them; the tapped cell opens the mission (MessageHandler mode 1)
			d.tapMission(1001);
			assertTrue("the mission's cell opened nothing", GuideController.containsId(guide.entries, 1001));
			assertTrue(first.conditionsMet());
			// the mission's dialog (DungeonScene) closes by its button (8): the guide takes the next entry
			app.scene6.DungeonScene dialog = null;
			for (int i = 0; i < 100 && (dialog == null || dialog.hasPendingTasks()); i++) {
				d.frames(1);
				Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				dialog = top instanceof app.scene6.DungeonScene ? (app.scene6.DungeonScene) top : null;
			}
			assertNotNull("the mission's dialog did not open", dialog);
			assertTrue(!guide.enabled);
			d.tapElement(dialog.sprite, 8);
			for (int i = 0; i < 60 && !guide.enabled; i++) {
				d.frames(1);
			}
			assertTrue(guide.enabled);

			// on a client whose copy of the reward says 1000 coins, the server pays its own row's 100
			int money = d.server.amount("quest-test", "money");
			((m.bx.requirement.GoldRequirement) first.rewardSteps.get(0)).amount = 1000;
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
			assertEquals(money + 100, d.server.amount("quest-test", "money"));
			assertEquals(money + 100, d.game().player.attributes.get(3));
			assertTrue(GuideController.containsId(guide.pausedEntries, 1001));
			assertTrue(GuideController.containsId(guide.finishedEntries, 1002));
		} finally {
			d.stop();
		}
	}

	/**
	 * Mission goals read from the game's condition text: a "pet" goal with a least level counts no
	 * pet below it, one with no species counts any, and a "train" goal names its pet in its label.
	 */
	@Test
	public void petGoalsCountTheLevelAndNameThePet() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome("quest-goals");
			start.PetSetup.buyPet(d, 101);
			assertTrue(ConditionParser.parse(new Text("pet:101|1")).isMet());
			assertTrue(!ConditionParser.parse(new Text("pet:101|1|5")).isMet());
			assertTrue(ConditionParser.parse(new Text("pet:1")).isMet());
			String raw = ConditionParser.parse(new Text("train:101|3")).getRaw().value;
			assertTrue(raw, raw.startsWith(d.game().nameTable.getName(101, d.game().mapView.locale).value));
		} finally {
			d.stop();
		}
	}
}
