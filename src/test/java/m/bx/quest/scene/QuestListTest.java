package m.bx.quest.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.condition.GuideController;
import app.condition.QuestNode;
import app.scene6.DungeonScene;
import m.bx.quest.Quest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 45, the quest list (HUD 19, m/bx/quest/scene/QuestProgressScene). Its rows
 * (QuestFinishScene) show the guide's story quests (GuideController.layers, m/bx/quest/Quest), the
 * list a row's start button takes its quest from. The list opens while a mission is under way (a
 * QuestNode among the guide's current entries, which once were read as the list and made each row
 * fail). The test reaches the home island (GameDriver.toHome), opens the mission as the HUD's
 * quest entry does (GuideController.showEntry: no tap reaches that entry, nothing binds the HUD's
 * MessageHandler mode 1, README), taps its giver's accept button and then HUD 19.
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
			guide.showEntry((QuestNode) guide.finishedEntries.get(0));
			d.frames(5);
			// the mission giver's dialog (DungeonScene) stands over the island; its accept button (7)
			// runs the mission's actions and closes it, and the mission stays under way
			DungeonScene giver = (DungeonScene) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			d.frames(10);
			d.tapElement(giver.sprite, 7);
			for (int i = 0; i < 100 && d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1) instanceof DungeonScene; i++) {
				d.frames(1);
			}
			assertTrue(guide.entries.size() > 0);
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
	 * the server gave (the client applies no quest reward itself).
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
		} finally {
			d.stop();
		}
	}
}
