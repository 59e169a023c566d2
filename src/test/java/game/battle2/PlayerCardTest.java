package game.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.TextInputPlugin;
import app.mathutil.Text;
import app.model3.MailMessage;
import app.ui.menu2.TipPopup;
import game.battle2.action.buttons.FlowerButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;
import village.chat.service.ChatNetwork;
import village.chat.service.ChatTest;

/**
 * Player cards: a player's card opens on #29 from a player's popup (app.ui.menu2.TipPopup):
 * its card row (JoinApply: BattleState.relay) asks for the card (villagecp/nameCard getInfo,
 * 9700); the reply fills the viewed player (NameCardHandler) and the card builds its info panel
 * and HUD, which read the player back. The other role is made first through the game's own login
 * and says a chat line; from the home island the chat's line names it (cardFromChat), and the
 * popup's rows are told apart by their texts (NameTable, loaded at the start).
 * aGuildMembersRowOpensTheirCard opens it from a guild's member list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCardTest {

	/**
	 * Makes the other role through the game's login, has it say a chat line, reaches the home
	 * island and opens its card from the chat (cardFromChat).
	 */
	public static BattleState openCard(GameDriver d, String account, Text[] name) {
		d.frames(30);
		RoleLogin.login(d, account);
		final int other = d.game().player.userId;
		name[0] = d.game().player.userName.copy();
		ChatNetwork.sendMessage(1, new Text("hello"));
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.game().player.userId = 0;
		d.toHome();
		return cardFromChat(d, other);
	}

	/**
	 * From the home island: the chat bar's button (30) opens the chat, the name (29) on the line of
	 * the player other opens its popup (TipPopup), whose card row (JoinApply: BattleState.relay)
	 * opens the card (#29); returns it once its HUD is built to its end (the flower button).
	 */
	public static BattleState cardFromChat(GameDriver d, int other) {
		TipPopup popup = ChatTest.popupOf(d, other);
		ChatTest.chooseRow(d, popup, popup.shareText);
		assertTrue("the card did not come", d.waitForScene(29, 300));
		BattleState card = (BattleState) d.scene();
		for (int i = 0; i < 300 && !(card.hudState != null && card.hudState.panel != null
				&& card.hudState.panel.children.size() > 0
				&& card.hudState.panel.children.get(card.hudState.panel.children.size() - 1) instanceof FlowerButton); i++) {
			d.frames(1);
		}
		return card;
	}

	@Test
	public void anotherPlayersCardShowsThatPlayer() throws Exception {
		GameDriver d = new GameDriver();
		try {
			Text[] otherName = new Text[1];
			BattleState card = openCard(d, "card-other", otherName);
			// the HUD's button row is built to its end (the flower button)
			assertTrue(card.hudState.panel.children.get(card.hudState.panel.children.size() - 1) instanceof FlowerButton);
			assertNotNull(card.infoState);
			assertEquals(otherName[0].value, d.game().visit.player.userName.value);
			assertEquals(otherName[0].value, d.game().activity.target.userName.value);
		} finally {
			d.stop();
		}
	}

	/**
	 * The card HUD's picture panel (app.ui.action2.PlainPanelC) names the server of the island's
	 * owner (the profile's picture id, looked up in the login reply's servers), not its avatar.
	 * The stand-in's servers do not reach the data store, so server 1 is listed as a login reply
	 * lists it and the HUD is built again.
	 */
	@Test
	public void theCardsPicturePanelNamesTheOwnersServer() throws Exception {
		GameDriver d = new GameDriver();
		try {
			BattleState card = openCard(d, "server-other", new Text[1]);
			app.game.session.ServerInfo server = new app.game.session.ServerInfo();
			server.serverId = 1;
			server.name = new Text("Local");
			app.config.AppState.getInstance().dataStore.itemsById.add(server, new Text("1"));
			d.between(() -> { card.hudState.populate(); return null; });
			app.ui.action2.PlainPanelC panel = null;
			for (int i = 0; i < card.hudState.panel.children.size(); i++) {
				if (card.hudState.panel.children.get(i) instanceof app.ui.action2.PlainPanelC) {
					panel = (app.ui.action2.PlainPanelC) card.hudState.panel.children.get(i);
				}
			}
			app.layout2.TiledImageLayer layer = (app.layout2.TiledImageLayer) panel.widget.runTasks().getChild(0);
			assertEquals("Local", layer.image.value);
		} finally {
			d.stop();
		}
	}

	/**
	 * The card's message board (app.village.msg.VillageView): its send button (24) asks for text
	 * input, the text given back sends addMsg (villagecp/nameCard, 9701), and the reply's message
	 * joins the board the card shows.
	 */
	@Test
	public void aMessagePostedOnTheBoardShowsOnIt() throws Exception {
		GameDriver d = new GameDriver();
		try {
			BattleState card = openCard(d, "board-other", new Text[1]);
			d.frames(20);
			assertEquals(0, d.game().activity.rewards.size());
			d.tapElement(card.infoState.view, 24);
			assertEquals(1, card.infoState.width);
			TextInputPlugin.notifySubmit("hello there");
			for (int i = 0; i < 200 && d.game().activity.rewards.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().activity.rewards.size());
			assertEquals("hello there", ((MailMessage) d.game().activity.rewards.get(0)).message.value);
			d.frames(5);
			assertEquals(0, card.infoState.width);
		} finally {
			d.stop();
		}
	}

	/** A message over 128 characters is not sent: the board warns and goes back to idle. */
	@Test
	public void aMessageOverTheLimitIsNotSent() throws Exception {
		GameDriver d = new GameDriver();
		try {
			BattleState card = openCard(d, "long-other", new Text[1]);
			d.frames(20);
			d.tapElement(card.infoState.view, 24);
			assertEquals(1, card.infoState.width);
			TextInputPlugin.notifySubmit(new String(new char[129]).replace('\0', 'a'));
			d.frames(30);
			assertEquals(0, card.infoState.width);
			assertEquals(0, d.game().session.getPendingCount());
			assertEquals(0, d.game().activity.rewards.size());
		} finally {
			d.stop();
		}
	}
	/**
	 * Visits from the card: the card HUD's button of the visit (app.ui.action2.ChatButton,
	 * its element 29, ActionHandler 4) takes the player to the card's player's island (#4 with
	 * game.visit.player: the island shows the visit's bar, m.bb.main.GameScreen), whose card
	 * button (12, BattleState.relay) opens the card again.
	 */
	@Test
	public void theCardVisitsItsPlayerAndTheVisitOpensTheCard() throws Exception {
		GameDriver d = new GameDriver();
		try {
			BattleState card = openCard(d, "visit-other", new Text[1]);
			int other = d.game().visit.player.userId;
			d.frames(20);
			app.ui.action2.ChatButton visit = null;
			for (int i = 0; i < card.hudState.panel.children.size(); i++) {
				if (card.hudState.panel.children.get(i) instanceof app.ui.action2.ChatButton) {
					visit = (app.ui.action2.ChatButton) card.hudState.panel.children.get(i);
				}
			}
			d.tapElement(visit.widget, 29);
			assertTrue("the visit did not come", d.waitForScene(4, 300));
			m.bb.main.GameScreen bar = null;
			for (int i = 0; i < 300 && bar == null; i++) {
				d.frames(1);
				for (int c = 0; c < d.scene().children.size(); c++) {
					if (d.scene().children.get(c) instanceof m.bb.main.GameScreen) {
						bar = (m.bb.main.GameScreen) d.scene().children.get(c);
					}
				}
			}
			assertNotNull(bar);
			assertEquals(other, bar.player.userId);
			d.frames(20);
			d.tapElement(bar.scene, 12);
			assertTrue("the card did not come", d.waitForScene(29, 300));
			assertEquals(other, d.game().visit.player.userId);
		} finally {
			d.stop();
		}
	}
	static app.guild.list.GuildInfoForm guildRow(GameDriver d, String name) {
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			if (d.game().rootScreen.children.get(c) instanceof app.guild.list.GuildListForm) {
				app.guild.list.GuildListForm list = (app.guild.list.GuildListForm) d.game().rootScreen.children.get(c);
				for (int k = 0; k < list.children.size(); k++) {
					if (list.children.get(k) instanceof app.dialog.ScrollList) {
						app.dialog.ScrollList rows = (app.dialog.ScrollList) list.children.get(k);
						for (int r = 0; r < rows.children.size(); r++) {
							app.guild.list.GuildInfoForm cell = (app.guild.list.GuildInfoForm) rows.children.get(r);
							if (cell != null && cell.guildInfo != null && name.equals(cell.guildInfo.guildName.value)) {
								return cell;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * The card opens by taps from the start: another role founds a guild (villagecp guild create,
	 * 7001); the player taps the HUD's guild button (35) on the home island, which lists the guilds
	 * (app.guild.list.GuildListForm), taps the guild's "show" (12) on its row (OtherGuildForm, which
	 * asks for the guild with its members, getGuildOther), and holds the founder's row in the member
	 * list (app.guild.list.GuildListCallback action 1: BattleState.relay): the founder's card (#29)
	 * shows.
	 */
	@Test
	public void aGuildMembersRowOpensTheirCard() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "guild-founder");
			final int founder = d.game().player.userId;
			app.json.JsonObject body = new app.json.JsonObject();
			body.put(new Text("gName"), new Text("cardguild"));
			d.game().session.send(app.config.AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
					new Text("create"), 7001, body, true, true, true, null);
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			// the founder's guild stays with the role, not with the game the player logs in to
			d.game().guild.guildInfo.guildId = 0;
			d.game().player.userId = 0;
			d.toHome();
			d.tapHud(35);
			for (int i = 0; i < 300 && guildRow(d, "cardguild") == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			app.guild.list.GuildInfoForm row = guildRow(d, "cardguild");
			assertNotNull("the guild list has no row of the guild", row);
			d.tapElement(row.view, 12);
			app.guild.other.OtherGuildForm guild = null;
			for (int i = 0; i < 300 && (guild == null || guild.memberScroll.children.size() == 0
					|| guild.hasPendingTasks()); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof app.guild.other.OtherGuildForm) {
						guild = (app.guild.other.OtherGuildForm) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("the guild did not show", guild);
			d.frames(30);
			app.ui.Widget member = (app.ui.Widget) guild.memberScroll.children.get(0);
			d.tap((app.ui.Widget.originX(member) + member.screenX / 2f) * GameDriver.SCALE,
					(app.ui.Widget.originY(member) + member.screenY / 2f) * GameDriver.SCALE);
			assertTrue("the card did not come", d.waitForScene(29, 300));
			for (int i = 0; i < 300 && (d.game().visit.player == null || d.game().visit.player.userId != founder); i++) {
				d.frames(1);
			}
			assertEquals(founder, d.game().visit.player.userId);
		} finally {
			d.stop();
		}
	}
}
