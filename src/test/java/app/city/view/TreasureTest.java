package app.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.CommandHandler;
import app.json.JsonObject;
import app.reward3.TownScene;
import app.treasure.TreasureState;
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
	 * The seed tables the role's login loads carry the hunt's settings (Treasure): the town screen
	 * that leaving a map opens (CommandHandler 3) counts the server's hunts, and with no hunt begun
	 * no cooldown runs, so a sweep is not refused for it.
	 */
	@Test
	public void theTownScreenCountsTheSeedsHunts() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.between(() -> {
				CommandHandler town = new CommandHandler();
				town.setMode(3);
				town.onComplete(null);
				return null;
			});
			d.frames(10);
			TownScene scene = null;
			for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
				Object child = d.game().rootScreen.children.get(i);
				scene = child instanceof TownScene ? (TownScene) child : scene;
			}
			assertNotNull(scene);
			assertEquals(5, d.game().treasure.getTreasureTimes());
			assertTrue(scene.pending < 0);
			assertEquals(10, d.game().treasure.clearCost(1));
		} finally {
			d.stop();
		}
	}
}
