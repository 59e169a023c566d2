package app.reward;

import static org.junit.Assert.assertEquals;

import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Festive events: the festival settings that the catch-the-cat and New Year greeting
 * screens read (GameState.catchCatConfig, villageConfig). The loading reply's settings reach
 * RewardConfig.parse (GameState.applyServerData; CatchCatTest walks catch-the-cat); this test
 * checks the rules of the parse: the greeting's numbers are trimmed before they are split.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardConfigTest {

	@Test
	public void festivalConfigFillsCatchCatAndGreetings() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			new RewardConfig().parse(new JsonObject("{\"BaiNian\":\" 1|20|300|4000 \",\"CatchCat\":{"
					+ "\"ExchangeStart\":10,\"ExchangeEnd\":20,\"ExchangePet\":101,\"TimesFBPrice\":5,"
					+ "\"CatchStart\":30,\"CatchEnd\":40,\"Duration\":60,\"Desc\":\"cat\"}}"));
			assertEquals(4000, d.game().villageConfig.reserved);
			assertEquals(101, d.game().catchCatConfig.exchangePet);
			assertEquals(new Text("cat"), d.game().catchCatConfig.desc);
		} finally {
			d.stop();
		}
	}
}
