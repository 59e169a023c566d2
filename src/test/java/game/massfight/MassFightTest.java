package game.massfight;

import static org.junit.Assert.assertEquals;

import app.json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 25, mass fight. The player reaches it through menu 39 (DuelRequests.requestJoin), whose
 * reply 10300 runs MassFight.tryEnroll. The home island (#4) cannot be reached yet (the login
 * scene #14 stops at its layout, see the report), so this test starts at the login menu (#2) and
 * checks the rule tryEnroll rests on before the enrolment opens: the mass fight's times, read by
 * the game's own loaders, choose its enrolment (#53), rounds (#54) or bracket (#55) screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MassFightTest {

	@Test
	public void theEventTimesChooseTheMassFightScreen() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			MassFight fight = d.game().massFight;
			fight.loadConfig(new JsonObject("{\"isOpen\":1}"));
			int now = d.game().clock.now();
			int[][] cases = {{now + 600, now + 1200, 53}, {now - 600, now + 600, 54}, {now - 1200, now - 600, 55}};
			for (int[] c : cases) {
				fight.loadTiming(new JsonObject("{\"nfTime\":{\"nextEnroll\":" + (now + 3600) + ",\"MassStart\":" + c[0]
						+ ",\"MassEnd\":" + c[1] + "}}"));
				fight.tryEnroll();
				assertEquals(c[2], d.scene().index);
			}
		} finally {
			d.stop();
		}
	}
}
