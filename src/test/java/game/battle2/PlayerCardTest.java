package game.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.TextInputPlugin;
import app.mathutil.Text;
import app.model3.MailMessage;
import game.battle2.action.buttons.FlowerButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 8 (player cards): a player's card opens on #29 (BattleState.relay, the call a player's popup
 * makes, app.ui.menu2.JoinApply), which asks for the card (villagecp/nameCard getInfo, 9700); the
 * reply fills the viewed player (NameCardHandler) and the card builds its info panel and HUD,
 * which read the player back. The other role is made first through the game's own login; the
 * card opens from the home island.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCardTest {

	/** Makes the other role through the game's login, reaches the home island and opens its card. */
	public static BattleState openCard(GameDriver d, String account, Text[] name) {
		d.frames(30);
		JobLogin.login(d, account);
		final int other = d.game().player.userId;
		name[0] = d.game().player.userName.copy();
		d.game().player.userId = 0;
		d.toHome();
		final Text server = d.game().player.serverId;
		BattleState card = d.between(() -> {
			BattleState.relay(server, other);
			return (BattleState) d.game().screens.children.get(d.game().screens.children.size() - 1);
		});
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
}
