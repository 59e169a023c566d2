package m.bt.invite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.core.TextInputPlugin;
import app.dialog.GameDialog;
import app.main.HomeScreen;
import app.mathutil.Text;
import app.scode.SCodeChanger;
import app.ui.Widget;
import app.ui.action.LogoutPage;
import app.ui.action.SettingPage;
import app.ui.action.ToggleOption51;
import m.bt.invite.RewardText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * System menu: HUD 9 on the home island opens the system menu (new MainScene().open());
 * its tab list is built from the tab labels and its first tab holds the music switch (SettingPage,
 * showing the sound setting) and the logout row (a guest, login passage 1, gets the account login
 * row instead). The test reaches the island (toHome) and taps HUD 9. A row acts
 * on a tap (Input.isTapped), which reaches it through the tab's ScrollPanel: a tap on
 * the music switch switches the music, one on the logout row asks to confirm, and the confirmation
 * sends the login back to its first step.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMenuTest {

	@Test
	public void hudNineOpensTheMenuWithItsSettingsTab() throws Exception {
		GameDriver d = new GameDriver();
		try {
			MainScene menu = openMenu(d);
			assertTrue(menu.tabList.children.size() >= 3);
			assertEquals(menu.petTab, menu.activeTab);
			SettingPage music = (SettingPage) menu.petTab.children.get(0);
			assertEquals(d.game().sound.musicOn, ((app.layout2.GroupElement) music.panel.findById(37)).altStateActive);
			LogoutPage logout = (LogoutPage) menu.petTab.children.get(menu.petTab.children.size() - 1);

			boolean on = d.game().sound.musicOn;
			d.tapElement(music.panel, 37);
			assertEquals(!on, d.game().sound.musicOn);

			assertFalse(AppState.getInstance().paused);
			d.tapElement(logout.panel, 7);
			GameDialog ask = null;
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof GameDialog) {
					ask = (GameDialog) d.game().rootScreen.children.get(c);
				}
			}
			assertNotNull(ask);
			d.frames(20);
			d.tapElement(ask.mainPanel, 3);
			d.frames(5);
			assertEquals(1, logout.width);
			assertEquals(0, d.game().loginState);
			assertTrue(AppState.getInstance().paused);
		} finally {
			d.stop();
		}
	}

	/** The reminders tab (485016) is listed, and a tap on it shows its switches (night quiet first). */
	@Test
	public void theRemindersTabOpensItsSwitches() throws Exception {
		GameDriver d = new GameDriver();
		try {
			MainScene menu = openMenu(d);
			int tab = -1;
			for (int i = 0; i < menu.tabList.adapter.size(); i++) {
				if (((Text) menu.tabList.adapter.get(i)).matches(RewardText.lookupText(485016))) {
					tab = i;
				}
			}
			assertTrue("the reminders tab is listed", tab >= 0);
			d.tapCell((Widget) menu.tabList.children.get(tab));
			d.frames(5);
			assertNotNull(menu.itemTab);
			assertEquals(menu.itemTab, menu.activeTab);
			assertTrue(menu.itemTab.children.get(0) instanceof ToggleOption51);
		} finally {
			d.stop();
		}
	}

	/**
	 * A role with a secure code is asked for it on entering (app/main/HomeScreen, opened by
	 * HomeScreen.checkStartup): the code typed (41) and confirmed (12) is checked (vaildateSCode,
	 * 24), and the server's yes unlocks the role.
	 */
	@Test
	public void theRightSecureCodeUnlocksTheRole() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			// the server list the server choice (#13) cannot fill yet (README): the role's server
			app.game.session.ServerInfo server = new app.game.session.ServerInfo();
			server.serverId = Integer.parseInt(d.game().player.serverId.value);
			server.name = new Text("Local");
			AppState.getInstance().dataStore.itemsById.add(server, d.game().player.serverId.copy());
			SCodeChanger.changeSCode(null, new Text(""), new Text("secret24"), new Text("13800000000"), null);
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.between(() -> {
				d.game().sCodeState.active = true;
				return HomeScreen.checkStartup();
			});
			d.frames(30);
			HomeScreen lock = null;
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof HomeScreen) {
					lock = (HomeScreen) d.game().rootScreen.children.get(c);
				}
			}
			assertNotNull(lock);
			d.tapElement(lock.state, 41);
			TextInputPlugin.notifySubmit("secret24");
			d.frames(5);
			d.tapElement(lock.state, 12);
			for (int i = 0; i < 300 && !d.game().sCodeState.verified; i++) {
				d.frames(1);
			}
			assertTrue(d.game().sCodeState.verified);
			assertEquals("secret24", lock.pageOne.image.value);
		} finally {
			d.stop();
		}
	}

	/** From the island HUD 9 opens the system menu (a MainScene on the root screen). */
	private static MainScene openMenu(GameDriver d) throws Exception {
		d.frames(30);
		d.toHome();
		d.tapHud(9);
		d.frames(20);
		MainScene menu = null;
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			if (d.game().rootScreen.children.get(c) instanceof MainScene) {
				menu = (MainScene) d.game().rootScreen.children.get(c);
			}
		}
		assertNotNull(menu);
		return menu;
	}
}
