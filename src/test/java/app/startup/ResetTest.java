package app.startup;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * A reset of the game while a reply is on its way: the arena's request (getmyarena, as #41 sends it
 * on opening) made before any server is chosen (AppState.baseUrl, ServerSelectScene) goes
 * without a url, so signRequest
 * sets the game's pendingText and the request still goes out; processQueue rebuilds the game while
 * the session's sender hands in the reply (addListener, which waits for processQueue's lock). The
 * step that rebuilt the game ends, closing the old game's connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetTest {

	@Test
	public void aResetWithAReplyOnItsWayRebuildsTheGame() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			GameState old = d.game();
			// no server chosen yet: an earlier test's start in this process may have left one
			AppState.getInstance().baseUrl = null;
			d.between(() -> {
				old.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("arena"),
						new Text("getmyarena"), 2002, new JsonObject(), false, true, true, new BaseHandler() {
							@Override
							public void onResponse(Response response) {
							}

							@Override
							public void onError(int code) {
							}
						});
				return null;
			});
			for (int i = 0; i < 5000 && d.game() == old; i++) {
				d.frames(1);
			}
			assertNotSame(old, d.game());
			// the step that rebuilt the game closes the old connection once the sender has ended
			for (int i = 0; i < 500 && old.session.connection != null; i++) {
				Thread.sleep(10);
			}
			assertNull(old.session.connection);
		} finally {
			d.stop();
		}
	}
}
