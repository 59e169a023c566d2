package app.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.json.JsonObject;
import app.reward3.ItemIconScene;
import app.reward3.ItemSlot;
import app.reward3.TownScene;
import app.treasure.StatBonus;
import app.treasure.TileMap;
import app.treasure.TreasureState;
import org.junit.Test;
import start.FirstGuideSteps;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Treasure hunt: the HUD's function menu entry 31 opens the map list (TownScene), a tap on
 * a map's cell enters it (#10). The first test checks the rule every treasure reply rests on
 * (TreasureState.loadProgress: enter count, cooldown, sweepable maps, saved map file).
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureTest {

	@Test
	public void progressRepliesSetTheEnterCountCooldownAndSweeps() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			TreasureState treasure = d.game().treasure;
			int cooldown = d.game().clock.now() + 3600;
			treasure.loadProgress(new JsonObject("{\"enterTimes\":2,\"enterDateline\":" + cooldown
					+ ",\"sweepMapId\":[4201],\"file\":\"x\"}"));
			assertEquals(2, treasure.getEnterTimes());
			assertEquals(cooldown, treasure.enterDateline);
			assertTrue(treasure.sweepQueue.indexOf(4201) >= 0);
			assertNull(treasure.mapFile);

			treasure.loadProgress(new JsonObject("{\"changeEnterTimes\":1,\"enterTimes\":9,\"file\":\"1;0;;32;;0,0,0;0;\"}"));
			assertEquals(3, treasure.getEnterTimes());
			assertEquals(0, treasure.enterDateline);
			assertEquals("1;0;;32;;0,0,0;0;", treasure.mapFile.value);
		} finally {
			d.stop();
		}
	}

	/** A run's gold bonus (stat type 0) raises the amounts shown; a later one replaces it. */
	@Test
	public void aStoredBonusRaisesTheShownAmountsAndALaterOneReplacesIt() {
		TileMap grid = new TileMap();
		grid.selectedBonus = new StatBonus();
		grid.selectedBonus.value = 500;
		grid.addOrUpdateBonus();
		assertEquals(105, grid.applyBonus(100));
		grid.selectedBonus = new StatBonus();
		grid.selectedBonus.value = 1000;
		grid.addOrUpdateBonus();
		assertEquals(110, grid.applyBonus(100));
	}

	/**
	 * From the island the function menu's entry 31 opens the map list (TownScene, layout 106).
	 * Picks the map (a tap on the cell's first button, ItemIconScene 89, hands its slot to
	 * TownActionHandler mode 1) and enters it: #10 opens, builds the map from the seed's file,
	 * sends the enter request (1103) and the team's (2014), and plays (state 2) with the player's
	 * formation on the start tile; then a roll from the die panel walks onto the box, whose
	 * goto (1106) brings the box's reward picker, a second roll onto the final chest, which
	 * starts the map again, and a third onto the new map's box. The chosen dice and the boxes'
	 * gold are the server's amounts as well as the game's.
	 */
	@Test
	public void aPickedMapIsEntered() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			// the hunt walks the player's formation (PetTeam.createFromGame): the new role's first
			// guide steps by taps (FirstGuideSteps) place a pet in it, and their step 60203 opens the map
			FirstGuideSteps.firstSteps(d);
			TownScene list = openMapList(d);
			// the list shows the map a finished quest's step "enable": "tm:4201" opened
			// (QuestStepParser, ActivityRequirement) and counts the seed's hunts; with no hunt begun
			// no cooldown runs, so a sweep is not refused for it
			assertEquals(1, list.grid.adapter.size());
			assertEquals(4201, ((ItemSlot) list.grid.adapter.get(0)).item.id);
			assertEquals(5, d.game().treasure.getTreasureTimes());
			assertTrue(list.pending < 0);
			assertEquals(10, d.game().treasure.clearCost(1));
			d.frames(20);
			ItemIconScene cell = d.between(() -> cell(d));
			d.tapElement(cell.scene, 89);
			assertTrue(d.waitForScene(10, 600));
			VillageScene map = (VillageScene) d.scene();
			// the enter reply (1103) and the team's (2014) bring the map to play (state 2)
			long end2 = System.currentTimeMillis() + 60000;
			while (map.currentState != 2 && System.currentTimeMillis() < end2) {
				d.frames(1);
			}
			assertEquals(2, map.currentState);
			// the party (the formation's pet) stands on the map's start, and the die can be rolled
			assertEquals(1, map.mapView.level.entries.views.size());
			assertEquals(1, map.mapView.level.cursor.tile.type);
			end2 = System.currentTimeMillis() + 30000;
			while (!map.confirmButton.visible && System.currentTimeMillis() < end2) {
				d.frames(1);
			}
			assertTrue(map.confirmButton.visible);
			// the die panel (toolbar 5) picks face 1 (its first cell, button 14, paid in gold): the
			// die rolls a one, the party steps onto the small money box, the box opens, and the
			// goto's reply (1106) deals the box's rewards face down (app.effect3.EffectScene), the
			// stand-in's gold first
			int gold = d.game().getGold();
			int price = rollOne(d, map);
			app.effect3.EffectScene picker = picker(d);
			// the first chosen die costs nothing (the seed's FBPrice at no die used less one), the
			// box pays its gold (gold|100) on the server, whose amounts the game shows
			assertEquals(0, price);
			assertEquals(gold + 100, d.game().getGold());
			assertEquals(gold + 100, d.server.amount("acc", "FBMoney"));
			assertEquals(9, map.mapView.level.cursor.tile.type);
			assertTrue(!map.mapView.level.cursor.tile.isEnabled());
			assertEquals("gold", picker.rewardKey.value);
			assertEquals(100, picker.rewardIndex);
			assertEquals(5, picker.view.adapter.size());
			// a tap on the first card (button 19, once the cards lie shut) deals the five: the
			// stand-in's reward lies under the tapped card, which opens (EffectCallback 2 flies
			// its icon to the map's toolbar) and the picker's close (21) shows
			app.effect3.Player chosen = takeFirstCard(d, picker);
			assertTrue(chosen.chosen);
			assertEquals(100, chosen.shownAmount);
			assertNull(d.between(() -> overlay(d, app.effect3.EffectScene.class)));
			assertEquals(2, map.currentState);
			// a second roll of one (the chosen die's price, 10 gold, taken on the server too)
			// reaches the final chest (24, RetryAction), which pays its gold (gold|500) and starts
			// the hunt's map again: once the chest's goto is answered, the shown map is the fresh
			// grid, its cursor on the start, and no cards are dealt
			TileMap chestMap = map.mapView.level;
			int price2 = rollOne(d, map);
			assertEquals(10, price2);
			end2 = System.currentTimeMillis() + 30000;
			while (map.mapView.level == chestMap && System.currentTimeMillis() < end2) {
				d.frames(1);
			}
			d.frames(60);
			assertSame(d.game().treasure.grid, map.mapView.level);
			assertEquals(1, map.mapView.level.cursor.tile.type);
			assertNull(d.between(() -> overlay(d, app.effect3.EffectScene.class)));
			int gold2 = gold + 100 - price2 + 500;
			assertEquals(gold2, d.game().getGold());
			assertEquals(gold2, d.server.amount("acc", "FBMoney"));
			// a third roll of one walks the new map from its start onto its box, whose goto names
			// the box's tile ("1,1,0"): the box pays again
			int price3 = rollOne(d, map);
			picker = picker(d);
			assertEquals(9, map.mapView.level.cursor.tile.type);
			assertEquals(100, picker.rewardIndex);
			int gold3 = gold2 - price3 + 100;
			assertEquals(gold3, d.game().getGold());
			assertEquals(gold3, d.server.amount("acc", "FBMoney"));
			// then the plain roll (the confirm button, 3) costs nothing: any roll from the box
			// reaches the chest, whose goto is made without a chosen die
			takeFirstCard(d, picker);
			chestMap = map.mapView.level;
			end2 = System.currentTimeMillis() + 30000;
			while (!map.confirmButton.visible && System.currentTimeMillis() < end2) {
				d.frames(1);
			}
			d.tapElement(map.cityTitle, 3);
			end2 = System.currentTimeMillis() + 60000;
			while (map.mapView.level == chestMap && System.currentTimeMillis() < end2) {
				d.frames(1);
			}
			assertEquals(gold3 + 500, d.game().getGold());
			assertEquals(gold3 + 500, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}

	/**
	 * An enter the server refuses leaves the player logged in. The map is entered and left (the
	 * toolbar's exit, 17, and its dialog's confirm: exit 1117, which starts the server's
	 * cooldown); the list's clear button (61) and its dialog's confirm pay the cooldown off on both
	 * sides (clearcd 1104); the map is swept (the cell's button 90 and the dialog's confirm: sweep
	 * 1118), which starts the server's cooldown again while the game's, counted from the hunt's
	 * start, stays over; then the map is picked again: the server refuses the enter (1103) with a
	 * positive code, and the player stays on the map (#10), logged in.
	 */
	@Test
	public void anEnterTheServerRefusesKeepsThePlayerLoggedIn() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			int uid = d.game().player.userId;
			FirstGuideSteps.firstSteps(d);
			openMapList(d);
			d.frames(20);
			d.tapElement(d.between(() -> cell(d)).scene, 89);
			assertTrue(d.waitForScene(10, 600));
			VillageScene map = (VillageScene) d.scene();
			long end = System.currentTimeMillis() + 60000;
			while (!(map.currentState == 2 && map.confirmButton.visible) && System.currentTimeMillis() < end) {
				d.frames(1);
			}
			d.tapElement(map.toolbar, 17);
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);
			assertTrue(d.waitForScene(4, 600));
			for (int i = 0; i < 600 && ((app.game.behavior.GameScene) d.scene()).overlay == null; i++) {
				d.frames(1);
			}
			d.frames(60);
			TownScene list = openMapList(d);
			d.frames(20);
			d.tapElement(list.scene, 61);
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);
			end = System.currentTimeMillis() + 30000;
			while (list.pending >= 0 && System.currentTimeMillis() < end) {
				d.frames(1);
			}
			d.tapElement(d.between(() -> cell(d)).scene, 90);
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);
			for (int i = 0; i < 300 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.frames(60);
			d.tapElement(d.between(() -> cell(d)).scene, 89);
			assertTrue(d.waitForScene(10, 600));
			// the refused enter's reply comes once the map is built (state 0); the game plays on
			VillageScene again = (VillageScene) d.scene();
			end = System.currentTimeMillis() + 60000;
			while (again.currentState != 2 && d.scene() == again && System.currentTimeMillis() < end) {
				d.frames(1);
			}
			d.frames(60);
			assertEquals(10, d.scene().index);
			assertEquals(uid, d.game().player.userId);
		} finally {
			d.stop();
		}
	}

	/** Waits for the reward picker a box's goto deals (app.effect3.EffectScene). */
	static app.effect3.EffectScene picker(GameDriver d) {
		app.effect3.EffectScene picker = null;
		long end = System.currentTimeMillis() + 90000;
		while (picker == null && System.currentTimeMillis() < end) {
			d.frames(1);
			picker = d.between(() -> overlay(d, app.effect3.EffectScene.class));
		}
		assertNotNull(picker);
		return picker;
	}

	/**
	 * Taps the picker's first card (button 19) once the cards lie shut, then the picker's close
	 * (21) once it shows, and waits for the picker to go; the card's entry.
	 */
	static app.effect3.Player takeFirstCard(GameDriver d, app.effect3.EffectScene picker) {
		app.effect3.EffectStage card = (app.effect3.EffectStage) picker.view.children.get(0);
		long end = System.currentTimeMillis() + 30000;
		while (card.currentState != 1 && System.currentTimeMillis() < end) {
			d.frames(1);
		}
		assertEquals(1, card.currentState);
		d.tapElement(card.scene, 19);
		end = System.currentTimeMillis() + 30000;
		while (!picker.scene.findById(21).visible && System.currentTimeMillis() < end) {
			d.frames(1);
		}
		assertTrue(picker.scene.findById(21).visible);
		d.frames(30);
		d.tapElement(picker.scene, 21);
		end = System.currentTimeMillis() + 20000;
		while (d.between(() -> overlay(d, app.effect3.EffectScene.class)) != null && System.currentTimeMillis() < end) {
			d.frames(1);
		}
		return (app.effect3.Player) picker.view.adapter.get(0);
	}

	/**
	 * Once the confirm button shows (no move under way), opens the die panel (toolbar 5) and
	 * picks face 1 (button 14, paid in gold); the price the panel took.
	 */
	static int rollOne(GameDriver d, VillageScene map) {
		long end = System.currentTimeMillis() + 30000;
		while (!map.confirmButton.visible && System.currentTimeMillis() < end) {
			d.frames(1);
		}
		d.tapElement(map.cityTitle, 5);
		app.village.scene.VillageScene dice = null;
		end = System.currentTimeMillis() + 20000;
		while (dice == null && System.currentTimeMillis() < end) {
			d.frames(1);
			dice = d.between(() -> overlay(d, app.village.scene.VillageScene.class));
		}
		d.frames(60);
		int price = d.game().treasure.getFirstCost();
		d.tapElement(dice.scene, 14);
		return price;
	}

	/** The first map cell of the map list. */
	static ItemIconScene cell(GameDriver d) {
		TownScene list = overlay(d, TownScene.class);
		for (int i = 0; i < list.grid.children.size(); i++) {
			if (list.grid.children.get(i) instanceof ItemIconScene) {
				return (ItemIconScene) list.grid.children.get(i);
			}
		}
		return null;
	}

	/** The first widget of a class shown over the screens, or null. */
	static <T> T overlay(GameDriver d, Class<T> type) {
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			Object child = d.game().rootScreen.children.get(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	/** Taps the function menu's entry 31 and waits for the map list (TownScene). */
	static TownScene openMapList(GameDriver d) {
		d.tapMenu(31);
		TownScene list = null;
		long end = System.currentTimeMillis() + 20000;
		while (list == null && System.currentTimeMillis() < end) {
			d.frames(1);
			list = d.between(() -> overlay(d, TownScene.class));
		}
		return list;
	}
}
