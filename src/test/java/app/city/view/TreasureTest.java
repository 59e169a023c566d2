package app.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.json.JsonObject;
import app.mathutil.Text;
import app.reward3.ItemSlot;
import app.reward3.TownScene;
import app.treasure.TreasureState;
import m.bx.requirement.ActivityRequirement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 20, treasure hunt. The treasure map (#10) cannot be walked yet: it is reached from the home
 * island, which the login scene #14 does not pass, and its layout stops on the layout cache's
 * missing sprite bank (see the report). This test starts at the login menu (#2) and checks the
 * rule every treasure reply rests on (BattleEventHandler 1106 and the enter/exit replies pass
 * them to TreasureState.loadProgress): the enter count, the cooldown, the sweepable maps and the
 * saved map file are taken from the reply, and changeEnterTimes counts one entry more instead.
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureTest {

	@Test
	public void progressRepliesSetTheEnterCountCooldownAndSweeps() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			TreasureState treasure = d.game().treasure;
			int cooldown = d.game().clock.now() + 3600;
			treasure.loadProgress(new JsonObject("{\"enterTimes\":2,\"enterDateline\":" + cooldown
					+ ",\"sweepMapId\":[4201],\"file\":\"x\"}"));
			assertEquals(2, treasure.getEnterTimes());
			assertEquals(cooldown, treasure.enterDateline);
			assertTrue(treasure.sweepQueue.indexOf(4201) >= 0);
			assertNull(treasure.mapFile);

			treasure.loadProgress(new JsonObject("{\"changeEnterTimes\":1,\"enterTimes\":9,\"file\":\"1;0;;32;;0,0,0;0;\"}"));
			assertEquals(3, treasure.getEnterTimes());
			assertEquals(0, treasure.enterDateline);
			assertEquals("1;0;;32;;0,0,0;0;", treasure.mapFile.value);
		} finally {
			d.stop();
		}
	}

	/**
	 * From the island: a finished quest's step "enable": "tm:4201" opens the seed's map
	 * (QuestStepParser, ActivityRequirement), and the HUD's function menu entry 31 opens the map
	 * list (TownScene, layout 106), which shows that map and counts the seed's hunts; with no hunt
	 * begun no cooldown runs, so a sweep is not refused for it.
	 */
	@Test
	public void theFunctionMenuListsTheOpenedMaps() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.between(() -> {
				ActivityRequirement.fromText(new Text("4201")).markUnlocked();
				return null;
			});
			d.tapMenu(31);
			TownScene list = null;
			long end = System.currentTimeMillis() + 20000;
			while (list == null && System.currentTimeMillis() < end) {
				d.frames(1);
				list = d.between(() -> town(d));
			}
			assertNotNull(list);
			assertEquals(1, list.grid.adapter.size());
			assertEquals(4201, ((ItemSlot) list.grid.adapter.get(0)).item.id);
			assertEquals(5, d.game().treasure.getTreasureTimes());
			assertTrue(list.pending < 0);
			assertEquals(10, d.game().treasure.clearCost(1));
		} finally {
			d.stop();
		}
	}

	/** The map list shown over the screens, or null. */
	static TownScene town(GameDriver d) {
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			Object child = d.game().rootScreen.children.get(i);
			if (child instanceof TownScene) {
				return (TownScene) child;
			}
		}
		return null;
	}
}
