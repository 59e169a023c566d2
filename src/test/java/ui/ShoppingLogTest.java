package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The daily shopping log: item 26 of the HUD's function menu (MessageHandler mode 2),
 * tapped on the home island, shows the log with the shopping period of the loading reply (RewardConfig's shoppingReward) and
 * asks for the days' shopping (8300, villagecp shopping getDailyShopping); the reply fills the
 * grid's 21 days.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingLogTest {

	@Test
	public void theLogFillsItsDaysFromTheReply() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(26);
			RewardScene log = null;
			for (int i = 0; i < 300 && (log == null || log.itemList.size() == 0); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof RewardScene) {
						log = (RewardScene) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("menu 26 opens the shopping log", log);
			assertEquals(21, log.itemList.size());
		} finally {
			d.stop();
		}
	}
}
