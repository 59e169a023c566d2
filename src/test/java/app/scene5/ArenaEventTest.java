package app.scene5;

import static org.junit.Assert.assertEquals;

import app.game.hud.GameHud;
import app.game.hud.MenuClickListener;
import app.json.JsonObject;
import app.session.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 24, arena event (mfight). The player reaches it through HUD 42, whose reply 10800 goes to
 * MenuClickListener. The home island (#4) cannot be reached yet (the login scene #14 stops at its
 * layout, see the report), so this test starts at the login menu (#2) and hands the listener the
 * reply the way the session does: before the enrolment opens, the event's times (read by the
 * game's own loaders) choose its enrolment (#62), rounds (#63) or bracket (#64) screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaEventTest {

	@Test
	public void theEventTimesChooseTheArenaEventScreen() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.game().arenaEvent.loadFromJson(new JsonObject("{\"isOpen\":1}"));
			MenuClickListener listener = new MenuClickListener();
			listener.menu = new GameHud();
			Response reply = new Response();
			reply.code = 10800;
			int now = d.game().clock.now();
			int[][] cases = {{now + 600, now + 1200, 62}, {now - 600, now + 600, 63}, {now - 1200, now - 600, 64}};
			for (int[] c : cases) {
				d.game().arenaEvent.loadRecord(new JsonObject("{\"mfTime\":{\"nextEnroll\":" + (now + 3600)
						+ ",\"MassStart\":" + c[0] + ",\"MassEnd\":" + c[1] + "}}"));
				listener.onResponse(reply);
				assertEquals(c[2], d.scene().index);
			}
		} finally {
			d.stop();
		}
	}
}
