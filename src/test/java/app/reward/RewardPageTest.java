package app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.reward.data.RewardInfo;
import app.reward.data.RewardItem;
import app.reward.screen.RewardPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Daily rewards: the login reward page. Entry 2 of the HUD's function menu
 * (MessageHandler mode 2) opens it (RewardPage.open), which asks for the reward days (9300); the
 * reply fills the page's list and its claim state; the claim button takes the day's reward.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardPageTest {
	@Test
	public void rewardPageListsTheDaysRewards() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			RewardInfo info = d.game().rewardInfo;
			d.tapMenu(2);
			RewardPage page = null;
			for (int i = 0; i < 200 && (page == null || info.rewardList.size() == 0); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof RewardPage) {
						page = (RewardPage) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull(page);
			assertEquals(7, info.rewardList.size());
			// money is kind 0, gold (FBMoney) 1 and reputation 2
			RewardItem second = (RewardItem) info.rewardList.get(1);
			assertEquals(1, second.type);
			assertEquals(10, second.amount);
			assertEquals(2, ((RewardItem) info.rewardList.get(2)).type);
			assertEquals(0, info.days);
			// its claim button (1) shows the day's reward, counts the day, asks getReward (9301)
			// and closes the page
			d.frames(10);
			int money = d.game().player.getMoney();
			d.tapElement(page.page, 1);
			for (int i = 0; i < 600 && d.game().rootScreen.children.indexOf(page) >= 0; i++) {
				d.frames(1);
			}
			d.frames(30);
			assertEquals(-1, d.game().rootScreen.children.indexOf(page));
			assertEquals(1, info.days);
			// day 1's 1000 coins, kept by the server and shown from its reply's user
			assertEquals(money + 1000, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}
}
