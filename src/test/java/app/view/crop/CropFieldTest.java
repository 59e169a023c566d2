package app.view.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.game.behavior.CityScene;
import app.game.behavior.GameScene;
import app.game.task.UnitAction;
import app.manor.model.ManorSlot;
import app.ui.stage.CropInputStep;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Home island: planting a crop, harvesting it and planting every empty field at once. A tap
 * on an empty field (app/game/task/MoveAction, state 7) opens its popup; entry 11 opens the crop
 * page (CropPageRenderer); a tap on its tab (PagedList) lists the crops of the seed table
 * (ScrollList), and a tap on the first crop's row (CropStep mode 1) plants it through
 * ActionHandler mode 5: villagecp/building plant (1113). Once grown, a tap on the field harvests
 * it: maturing (1114); the field's popup then offers "plant all" (entry 36): fastPlant (1119).
 */
@RunWith(RobolectricTestRunner.class)
public class CropFieldTest {

	@Test
	public void aCropIsPlantedHarvestedAndPlantedOnEveryField() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			UnitAction field = field(island);
			UnitAction unit = field;
			CropInputStep land = (CropInputStep) field.order;
			assertNull(land.cropData);
			int coins = d.game().player.attributes.get(3);

			ManorSlot crop = plant(d, land);
			settle(d);
			assertEquals(crop, land.cropData);
			assertEquals(coins - crop.start, d.game().player.attributes.get(3));
			assertEquals(9, unit.state);

			// grown (the stand-in's crop grows for two seconds): the field shows its harvest marker
			long until = System.currentTimeMillis() + 10000;
			while (unit.state != 8 && System.currentTimeMillis() < until) {
				d.frames(1);
			}
			assertEquals(8, unit.state);
			// the server's clock past the finish date too
			Thread.sleep(1100);
			// a tap on the field harvests it: the crop's yield goes to the player's goods
			int goods = d.game().player.attributes.get(2);
			tap(d, island, unit);
			settle(d);
			assertNull(land.cropData);
			assertEquals(goods + crop.seed, d.game().player.attributes.get(2));
			assertEquals(crop.level, d.game().manorCellId);

			// the empty field's popup now offers to plant the last crop on every empty field
			d.tapBuilding(land.type.id, 36);
			settle(d);
			assertEquals(crop, land.cropData);
			assertEquals(9, unit.state);
		} finally {
			d.stop();
		}
	}

	/**
	 * The player's way to the first crop of the seed table: the field's popup, entry 11 (the crop
	 * page), a tap on its tab, a tap on the crop's row. Returns that crop.
	 */
	public static ManorSlot plant(GameDriver d, CropInputStep land) {
		// the field's popup, entry 11: the crop page
		d.tapBuilding(land.type.id, 11);
		CropPageRenderer page = null;
		for (int i = 0; i < 30 && page == null; i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof CropPageRenderer) {
					page = (CropPageRenderer) d.game().rootScreen.children.get(c);
				}
			}
		}
		assertNotNull(page);
		ManorSlot crop = (ManorSlot) d.game().manorSlots.pages.get(0);
		CropPageRenderer shown = page;
		for (int i = 0; i < 100 && !shown.active; i++) {
			d.frames(1);
		}
		app.ui.Widget tab = (app.ui.Widget) shown.config.children.get(0);
		d.tap((app.ui.Widget.originX(shown.config) + tab.left + tab.screenX / 2f) * GameDriver.SCALE,
				(app.ui.Widget.originY(shown.config) + tab.top + tab.screenY / 2f) * GameDriver.SCALE);
		for (int i = 0; i < 100 && (shown.current == null || shown.current.children.size() == 0); i++) {
			d.frames(1);
		}
		app.ui.Widget row = (app.ui.Widget) shown.current.children.get(0);
		d.tap((app.ui.Widget.originX(shown.current) + row.left + row.screenX / 2f) * GameDriver.SCALE,
				(app.ui.Widget.originY(shown.current) + row.top + row.screenY / 2f) * GameDriver.SCALE);
		return crop;
	}

	/** Taps the middle of the unit's tile (it is on the screen). */
	private static void tap(GameDriver d, CityScene island, UnitAction unit) {
		int x = island.camera.toScreenX(unit.posX);
		int y = island.camera.toScreenY(unit.posY) + CityScene.TILE_HEIGHT / 2;
		d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
	}

	private static void settle(GameDriver d) {
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.frames(2);
	}

	/** The crop field of the stand-in's island (a building of kind 3, app/game/task/MoveAction). */
	public static UnitAction field(CityScene island) {
		UnitAction field = null;
		for (int i = 0; i < island.buildings.size(); i++) {
			UnitAction unit = (UnitAction) island.buildings.get(i);
			if (unit.order.type.type == 3) {
				field = unit;
			}
		}
		return field;
	}
}
