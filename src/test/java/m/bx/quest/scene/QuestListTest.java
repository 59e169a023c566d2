package m.bx.quest.scene;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.condition.GuideController;
import app.condition.QuestNode;
import app.game.hud.GameHud;
import app.mathutil.HeatList;
import app.ui.Group;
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
 * quest entry does (GuideController.showEntry), and gives the HUD's command handler command 19, as
 * a tap on the HUD's quest button does (GameHud.runTasks); a tap itself does not reach it here
 * (see the report).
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
			assertTrue(guide.entries.size() > 0);
			GameHud hud = (GameHud) Group.findChildAt(d.game().screens, d.game().hudName, true);
			HeatList command = new HeatList();
			command.value = 19;
			hud.commands.onComplete(command);
			d.frames(10);
			QuestProgressScene list = null;
			for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
				if (d.game().rootScreen.children.get(i) instanceof QuestProgressScene) {
					list = (QuestProgressScene) d.game().rootScreen.children.get(i);
				}
			}
			assertNotNull(list);
			assertSame(guide.layers, list.scrollList.adapter);
		} finally {
			d.stop();
		}
	}
}
