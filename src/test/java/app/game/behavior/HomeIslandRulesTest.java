package app.game.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.NameResolver;
import app.game.task.UnitAction;
import app.manor.model.ManorSlot;
import app.mathutil.Point2;
import app.model2.Pet;
import app.ui.stage.CropInputStep;
import app.ui.stage.SettlementStep;
import app.view.scene.ManorPetsTest;
import app.view.scene.ManorScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;
import start.Shown;

/**
 * The home island's rules, checked by the client before it sends:
 * a crop the player cannot pay for in coins (ActionHandler mode 5, 22066), chosen by taps in the
 * crop menu, is not planted and costs nothing (the stand-in's one crop costs no gold, so the gold
 * refusal, 22050, is not met); a habitat holding as many pets as its level allows
 * (ManorScene.requestMove) takes no more: the message 64208 shows and the pet stays where it was;
 * a building being edited is not moved onto another (ActionHandler mode 9 entry 0 when
 * CityScene.moveSelected finds no room): nothing is sent and it stays where it was; the building
 * shop keeps a kind the player's level has not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeIslandRulesTest {

	@Test
	public void whatThePlayerCannotPayOrHouseIsRefusedWithAMessage() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// fewer coins than the seed table's crop costs (the stand-in's crop: 1 coin, no gold)
			d.server.grant("acc", "money", 0);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			CropInputStep land = (CropInputStep) app.view.crop.CropFieldTest.field(island).order;
			ManorSlot crop = app.view.crop.CropFieldTest.plant(d, land);
			assertTrue(crop.start > 0);
			d.frames(2);
			assertEquals(NameResolver.nameOf(22066).value, Shown.message(d));
			assertEquals(0, d.game().player.attributes.get(3));
			assertNull(land.cropData);
			d.frames(120);

			// the habitat is filled up to its level's capacity, then one pet more is offered
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			int capacity = habitat.getTimes(habitat.getMaxLevel());
			assertTrue(capacity > 0 && capacity < 6);
			for (int i = 0; i <= capacity; i++) {
				PetSetup.buyPet(d, 101 + i);
			}
			ManorScene manor = ManorPetsTest.open(d, habitat);
			for (int n = 0; n < capacity; n++) {
				ManorPetsTest.move(d, manor, 0);
				for (int i = 0; i < 200 && manor.buildTask.items.size() == n; i++) {
					d.frames(1);
				}
			}
			assertEquals(capacity, manor.buildTask.items.size());
			Pet extra = (Pet) manor.grid.adapter.get(0);
			int home = extra.battleId;
			ManorPetsTest.move(d, manor, 0);
			d.frames(30);
			assertEquals(d.game().nameTable.nameOf(64208).value, Shown.message(d));
			assertEquals(capacity, manor.buildTask.items.size());
			assertEquals(1, manor.grid.adapter.size());
			assertEquals(home, extra.battleId);
		} finally {
			d.stop();
		}
	}

	@Test
	public void aBuildingIsNotMovedOntoAnother() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			int col = habitat.posX, row = habitat.posY;
			// the crop field the stand-in's island has: the habitat (2*2) at its upper neighbour
			// tile would cover it
			UnitAction field = app.view.crop.CropFieldTest.field(island);
			int toCol = field.order.posX, toRow = field.order.posY - 1;
			d.tapBuilding(habitat.type.id, 8);
			HomeIslandTest.editor(d, island);
			// tap the tile (tapBuilding put the habitat's tile at 320, 290: this one lies left of it)
			Point2 p = CityScene.gridToScreen(toCol, toRow);
			int x = island.camera.toScreenX(p.x);
			int y = island.camera.toScreenY(p.y) + CityScene.TILE_HEIGHT / 2;
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			assertEquals(toCol, island.cursorX);
			assertEquals(toRow, island.cursorY);
			HomeIslandTest.tapEntry(d, island, 0);
			d.frames(5);
			// the habitat stays where it was (a move sent would have moved it first), the field
			// too, and the edit ends
			assertEquals(col, habitat.posX);
			assertEquals(row, habitat.posY);
			assertEquals(habitat.itemId, island.getBuildingAtTile(col, row).order.itemId);
			assertEquals(field, island.getBuildingAtTile(field.order.posX, field.order.posY));
			assertEquals(0, island.uiMode);
			assertNull(island.popup);
		} finally {
			d.stop();
		}
	}

	/**
	 * The building shop hands on only a kind the player's level has reached (PanelListener,
	 * BuildSlot.isUnlocked: the player's level below the kind's unlockDay, which the seed
	 * gives): a new role's tap on the seed's wide field (from level 10) leaves the shop open, the
	 * island places nothing and nothing is spent.
	 */
	@Test
	public void aKindBeyondThePlayersLevelStaysInTheShop() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			int coins = d.server.amount("acc", "money");
			app.ui.controller.StageController shop = HomeIslandTest.openShop(d);
			game.village.model.BuildSlot wide = HomeIslandTest.tapRow(d, shop, HomeIslandTest.rowOf(shop, 2002));
			assertEquals(2002, wide.id);
			assertTrue(d.game().getLevel() < wide.unlockDay);
			d.frames(20);
			assertTrue(d.game().rootScreen.children.indexOf(shop) >= 0);
			assertNull(island.controller.tile);
			assertEquals(0, island.uiMode);
			assertEquals(coins, d.server.amount("acc", "money"));
			assertEquals(coins, d.game().player.attributes.get(3));
		} finally {
			d.stop();
		}
	}
}
