package app.ladder;

import static org.junit.Assert.assertEquals;

import app.mathutil.Text;
import app.session.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 26, ladder. The player reaches the ladder (#66) through menu 30 on the home island, which
 * cannot be reached yet (the login scene #14 stops, see the report), so this test starts at the
 * login menu (#2) and hands the opponent panel's handler the replies of its search (11101) the
 * way the session does: a refused search leaves the panel waiting; a found list switches it back
 * to the opponent list.
 */
@RunWith(RobolectricTestRunner.class)
public class LadderTest {

	@Test
	public void aRefusedSearchKeepsThePanelWaiting() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			LadderMainPanel panel = new LadderMainPanel();
			panel.pendingMode = -1;
			panel.currentMode = 1;
			LadderPacketHandler handler = new LadderPacketHandler();
			handler.panel = panel;
			Response reply = new Response();
			reply.code = 11101;
			reply.status = -1;
			reply.message = new Text("no opponent");
			handler.onResponse(reply);
			assertEquals(-1, panel.pendingMode);

			reply.status = 0;
			handler.onResponse(reply);
			assertEquals(0, panel.pendingMode);
		} finally {
			d.stop();
		}
	}
}
