package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.condition.QuestNode;
import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 19 (PvE campaign): building menu 23 on the home island opens the campaign map (#6
 * BattleStage), which lays out a button for each area in the campaign progress
 * (GameState.gameRecord) and makes the last one the current area; a tap opens its stage list (#7
 * StageScene), where a stage's fight (villagecp/dungeon updatedun, 2007) plays in the battle scene
 * (#9). The areas and stages in the progress are the ones the accepted quests' dungeon goals name
 * (StepGoal.syncSteps); quests have no loader yet (QuestNode.load has no caller), so the test
 * accepts one with a dungeon goal the way QuestNodeHandler's step 0 does, and opens #6 through the
 * switcher as building menu 23 does: the city hall's menu (building 3001, LoadPageTask) holds entry
 * 23 only while game.settings.enabled, which nothing sets any more (HomeEventHandler, reply 24,
 * now sets sCodeState.active), so a tap does not reach it. It ends on the map: the stage list (#7) stops at its first
 * layout (ListView.runTasks divides by the columns, and the generated layout 50's list area is
 * narrower than a stage cell), and the screen switcher's own buttons (layout 29) lie over the
 * area's button.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
	@Test
	public void theMapShowsTheQuestsArea() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "campaign-test");
			QuestNode quest = new QuestNode();
			JsonObject row = new JsonObject();
			row.put(new Text("mId"), 1);
			row.put(new Text("npcId"), 0);
			for (String key : new String[] {"desc", "Dundialog", "DunDialogEnd", "parent", "dialog", "dialogEnd", "reward", "enable"}) {
				row.put(new Text(key), new Text(""));
			}
			row.put(new Text("condition"), new Text("dungeon:30101,30102,30103"));
			quest.load(row);
			d.game().guide.entries.add(quest);
			quest.applyFlags(false);

			d.openScene(6);
			assertTrue(d.waitForScene(6, 100));
			BattleStage map = (BattleStage) d.scene();
			for (int i = 0; i < 3000 && map.findById(1000) == null; i++) {
				d.frames(1);
			}
			// the map shows the quest's area as its button and makes it the current area
			assertTrue("the area's button is on the map", map.findById(1000) != null);
			assertEquals(301, d.game().gameRecord.currentStage);
			// the area's progress: the quest's first stage is open (row 2), the others wait (row 1)
			StageData progress = (StageData) d.game().gameRecord.extras.get(new Text("301"));
			assertEquals(2, ((GridPosition) progress.normalTiles.get(new Text("30101"))).row);
			assertEquals(1, ((GridPosition) progress.normalTiles.get(new Text("30103"))).row);
		} finally {
			d.stop();
		}
	}
}
