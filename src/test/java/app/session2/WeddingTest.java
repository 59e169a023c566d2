package app.session2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.dialog.GameDialog;
import app.game.behavior.GameScene;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.marriage.CoupleScreen;
import app.mathutil.Text;
import app.proposal.ProposeScreen;
import app.ui.action2.ClosePanelD;
import app.ui.main.HomeScreen;
import app.ui.setting.SettingScene;
import app.wedding.engagement.EngagementScene;
import app.wedding.reserve.WeddingScene;
import game.battle2.PlayerCardTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;
import start.Shown;
import village.chat.service.ChatNetwork;
import village.chat.service.ChatTest;

/**
 * Marriage. Another role ("groom") is made through the game's login, tells its sex
 * (updateBaseInfo, its own request) and says a chat line. The player chooses its sex on the look
 * page (app.ui.setting.SettingScene, button 12: updateBaseInfo, 575); no tap reaches that page
 * from the island (the tutorial's step opens it, QuestNode 600), so the test opens it as that
 * step does. The chat (bar 30), the line's name (29) and its popup's card row open the other's
 * card (#29), whose HUD shows the propose button (ClosePanelD, ActionHandler 14) for a player of
 * the same sex (BattleHud reads MathUtil.equal of the two sexes, left as written), without a
 * guild in view, with seeds loaded; ActionHandler 14 also asks for the channel's login
 * (platform.isLoggedIn, which the channel's LoginCallback sets): the start under the driver
 * does not run the channel's login, so the test calls it (PlatformAdapter.login) as the start's
 * login flows do. The button opens ProposeScreen (getInfo 9805), whose first ring (37) and the
 * dialog's confirm send propose (9802): the stand-in takes the ring's gold (the couple seed's
 * ringFBs). The other role finds the proposal (getBePropose) and agrees, as its own request.
 * The switcher's next button (10) leaves the card for the other's island, whose visit bar's 10
 * leads home; there HUD 33 (WeddingManager.showWeddingPanel) asks for the couple's info: the
 * couple's reservation screen (WeddingScene) opens and takes input (WeddingMessageHandler, a
 * couple without a reservation).
 * Its first kind (tab 1), the day picker (7: EngagementScene's list, its first day), the hour
 * picker (8: HomeScreen's list, its second hour) and reserve (14) with the dialog's confirm send
 * reserveWedding (9807): the game and the stand-in hold the first kind's price taken (weddingFBs).
 * HUD 33 then opens the reserved wedding's screen (app.wedding.WeddingScreen), which shows the
 * hour the reply gave, and closes by its 13. The stand-in's earliest hour is tomorrow, so the test
 * shifts the stand-in's marriage clock (coupleClockShift) past the hour: HUD 33 finds the wedding
 * (state 2) and its message ("Wedding", kept in the ring records), and opens the wedding's scene
 * (48) on the couple's record; an hour later the couple is married (state 3): the switcher's next
 * (10) leads home, where HUD 33 opens the couple's screen (CoupleScreen: its ring, its level's
 * couple pets). Its divorce (27) and the dialog's confirm send divorce (9817): the reply leaves the
 * player without a couple (cId 0, state 0) and the screen closes.
 * The unmarried player's refusal: HUD 33 on the home island (#4) asks for the couple's info
 * (getInfo, 9805); with no couple the reservation screen opens and asks again, and its handler
 * closes it and shows the notice 340681 (its text in the game's text table).
 */
