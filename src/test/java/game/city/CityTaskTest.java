package game.city;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 30, exchanging gold for coins: the building menu's exchange entry (game.action.ActionHandler
 * slot 4) opens CityTask, whose layout 71 holds the building effect (element 10, looked up through
 * a local id) and the text label (element 4).
 */
@RunWith(RobolectricTestRunner.class)
public class CityTaskTest {

	@Test
	public void theExchangePopupOpensWithItsBuildingEffect() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			CityTask popup = d.between(() -> {
				CityTask task = new CityTask();
				task.open();
				return task;
			});
			d.frames(10);
			assertNotNull(popup.building);
			assertNotNull(popup.sprite);
		} finally {
			d.stop();
		}
	}
}
