package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.flow.menu.MenuState;
import app.flow.menu.MenuStep;
import app.game.session.ServerSelectScene;
import app.layout2.LayoutNode;
import app.session.Response;
import m.ar.b.ah.sprite.MenuScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Login, account and server. The start reaches the login menu (#2, app/flow/menu/MenuState
 * for the default channel); its guest button (16) goes to the server choice (#13) at once, its
 * account button (17) opens the account panel (app/login/LoginScene through MenuStep). The
 * default channel has no account recovery (app/menu/recover is for channels 1 and 10). The panel
 * is filled by taps: a gender button (11), then each field (8 account, 9 password, 10 its
 * confirmation) opens the game's text input (TextInputPlugin, an Android dialog), whose text the
 * test types and sends as the keyboard's done key does; the register button (54) registers once
 * the two passwords agree. Registering keeps the account at the gateway (16) and logs in with it at
 * once (13): the account and password are kept in the game's settings and the menu goes on to the
 * server choice (#13), whose server list stays empty (its reply keys are empty strings in the
 * source), so the test ends there; the guest test opens that empty list by the server-list button
 * (5). The login fields (4 account, 5 password) are typed the same way; the login button (52)
 * sends them (13).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void registeringAnAccountLogsInAndKeepsIt() throws Exception {
		GameDriver d = new GameDriver();
		try {
			LoginScene panel = openAccountPanel(d);
			d.tapElement(panel.layout, 11);
			assertEquals(2, panel.gender);
			type(d, panel, 8, "quest-acc");
			type(d, panel, 9, "secret");
			// the confirmation left empty: the passwords differ, nothing is sent
			d.tapElement(panel.layout, 54);
			d.frames(30);
			assertEquals(0, panel.width);
			assertEquals(0, d.game().player.userId);
			type(d, panel, 10, "secret");
			d.tapElement(panel.layout, 54);
			assertTrue("the server choice did not come", d.waitForScene(13, 300));
			assertEquals("quest-acc", d.game().settings.lastUidValue.value);
			assertEquals("secret", d.game().settings.lastPsdValue.value);
			assertEquals(2, d.game().settings.loginPassage);
			assertEquals(2, d.game().player.sex);
			assertTrue(d.game().player.userId > 0);
		} finally {
			d.stop();
		}
	}

	/** Taps field id of the panel and types text into the text input it opens. */
	private static void type(GameDriver d, LoginScene panel, int id, String text) {
		type(d, panel.layout, id, text);
	}

	private static void type(GameDriver d, LayoutNode layout, int id, String text) {
		d.tapElement(layout, id);
		android.app.Dialog dialog = null;
		for (int i = 0; i < 30 && dialog == null; i++) {
			d.frames(1);
			dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		}
		android.widget.EditText field = find(dialog.getWindow().getDecorView());
		field.setText(text);
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		d.frames(5);
		org.robolectric.shadows.ShadowDialog.reset();
	}

	private static android.widget.EditText find(android.view.View view) {
		if (view instanceof android.widget.EditText) {
			return (android.widget.EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.widget.EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The menu's guest button (16) goes to the server choice at once and keeps that passage. */
	@Test
	public void guestGoesToTheServerChoice() throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue(d.waitForScene(2, 60));
			d.frames(5);
			MenuState menu = (MenuState) d.scene().children.get(0);
			d.tapElement(menu.settings, 16);
			assertTrue("the server choice did not come", d.waitForScene(13, 100));
			assertEquals(1, d.game().settings.loginPassage);
			// its server-list button (5) opens the list, empty (README)
			d.frames(10);
			d.tapElement(((ServerSelectScene) d.scene()).view, 5);
			d.frames(10);
			Object list = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			assertTrue("the server list did not open", list instanceof MenuScene);
			assertEquals(0, ((MenuScene) list).cursor.adapter.size());
		} finally {
			d.stop();
		}
	}

	/** The login button (52) with an account the gateway does not know: refused, nothing kept. */
	@Test
	public void anUnknownAccountIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			LoginScene panel = openAccountPanel(d);
			// the login fields (4 account, 5 password), typed as the register fields are
			type(d, panel, 4, "nobody");
			type(d, panel, 5, "wrong");
			assertEquals("nobody", panel.savedAccount.value);
			d.tapElement(panel.layout, 52);
			for (int i = 0; i < 300 && panel.response == null; i++) {
				d.frames(1);
			}
			d.frames(2);
			assertTrue(panel.response.status < 0);
			assertEquals(0, panel.width);
			assertEquals(0, d.game().settings.lastUidValue.length());
			assertEquals(0, d.game().player.userId);
		} finally {
			d.stop();
		}
	}

	/** Zone 15's account panel (app/account/login): an unknown account is refused, nothing kept. */
	@Test
	public void anUnknownAccountIsRefusedOnZone15sPanel() throws Exception {
		refusedOnZone(15);
	}

	/** Zone 26's account panel (app/account/register): the same refusal. */
	@Test
	public void anUnknownAccountIsRefusedOnZone26sPanel() throws Exception {
		refusedOnZone(26);
	}

	/** Zone 4's register screen (m/ar/b/register): the same refusal. */
	@Test
	public void anUnknownAccountIsRefusedOnZone4sPanel() throws Exception {
		refusedOnZone(4);
	}

	private static void refusedOnZone(int zone) throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue(d.waitForScene(2, 60));
			d.frames(5);
			d.game().zoneId = zone;
			MenuState menu = (MenuState) d.scene().children.get(0);
			d.tapElement(menu.settings, 17);
			d.frames(10);
			MenuStep step = (MenuStep) menu.step;
			LayoutNode layout = zone == 4 ? step.registerScreen.layout : zone == 15 ? step.altLoginScreen.view : step.altRegisterScreen.view;
			type(d, layout, 4, "nobody");
			type(d, layout, 5, "wrong");
			d.tapElement(layout, 52);
			Response reply = null;
			for (int i = 0; i < 300 && reply == null; i++) {
				d.frames(1);
				reply = zone == 4 ? step.registerScreen.reply : zone == 15 ? step.altLoginScreen.response : step.altRegisterScreen.response;
			}
			d.frames(2);
			assertTrue(reply.status < 0);
			assertEquals(0, zone == 4 ? step.registerScreen.phase : zone == 15 ? step.altLoginScreen.mode : step.altRegisterScreen.mode);
			assertEquals(0, d.game().settings.lastUidValue.length());
			assertEquals(0, d.game().player.userId);
		} finally {
			d.stop();
		}
	}

	/** Boot to the login menu (#2) and tap its account button. */
	private static LoginScene openAccountPanel(GameDriver d) {
		assertTrue(d.waitForScene(2, 60));
		d.frames(5);
		MenuState menu = (MenuState) d.scene().children.get(0);
		d.tapElement(menu.settings, 17);
		d.frames(10);
		LoginScene panel = ((MenuStep) menu.step).loginScreen;
		assertTrue("the account panel did not open", panel != null);
		return panel;
	}
}
