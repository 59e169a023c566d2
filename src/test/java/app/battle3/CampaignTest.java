package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.condition.QuestNode;
import app.json.JsonObject;
import app.mathutil.Rect;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 19 (PvE campaign): building menu 23 on the home island opens the campaign map (#6
 * BattleStage); a tap on an area opens its stage list (#7 StageScene); a tap on a stage sends the
 * fight (villagecp/dungeon updatedun, 2007), StageMessageHandler plays the report in the battle
 * scene (#9) and the stage's stars go into the area's progress (gameRecord.extras). The map shows
 * the areas and stages the accepted quests' dungeon goals name (StepGoal.syncSteps); quests have no
 * loader yet (QuestNode.load has no caller), so the test accepts one with a dungeon goal the way
 * QuestNodeHandler's step 0 does, and opens #6 through the switcher as building menu 23 does (the
 * home island is not reached yet).
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
	@Test
	public void fightAStageAndReadItsStars() throws Exception {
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

			d.game().screens.setScene(6, 1, false);
			assertTrue(d.waitForScene(6, 100));
			BattleStage map = (BattleStage) d.scene();
			for (int i = 0; i < 200 && map.findById(1000) == null; i++) {
				d.frames(1);
			}
			d.frames(20);
			Rect area = map.findById(1000);
			d.tap((area.x + area.width / 2f) * GameDriver.SCALE, (area.y + area.height / 2f) * GameDriver.SCALE);
			assertTrue(d.waitForScene(7, 100));
			StageScene stages = (StageScene) d.scene();
			for (int i = 0; i < 100 && stages.findById(1000) == null; i++) {
				d.frames(1);
			}
			d.frames(20);
			Rect stage = stages.findById(1000);
			d.tap((stage.x + stage.width / 2f) * GameDriver.SCALE, (stage.y + stage.height / 2f) * GameDriver.SCALE);
			assertTrue("the fight plays in the battle scene", d.waitForScene(9, 300));
			StageData progress = (StageData) d.game().gameRecord.extras.get(new Text("301"));
			GridPosition fought = (GridPosition) progress.normalTiles.get(new Text("30101"));
			for (int i = 0; i < 600 && fought.row != 3; i++) {
				d.frames(1);
			}
			// row 3: the stage is won; column: the stars the server gave (one per won fight)
			assertEquals(3, fought.row);
			assertEquals(1, fought.column);
		} finally {
			d.stop();
		}
	}
}
