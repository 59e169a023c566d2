package app.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The daily bonus: item 29 of the HUD's function menu (MessageHandler mode 2), tapped on
 * the home island, lists the
 * player's rewards (8600, villagecp reward getmyreward): the stand-in keeps one bonus a day. A tap
 * on the row's receive (58) claims it (8601) and the row leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRewardsTest {

	@Test
	public void theDailyBonusIsListedAndReceived() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(29);
			VillageScreen rewards = null;
			for (int i = 0; i < 300 && (rewards == null || !rewards.active || d.game().rewardState.items.size() == 0); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof VillageScreen) {
						rewards = (VillageScreen) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("menu 29 opens the rewards", rewards);
			assertEquals(1, d.game().rewardState.items.size());
			d.frames(5);
			CollectTask row = null;
			for (int c = 0; c < rewards.children.size(); c++) {
				if (rewards.children.get(c) instanceof app.ui.Group) {
					app.ui.Group list = (app.ui.Group) rewards.children.get(c);
					for (int r = 0; r < list.children.size(); r++) {
						if (list.children.get(r) instanceof CollectTask) {
							row = (CollectTask) list.children.get(r);
						}
					}
				}
			}
			assertNotNull(row);
			d.tapElement(row.sprite, 58);
			for (int i = 0; i < 100 && d.game().rewardState.items.size() > 0; i++) {
				d.frames(1);
			}
			assertEquals(0, d.game().rewardState.items.size());
			// the bonus's 100 coins, which the client adds itself, are kept by the server too
			for (int i = 0; i < 100 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			assertEquals(d.server.amount("acc", "money"), d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/**
	 * A claimed reward's entries are granted one by one (CommandDispatcher, as CollectTask runs
	 * it): an entry of a type the game has no notice for is passed over, and the gold after it is
	 * still added.
	 */
	@Test
	public void anEntryOfAnUnknownTypeDoesNotStopTheRest() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			int money = d.between(() -> d.game().player.getMoney());
			m.bp.rewards.Reward reward = new m.bp.rewards.Reward();
			reward.rewardList.add(new app.mathutil.Text("exp:5"));
			reward.rewardList.add(new app.mathutil.Text("gold:100"));
			app.command.CommandDispatcher dispatcher = new app.command.CommandDispatcher();
			dispatcher.queue = reward;
			d.between(() -> {
				dispatcher.runCommand();
				return null;
			});
			assertEquals(0, reward.rewardList.size());
			assertEquals(money + 100, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}
}
