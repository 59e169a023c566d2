package m.bx.quest.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.condition.GuideController;
import app.condition.QuestNode;
import app.scene6.DungeonScene;
import m.bx.quest.Quest;
import m.bx.requirement.QuestDetailScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The quest list (HUD 19, m/bx/quest/scene/QuestProgressScene). Its rows
 * (QuestFinishScene) show the guide's story quests (GuideController.layers, m/bx/quest/Quest), the
 * list a row's start button takes its quest from. The list opens while a mission is under way (a
 * QuestNode among the guide's current entries, which once were read as the list and made each row
 * fail). The test reaches the home island (GameDriver.toHome), opens the mission by a tap on its
 * cell in the HUD's side panel (GameHud.missions, MessageHandler mode 1), taps its giver's accept
 * button and then HUD 19.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestListTest {

	@Test
	public void theQuestListOpensWhileAMissionIsUnderWay() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GuideController guide = d.game().guide;
			// the HUD's side panel lists the missions waiting (1001 first): its tapped cell opens the
			// mission giver's dialog (DungeonScene) over the island
			d.tapMission(((QuestNode) guide.finishedEntries.get(0)).missionId);
			d.frames(5);
			Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			assertTrue("the mission's cell opened nothing", top instanceof DungeonScene);
			// its accept button (7) runs the mission's actions and closes it; the mission stays under way
			DungeonScene giver = (DungeonScene) top;
			d.frames(10);
			d.tapElement(giver.sprite, 7);
			for (int i = 0; i < 100 && d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1) instanceof DungeonScene; i++) {
				d.frames(1);
			}
			assertTrue(guide.entries.size() > 0);
			// the panel lists the friend mission (1003) only
			assertEquals(1, ((app.game.behavior.GameScene) d.scene()).overlay.missions.children.size());
			d.tapHud(19);
			d.frames(10);
			QuestProgressScene list = null;
			for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
				if (d.game().rootScreen.children.get(i) instanceof QuestProgressScene) {
					list = (QuestProgressScene) d.game().rootScreen.children.get(i);
				}
			}
			assertNotNull(list);
			// its rows show the story quests, not the mission under way
			assertEquals(2, list.scrollList.children.size());
			for (int i = 0; i < 2; i++) {
				assertEquals(61001 + i, ((QuestFinishScene) list.scrollList.children.get(i)).quest.mId);
			}
		} finally {
			d.stop();
		}
	}

	/**
	 * A new role's quests come with the seed table "Mission" (ids from 61000, Quest.load in
	 * GuideController.loadMissions): the list shows both; the one whose goal is met (lv:1) is under
	 * way from the login and its row's button (12) finishes it: the start banner, its reward's popup
	 * (FirstTaskRunner), then finishMission (5003, QuestStepHandler), whose reply carries the money
	 * the server gave (the client applies no quest reward itself). Then 61002 (lv:30, a pet), started
	 * on a client whose copy of the level is 30, is finished from its row too: the stand-in checks
	 * the condition against the role's level (1), refuses, and gives no pet.
	 */
	@Test
	public void aMetQuestIsFinishedFromItsRow() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GuideController guide = d.game().guide;
			d.tapHud(19);
			d.frames(10);
			QuestProgressScene list = (QuestProgressScene) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			assertEquals(2, list.scrollList.adapter.size());
			QuestFinishScene row = null;
			for (int i = 0; i < list.scrollList.children.size(); i++) {
				QuestFinishScene cell = (QuestFinishScene) list.scrollList.children.get(i);
				if (cell.quest.mId == 61001) {
					row = cell;
				}
			}
			assertTrue(row.quest.started);
			Quest quest = row.quest;
			int money = d.game().player.attributes.get(3);
			// the client's copy of the level says 30 (the role is at 1): the finish below starts
			// 61002 (lv:30) on the client too (QuestStepHandler, checkPending)
			d.game().player.attributes.set(9, 30);
			app.mathutil.Rect button = row.node.computeRect(12);
			d.tapElement(row.node, 12);
			// the banner, the reward's popup (FirstTaskRunner), then finishMission (5003), whose
			// reply carries the role's money
			for (int i = 0; i < 600 && d.game().player.attributes.get(3) == money; i++) {
				d.frames(1);
			}
			assertTrue(quest.finished);
			assertEquals(money + 100, d.game().player.attributes.get(3));
			assertEquals(money + 100, d.server.amount("acc", "money"));
			assertEquals(1, guide.layers.size());

			// the list rebinds the finished row to 61002 (ScrollList.syncItems: setItem only), which
			// keeps window 1 (QuestFinishScene.updateLayers): a tap where its start button (12, window
			// 2) was finishes nothing, ui25's window 1 holding the quest's name and text only
			for (int i = 0; i < 600 && d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1) != list; i++) {
				d.frames(1);
			}
			assertEquals(61002, row.quest.mId);
			assertEquals(1, row.node.resourceId);
			d.tap((button.x + button.width / 2f) * GameDriver.SCALE, (button.y + button.height / 2f) * GameDriver.SCALE);
			// (a start banner and a reward card would come within these)
			d.frames(150);
			assertTrue(!row.quest.finished);
			assertEquals(1, guide.layers.size());

			// 61002's row finishes it the same way (the list opened anew, its rows made for the
			// quests left), but the stand-in checks its condition against the role's level and pays no pet
			d.tapElement(list.node, 11);
			for (int i = 0; i < 300 && d.game().rootScreen.children.indexOf(list) >= 0; i++) {
				d.frames(1);
			}
			d.tapHud(19);
			d.frames(10);
			list = (QuestProgressScene) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			QuestFinishScene next = (QuestFinishScene) list.scrollList.children.get(0);
			assertTrue(next.quest.started);
			d.tapElement(next.node, 12);
			// the banner, then the pet reward's card (QuestDetailScene), whose close (7) sends the finish
			Object top = null;
			for (int i = 0; i < 300 && !(top instanceof QuestDetailScene && ((QuestDetailScene) top).active); i++) {
				d.frames(1);
				top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			}
			QuestDetailScene card = (QuestDetailScene) top;
			d.tapElement(card.node, 7);
			for (int i = 0; i < 600 && !(next.quest.finished && d.game().session.getPendingCount() == 0); i++) {
				d.frames(1);
			}
			assertTrue(next.quest.finished);
			assertEquals(0, d.game().petData.pets.getActiveCount());
			assertEquals(money + 100, d.game().player.attributes.get(3));
			assertEquals(money + 100, d.server.amount("acc", "money"));
		} finally {
			d.stop();
		}
	}
}
