package app.reward;

import static org.junit.Assert.assertEquals;

import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Festive events (job 33): the festival settings that the catch-the-cat and New Year greeting
 * screens read (GameState.catchCatConfig, baiNianConfig). Nothing in the game creates a
 * RewardConfig or calls its parse yet, and the greeting replies are read under blank keys
 * (village/state/VillageConfig.parseConfig), so the screens cannot be driven to a result; this
 * test parses a festival config and reads the settings back from the game state.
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
			assertEquals(4000, d.game().baiNianConfig.fourthValue);
			assertEquals(101, d.game().catchCatConfig.exchangePet);
			assertEquals(new Text("cat"), d.game().catchCatConfig.desc);
		} finally {
			d.stop();
		}
	}
}
