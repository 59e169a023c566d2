package app.guild2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.city.ResultHandler;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.guild.ItemNames;
import app.guild.list.GuildInfoForm;
import app.guild.list.GuildListForm;
import app.guild.subscreen.GuildWorldSubscreen;
import app.guild.village2.GuildJoinPanel;
import app.guild.village2.GuildVillageScene;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;
import app.ui.Widget;
import app.ui.guild.GuildShopScreen;
import app.ui.guild.ShopEntryScreen;
import app.ui.profile.ProfileTest;
import game.guild.GuildRequests;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * Guild: a player without a guild opens the guild list. The player taps HUD 35 on the home
 * island (#4), which calls GuildNavigator.openGuildScreen(guild id); the test reaches the island
 * (toHome) and taps HUD 35.
 * The guild data reply (7007) has no guild, so GuildPacketHandler opens the list, which asks for
 * its first page (7009).
 */
@RunWith(RobolectricTestRunner.class)
public class GuildTest {
	@Test
	public void playerWithoutGuildGetsTheGuildList() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(35);
			GuildListForm list = null;
			for (int i = 0; i < 200 && (list == null || d.game().session.getPendingCount() > 0); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof GuildListForm) {
						list = (GuildListForm) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("no guild: the guild list opens", list);
			assertEquals(0, d.game().guild.guildInfo.guildId);
			assertEquals(0, d.game().guild.guildPage);
		} finally {
			d.stop();
		}
	}

	/**
	 * A guild costs the coins of the seed table guild (createMoney, GuildData.applyConfig: 1000),
	 * taken on the server by the create (7001) the form's button sends; in its shop (the guild bar's
	 * button 18, #61) the coin offer gold:500 (its button 6, actShopBuy 7037) takes its points and
	 * pays its coins on the server, which the game shows.
	 */
	@Test
	public void theGuildCostsItsCoinsAndTheShopsCoinOfferPaysThem() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.frames(30);
			int coins = d.server.amount("acc", "money");
			GuildWorldSubscreen town = ProfileTest.createGuild(d, "traders");
			assertEquals(1000, d.game().guild.createMoney);
			assertEquals(coins - 1000, d.server.amount("acc", "money"));
			assertEquals(coins - 1000, d.game().player.getMoney());
			GuildShopScreen shop = app.fishing.scene.RadarTest.openShop(d, town);
			int points = d.game().guild.myGuildShop.points;
			ShopEntryScreen offer = null;
			for (int i = 0; i < shop.petTab.children.size(); i++) {
				ShopEntryScreen cell = (ShopEntryScreen) shop.petTab.children.get(i);
				if ("gold".equals(cell.shopEntry.type.value) && cell.shopEntry.amount == 500) {
					offer = cell;
				}
			}
			d.tapElement(offer.screenState, 6);
			for (int i = 0; i < 300 && d.game().guild.myGuildShop.points == points; i++) {
				d.frames(1);
			}
			assertEquals(points - 20, d.game().guild.myGuildShop.points);
			assertEquals(coins - 500, d.server.amount("acc", "money"));
			assertEquals(coins - 500, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/**
	 * Two applications: after the founder made its guild, two other roles each open the
	 * guild list (HUD 35, no guild) and tap the guild's row's apply (11, join 7004). The founder opens
	 * the guild's hall from the guild bar (11, GuildVillageScene) and its application tab (1), whose
	 * reply lists both (GuildData.applyGuildData sorts them by MemberRankComparator), accepts the
	 * first row (GuildJoinPanel 100, agreeJoinGuild 7005) and refuses the other (101, refuseJoinGuild
	 * 7006): the first is a member in the founder's game and in the stand-in's reply to it, the
	 * other's row goes and it stays without a guild. The hall's close (27) leaves the founder on the
	 * guild (#38), whose bar's back (4) leads home.
	 */
	@Test
	public void theFounderAcceptsOneApplicationAndRefusesTheOtherByTaps() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome("guild-founder");
			d.frames(30);
			ProfileTest.createGuild(d, "founders");
			int guild = d.game().guild.guildInfo.guildId;
			Text accepted = applyByTaps(d, "guild-applicant", guild);
			int acceptedId = d.game().player.userId;
			Text refused = applyByTaps(d, "guild-applicant-2", guild);
			d.game().player.userId = 0;
			d.toHome("guild-founder");
			d.frames(30);
			d.tapHud(35);
			assertTrue("the guild did not open", d.waitForScene(38, 300));
			GuildWorldSubscreen town = (GuildWorldSubscreen) d.scene();
			for (int i = 0; i < 300 && (town.worldMap == null || town.worldMap.hasPendingTasks()); i++) {
				d.frames(1);
			}
			d.frames(30);
			d.tapElement(town.worldMap.mapView, 11);
			GuildVillageScene hall = null;
			for (int i = 0; i < 300 && (hall == null || hall.hasPendingTasks()); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof GuildVillageScene) {
						hall = (GuildVillageScene) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("the guild hall did not open", hall);
			d.frames(10);
			d.tapCell((Widget) hall.listView.children.get(1));
			for (int i = 0; i < 300 && (d.game().guild.joinApplys.size() < 2 || applyRows(hall) < 2); i++) {
				d.frames(1);
			}
			assertEquals("both applications are listed", 2, applyRows(hall));
			GuildJoinPanel row = (GuildJoinPanel) hall.applyView.children.get(0);
			assertEquals(acceptedId, row.apply.userId);
			d.frames(10);
			d.tapElement(row.frame, 100);
			for (int i = 0; i < 300 && (d.game().guild.guildInfo.memCount < 2 || applyRows(hall) > 1); i++) {
				d.frames(1);
			}
			assertEquals(2, d.game().guild.guildInfo.memCount);
			assertEquals(2, hall.items.size());
			assertEquals(1, applyRows(hall));
			d.frames(10);
			d.tapElement(((GuildJoinPanel) hall.applyView.children.get(0)).frame, 101);
			for (int i = 0; i < 300 && applyRows(hall) > 0; i++) {
				d.frames(1);
			}
			assertEquals("the refused row goes", 0, applyRows(hall));
			assertEquals(0, d.game().guild.joinApplys.size());
			assertEquals(2, d.game().guild.guildInfo.memCount);
			assertEquals(2, myGuild(d, accepted).getInt(new Text("memCount")));
			assertEquals(0, myGuild(d, refused).getInt(new Text("gId")));
			// the hall's close (27), then the guild bar's back (4) leads home: #38 offers no switcher
			// next (10; GuildWorldSubscreen.canGoForward is false)
			d.tapElement(hall.background, 27);
			for (int i = 0; i < 100 && d.game().rootScreen.children.indexOf(hall) >= 0; i++) {
				d.frames(1);
			}
			assertEquals(-1, d.game().rootScreen.children.indexOf(hall));
			assertEquals(38, d.scene().index);
			assertFalse(d.game().screens.nextButton.visible);
			d.tapElement(town.worldMap.mapView, 4);
			assertTrue("back on the island", d.waitForScene(4, 300));
		} finally {
			d.stop();
		}
	}

	/** The account's role, logged in, taps HUD 35 (no guild: the list) and the guild's row's apply (11); its auth. */
	static Text applyByTaps(GameDriver d, String account, int guild) {
		d.game().player.userId = 0;
		d.toHome(account);
		// another role in the same game state (an account change builds a new one, StartupController)
		d.game().guild.guildInfo.guildId = 0;
		d.frames(30);
		d.tapHud(35);
		GuildListForm list = null;
		GuildInfoForm row = null;
		for (int i = 0; i < 300 && (row == null || d.game().session.getPendingCount() > 0); i++) {
			d.frames(1);
			list = (GuildListForm) Group.findChildAt(d.game().rootScreen, new Text("GuildListForm"), true);
			for (int c = 0; list != null && c < list.children.size(); c++) {
				for (int r = 0; list.children.get(c) instanceof ScrollList && r < ((ScrollList) list.children.get(c)).children.size(); r++) {
					GuildInfoForm cell = (GuildInfoForm) ((ScrollList) list.children.get(c)).children.get(r);
					row = cell != null && cell.guildInfo != null && cell.guildInfo.guildId == guild ? cell : row;
				}
			}
		}
		assertNotNull("the guild is not listed", row);
		d.frames(10);
		d.tapElement(row.view, 11);
		d.frames(10);
		d.tapElement(list.layout, 1);
		for (int i = 0; i < 100 && Group.findChildAt(d.game().rootScreen, new Text("GuildListForm"), true) != null; i++) {
			d.frames(1);
		}
		return AppState.getInstance().auth.copy();
	}

	/** The shown rows of the hall's application tab. */
	static int applyRows(GuildVillageScene hall) {
		int rows = 0;
		for (int i = 0; hall.applyView != null && i < hall.applyView.children.size(); i++) {
			rows += ((GuildJoinPanel) hall.applyView.children.get(i)).apply != null ? 1 : 0;
		}
		return rows;
	}

	/** The own guild as the stand-in tells the role of auth (getGuild). */
	static JsonObject myGuild(GameDriver d, Text auth) throws Exception {
		JsonObject params = new JsonObject();
		params.put(new Text("op"), new Text("getGuild"));
		return d.ask(auth, "villagecp", "guild", params).getObject(new Text("myGuild"));
	}

	/**
	 * A refused join (no guild 99 stands on the server) is an ordinary refusal: a positive code,
	 * which the guild screens' handlers show as a message (GuildInfoPacketHandler, 7004); the game
	 * goes on and the request queued behind it is answered.
	 */
	@Test
	public void refusedJoinIsAnsweredWithItsMessage() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "guild-refuse-test");
			GameState before = d.game();
			final Response[] answers = new Response[2];
			final int[] answered = new int[1];
			BaseHandler handler = new BaseHandler() {
				@Override
				public void onResponse(Response response) {
					answers[Math.min(answered[0]++, 1)] = response;
				}

				@Override
				public void onError(int deltaMs) {
				}
			};
			GuildRequests.requestJoin(99, handler);
			GuildRequests.requestGuild(handler, false);
			for (int i = 0; i < 200 && answered[0] < 2; i++) {
				d.frames(1);
			}
			assertEquals(2, answered[0]);
			assertTrue("the game state is kept", d.game() == before);
			assertNull(d.game().pendingText);
			assertEquals(7004, answers[0].code);
			assertTrue(answers[0].status > 0);
			assertEquals("no such guild", answers[0].message.value);
			assertEquals(0, answers[1].status);
		} finally {
			d.stop();
		}
	}

	/**
	 * A join that the stand-in takes (status 0), asked with the guild bar's handler
	 * (app.city.ResultHandler, the bar's join 8), shows the fixed success text.
	 */
	@Test
	public void takenJoinFromTheGuildBarShowsTheSuccessText() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome("guild-bar-founder");
			d.frames(30);
			ProfileTest.createGuild(d, "bar");
			int guild = d.game().guild.guildInfo.guildId;
			d.game().player.userId = 0;
			d.toHome("guild-bar-applicant");
			d.frames(30);
			GuildRequests.requestJoin(guild, new ResultHandler());
			String success = ItemNames.lookup(212475).value;
			boolean shown = false;
			for (int i = 0; i < 200 && !shown; i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					Object child = d.game().rootScreen.children.get(c);
					if (child instanceof MatchScreen) {
						shown |= ((AnimatedLayer) ((MatchScreen) child).canvas.findById(1)).name.value.equals(success);
					}
				}
			}
			assertTrue("the success text is shown", shown);
		} finally {
			d.stop();
		}
	}

	/**
	 * An error reply (negative code; the stand-in gives one to a guild request it does not know):
	 * no handler runs and the queue behind it is dropped; the message is kept as the game's pending
	 * text, and the start's next step (StartupController.processQueue) rebuilds the game state,
	 * shows the message and sends the player back to the start; the new state's session sends
	 * again. (The test reads the state right after the rebuild: here the start screen it reopens
	 * (#1) moves on at once, before the message's toast has gone.)
	 */
	@Test
	public void errorReplyShowsTheMessageAndTheNextRequestGoesOut() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "guild-join-test");
			GameState before = d.game();
			final int[] answered = new int[1];
			BaseHandler handler = new BaseHandler() {
				@Override
				public void onResponse(Response response) {
					answered[0]++;
				}

				@Override
				public void onError(int deltaMs) {
				}
			};
			d.game().session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
					new Text("noSuchRequest"), 7004, new JsonObject(), false, true, true, handler);
			GuildRequests.requestGuild(handler, false);
			for (int i = 0; i < 200 && d.game() == before; i++) {
				d.frames(1);
			}
			// neither the request nor the guild request queued behind it is answered
			assertEquals(0, answered[0]);
			assertTrue("the game state is rebuilt", d.game() != before);
			assertNull(d.game().pendingText);
			boolean shown = false;
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				Object child = d.game().rootScreen.children.get(c);
				if (child instanceof MatchScreen) {
					AnimatedLayer text = (AnimatedLayer) ((MatchScreen) child).canvas.findById(1);
					shown |= text.name.value.startsWith("unknown guild request");
				}
			}
			assertTrue("the server's message is shown", shown);
			// the next request goes out at once instead of waiting behind the error
			d.game().session.send(d.game().session.actionUrl, new Text("user"), new Text("base"), new Text("getMyUserBaseInfo"),
					15, new JsonObject(), false, true, false, null);
			assertNotNull(d.game().session.pendingRequest);
			assertEquals(15, d.game().session.pendingRequest.command);
		} finally {
			d.stop();
		}
	}
}
