package app.norveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import m.ad.fruit.RewardEntry;
import m.ad.fruit.RewardItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The fruit slot machine (#46): item 22 of the HUD's function menu opens the scene
 * through the game's switcher, tapped on the home island. The
 * machine shows the seed's twenty prizes (Fruit) and asks for the period (8000); a tap on start
 * (33) bets one and asks for a draw (8001); the reply's prize is shown and the game counted on.
 * The bet's gold (the seed's FBPrice, 1) is taken and the prize added where the role keeps it
 * (gold, food as goodsNum, diamond as coins: NorveRiaScreen.showResult), the same on the server
 * as in the game. A bet the gold does not pay for is refused by the machine's check (22050).
 */
@RunWith(RobolectricTestRunner.class)
public class FruitMachineTest {

	@Test
	public void aBetDrawsAPrize() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(22);
			assertTrue("#46 opens", d.waitForScene(46, 300));
			NorveRiaScreen screen = (NorveRiaScreen) d.scene();
			for (int i = 0; i < 300 && !(screen.state == 1 && screen.active && d.game().fruitState.periodNo == 1); i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().fruitState.periodNo);
			assertEquals(1, d.game().fruitState.gameNo);
			d.tapElement(screen.view, 33);
			for (int i = 0; i < 300 && d.game().fruitState.gameNo == 1; i++) {
				d.frames(1);
			}
			// the stand-in counts the game on with each draw and keeps its prizes in the lucky list
			assertEquals(2, d.game().fruitState.gameNo);
			assertEquals(1, d.game().fruitState.luckyHistory.size());
			for (int i = 0; i < 600 && !(d.game().fruitState.rewards.size() == 0 && screen.state == 1); i++) {
				d.frames(1);
			}
			assertEquals(1, screen.state);
			RewardEntry drawn = (RewardEntry) screen.pendingResults.get(0);
			RewardItem won = (RewardItem) d.game().fruitState.rewardSeq.getViewByKey(Text.valueOf(drawn.fruitId));
			String[] kinds = {"FBMoney", "goodsNum", "money"};
			int[] attributes = {0, 2, 3};
			int[] before = {100 - 1, 0, 5000};
			for (int k = 0; k < kinds.length; k++) {
				int held = before[k] + (won.rewardType == k ? won.rewardNum : 0);
				assertEquals(kinds[k], held, d.server.amount("acc", kinds[k]));
				assertEquals(kinds[k], held, d.game().player.attributes.get(attributes[k]));
			}
		} finally {
			d.stop();
		}
	}

	@Test
	public void aBetTheGoldDoesNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "FBMoney", 0);
			d.toHome();
			d.tapMenu(22);
			assertTrue("#46 opens", d.waitForScene(46, 300));
			NorveRiaScreen screen = (NorveRiaScreen) d.scene();
			for (int i = 0; i < 300 && !(screen.state == 1 && screen.active && d.game().fruitState.periodNo == 1); i++) {
				d.frames(1);
			}
			// a bet of one (the seed's FBPrice, 1 gold) with none
			d.tapElement(screen.view, 33);
			d.frames(30);
			assertEquals(app.config.NameResolver.nameOf(22050).value, start.Shown.message(d));
			assertEquals(1, screen.state);
			assertEquals(46, d.scene().index);
			assertEquals(1, d.game().fruitState.gameNo);
			assertEquals(0, d.game().getGold());
			assertEquals(0, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}
}
