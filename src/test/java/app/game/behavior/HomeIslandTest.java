package app.game.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.battle.scene.BattleScene;
import app.dialog.GameDialog;
import app.game.hud.GameHud;
import app.game.task.UnitAction;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.model2.Pet;
import app.mathutil.Rect;
import app.ui.controller.PageRenderer;
import app.ui.controller.StageController;
import app.ui.menu2.TipPopup;
import app.ui.Widget;
import app.ui.stage.SettlementStep;
import app.view.scene.ManorPetsTest;
import game.village.model.BuildSlot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;
import start.RoleLogin;
import start.PetSetup;
import village.chat.service.ChatNetwork;
import village.chat.service.ChatTest;

/**
 * Home island: moving, upgrading and dismantling a building. The player opens the island
 * (#4) after the loading scene, taps a habitat and picks "edit" in its popup (ActionHandler mode 9,
 * entry 8); the island then opens the editing popup (CityScene.openEditor, uiMode 12), whose
 * entries act through mode 9 as well: a tap on the map picks a tile and "move" (0) sends
 * manorcp/layout move (1079); "upgrade" (2) sends uplevel (1087); the upgrading habitat's popup
 * offers to finish the build time for gold (entry 10, ActionHandler mode 15: acceleration, 1089),
 * and a tap on its marker then (state 12) sends uplevelconfirm (1088); "dismantle" (7) asks, and
 * its confirm sends dismantle (1078) and takes the building off the island. The popups stay on
 * their building as the map and the building move (CityScene.runTasks), so their entries lie on
 * the screen. A habitat with a pet (no marker) is edited as well, and an upgrade goes on over a
 * new login. The test reaches the island through GameDriver.toHome and taps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeIslandTest {

	@Test
	public void theHabitatIsMovedAndUpgradedThroughItsEditingPopup() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			// the new role's habitat came with the manor index; a pet moves into it (ManorPetsTest's
			// taps) and the player logs in again: the habitat shows no marker (state 5)
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			Pet pet = PetSetup.buyPet(d, 101);
			ManorPetsTest.move(d, ManorPetsTest.open(d, habitat), 0);
			for (int i = 0; i < 200 && pet.battleId != habitat.itemId; i++) {
				d.frames(1);
			}
			habitat = login(d);
			CityScene island = ((GameScene) d.scene()).view;
			assertEquals(5, island.findBuildingById(habitat.itemId).state);
			assertEquals(1, habitat.getMaxLevel());

			// a tap on the habitat opens its popup, whose entry 8 opens the editing popup
			d.tapBuilding(habitat.type.id, 8);
			editor(d, island);
			assertEquals(12, island.uiMode);
			assertEquals(habitat.itemId, island.controller.tile.order.itemId);
			// a tap three tiles to the left puts the cursor there; "move" moves the habitat there
			int col = habitat.posX - 3, row = habitat.posY;
			Point2 p = CityScene.gridToScreen(col, row);
			d.tap(island.camera.toScreenX(p.x) * GameDriver.SCALE, (island.camera.toScreenY(p.y) + CityScene.TILE_HEIGHT / 2) * GameDriver.SCALE);
			assertEquals(col, island.cursorX);
			tapEntry(d, island, 0);
			settle(d);
			assertEquals(col, habitat.posX);
			assertEquals(habitat.itemId, island.getBuildingAtTile(col, row).order.itemId);
			assertEquals(0, island.uiMode);
			assertNull(island.controller.tile);

			// the habitat takes taps again; its editing popup's "upgrade" starts the upgrade
			d.tapBuilding(habitat.type.id, 8);
			editor(d, island);
			tapEntry(d, island, 2);
			settle(d);
			assertTrue(habitat.finishDate > 0);
			// a new login finds it upgrading still (state 11, the stand-in's uplevel unconfirmed)
			habitat = login(d);
			island = ((GameScene) d.scene()).view;
			assertEquals(11, island.findBuildingById(habitat.itemId).state);
			// its popup's entry 10 finishes the build time for gold (RateTable's price), after the dialog's confirm
			int gold = d.server.amount("acc", "FBMoney");
			int price = d.game().buildingLimits.rateTable.get(habitat.finishDate - d.game().clock.now());
			assertTrue(price > 0);
			d.tapBuilding(habitat.type.id, 10);
			GameDialog dialog = Shown.dialog(d, 60);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			// the dialog's listener runs once it has faded out
			for (int i = 0; i < 100 && d.game().rootScreen.children.indexOf(dialog) >= 0; i++) {
				d.frames(1);
			}
			settle(d);
			assertEquals(gold - price, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - price, d.game().player.attributes.get(0));
			// the build time over, the habitat shows its marker (state 12), whose tap confirms the upgrade
			UnitAction unit = island.findBuildingById(habitat.itemId);
			for (long until = System.currentTimeMillis() + 60000; unit.state != 12 && System.currentTimeMillis() < until;) {
				d.frames(1);
			}
			assertEquals(12, unit.state);
			tapUnit(d, island, unit);
			settle(d);
			assertEquals(2, habitat.getMaxLevel());
			assertEquals(0, habitat.finishDate);
			// and the stand-in's: a new login finds it at level 2, confirmed (state 5)
			habitat = login(d);
			assertEquals(2, habitat.getMaxLevel());
			assertEquals(5, ((GameScene) d.scene()).view.findBuildingById(habitat.itemId).state);
		} finally {
			d.stop();
		}
	}

	@Test
	public void theHabitatIsDismantledOnceTheDialogIsConfirmed() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			d.tapBuilding(habitat.type.id, 8);
			editor(d, island);
			tapEntry(d, island, 7);
			GameDialog dialog = Shown.dialog(d, 60);
			assertNotNull(dialog);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			settle(d);
			d.frames(10);
			assertNull(island.findBuildingById(habitat.itemId));
			assertNull(island.controller.tile);
			assertNull(island.getBuildingAtTile(habitat.posX, habitat.posY));
		} finally {
			d.stop();
		}
	}

	/**
	 * A habitat's pets make coins by the hour from its last settlement (settlementDate, which the
	 * manor index brings; PetPool.calcPendingOutput on the game's clock, which follows the server's
	 * time) up to its level's cap. The stand-in's clock takes a shift only tests set (clockShift):
	 * an hour later the player logs in again and a tap on the full habitat collects its coins
	 * (CityScene.harvestBuilding: collectmoney, 1112). The stand-in works the coins out by the same
	 * rule on its own clock: when that runs an hour behind the game's, the full habitat the game
	 * shows has made nothing there, and the collection is refused (the reply's amounts undo the
	 * game's own).
	 */
	@Test
	public void aTapOnAFullHabitatCollectsItsCoins() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			// a pet moves into the habitat (ManorPetsTest's taps): it has made nothing yet
			Pet pet = PetSetup.buyPet(d, 101);
			ManorPetsTest.move(d, ManorPetsTest.open(d, habitat), 0);
			for (int i = 0; i < 200 && pet.battleId != habitat.itemId; i++) {
				d.frames(1);
			}
			assertEquals(habitat.itemId, pet.battleId);
			assertEquals(0, d.game().petData.pets.calcPendingOutput(habitat));
			// an hour later (the stand-in's clock) the player logs in again: the habitat is full
			// (its level's cap, the most one pet makes in an hour) and a tap collects it
			int coins = d.game().player.attributes.get(3);
			habitat = fullHabitat(d, 3600);
			int cap = habitat.getTotal(habitat.progress);
			CityScene island = ((GameScene) d.scene()).view;
			UnitAction unit = island.findBuildingById(habitat.itemId);
			tapUnit(d, island, unit);
			settle(d);
			assertEquals(coins + cap, d.game().player.attributes.get(3));
			assertEquals(coins + cap, d.server.amount("acc", "money"));
			assertEquals(0, d.game().petData.pets.calcPendingOutput(habitat));
			assertTrue(unit.state != 4);
			// another hour on, the game shows the habitat full again; the stand-in's clock goes
			// back an hour, where nothing is due: the tap's collection is refused
			habitat = fullHabitat(d, 7200);
			d.server.clockShift = 3600;
			island = ((GameScene) d.scene()).view;
			tapUnit(d, island, island.findBuildingById(habitat.itemId));
			settle(d);
			assertEquals(coins + cap, d.server.amount("acc", "money"));
			assertEquals(coins + cap, d.game().player.attributes.get(3));
		} finally {
			d.stop();
		}
	}

	@Test
	public void aBuildingOfTheShopsFirstAndLastTabIsBuiltWhereThePlayerPlacesIt() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			int before = island.buildings.size();
			// the HUD's function menu entry "build" opens the building shop
			// (app/ui/controller/StageController); its first tab lists the crop field, and a tap
			// on the field's row hands it to the shop's sink, the island's ActionHandler
			// mode 6 (GameHud.tutorialLayer)
			StageController shop = openShop(d);
			assertEquals(0, shop.mode.selectedIndex);
			assertEquals(2001, tapRow(d, shop, rowOf(shop, 2001)).id);
			// a tap on a free tile below the HUD's buttons puts the field there
			UnitAction built = place(d, island);
			// the field stands there under the id the stand-in gave it
			assertEquals(2001, built.order.type.id);
			assertTrue(built.order.itemId > 0);
			assertEquals(before + 1, island.buildings.size());
			assertTrue(d.game().buildingsCache.cells.indexOf(built.order) >= 0);
			assertEquals(0, island.uiMode);

			// the shop's last tab (its tab strip on the screen, layout 22 area 20) lists the
			// habitat (group 0, StageController.selectPanel), which costs its type's coins
			int coins = d.server.amount("acc", "money");
			shop = lastTab(d);
			BuildSlot habitat = tapRow(d, shop, rowOf(shop, 1));
			assertEquals(1, habitat.id);
			built = place(d, island);
			assertEquals(1, built.order.type.id);
			assertTrue(built.order.itemId > 0);
			assertEquals(before + 2, island.buildings.size());
			assertEquals(coins - habitat.cost, d.server.amount("acc", "money"));
			assertEquals(coins - habitat.cost, d.game().player.attributes.get(3));

			// the stand-in holds a coin less than another habitat costs (the game shows more): it
			// refuses the placing with its message and amounts, and the game takes the habitat back
			d.server.grant("acc", "money", habitat.cost - 1);
			int held = d.game().buildingsCache.cells.size();
			shop = lastTab(d);
			tapRow(d, shop, rowOf(shop, 1));
			Point2 tile = placeAt(d, island);
			assertEquals("not enough money", Shown.message(d));
			assertNull(island.getBuildingAtTile(tile.x, tile.y));
			assertEquals(held, d.game().buildingsCache.cells.size());
			assertEquals(habitat.cost - 1, d.game().player.attributes.get(3));
			// a new login counts the buildings the stand-in holds
			login(d);
			assertEquals(d.ask(app.config.AppState.getInstance().auth, "manor", "index", new app.json.JsonObject()).getArray(new Text("mybuildings")).length(), d.game().buildingsCache.cells.size());
		} finally {
			d.stop();
		}
	}

	/** Opens the building shop on its last tab. */
	private static StageController lastTab(GameDriver d) {
		StageController shop = openShop(d);
		Widget tab = (Widget) shop.mode.children.get(5);
		slidIn(d, shop.mode);
		assertTrue("tab 5 at " + Widget.originX(shop.mode) + "+" + tab.left, (Widget.originX(shop.mode) + tab.left + tab.screenX / 2) * GameDriver.SCALE < GameDriver.WIDTH);
		d.tapCell(tab);
		d.frames(10);
		assertEquals(5, shop.mode.selectedIndex);
		return shop;
	}

	/** Puts the kind the shop handed on at a free tile below the HUD's buttons with the popup's "place" (entry 1). */
	private static UnitAction place(GameDriver d, CityScene island) {
		Point2 tile = placeAt(d, island);
		UnitAction built = island.getBuildingAtTile(tile.x, tile.y);
		assertNotNull(built);
		return built;
	}

	/**
	 * place(): the building and its popup lie on the screen once placing starts, and the popup's
	 * entries stay on it with the building near the screen's right edge; the tile it was placed at.
	 */
	private static Point2 placeAt(GameDriver d, CityScene island) {
		editor(d, island);
		assertEquals(6, island.uiMode);
		entryOnScreen(d, island, 1);
		entryOnScreen(d, island, 4);
		Point2 edge = island.screenToTile(400, 290);
		d.tap(400 * GameDriver.SCALE, 290 * GameDriver.SCALE);
		assertEquals(edge.x, island.cursorX);
		entryOnScreen(d, island, 4);
		Point2 tile = null;
		int x = 0, y = 0;
		for (int[] at : new int[][] {{320, 290}, {280, 290}, {360, 290}, {320, 250}, {240, 290}, {240, 250}, {280, 210}, {360, 250}, {200, 250}, {320, 210}, {360, 210}, {200, 210}, {280, 170}, {360, 170}}) {
			Point2 t = island.screenToTile(at[0], at[1]);
			if (tile == null && island.canPlaceAt(t.x, t.y, island.controller.tile.order)) {
				tile = t;
				x = at[0];
				y = at[1];
			}
		}
		d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
		assertEquals(tile.x, island.cursorX);
		assertEquals(tile.y, island.cursorY);
		tapEntry(d, island, 1);
		settle(d);
		return tile;
	}

	/**
	 * A visit to another player's island: the other role says a chat line, and on the home island
	 * the line's name in the chat opens the player's popup, whose row "visit" (app/ui/menu2/JoinApply)
	 * calls GameScene.applyPlayerSettings with the player. #4 opens again on the visited island: the
	 * island asks for it (1029, CityScene.runTasks) and MessageHandler 1029 puts the other role's
	 * buildings there; the visited player's bar replaces the HUD.
	 */
	@Test
	public void aVisitShowsTheOtherPlayersIsland() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.game().player.userId = 0;
			RoleLogin.login(d, "visit-other");
			int other = d.game().player.userId;
			ChatNetwork.sendMessage(1, new Text("hello"));
			settle(d);
			d.game().player.userId = 0;
			d.toHome();
			GameScene home = (GameScene) d.scene();
			java.util.Set<Integer> mine = new java.util.HashSet<Integer>();
			for (int i = 0; i < home.view.buildings.size(); i++) {
				mine.add(((UnitAction) home.view.buildings.get(i)).order.itemId);
			}
			TipPopup popup = ChatTest.popupOf(d, other);
			ChatTest.chooseRow(d, popup, popup.okText);
			GameScene visit = null;
			long until = System.currentTimeMillis() + 60000;
			while ((visit == null || visit.view == null || visit.view.loadState != 1) && System.currentTimeMillis() < until) {
				d.frames(1);
				visit = d.scene() instanceof GameScene && d.scene() != home ? (GameScene) d.scene() : null;
			}
			assertNotNull("the visit did not come", visit);
			CityScene island = visit.view;
			assertEquals(1, island.loadState);
			assertEquals(1, island.playerMode);
			assertNull(visit.overlay);
			assertEquals(other, d.game().userCache.user.userId);
			// the other role's island: as many buildings as a new island has, none of them the player's
			assertEquals(mine.size(), island.buildings.size());
			for (int i = 0; i < island.buildings.size(); i++) {
				assertTrue(!mine.contains(((UnitAction) island.buildings.get(i)).order.itemId));
			}
			// all of them, not only the habitats, are in the visited island's map data
			assertEquals(island.buildings.size(), island.mapData.cells.size());
		} finally {
			d.stop();
		}
	}

	/** Opens the building shop with the HUD's function menu entry and waits for its rows. */
	static StageController openShop(GameDriver d) {
		d.tapMenu(GameHud.BUILD);
		StageController shop = null;
		for (int i = 0; i < 300 && (shop == null || shop.hasPendingTasks() || shop.activePanel.children.size() == 0); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof StageController) {
					shop = (StageController) d.game().rootScreen.children.get(c);
				}
			}
		}
		return shop;
	}

	/** The row of the shop's shown tab that offers the building type id. */
	static int rowOf(StageController shop, int id) {
		int i = shop.activePanel.children.size() - 1;
		while (i > 0 && ((PageRenderer) shop.activePanel.children.get(i)).settings.id != id) {
			i--;
		}
		return i;
	}

	/** A tap on row i of the shop's shown tab, once the tab has slid in; the building type the row shows. */
	static BuildSlot tapRow(GameDriver d, StageController shop, int i) {
		app.ui.Widget row = (app.ui.Widget) shop.activePanel.children.get(i);
		slidIn(d, shop.activePanel);
		d.tap((app.ui.Widget.originX(shop.activePanel) + row.left + row.screenX / 2f) * GameDriver.SCALE,
				(app.ui.Widget.originY(shop.activePanel) + row.top + row.screenY / 2f) * GameDriver.SCALE);
		return ((PageRenderer) row).settings;
	}

	/** Waits until the shop has slid in: the list w stands still. */
	private static void slidIn(GameDriver d, Widget w) {
		for (int y = -1, n = 0; n < 300 && y != Widget.originY(w); n++) {
			y = Widget.originY(w);
			d.frames(1);
		}
	}

	/** Logs the player in again (the island opens anew); the first habitat. */
	private static SettlementStep login(GameDriver d) {
		d.game().player.userId = 0;
		d.toHome();
		return (SettlementStep) d.game().buildingsCache.cells.get(0);
	}

	/** Logs the player in again with the stand-in's clock shift seconds on: the first habitat shows its coin marker (state 4). */
	private static SettlementStep fullHabitat(GameDriver d, int shift) {
		d.server.clockShift = shift;
		SettlementStep habitat = login(d);
		UnitAction unit = ((GameScene) d.scene()).view.findBuildingById(habitat.itemId);
		assertEquals(habitat.getTotal(habitat.progress), d.game().petData.pets.calcPendingOutput(habitat));
		for (int i = 0; i < 50 && unit.state != 4; i++) {
			d.frames(1);
		}
		assertEquals(4, unit.state);
		return habitat;
	}

	/** Drags the unit's tile below the HUD's buttons and taps it. */
	private static void tapUnit(GameDriver d, CityScene island, UnitAction unit) {
		int x = 0, y = 0;
		for (int i = 0; i < 12; i++) {
			x = island.camera.toScreenX(unit.posX);
			y = island.camera.toScreenY(unit.posY) + CityScene.TILE_HEIGHT / 2;
			if (Math.abs(x - 320) <= 16 && Math.abs(y - 290) <= 24) {
				break;
			}
			d.drag(470 * GameDriver.SCALE, 300 * GameDriver.SCALE, (470 + 320 - x) * GameDriver.SCALE, (300 + 290 - y) * GameDriver.SCALE);
		}
		d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
	}

	/** Waits until the editing popup takes taps (its markers faded in, state 2). */
	static BattleScene editor(GameDriver d, CityScene island) {
		for (int i = 0; i < 100 && (island.popup == null || island.popup.width != 2); i++) {
			d.frames(1);
		}
		assertTrue("no editing popup", island.popup != null && island.popup.width == 2);
		return island.popup;
	}

	/** Taps entry of the open editing popup, which lies on the screen. */
	static void tapEntry(GameDriver d, CityScene island, int entry) {
		Rect r = entryOnScreen(d, island, entry);
		d.tap((r.x + 4) * GameDriver.SCALE, (r.y + 4) * GameDriver.SCALE);
	}

	/** The rect of entry of the open editing popup, which lies on the screen. */
	private static Rect entryOnScreen(GameDriver d, CityScene island, int entry) {
		Rect r = editor(d, island).findUnit(entry).actor.computeRect(4);
		assertTrue("entry " + entry + " at " + r.x + "," + r.y, r.x + 4 >= 0 && r.y + 4 >= 0 && (r.x + 4) * GameDriver.SCALE < GameDriver.WIDTH && (r.y + 4) * GameDriver.SCALE < GameDriver.HEIGHT);
		return r;
	}

	/** Waits for the replies to the requests sent. */
	private static void settle(GameDriver d) {
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.frames(2);
	}
}
