package village.flowerlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.model3.RewardInfo;
import app.model3.UserInfo;
import app.ui.Widget;
import app.ui.action2.SettingsButton;
import game.battle2.BattleState;
import game.battle2.PlayerCardTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import ui.villagecard.VillageCardScreen;

/**
 * Flowers: on another player's card (#29) the first button of the card's HUD
 * (app.ui.action2.SettingsButton) opens the flower form (its element 9, app.village.action
 * ActionHandler 5: VillageCardScreen), whose send button (58) sends sendFlower (9704); the reply
 * gives the card's player's flowers (NameCardHandler: activity.rowCount). The same HUD button's
 * element 35 opens the card's flower log (getFlowerLogs, 9705), which lists the flowers sent, and
 * the log's element 80 the flower ranking (getFlowerRank, 9707). The HUD button, the form and the
 * log are tapped.
 * sendFlower names its receiver under keys the source leaves empty; the stand-in gives the
 * flowers to the card the role has open.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowerTest {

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

	@Test
	public void flowersSentShowOnTheCardItsLogAndTheRanking() throws Exception {
		GameDriver d = new GameDriver();
		try {
			BattleState card = PlayerCardTest.openCard(d, "flower-other", new app.mathutil.Text[1]);
			int other = d.game().visit.player.userId;
			int me = d.game().player.userId;
			d.frames(20);
			SettingsButton button = (SettingsButton) card.hudState.panel.children.get(0);
			d.tapElement(button.widget, 9);
			VillageCardScreen form = popup(d, VillageCardScreen.class);
			assertNotNull(form);
			d.tapElement(form.layoutNode, 58);
			for (int i = 0; i < 200 && d.game().activity.rowCount == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().activity.rowCount);
			assertEquals(1, d.game().player.playTimes);

			// the note that the flowers went out (CardSendHandler) stands over the card until it goes
			for (int i = 0; i < 600 && popup(d, app.dialog.MatchScreen.class) != null; i++) {
				d.frames(1);
			}
			// and its element 35
			d.tapElement(button.widget, 35);
			for (int i = 0; i < 200 && d.game().activity.listK.size() == 0; i++) {
				d.frames(1);
			}
			UserInfo log = (UserInfo) d.game().activity.listK.get(0);
			assertEquals(me, log.uid);
			assertEquals(1, log.count);

			FlowerLogActivity logPage = popup(d, FlowerLogActivity.class);
			for (int i = 0; i < 100 && logPage.width != 1; i++) {
				d.frames(1);
			}
			d.tapElement(logPage.page, 80);
			for (int i = 0; i < 200 && d.game().activity.listL.size() == 0; i++) {
				d.frames(1);
			}
			RewardInfo first = (RewardInfo) d.game().activity.listL.get(0);
			assertEquals(other, first.pageIndex);
			assertEquals(1, first.pageSize);
		} finally {
			d.stop();
		}
	}
}
