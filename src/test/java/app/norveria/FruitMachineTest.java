package app.norveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 32, the fruit slot machine (#46): item 22 of the HUD's function menu opens the scene
 * through the game's switcher, tapped on the home island. The
 * machine shows the seed's twenty prizes (Fruit) and asks for the period (8000); a tap on start
 * (33) bets one and asks for a draw (8001); the reply's prize is shown and the game counted on.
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
		} finally {
			d.stop();
		}
	}
}
