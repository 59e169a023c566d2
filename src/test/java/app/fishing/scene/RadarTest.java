package app.fishing.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import app.ui.guild.GuildShopScreen;
import app.ui.guild.ShopEntryScreen;
import app.guild.subscreen.GuildWorldSubscreen;
import app.scene.state.CityScreen;
import app.ui.Group;
import app.ui.profile.ProfileTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;

/**
 * Pet radar and catching: the city hall's entry 15 on the home island opens the city map
 * (#5, CityScreen), whose radar button (14) opens VillageMap (CityScreen's step 3 calls
 * initVillage); it asks for a search (villagecp/catch2 search, 1501), and the sweep reveals the
 * wild pets. A tap on a blip opens its popup, whose buttons catch it (7; 6 with an egg) or abandon
 * it (9). A catch (1503) holds by the server's roll against the pet's catch rate; a caught pet
 * joins the roster and flies to the city map. Either way the pet leaves the radar. The city map's
 * level button (1) opens the radar's upgrade panel (Player), whose button 52 buys the next level;
 * the fast catch (CatchScene, the map's button 12 for a role holding an item of kind 10, which the
 * player buys in the guild shop first) sweeps a number of times and catches only the pets its
 * filters let through (catch2 fastcatch, 1506).
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	@Test
	public void theRadarFindsWildPetsThatTheCatchButtonCatches() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageMap radar = openRadar(d);
			int pets = d.game().petData.pets.getActiveCount();
			// each catch may fail by the roll; the radar shows at least four pets
			for (int tries = 0; tries < 4 && d.game().petData.pets.getActiveCount() == pets; tries++) {
				ScanPoint pet = showPopup(d, radar);
				Text id = Text.valueOf(pet.scanData.id);
				d.tapElement(radar.mapLayer, 7);
				for (int i = 0; i < 200 && d.game().catching.state.viewStack.contains(id); i++) {
					d.frames(1);
				}
				assertFalse("the pet leaves the radar", d.game().catching.state.viewStack.contains(id));
				assertTrue(radar.markers.views.indexOf(pet) < 0);
				settle(d, radar);
			}
			assertEquals(pets + 1, d.game().petData.pets.getActiveCount());
		} finally {
			d.stop();
		}
	}

	@Test
	public void anAbandonedPetLeavesTheRadar() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageMap radar = openRadar(d);
			int pets = d.game().petData.pets.getActiveCount();
			ScanPoint pet = showPopup(d, radar);
			Text id = Text.valueOf(pet.scanData.id);
			d.tapElement(radar.mapLayer, 9);
			for (int i = 0; i < 200 && d.game().catching.state.viewStack.contains(id); i++) {
				d.frames(1);
			}
			assertFalse(d.game().catching.state.viewStack.contains(id));
			assertTrue(radar.markers.views.indexOf(pet) < 0);
			assertEquals(pets, d.game().petData.pets.getActiveCount());
			// the next pet's popup opens as the first did (as after a catch that failed)
			settle(d, radar);
			ScanPoint next = showPopup(d, radar);
			assertTrue(next != pet);
		} finally {
			d.stop();
		}
	}

	@Test
	public void theUpgradeButtonRaisesTheRadarLevelUpToTheLast() throws Exception {
		GameDriver d = new GameDriver();
		try {
			CityScreen city = openCity(d);
			for (int level = 1; level < 3; level++) {
				assertEquals(level, d.game().catching.state.radarIndex);
				// the radar's level button (1) shows the next level's price (the PetCatch seed)
				Player panel = upgradePanel(d, city);
				assertNotNull("the level button opens the upgrade panel", panel);
				// its upgrade button (52) sends catch2 radaruplevel (1505); the reply's user brings the level
				PetSetup.press(d, panel.layer.computeRect(52));
				for (int i = 0; i < 200 && d.game().catching.state.radarIndex == level; i++) {
					d.frames(1);
				}
				for (int i = 0; i < 600 && d.game().rootScreen.children.size() > 1; i++) {
					d.frames(1);
				}
			}
			assertEquals(3, d.game().catching.state.radarIndex);
			// levels 2 and 3 cost their RadarRule FBPrice, 10 and 20 of the 100 gold
			assertEquals(70, d.game().getGold());
			// the last level (PetCatch has three) has no next one: a notice instead of the panel
			assertNull(upgradePanel(d, city));
		} finally {
			d.stop();
		}
	}

	/** Taps the city map's level button (1); the upgrade panel it opens, or null. */
	private static Player upgradePanel(GameDriver d, CityScreen city) {
		PetSetup.press(d, city.cityLayer.computeRect(1));
		Player panel = null;
		for (int i = 0; i < 40 && (panel == null || panel.hasPendingTasks()); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof Player) {
					panel = (Player) d.game().rootScreen.children.get(c);
				}
			}
		}
		d.frames(10);
		return panel;
	}

	@Test
	public void theFastCatchKeepsToItsStarFilter() throws Exception {
		GameDriver d = new GameDriver();
		try {
			buyFastCatchItem(d);
			CityScreen city = cityFromIsland(d);
			int pets = d.game().petData.pets.getActiveCount();
			// The star filter as an earlier visit left it on: its switch (33) keeps no second state
			// in the placeholder layout (a push button), so a press turns it off again
			d.game().catching.state.filterStar = true;
			// the fast catch button (12) sets the city screen's next step to 4, which opens the
			// fast catch (CatchScene), since the player holds an item of kind 10
			d.tapElement(city.cityLayer, 12);
			app.fishing.scene.catching.CatchScene fast = null;
			for (int i = 0; i < 100 && (fast == null || fast.hasPendingTasks()); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof app.fishing.scene.catching.CatchScene) {
						fast = (app.fishing.scene.catching.CatchScene) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("step 4 opens the fast catch", fast);
			d.frames(10);
			// the sweeps offered are those the saved-up time allows (PetCatch: TimeMax / Time + 1);
			// one fewer (29); only pets of five stars (41 raises the star filter): the radar of
			// level 1 finds pets of one or two stars
			assertEquals(9, fast.catchCount);
			PetSetup.press(d, fast.root.computeRect(29));
			for (int i = 0; i < 5; i++) {
				PetSetup.press(d, fast.root.computeRect(41));
			}
			assertEquals(8, fast.catchCount);
			assertTrue(d.game().catching.state.filterStar);
			assertEquals(5, d.game().catching.state.minStar);
			// go (52): catch2 fastcatch (1506); CatchHandler lists the sweep's pets
			PetSetup.press(d, fast.root.computeRect(52));
			for (int i = 0; i < 200 && fast.groups == null; i++) {
				d.frames(1);
			}
			assertNotNull(fast.groups);
			assertEquals(8, fast.groups.items.size());
			for (int g = 0; g < fast.groups.items.size(); g++) {
				app.fishing.scene.catching.SpotGroup sweep = (app.fishing.scene.catching.SpotGroup) fast.groups.items.get(g);
				assertTrue(sweep.items.size() > 0);
				for (int i = 0; i < sweep.items.size(); i++) {
					assertFalse(((app.fishing.scene.catching.CatchEntry) sweep.items.get(i)).caught);
				}
			}
			assertEquals(pets, d.game().petData.pets.getActiveCount());
		} finally {
			d.stop();
		}
	}

	/**
	 * Once the fast catch has shown its last sweep, its label sums up each pet caught (level,
	 * stars, name), or tells that none was caught, and the requests' batch CatchHandler took is
	 * let go.
	 */
	@Test
	public void theFastCatchSumsUpItsSweeps() throws Exception {
		GameDriver d = new GameDriver();
		try {
			buyFastCatchItem(d);
			CityScreen city = cityFromIsland(d);
			d.tapElement(city.cityLayer, 12);
			app.fishing.scene.catching.CatchScene fast = null;
			for (int i = 0; i < 100 && (fast == null || fast.hasPendingTasks()); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof app.fishing.scene.catching.CatchScene) {
						fast = (app.fishing.scene.catching.CatchScene) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("step 4 opens the fast catch", fast);
			d.frames(10);
			int batch = d.game().session.batchDepth;
			PetSetup.press(d, fast.root.computeRect(52));
			for (int i = 0; i < 200 && fast.groups == null; i++) {
				d.frames(1);
			}
			assertNotNull(fast.groups);
			// one sweep is shown every 16 frames
			for (int i = 0; i < 600 && fast.battle.adapter.size() < fast.groups.items.size(); i++) {
				d.frames(1);
			}
			d.frames(5);
			String shown = ((app.layout2.AnimatedLayer) fast.root.findById(3)).name.value;
			int caught = 0;
			for (int g = 0; g < fast.groups.items.size(); g++) {
				app.fishing.scene.catching.SpotGroup sweep = (app.fishing.scene.catching.SpotGroup) fast.groups.items.get(g);
				for (int i = 0; i < sweep.items.size(); i++) {
					app.fishing.scene.catching.CatchEntry entry = (app.fishing.scene.catching.CatchEntry) sweep.items.get(i);
					if (entry.caught) {
						caught++;
						assertTrue(shown, shown.contains(entry.getLabel().value));
					}
				}
			}
			if (caught == 0) {
				assertTrue(shown, shown.endsWith(m.av.pet.PetTemplates.findPet(330615).value));
			}
			assertEquals(batch, d.game().session.batchDepth);
		} finally {
			d.stop();
		}
	}

	/**
	 * From the start, buys the fast catch's item (kind 10) in the guild shop (#61, the game's shop
	 * of bag items: ShopEntryScreen's numeric types): the guild is made by taps (ProfileTest), its
	 * bar's button 18 opens the shop, an offer's button 6 buys it (actShopBuy, 7037) for its price in
	 * shop points; the switcher's back button (25) leads back to the island.
	 */
	/** The guild bar's shop button (18) opens the guild shop (#61); waits until its offers are laid out. */
	public static GuildShopScreen openShop(GameDriver d, GuildWorldSubscreen town) {
		d.tapElement(town.worldMap.mapView, 18);
		assertTrue("the guild shop did not open", d.waitForScene(61, 300));
		GuildShopScreen shop = (GuildShopScreen) d.scene();
		for (int i = 0; i < 300 && (shop.petTab == null || shop.petTab.hasPendingTasks()); i++) {
			d.frames(1);
		}
		d.frames(30);
		return shop;
	}

	static void buyFastCatchItem(GameDriver d) {
		d.frames(30);
		d.toHome();
		d.frames(30);
		GuildShopScreen shop = openShop(d, ProfileTest.createGuild(d, "catchers"));
		int points = d.game().guild.myGuildShop.points;
		ShopEntryScreen offer = null;
		for (int i = 0; i < shop.petTab.children.size(); i++) {
			ShopEntryScreen cell = (ShopEntryScreen) shop.petTab.children.get(i);
			if (cell.shopEntry.isNumericType() && Integer.parseInt(cell.shopEntry.type.value) == 10) {
				offer = cell;
			}
		}
		assertNotNull("the guild shop offers the item", offer);
		d.tapElement(offer.screenState, 6);
		for (int i = 0; i < 300 && d.game().giftCounter.getCount(10) == 0; i++) {
			d.frames(1);
		}
		assertEquals(offer.shopEntry.amount, d.game().giftCounter.getCount(10));
		// the stand-in's bag (the login's myGiftStuff) holds what the game's bag holds
		assertEquals(d.game().giftCounter.getCount(10), d.server.stuff("acc", "10"));
		assertEquals(points - offer.shopEntry.extra, d.game().guild.myGuildShop.points);
		// the switcher's next button (10) leads back to the guild (#38), whose bar's button 4 leads home
		d.frames(30);
		d.tapElement(d.game().screens.layer, 10);
		assertTrue(d.waitForScene(38, 300));
		GuildWorldSubscreen town = (GuildWorldSubscreen) d.scene();
		for (int i = 0; i < 300 && (town.worldMap == null || town.worldMap.hasPendingTasks()); i++) {
			d.frames(1);
		}
		d.frames(30);
		d.tapElement(town.worldMap.mapView, 4);
		assertTrue("back on the island", d.waitForScene(4, 300));
		for (int i = 0; i < 600 && (((app.game.behavior.GameScene) d.scene()).phase != 5 || !d.scene().active); i++) {
			d.frames(1);
		}
		d.frames(30);
	}

	/** From the start to the city map (#5), through the city hall's menu. */
	static CityScreen openCity(GameDriver d) {
		d.frames(30);
		d.toHome();
		return cityFromIsland(d);
	}

	/** From the home island to the city map (#5), through the city hall's menu. */
	static CityScreen cityFromIsland(GameDriver d) {
		// the city map's requests go to the url the server choice (#13) leaves here (CityMapTest)
		d.tapBuilding(3001, 15);
		CityScreen city = null;
		for (int i = 0; i < 300 && (city == null || !d.scene().active); i++) {
			d.frames(1);
			city = (CityScreen) Group.findChildAt(d.scene(), d.game().overlayId, false);
		}
		assertNotNull("the city map #5 did not open; the newest scene is " + d.scene().index, city);
		d.frames(20);
		return city;
	}

	/** From the start to the radar over the city map. */
	static VillageMap openRadar(GameDriver d) {
		CityScreen city = openCity(d);
		// the radar button (14) sets the city screen's next step to 3, which opens the radar (the
		// HUD drawn over the map, GameHud on the same layout 39, leaves its element 14 alone)
		d.tapElement(city.cityLayer, 14);
		VillageMap radar = null;
		for (int i = 0; i < 100 && radar == null; i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof VillageMap) {
					radar = (VillageMap) d.game().rootScreen.children.get(c);
				}
			}
		}
		assertNotNull("the radar button opens the radar", radar);
		return radar;
	}

	/** Waits for the sweep to reveal a pet, taps its blip and waits for its popup. */
	static ScanPoint showPopup(GameDriver d, VillageMap radar) {
		ScanPoint seen = null;
		for (int i = 0; i < 300 && seen == null; i++) {
			d.frames(1);
			for (int m = 0; radar.markers != null && m < radar.markers.views.size(); m++) {
				ScanPoint point = (ScanPoint) radar.markers.views.get(m);
				if (point.selected) {
					seen = point;
				}
			}
		}
		assertNotNull("the sweep reveals a wild pet", seen);
		// a notice of the last catch that is still shown takes the first tap (it closes on a tap)
		for (int t = 0; t < 3 && radar.selectedMarker == null; t++) {
			d.tap(seen.scanPoint.screenX * GameDriver.SCALE, seen.scanPoint.screenY * GameDriver.SCALE);
			for (int i = 0; i < 40 && radar.selectedMarker == null; i++) {
				d.frames(1);
			}
		}
		// blips may overlap: the popup is that of the first revealed blip under the tap
		assertNotNull("the tap opens a pet's popup", radar.selectedMarker);
		// the popup slides in before its buttons take a press
		d.frames(20);
		return radar.selectedMarker;
	}

	/** Waits until the popup and the notices have gone. */
	private static void settle(GameDriver d, VillageMap radar) {
		for (int i = 0; i < 600 && (radar.mapLayer.alpha != 16777215 || d.game().rootScreen.children.size() > 2); i++) {
			d.frames(1);
		}
	}
}
