package app.friendscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.config.GameState;
import app.friend.FriendTest;
import app.game.behavior.GameScene;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Widget;
import app.ui.city.CityScene;
import app.ui.menu2.TipPopup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import village.chat.service.ChatTest;

/**
 * Worship: the worship levels come with the seed tables ("Worship", FriendData). Menu 15
 * opens the friends panel #30, which asks for the player's worship state (getmyworship, 1098) and
 * then lists the level's three worship kinds; a tap on a kind's icon (22, WorshipCommand mode 1)
 * sends worship (1097), whose reply's state (myWorship) gives the player the kind's experience.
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
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && panel.dialogHelper == null; i++) {
				d.frames(1);
			}
			assertNotNull(panel.dialogHelper);
			d.frames(30);
			assertEquals(0, d.game().friendData.getWLevelExp());
			// the first kind costs nothing (YueLi:0) and gives 10 experience
			WorshipScene first = (WorshipScene) panel.dialogHelper.children.get(0);
			assertEquals(d.game().friendData.current.rewards.get(0), first.info);
			d.tapElement(first.scene, 22);
			for (int i = 0; i < 200 && d.game().friendData.wTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().friendData.wTimes);
			assertEquals(10, d.game().friendData.getWLevelExp());
		} finally {
			d.stop();
		}
	}

	/**
	 * The second kind costs what the seed's expense2 names (Diamond:20), which WorshipCommand
	 * checks against the role's gold (FBMoney): the stand-in takes it, and the reply's user shows what is left.
	 */
	@Test
	public void theSecondKindTakesItsGold() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "FBMoney", 50);
			d.frames(30);
			d.toHome();
			assertEquals(50, d.game().player.attributes.get(0));
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && panel.dialogHelper == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			WorshipScene second = (WorshipScene) panel.dialogHelper.children.get(1);
			assertEquals(20, second.info.goldCost);
			d.tapElement(second.scene, 22);
			for (int i = 0; i < 200 && d.game().friendData.wTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(20, d.game().friendData.getWLevelExp());
			assertEquals(30, d.game().player.attributes.get(0));
			assertEquals(30, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}

	/**
	 * A worship's reply has the panel build its lists again (1098, FriendPanel step 1): the new
	 * reward list takes the old one's place, and a second worship goes through it.
	 */
	@Test
	public void theRebuiltListTakesTheOldOnesPlace() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && panel.dialogHelper == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			app.dialog.ScrollList first = panel.dialogHelper;
			d.tapElement(((WorshipScene) first.children.get(0)).scene, 22);
			for (int i = 0; i < 300 && (d.game().friendData.wTimes == 0 || panel.dialogHelper == first); i++) {
				d.frames(1);
			}
			d.frames(30);
			int lists = 0;
			for (int c = 0; c < panel.children.size(); c++) {
				if (panel.children.get(c) instanceof app.dialog.ScrollList) {
					lists++;
				}
			}
			assertEquals(1, lists);
			d.tapElement(((WorshipScene) panel.dialogHelper.children.get(0)).scene, 22);
			for (int i = 0; i < 200 && d.game().friendData.wTimes == 1; i++) {
				d.frames(1);
			}
			assertEquals(2, d.game().friendData.wTimes);
			assertEquals(20, d.game().friendData.getWLevelExp());
		} finally {
			d.stop();
		}
	}

	/** A kind the gold does not pay for (Diamond:20 with 10) is refused by WorshipCommand's check (22050). */
	@Test
	public void aKindTheGoldDoesNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "FBMoney", 10);
			d.frames(30);
			d.toHome();
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && panel.dialogHelper == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			d.tapElement(((WorshipScene) panel.dialogHelper.children.get(1)).scene, 22);
			d.frames(30);
			assertEquals(d.game().nameTable.nameOf(22050).value, start.Shown.message(d));
			assertEquals(0, d.game().friendData.wTimes);
			assertEquals(0, d.game().friendData.getWLevelExp());
			assertEquals(10, d.game().player.attributes.get(0));
			assertEquals(10, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}

	/**
	 * A friend's worship: the friend list's row (app.friend.FriendTest) opens the
	 * friend's popup, whose visit row takes the player to the friend's island; the visit bar's list
	 * (m.bb.main.GameScreen) offers the worship (GameCommand 0) while checkEnterState allows it, and
	 * WorshipView's worship (35) adds the level's worshipExpFriend (5) and sends friendWorship
	 * (1100), whose reply keeps it and the friend (vuId). The friend's new login lists the
	 * worshipper in its worship panel (vuIdFrom); the row's button (16, WorshipCommand 3) asks for
	 * getfriendworship (1101) and worships back by its reply (1100). A new login of the worshipper,
	 * whose panel is not opened, is offered the same worship on a visit: its refusal
	 * keeps the game in play with the stand-in's state.
	 */
	@Test
	public void aFriendWorshippedOnAVisitWorshipsBack() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			int friend = FriendTest.befriend(d, "worship-friend");
			int self = d.game().player.userId;
			m.bb.main.GameScreen bar = worshipOnAVisit(d);
			assertEquals(5, d.game().friendData.getWLevelExp());
			assertTrue(d.game().friendData.containsVuId(friend));
			JsonObject params = new JsonObject();
			params.put(new Text("op"), new Text("getmyworship"));
			JsonObject kept = d.ask(AppState.getInstance().auth, "villagecp", "worship2", params).getObject(new Text("myWorship"));
			assertEquals(5, kept.getInt(new Text("wLevelExp")));
			assertEquals(String.valueOf(friend), kept.getText(new Text("vuId")).value);
			// home by the visit bar's home button (10)
			d.tapElement(bar.scene, 10);
			for (int i = 0; i < 300 && (d.game().visit.player != null || !(d.scene() instanceof GameScene) || !d.scene().active); i++) {
				d.frames(1);
			}
			// the friend's worship panel lists the worshipper, whose row worships back
			d.toHome("worship-friend");
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && (panel.listDialog == null || panel.listDialog.children.size() == 0); i++) {
				d.frames(1);
			}
			d.frames(30);
			FriendScreen row = (FriendScreen) panel.listDialog.children.get(0);
			assertEquals(self, row.friendState.index);
			d.tapElement(row.renderer, 16);
			for (int i = 0; i < 300 && !d.game().friendData.containsVuId(self); i++) {
				d.frames(1);
			}
			assertTrue(d.game().friendData.containsVuId(self));
			assertEquals(5, d.game().friendData.getWLevelExp());
			// a new login does not carry the worship state (the panel's 1098 does), so the visit offers the
			// worship again: the stand-in refuses it (code 1) with the role's state, which the game loads
			d.toHome();
			GameState game = d.game();
			worshipOnAVisit(d);
			assertTrue("the game dropped to the login", d.game() == game && game.pendingText == null);
			JsonObject now = d.ask(AppState.getInstance().auth, "villagecp", "worship2", params).getObject(new Text("myWorship"));
			assertEquals(kept.getInt(new Text("wLevel")), now.getInt(new Text("wLevel")));
			assertEquals(5, now.getInt(new Text("wLevelExp")));
			assertEquals(String.valueOf(friend), now.getText(new Text("vuId")).value);
			assertEquals(now.getInt(new Text("wLevel")), game.friendData.getWLevel());
			assertEquals(5, game.friendData.getWLevelExp());
			assertEquals(1, game.friendData.getVuIdCount());
			assertTrue(game.friendData.containsVuId(friend));
		} finally {
			d.stop();
		}
	}

	/** From the home island: the friend list's first row, its visit, the visit bar's worship, WorshipView's worship (35); gives the bar. */
	private static m.bb.main.GameScreen worshipOnAVisit(GameDriver d) {
		CityScene friends = FriendTest.friendList(d);
		d.tapCell((Widget) friends.friendList.children.get(0));
		TipPopup popup = (TipPopup) ChatTest.top(d, TipPopup.class, 60);
		ChatTest.chooseRow(d, popup, popup.okText);
		// the visit bar, once its list shows the worship
		m.bb.main.GameScreen bar = null;
		for (int i = 0; i < 600 && (bar == null || bar.dialog.children.size() == 0); i++) {
			d.frames(1);
			Object last = d.scene().children.size() == 0 ? null : d.scene().children.get(d.scene().children.size() - 1);
			bar = last instanceof m.bb.main.GameScreen ? (m.bb.main.GameScreen) last : null;
		}
		d.frames(30);
		// the list's one entry, wider than the list that shows it
		d.tap((Widget.originX(bar.dialog) + bar.dialog.screenX / 2f) * GameDriver.SCALE,
				(Widget.originY(bar.dialog) + bar.dialog.screenY / 2f) * GameDriver.SCALE);
		WorshipView view = (WorshipView) ChatTest.top(d, WorshipView.class, 60);
		assertNotNull("the visit offers no worship", view);
		d.tapElement(view.scene, 35);
		for (int i = 0; i < 200 && (i < 10 || d.game().session.getPendingCount() > 0); i++) {
			d.frames(1);
		}
		return bar;
	}
}
