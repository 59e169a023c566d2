package app.mentor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 29 (mentor). The player taps HUD 34 on the home island (#4), which calls
 * MentorManager.openMentorPanel(); the test reaches the island (toHome) and taps HUD 34.
 */
@RunWith(RobolectricTestRunner.class)
public class MentorTest {
	@Test
	public void searchForMentorsShowsTheMentorScene() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(34);
			Object scene = null;
			for (int i = 0; i < 200 && scene == null; i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof app.mentor.page.MentorScene) {
						scene = d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("the mentor scene opens on the search reply", scene);
			// the search reply's users are kept by uid; the stand-in lists the player itself
			Text uid = Text.valueOf(d.game().player.userId);
			assertTrue(d.game().mentorManager.apprenticeRecords.contains(uid));
		} finally {
			d.stop();
		}
	}
}
