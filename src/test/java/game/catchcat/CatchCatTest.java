package game.catchcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 33, catch-the-cat (#58): item 41 of the HUD's function menu opens the scene through the
 * game's switcher, tapped on the home island. The scene asks for
 * the player's game (10500) and waits; the reply brings up its buttons, the catch and exchange
 * buttons only inside the festival's periods (the loading reply's CatchCat, RewardConfig.parse).
 */
@RunWith(RobolectricTestRunner.class)
public class CatchCatTest {

	@Test
	public void theInfoReplyShowsTheEventButtons() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			assertEquals(101, d.game().catchCatConfig.exchangePet);
			d.tapMenu(41);
			assertTrue("#58 opens", d.waitForScene(58, 300));
			HomeScene scene = (HomeScene) d.scene();
			for (int i = 0; i < 300 && !(scene.initialized && scene.state == 0 && scene.nextState < 0); i++) {
				d.frames(1);
			}
			assertEquals(0, scene.state);
			d.frames(2);
			assertTrue(scene.eventButton.visible);
			assertTrue(scene.tipButton.visible);
		} finally {
			d.stop();
		}
	}

	/**
	 * The replies bring the player's own state (SceneConfig reads myCatchCat into
	 * GameState.gameData). The guide (CatchCatScreen, shown while it has not been seen) tells its
	 * steps in named texts, which have no loader (README), so the test sends the guide's last
	 * request (viewGuide, 10501) as its last step does; then the event button (1) starts a round
	 * (catch, 10502), which costs a unit of the energy the scene shows.
	 */
	@Test
	public void aRoundCostsTheEnergyTheInfoReplyGave() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(41);
			assertTrue("#58 opens", d.waitForScene(58, 300));
			HomeScene scene = (HomeScene) d.scene();
			for (int i = 0; i < 300 && !(scene.initialized && scene.state == 0 && scene.nextState < 0); i++) {
				d.frames(1);
			}
			assertEquals(3, d.game().gameData.energy);
			assertEquals(0, d.game().gameData.petOwned);
			d.between(() -> {
				d.game().session.send(app.config.AppState.getInstance().baseUrl, new app.mathutil.Text("villagecp"),
						new app.mathutil.Text("mg_catchcat"), new app.mathutil.Text("viewGuide"), 10501,
						new app.json.JsonObject(), true, true, true, null);
				return null;
			});
			for (int i = 0; i < 300 && d.game().gameData.petOwned == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().gameData.petOwned);
			d.frames(30);
			d.tapElement(scene.mainLayer, 1);
			for (int i = 0; i < 300 && d.game().gameData.energy == 3; i++) {
				d.frames(1);
			}
			assertEquals(2, d.game().gameData.energy);
		} finally {
			d.stop();
		}
	}
}
