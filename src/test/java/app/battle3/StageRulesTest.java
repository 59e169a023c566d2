package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.dialog.TileCell;
import app.res.loader.ResourceLoader;
import app.ui.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * The rules a stage's fight rests on, checked by the stage list's cell handler
 * (StageActionHandler) before any fight is asked for: a stage that is not open yet (row 1) takes no
 * tap; a normal stage needs 5 energy (the player's attribute 4, the reply's "mana"), below which
 * the message 150356 shows and no fight starts. The role has 4 energy left (the stand-in's grant);
 * the way to the stage list is CampaignTest's (the guide step's stages, the world map, the area's
 * button). The bonus stages' 10 are not tried: the step's area has no bonus stage.
 */
@RunWith(RobolectricTestRunner.class)
public class StageRulesTest {
	@Test
	public void aLockedStageAndTooLittleEnergyStartNoFight() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("stage-rules", "mana", 4);
			d.toHome("stage-rules");
			StageScene list = CampaignTest.stageList(d);
			assertEquals(0, list.sidePanel.children.size());
			// the next stage (30102), not open yet (row 1), takes no tap
			tap(d, list, 1);
			assertNull(Shown.message(d));
			// the open stage (30101) with 4 energy: the message, and the list stays
			tap(d, list, 0);
			assertEquals(ResourceLoader.loadSprite(150356).value, Shown.message(d));
			d.frames(60);
			assertEquals(list, d.scene());
		} finally {
			d.stop();
		}
	}

	private static void tap(GameDriver d, StageScene list, int index) {
		TileCell cell = (TileCell) list.mapPanel.children.get(index);
		d.tap((Widget.originX(list.mapPanel) + cell.left + cell.screenX / 2f) * GameDriver.SCALE,
				(Widget.originY(list.mapPanel) + cell.top + cell.screenY / 2f) * GameDriver.SCALE);
		d.frames(2);
	}
}
