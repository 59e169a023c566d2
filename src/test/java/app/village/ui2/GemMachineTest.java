package app.village.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.gem.slot.GemRecord;
import game.gemfind.handler.RecordHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 39 (gems), the gem machine #36: the player opens it from the function menu (11) on the home
 * island and taps the first finder (button 200), which calls RecordHandler.sendRequest (findGem,
 * 9401); the reply's records are queued for the screen (game.gemSlots.pending), which shows them
 * one a frame and stores a found gem in the machine's slots. #36 itself cannot run yet: its first
 * runTasks marks the HUD found under game.hudName (ResourceScene.java:172), and the HUD is a
 * child of the home island's scene, which the switch to #36 removes. So the test reaches the home
 * island (toHome) and makes the finder button's call, then reads the queued record back.
 */
@RunWith(RobolectricTestRunner.class)
public class GemMachineTest {

	@Test
	public void theFirstFinderFindsAGem() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			RecordHandler.sendRequest(0, false, d.game().gemSlots.loaded);
			for (int i = 0; i < 300 && d.game().gemSlots.pending.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().gemSlots.pending.size());
			GemRecord record = (GemRecord) d.game().gemSlots.pending.get(0);
			assertEquals(101, record.gem.gemId);
			assertTrue(record.gem.getDefinition().quality > 0);
			// the record's counts open the next finder
			d.game().gemSlots.addRecord(record);
			assertEquals(1, d.game().gemSlots.counts.values[1]);
		} finally {
			d.stop();
		}
	}
}
