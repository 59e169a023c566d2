package app.reward;

import static org.junit.Assert.assertEquals;

import app.reward.data.RewardInfo;
import app.reward.data.RewardItem;
import app.reward.screen.RewardPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 31 (daily rewards): the login reward page. Nothing in the game creates RewardPage yet, so
 * the test logs in and opens the page with its own open(), which asks for the reward days (9300);
 * the reply fills the page's list and its claim state.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardPageTest {
	@Test
	public void rewardPageListsTheDaysRewards() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "reward-test");
			RewardInfo info = d.game().rewardInfo;
			new RewardPage().open();
			for (int i = 0; i < 200 && info.rewardList.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(7, info.rewardList.size());
			// money is kind 0, gold (FBMoney) 1 and reputation 2
			RewardItem second = (RewardItem) info.rewardList.get(1);
			assertEquals(1, second.type);
			assertEquals(10, second.amount);
			assertEquals(2, ((RewardItem) info.rewardList.get(2)).type);
			assertEquals(0, info.days);
		} finally {
			d.stop();
		}
	}
}
