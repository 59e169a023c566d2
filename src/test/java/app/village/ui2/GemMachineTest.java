package app.village.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.gem.Gem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Gems, the gem machine #36: the player opens it with HUD 11 on the home island (#4)
 * and taps the first finder (button 200), which calls RecordHandler.sendRequest (findGem,
 * 9401) when the finder's price (8000 coins, which the server takes) is paid; the reply's records are queued for the
 * screen (game.gemSlots.pending), which shows them one a frame and stores a found gem in the
 * machine's slots. The test reaches the home island (toHome), taps HUD 11, taps the finder and
 * reads the gem back from the machine's slots; a tap on it opens its popup (app/village/ui2/
 * VillageScene) with its total experience (the seed GemLevel); then collect (button 9) breaks it
 * into gem experience (quickSolution, 9402).
 */
@RunWith(RobolectricTestRunner.class)
public class GemMachineTest {

	@Test
	public void theFirstFinderFindsAGem() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// over 10000: the resource bar shows it in the number font as 1.2 ten-thousands
			d.server.grant("acc", "money", 12500);
			d.toHome();
			d.tapHud(11);
			d.waitForScene(36, 100);
			ResourceScene screen = (ResourceScene) d.scene();
			for (int i = 0; i < 200 && !screen.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			d.tapElement(screen.mainLayer, 200);
			Gem found = null;
			for (int i = 0; i < 300 && found == null; i++) {
				d.frames(1);
				found = (Gem) d.game().gemSlots.slots.get(0);
			}
			assertNotNull("the finder's gem is in the machine's first slot", found);
			assertEquals(101, found.gemId);
			// the stand-in took the finder's 8000 coins, and its reply says what is left
			assertEquals(4500, d.game().player.getMoney());
			// the record's counts open the next finder
			assertEquals(1, d.game().gemSlots.counts.values[1]);
			// a tap on the found gem opens its popup, which shows the gem's total experience (the
			// level table's base for its growth type, GemLevel, and the gem's own)
			d.frames(20);
			d.tapCell((app.ui.Widget) screen.queueView.children.get(0));
			d.frames(10);
			Object popup = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			assertTrue("the gem's popup did not open", popup instanceof VillageScene);
			assertEquals(found, ((VillageScene) popup).building);
			assertEquals(100 + found.exp, found.totalExp());
			// its close button (42)
			d.tapElement(((VillageScene) popup).view, 42);
			d.frames(20);
			// collect (button 9) breaks every found gem into gem experience (quickSolution, 9402;
			// the stand-in gives 10 a gem; a held finder may have found more than one)
			d.frames(20);
			int kept = 0;
			for (int s = 0; s < d.game().gemSlots.slots.size(); s++) {
				kept += d.game().gemSlots.slots.get(s) == null ? 0 : 1;
			}
			d.tapElement(screen.mainLayer, 9);
			for (int i = 0; i < 200 && d.game().gems.bag.count == 0; i++) {
				d.frames(1);
			}
			assertNull(d.game().gemSlots.slots.get(0));
			assertEquals(10 * kept, d.game().gems.bag.count);
		} finally {
			d.stop();
		}
	}
}
