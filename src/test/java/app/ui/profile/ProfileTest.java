package app.ui.profile;

import static org.junit.Assert.assertEquals;

import app.config.AppState;
import app.core.TextInputPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 3 (system menu and profile): the player renames the role on the profile screen, which the
 * profile button of the own island's HUD opens (app.village.action.ActionHandler 19:
 * new ProfileScene().open(...)). The test logs in through the game's own requests (JobLogin; the
 * server list on #13 stays empty) and makes that call; the game server's url is what the server
 * choice (#13) leaves in AppState.localeTag. The name label (5) asks for text input, whose OK
 * hands the text back as TextInputPlugin.notifySubmit does; the save button (52) sends
 * updateBaseInfo (567), and ProfileInfoHandler keeps the new name on the player once the server
 * takes it, or keeps the old one when the server refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static ProfileScene rename(GameDriver d, String name) {
		ProfileScene profile = new ProfileScene();
		profile.open(null);
		d.frames(10);
		d.tapElement(profile.page, 5);
		d.frames(2);
		TextInputPlugin.notifySubmit(name);
		d.frames(5);
		d.tapElement(profile.page, 52);
		for (int i = 0; i < 200 && (d.game().session.getPendingCount() > 0 || profile.height >= 0); i++) {
			d.frames(1);
		}
		d.frames(5);
		return profile;
	}

	@Test
	public void renameKeepsTheNewNameOnThePlayer() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "rename-test");
			AppState.getInstance().localeTag = d.game().session.actionUrl;
			rename(d, "Rover");
			assertEquals("Rover", d.game().player.userName.value);
		} finally {
			d.stop();
		}
	}

	/** A name the server refuses (a positive code: another role holds it) stays off the player. */
	@Test
	public void aRefusedNameKeepsTheOldOne() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "rename-first");
			AppState.getInstance().localeTag = d.game().session.actionUrl;
			rename(d, "Rover");
			d.game().player.userId = 0;
			JobLogin.login(d, "rename-second");
			String before = d.game().player.userName.value;
			ProfileScene profile = rename(d, "Rover");
			assertEquals(before, d.game().player.userName.value);
			// the screen goes back to editing (state 0) rather than closing
			assertEquals(0, profile.width);
		} finally {
			d.stop();
		}
	}
}
