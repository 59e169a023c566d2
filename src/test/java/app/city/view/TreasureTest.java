package app.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.json.JsonObject;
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
}
