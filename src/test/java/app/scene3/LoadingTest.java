package app.scene3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.game.behavior.GameScene;
import app.ui.Group;
import m.notice.model.Notice;
import m.notice.ui.ServerNoticeForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 1 (start-up, loading and notices): after the role's login the loading scene #3 asks for the
 * server's notices, the player's manor and the server time, shows the notice board, and opens the
 * home island #4 once the board is closed and the requests are answered. The test starts at the
 * login (GameDriver.toHome: the server list on #13 cannot be filled, README), then the loading
 * scene runs by itself and the board's own close button is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	@Test
	public void noticesThenTheHomeIsland() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome("loading-test");
			assertEquals(4, d.scene().index);
			assertEquals(GameScene.class, d.scene().getClass());
			// the board was filled from the notice reply, and is gone
			assertEquals(1, d.game().noticeList.notices.size());
			assertEquals("Welcome", ((Notice) d.game().noticeList.notices.get(0)).subject.toString());
			assertNull(Group.findChildAt(d.game().screens, ServerNoticeForm.formName(), true));
		} finally {
			d.stop();
		}
	}
}
