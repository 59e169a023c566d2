package app.cyterex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mathutil.Rect;
import app.sprite.Margin;
import app.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Dragon: what the sky world #67 (SkyScene) opens. The island's sky door
 * (app/battle/effect/PulseEffect) opens #67 only once the ninth door of the door world is won
 * (DragonData.isUnlocked; before, it opens #69: DoorFightListenerTest wins the nine doors and
 * opens #67 so), so the test opens #67 through the game's switcher from the home island; there
 * a tap on an item opens its card
 * (SkyDetailScreen), whose button (2) hands the item to the dragon menu (MenuActionHandler 1):
 * the clone item (3) opens the clone screen #65 (app/event/gift/CityScreen).
 */
@RunWith(RobolectricTestRunner.class)
public class SkyWorldTest {

	@Test
	public void theCloneItemOpensTheCloneScreen() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			choose(d, 3);
			assertTrue(d.waitForScene(65, 100));
		} finally {
			d.stop();
		}
	}

	/** Opens #67 from the home island, taps item index and its card's button. */
	public static void choose(GameDriver d, int index) {
		d.openScene(67);
		assertTrue(d.waitForScene(67, 100));
		tapItem(d, index);
	}

	/** On the sky world #67: taps item index and its card's button. */
	public static void tapItem(GameDriver d, int index) {
		SkyScene sky = (SkyScene) d.scene();
		for (int i = 0; i < 300 && (sky.state != 4 || !sky.active); i++) {
			d.frames(1);
		}
		Sprite item = (Sprite) sky.skyItems.get(index);
		Margin box = (Margin) item.frameList.get(0);
		d.tap((item.screenX + box.left + box.bottom / 2) * GameDriver.SCALE,
				(item.screenY + box.top + box.offsetX / 2) * GameDriver.SCALE);
		for (int i = 0; i < 100 && sky.detailPopup == null; i++) {
			d.frames(1);
		}
		assertEquals(index, sky.detailPopup.shopMessage.value);
		d.frames(10);
		Rect button = sky.detailPopup.panel.computeRect(2);
		d.tap((button.x + button.width / 2) * GameDriver.SCALE,
				(button.y + button.height / 2) * GameDriver.SCALE);
	}
}
