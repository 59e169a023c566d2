package game.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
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

	@Test
	public void anotherPlayersCardShowsThatPlayer() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "card-other");
			final int other = d.game().player.userId;
			Text otherName = d.game().player.userName.copy();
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
			// the HUD's button row is built to its end (the flower button)
			assertTrue(card.hudState.panel.children.get(card.hudState.panel.children.size() - 1) instanceof FlowerButton);
			assertNotNull(card.infoState);
			assertEquals(other, d.game().visit.player.userId);
			assertEquals(otherName.value, d.game().visit.player.userName.value);
			assertEquals(otherName.value, d.game().activity.target.userName.value);
		} finally {
			d.stop();
		}
	}
}
