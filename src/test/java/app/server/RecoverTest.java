package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.TextInputPlugin;
import app.dialog.ListView;
import app.flow.menu.MenuState;
import app.mathutil.Text;
import app.menu.screen.HomeScreen;
import app.scode.SCodeChanger;
import app.session.GameSession;
import app.ui.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * Recover an account: on the login menu (#2) the recovery button (23) opens the recovery
 * screen (app/server/ServerSelectScreen). Its server button (30) asks for the server list
 * (getServerList, 23) and a row of the list chooses the server; the name (29) and the secure
 * code (28) come from the text input; its check button (26) sends vaildateSCode (24), whose reply
 * names the role's uid; its retrieve button (40) sends retrieveRole (25), which gives that role to
 * this device's account. The role's code and phone are set first by the call the account form
 * makes (app/account/form/AccountFormScreen: SCodeChanger.changeSCode; the form's row lies on a
 * system-menu tab the login reply's "" keys keep hidden). The phone comes from the number pad
 * (button 62, app/editor/EditorScreen), whose confirm hands it on as the call below does.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverTest {

	static <T> T popup(GameDriver d, Class<T> type) {
		for (int i = 0; i < 100; i++) {
			for (int c = d.game().rootScreen.children.size() - 1; c >= 0; c--) {
				Object child = d.game().rootScreen.children.get(c);
				if (type.isInstance(child) && !((Widget) child).hasPendingTasks()) {
					// taking taps once its fade-in has ended
					d.frames(20);
					return type.cast(child);
				}
			}
			d.frames(1);
		}
		return null;
	}

	static void settle(GameDriver d) {
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.frames(5);
	}

	/** Opens the recovery screen from the login menu and fills it in: the server, name and code. */
	static ServerSelectScreen fill(GameDriver d, Text name, String code) {
		MenuState menu = (MenuState) d.scene().children.get(0);
		d.tapElement(menu.settings, 23);
		ServerSelectScreen screen = popup(d, ServerSelectScreen.class);
		assertNotNull(screen);
		d.tapElement(screen.layout, 30);
		HomeScreen servers = popup(d, HomeScreen.class);
		assertNotNull(servers);
		// the list's first row chooses the server
		final ListView list = (ListView) servers.children.get(0);
		d.frames(20);
		d.tapCell((app.ui.Widget) list.children.get(0));
		d.frames(20);
		d.tapElement(screen.layout, 29);
		TextInputPlugin.notifySubmit(name.value);
		d.frames(5);
		d.tapElement(screen.layout, 28);
		TextInputPlugin.notifySubmit(code);
		d.frames(5);
		d.between(() -> {
			ServerSelectCallback phone = new ServerSelectCallback();
			phone.setup(screen, 1);
			phone.onComplete(new Text("13800000000"));
			return null;
		});
		return screen;
	}

	@Test
	public void aRoleIsRecoveredByItsNameCodeAndPhone() throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue(d.waitForScene(2, 60));
			RoleLogin.login(d, "lost-acc");
			int lost = d.game().player.userId;
			Text name = d.game().player.userName.copy();
			SCodeChanger.changeSCode(null, new Text(""), new Text("secret24"), new Text("13800000000"), null);
			settle(d);
			d.game().player.userId = 0;
			RoleLogin.login(d, "new-device");
			String account = GameSession.getPlatformPath().value;

			ServerSelectScreen screen = fill(d, name, "secret24");
			assertEquals("Local", screen.phoneInput.image.value);
			d.tapElement(screen.layout, 26);
			settle(d);
			assertEquals(lost, screen.userId);
			d.tapElement(screen.layout, 40);
			settle(d);
			// the role is this device's account's now: logging in with it plays the recovered role
			d.game().player.userId = 0;
			RoleLogin.login(d, account);
			assertEquals(lost, d.game().player.userId);
		} finally {
			d.stop();
		}
	}

	/** A wrong code is refused: no role is named, and the code field is emptied. */
	@Test
	public void aWrongCodeIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue(d.waitForScene(2, 60));
			RoleLogin.login(d, "lost-acc");
			Text name = d.game().player.userName.copy();
			SCodeChanger.changeSCode(null, new Text(""), new Text("secret24"), new Text("13800000000"), null);
			settle(d);
			ServerSelectScreen screen = fill(d, name, "guessed1");
			d.tapElement(screen.layout, 26);
			settle(d);
			assertEquals(0, screen.userId);
			assertEquals(0, screen.sCodeField.image.length());
		} finally {
			d.stop();
		}
	}

	/** Retrieve (40) pressed before a server is chosen: nothing is sent and the screen stays. */
	@Test
	public void retrieveBeforeAServerIsChosenSendsNothing() throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue(d.waitForScene(2, 60));
			MenuState menu = (MenuState) d.scene().children.get(0);
			d.tapElement(menu.settings, 23);
			ServerSelectScreen screen = popup(d, ServerSelectScreen.class);
			d.tapElement(screen.layout, 40);
			d.frames(5);
			assertEquals(0, d.game().session.getPendingCount());
			assertTrue(d.game().rootScreen.children.indexOf(screen) >= 0);
		} finally {
			d.stop();
		}
	}
}
