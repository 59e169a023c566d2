package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.condition.QuestNode;
import app.json.JsonObject;
import app.mathutil.Text;
import app.res.loader.ResourceLoader;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.Shown;

/**
 * Part B, the rules a stage's fight (job 19) rests on, checked by the stage list's cell handler
 * (StageActionHandler) before any fight is asked for: a stage that is not open yet (row 1) takes no
 * tap; a normal stage needs team level 5 and a bonus stage 10, below which the message 150356 shows
 * and no fight starts (a started fight would go to the stage scene, which the handler here has none
 * of). The progress is the one CampaignTest's quest opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StageRulesTest {
	@Test
	public void lockedStagesAndTooLowATeamStartNoFight() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "stage-rules");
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
			StageData progress = (StageData) d.game().gameRecord.extras.get(new Text("301"));
			MapArea area = (MapArea) d.game().dungeonConfig.areas.get(new Text("301"));
			ItemSlot open = slot(progress, area, "30101");
			ItemSlot locked = slot(progress, area, "30103");
			assertEquals(2, open.position.row);
			assertEquals(1, locked.position.row);
			String tooLow = ResourceLoader.loadSprite(150356).value;

			// a team of level 9: the locked stage takes no tap, even with a team strong enough
			d.game().player.attributes.set(4, 9);
			tap(d, 0, locked);
			assertNull(Shown.message(d));
			// a bonus fight needs level 10
			tap(d, 2, open);
			assertEquals(tooLow, Shown.message(d));
			d.frames(120);
			// a normal fight needs level 5
			d.game().player.attributes.set(4, 4);
			tap(d, 0, open);
			assertEquals(tooLow, Shown.message(d));
		} finally {
			d.stop();
		}
	}

	private static ItemSlot slot(StageData progress, MapArea area, String id) {
		ItemSlot slot = new ItemSlot();
		slot.position = (GridPosition) progress.normalTiles.get(new Text(id));
		slot.item = (DungeonStage) area.allStages.get(new Text(id));
		return slot;
	}

	/** A tap on a stage's cell (0 normal fight, 2 bonus fight), on the loop thread. */
	private static void tap(GameDriver d, int action, ItemSlot slot) {
		d.between(() -> {
			StageActionHandler handler = new StageActionHandler();
			handler.bind(action, null);
			handler.onComplete(slot);
			return null;
		});
		d.frames(2);
	}
}
