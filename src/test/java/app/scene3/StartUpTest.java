package app.scene3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.behavior.GameScene;
import app.ui.Group;
import m.notice.model.Notice;
import m.notice.ui.ServerNoticeForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 1, start-up, loading and notices. The player starts the app (#1, #2), logs a role in and
 * the role login #14 opens the loading scene #3; its steps ask for the notice board (10900, shown
 * as the notice form), the manor index (1000), the server time (1120) and the seed tables, then
 * open the home island #4 once the notice form is closed. The server list on #13 stays empty
 * (README), so GameDriver.toHome logs the role in through JobLogin and opens #3 the way #14 does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void loadingReachesTheHomeIslandWithThePlayersData() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			assertTrue(d.scene() instanceof GameScene);
			assertEquals(5, ((GameScene) d.scene()).phase);
			// the loading scene applied the server's data (step 10) and read the notice board
			assertEquals(2, d.game().phase);
			assertEquals("player10001", d.game().player.userName.value);
			assertEquals(5000, d.game().player.attributes.get(3));
			assertEquals("Welcome", ((Notice) d.game().noticeList.notices.get(0)).subject.value);
			assertNull(Group.findChildAt(d.game().rootScreen, ServerNoticeForm.formName(), true));
		} finally {
			d.stop();
		}
	}
}