@RunWith(RobolectricTestRunner.class)
public class WeddingTest {
	@Test
	public void aProposalByTheCardIsPaidAgreedAndOpensTheReservation() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "groom");
			int other = d.game().player.userId;
			Text otherAuth = AppState.getInstance().auth.copy();
			ChatNetwork.sendMessage(1, new Text("hello"));
			JsonObject params = new JsonObject();
			params.put(new Text("op"), new Text("updateBaseInfo"));
			params.put(new Text("sex"), 1);
			d.ask(otherAuth, "user", "base", params);
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.game().player.userId = 0;
			d.server.grant("wedding-test", "FBMoney", 1000);
			d.toHome("wedding-test");
			// the player's look (sex): the tutorial's page (QuestNode 600), its button 12 (header)
			SettingScene look = d.between(() -> { SettingScene s = new SettingScene(); s.open(null); return s; });
			d.frames(30);
			d.tapElement(look.page, 12);
			d.frames(30);

			app.ui.Group buttons = PlayerCardTest.cardFromChat(d, other).hudState.panel;
			ClosePanelD propose = null;
			for (int c = 0; c < buttons.children.size(); c++) {
				if (buttons.children.get(c) instanceof ClosePanelD) {
					propose = (ClosePanelD) buttons.children.get(c);
				}
			}
			assertNotNull("no propose button", propose);
			// the channel's login, as the start's login flows call it (header)
			d.between(() -> { d.game().platform.login(); return null; });
			d.frames(20);
			d.tapElement(propose.widget, 30);
			ProposeScreen screen = (ProposeScreen) ChatTest.top(d, ProposeScreen.class, 100);
			assertNotNull("no propose screen", screen);
			for (int i = 0; i < 300 && screen.width != 1; i++) {
				d.frames(1);
			}
			// the first ring (37) and the dialog's confirm (4): propose (9802) at the ring's price
			// the confirm names the ring's price ($0) and the ring ($1)
			d.game().nameTable.nameMap.put(new Text("340661"), new Text("$0 gold for $1?"));
			d.tapElement(screen.state, 37);
			GameDialog ask = Shown.dialog(d, 100);
			assertEquals("10 gold for ring1?", ((AnimatedLayer) ask.mainPanel.findById(1)).name.value);
			d.tapElement(ask.mainPanel, 4);
			for (int i = 0; i < 300 && d.game().player.attributes.get(0) == 1000; i++) {
				d.frames(1);
			}
			assertEquals(990, d.game().player.attributes.get(0));

			// the other role finds the proposal and agrees
			params = new JsonObject();
			params.put(new Text("op"), new Text("getBePropose"));
			Text id = Text.valueOf(d.ask(otherAuth, "user", "couple", params).getArray(new Text("myBeProposes")).getObject(0).getInt(new Text("Id")));
			params = new JsonObject();
			params.put(new Text("op"), new Text("agree"));
			params.put(new Text("Id"), id);
			assertEquals(0, d.ask(otherAuth, "user", "couple", params).getInt(new Text("code")));
			// the switcher's next (10) leaves the card for the other's island, whose visit bar's 10
			// leads home; there HUD 33 asks for the couple's info
			d.frames(20);
			d.tapElement(d.game().screens.layer, 10);
			m.bb.main.GameScreen bar = null;
			for (int i = 0; i < 300 && (bar == null || !bar.active); i++) {
				d.frames(1);
				for (int c = 0; d.scene() != null && c < d.scene().children.size(); c++) {
					bar = d.scene().children.get(c) instanceof m.bb.main.GameScreen ? (m.bb.main.GameScreen) d.scene().children.get(c) : bar;
				}
			}
			assertNotNull("the other's island did not come", bar);
			d.frames(20);
			d.tapElement(bar.scene, 10);
			home(d);
			d.tapHud(33);
			WeddingScene reserve = null;
			for (int i = 0; i < 300 && (reserve == null || !reserve.active7); i++) {
				d.frames(1);
				reserve = (WeddingScene) top(d, WeddingScene.class);
			}
			assertTrue("the reservation did not open", reserve != null && reserve.active7);
			// the first kind (tab 1), the day picker (7) and its first day
			d.tapElement(reserve.layout, 1);
			d.tapElement(reserve.layout, 7);
			EngagementScene days = null;
			for (int i = 0; i < 300 && (days == null || days.dialog == null || days.dialog.children.size() == 0 || !days.active); i++) {
				d.frames(1);
				days = (EngagementScene) top(d, EngagementScene.class);
			}
			d.tapCell((app.ui.Widget) days.dialog.children.get(0));
			for (int i = 0; i < 100 && reserve.slotInfo == null; i++) {
				d.frames(1);
			}
			assertNotNull("no day chosen", reserve.slotInfo);
			// the hour picker (8, HomeScreen) and its second hour
			d.tapElement(reserve.layout, 8);
			HomeScreen hours = null;
			for (int i = 0; i < 300 && (hours == null || hours.scene == null || hours.scene.children.size() == 0 || !hours.active); i++) {
				d.frames(1);
				hours = (HomeScreen) top(d, HomeScreen.class);
			}
			d.tapCell((app.ui.Widget) hours.scene.children.get(1));
			for (int i = 0; i < 100 && reserve.selectedIndex != 1; i++) {
				d.frames(1);
			}
			assertEquals(1, reserve.selectedIndex);
			// reserve (14) and the dialog's confirm: reserveWedding (9807) at the first kind's price
			d.frames(20);
			d.tapElement(reserve.layout, 14);
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);
			for (int i = 0; i < 300 && d.game().player.attributes.get(0) == 990; i++) {
				d.frames(1);
			}
			assertEquals(890, d.game().player.attributes.get(0));
			assertEquals(890, d.server.amount("wedding-test", "FBMoney"));
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);

			// HUD 33's call again: the reserved wedding's screen shows the hour chosen
			Flags hour = (Flags) reserve.slotInfo.items.get(1);
			app.wedding.WeddingScreen reserved = (app.wedding.WeddingScreen) panel(d, app.wedding.WeddingScreen.class);
			assertEquals(hour.code, d.game().weddingManager.coupleInfo.coupleLevel);
			assertTrue(((TiledImageLayer) reserved.layout.findById(22)).image.value.endsWith(WeddingManager.createRingList(hour.code).hour() + ":00"));

			// the stand-in's clock past the hour: the wedding (state 2) and its message ("Wedding",
			// kept in the ring records) open the wedding's scene (48) on the couple's ring record
			int couple = d.game().weddingManager.coupleInfo.coupleId;
			int at = hour.code;
			d.server.coupleClockShift = at - (int) (System.currentTimeMillis() / 1000L) + 60;
			// its close (13), then HUD 33
			d.tapElement(reserved.layout, 13);
			for (int i = 0; i < 100 && top(d, app.wedding.WeddingScreen.class) != null; i++) {
				d.frames(1);
			}
			d.frames(30);
			d.tapHud(33);
			for (int i = 0; i < 300 && !(d.scene() instanceof app.arena.ui2.WeddingScreen); i++) {
				d.frames(1);
			}
			assertEquals(2, d.game().weddingManager.coupleInfo.state);
			assertTrue("no wedding", d.scene() instanceof app.arena.ui2.WeddingScreen);
			assertEquals(couple, ((app.arena.ui2.WeddingScreen) d.scene()).selection.partner.chatId);
			assertEquals(at, ((app.arena.ui2.WeddingScreen) d.scene()).selection.partner.waitSendTime);

			// past the wedding's hour the couple is married (state 3): the switcher's next (10) leads
			// home, where HUD 33 opens the couple's screen, which shows its ring
			d.server.coupleClockShift += 3600;
			d.frames(30);
			d.tapElement(d.game().screens.layer, 10);
			home(d);
			CoupleScreen married = (CoupleScreen) panel(d, CoupleScreen.class);
			assertEquals(3, d.game().weddingManager.coupleInfo.state);
			assertEquals(couple, d.game().weddingManager.coupleInfo.coupleId);
			assertTrue(married.ringSprite.visible);
			assertEquals(married.layout.owner.getFrames(6).get(0), married.ringSprite.bitmap);
			// level 1 (lv): the first couple pet (asks level 1) is offered, the second shows its level asked
			assertTrue(((app.layout2.GroupElement) married.buttonList.get(0)).visible);
			assertTrue(((TiledImageLayer) married.itemList.get(1)).visible);
			// divorce (27) and the dialog's confirm: the reply leaves the player without a couple
			d.tapElement(married.layout, 27);
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);
			for (int i = 0; i < 300 && d.game().weddingManager.coupleInfo.state == 3; i++) {
				d.frames(1);
			}
			assertEquals(0, d.game().weddingManager.coupleInfo.coupleId);
			assertEquals(0, d.game().weddingManager.coupleInfo.state);
			for (int i = 0; i < 100 && top(d, CoupleScreen.class) != null; i++) {
				d.frames(1);
			}
			assertNull("the couple's screen stays open", top(d, CoupleScreen.class));
		} finally {
			d.stop();
		}
	}

	@Test
	public void anUnmarriedPlayerIsToldAndTheReservationCloses() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(33);
			GameDialog notice = null;
			for (int i = 0; i < 300 && notice == null; i++) {
				d.frames(1);
				notice = (GameDialog) top(d, GameDialog.class);
			}
			assertNotNull("no notice", notice);
			assertEquals(d.game().nameTable.nameOf(340681).value, ((AnimatedLayer) notice.mainPanel.findById(1)).name.value);
			assertEquals(0, d.game().weddingManager.coupleInfo.coupleId);
			d.frames(30);
			assertNull("the reservation stays open", top(d, WeddingScene.class));
		} finally {
			d.stop();
		}
	}

	/**
	 * A guest joins: two roles marry and reserve a wedding by their own requests; the stand-in tells
	 * only the couple of it (newCsMsgs "Wedding"), so the guest's game is handed the same message as
	 * its sync poll would. Menu 40 lists the guest's weddings (WeddingPreviewScreen); the cell's join
	 * (27) sends partakeWedding (9815), whose reward (YueLiDelta 10, repDelta 5) is told line by line.
	 */
	@Test
	public void aGuestIsToldEachRewardUnderItsOwnName() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			Text[] auth = new Text[2];
			int[] uid = new int[2];
			for (int r = 0; r < 2; r++) {
				RoleLogin.login(d, "couple" + r);
				uid[r] = d.game().player.userId;
				auth[r] = AppState.getInstance().auth.copy();
				d.game().player.userId = 0;
				d.server.grant("couple" + r, "FBMoney", 1000);
			}
			JsonObject params = new JsonObject();
			params.put(new Text("op"), new Text("propose"));
			params.put(new Text("uId2"), uid[1]);
			d.ask(auth[0], "user", "couple", params);
			params = new JsonObject();
			params.put(new Text("op"), new Text("agree"));
			params.put(new Text("Id"), new Text("1"));
			JsonObject my = d.ask(auth[1], "user", "couple", params).getObject(new Text("myCouple"));
			params = new JsonObject();
			params.put(new Text("op"), new Text("getWeddingTimes"));
			int at = d.ask(auth[0], "user", "couple", params).getObject(new Text("weddingTimes")).getInt(new Text("sTime"));
			params = new JsonObject();
			params.put(new Text("op"), new Text("reserveWedding"));
			params.put(new Text("sTime"), at);
			params.put(new Text("size"), 0);
			assertEquals(0, d.ask(auth[0], "user", "couple", params).getInt(new Text("code")));
			d.toHome("wedding-guest");
			JsonObject args = new JsonObject();
			args.put(new Text("uId1"), uid[0]);
			args.put(new Text("uId2"), uid[1]);
			args.put(new Text("cId"), my.getInt(new Text("cId")));
			args.put(new Text("wsTime"), at);
			args.put(new Text("weTime"), at + 3600);
			JsonObject msg = new JsonObject();
			msg.put(new Text("type"), new Text("Wedding"));
			msg.put(new Text("cTime"), 0);
			msg.put(new Text("eTime"), at + 3600);
			msg.put(new Text("args"), args);
			app.json.JsonArray msgs = new app.json.JsonArray();
			msgs.add(msg);
			JsonObject sync = new JsonObject();
			sync.put(new Text("newCsMsgs"), msgs);
			d.between(() -> { d.game().weddingManager.loadSaveData(sync); return null; });
			d.frames(60);
			d.tapMenu(40);
			app.arena.ui2.WeddingPreviewScreen list = null;
			for (int i = 0; i < 300 && (list == null || list.scene.children.size() == 0 || !list.active); i++) {
				d.frames(1);
				list = (app.arena.ui2.WeddingPreviewScreen) top(d, app.arena.ui2.WeddingPreviewScreen.class);
			}
			d.frames(20);
			d.tapElement(((app.arena.ui2.ArenaMatchPage) list.scene.children.get(0)).screenLayout, 27);
			app.dialog.MatchScreen told = null;
			for (int i = 0; i < 300 && told == null; i++) {
				d.frames(1);
				told = (app.dialog.MatchScreen) top(d, app.dialog.MatchScreen.class);
			}
			assertNotNull("no reward told", told);
			// the first line is the YueLi (22003, 10), as CommandDispatcher's addYueLi tells it
			assertEquals(d.game().nameTable.nameOf(22003).replace(d.game().placeholder0, new Text("10")).value,
					((AnimatedLayer) told.canvas.findById(1)).name.value);
		} finally {
			d.stop();
		}
	}

	/** On the home island (#4), once it takes taps. */
	private static void home(GameDriver d) {
		for (int i = 0; i < 600 && !(d.scene() instanceof GameScene && ((GameScene) d.scene()).overlay != null
				&& ((GameScene) d.scene()).phase == 5 && d.scene().active); i++) {
			d.frames(1);
		}
		assertTrue("not home: " + d.scene(), d.scene() instanceof GameScene && ((GameScene) d.scene()).overlay != null);
		d.frames(30);
	}

	/** HUD 33 (WeddingManager.showWeddingPanel): the screen it opens, once it takes taps. */
	private static Object panel(GameDriver d, Class<?> type) {
		d.frames(30);
		d.tapHud(33);
		Object shown = null;
		for (int i = 0; i < 300 && (shown == null || !((app.ui.Widget) shown).active); i++) {
			d.frames(1);
			shown = top(d, type);
		}
		assertNotNull("no " + type.getSimpleName(), shown);
		d.frames(10);
		return shown;
	}

	private static Object top(GameDriver d, Class<?> type) {
		for (int i = d.game().rootScreen.children.size() - 1; i >= 0; i--) {
			if (type.isInstance(d.game().rootScreen.children.get(i))) {
				return d.game().rootScreen.children.get(i);
			}
		}
		return null;
	}
}
