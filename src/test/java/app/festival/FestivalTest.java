package app.festival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * The festival: item 11 of the HUD's function menu (MessageHandler mode 2) shows the
 * festival's souvenir (building type 5027 of the seed's building table, FestivalScreen). The
 * festival's end is fixed in the client (FestivalScreen.runTasks: 1361116800), so a tap on the
 * souvenir's claim (52) tells the player that the event is over.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalTest {

	@Test
	public void menuElevenShowsTheSouvenirOfAnEndedFestival() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(11);
			FestivalScreen festival = null;
			for (int i = 0; i < 100 && (festival == null || !festival.active); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof FestivalScreen) {
						festival = (FestivalScreen) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull(festival);
			assertEquals(5027, festival.souvenir.info.id);
			d.tapElement(festival.layout, 52);
			assertEquals("活动时间结束。", Shown.message(d));
		} finally {
			d.stop();
		}
	}
}
