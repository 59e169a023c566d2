package app.friendscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 7 (worship): the worship levels come with the seed tables ("Worship", FriendData); the
 * player's worship state comes with getmyworship (1098), which selects the player's level. Menu 15
 * opens the friends panel #30, which asks for the state again and then lists the level's three
 * worship kinds; choosing one (WorshipCommand mode 1, the list's listener) sends worship (1097),
 * whose reply's state (myWorship) gives the player the kind's experience.
 */
@RunWith(RobolectricTestRunner.class)
public class WorshipTest {

	@Test
	public void worshippingGivesTheKindsExperience() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			assertEquals(3, d.game().friendData.friendList.size());
			d.game().session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("worship2"), new Text("getmyworship"), 1098, new JsonObject(), false, true, true, null);
			for (int i = 0; i < 200 && d.game().friendData.current == null; i++) {
				d.frames(1);
			}
			d.openScene(30);
			FriendPanel panel = null;
			for (int i = 0; i < 300 && (panel == null || panel.dialogHelper == null); i++) {
				panel = d.scene() instanceof FriendPanel ? (FriendPanel) d.scene() : null;
				d.frames(1);
			}
			assertNotNull(panel.dialogHelper);
			assertEquals(0, d.game().friendData.getWLevelExp());
			// the first kind costs nothing (YueLi:0) and gives 10 experience
			final WorshipInfo first = (WorshipInfo) d.game().friendData.current.rewards.get(0);
			final WorshipCommand choose = new WorshipCommand();
			choose.configure(panel, 1);
			d.between(() -> {
				choose.onComplete(first);
				return null;
			});
			for (int i = 0; i < 200 && d.game().friendData.wTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().friendData.wTimes);
			assertEquals(10, d.game().friendData.getWLevelExp());
		} finally {
			d.stop();
		}
	}
}
