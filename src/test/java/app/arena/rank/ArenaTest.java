package app.arena.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.holder.OwnerHolder;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 23, arena. The player reaches #41 through menu 7 on the home island, which cannot be
 * reached yet (the login scene #14 stops, see the report), so this test opens #41 through the
 * game's own switcher from the login menu (#2) and hands the screen's handler the replies of its
 * cooldown clear (2004) the way the session does: a refusal keeps the cooldown and gives the
 * screen back its main state; a success ends the cooldown.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaTest {

	@Test
	public void clearingTheCooldownKeepsItOnARefusal() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.openScene(41);
			d.waitForScene(41, 100);
			ArenaScreen screen = (ArenaScreen) d.scene();
			screen.arenaData = d.game().arena.data = new ArenaData();
			int now = d.game().clock.now();
			screen.arenaData.cdEndTime = now + 600;
			screen.state = 2;
			VillageHandler handler = new VillageHandler();
			handler.view = screen;
			OwnerHolder reply = new OwnerHolder();
			reply.code = 2004;
			reply.status = -1;
			reply.message = new Text("cooling down");
			handler.onResponse(reply);
			assertEquals(now + 600, screen.arenaData.cdEndTime);
			assertEquals(1, screen.state);

			reply.status = 0;
			handler.onResponse(reply);
			assertTrue(screen.arenaData.cdEndTime <= d.game().clock.now());
		} finally {
			d.stop();
		}
	}
}
