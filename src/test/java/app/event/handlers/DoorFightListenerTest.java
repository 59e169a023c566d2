package app.event.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.battle.effect.PulseEffect;
import app.config.AppState;
import app.dragon.data.DragonData;
import app.game.behavior.CityScene;
import app.game.behavior.GameScene;
import app.json.JsonObject;
import app.layout2.TiledImageLayer;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Margin;
import app.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Dragon, the door world #69 (DoorWorldScreen). The island's sky door
 * (app/battle/effect/PulseEffect, made by CityScene on the own island) opens #69 while the sky
 * world is locked. A tap on a door opens its card (DoorDetailScreen, layout 172 window 2), whose
 * button (2) hands the door to DoorFightListener: it sends the door's fight (villagecp/dragon
 * fight, 11203), whose reply (ReportEventHandler) takes the gate into the dragon data and plays
 * the fight (#9) under both sides' names and levels. The result's button 9 (VillageScreen) leads
 * back to #69, which asks for the gate and shows the doors passed; once the ninth is won, #69
 * shows the sky card (SkyScreen) and the island's sky door opens the sky world #67.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorFightListenerTest {

	@Test
	public void theWonDoorsLeadToTheSkyWorld() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			start.PetSetup.inFormationAtHome(d, 101);
			DoorWorldScreen doors = openDoors(d);
			assertEquals(49001, d.game().dragonData.dunId);
			assertEquals(9, doors.doorList.size());
			DragonData dragon = d.game().dragonData;
			app.battle2.BattleScene battle = fight(d, doors, 0);
			// the role's pet (species 101: hp 100, attack 20, defence 10) fells the guard (the
			// campaign's first stage's enemy: hp 40, attack 30, defence 2) in three hits, taking two
			assertEquals(5, battle.state.turnOrder.size());
			assertEquals(49001, doors.detailScreen.doorData.value);
			assertEquals(49002, dragon.dunId);
			assertEquals(1, dragon.gateTimes);
			// the fight played to its end under both sides' names and levels (BattleScene, layout 53)
			assertEquals(d.game().player.userName.value, ((TiledImageLayer) battle.sceneGraph.findById(5)).image.value);
			assertEquals("door 49001", ((TiledImageLayer) battle.sceneGraph.findById(9)).image.value);
			assertEquals("Lv.1", ((TiledImageLayer) battle.sceneGraph.findById(10)).image.value);
			// the result's button 9 leads back to #69, which asks for the gate and shows the passed
			// door as passed (frame 1 of its animation) and the next as open
			doors = back(d);
			assertEquals(1, ((Sprite) doors.doorList.get(0)).frameIndex);
			assertEquals(0, ((Sprite) doors.doorList.get(1)).frameIndex);
			assertEquals(49002, gate(d).getInt(new Text("DunId")));
			// the other eight doors, one after another, open the sky world (DragonData.isUnlocked):
			// #69 shows its card (SkyScreen), whose button (14) closes it, and the island's sky door
			// then opens the sky world #67
			for (int i = 1; i < 9; i++) {
				fight(d, doors, i);
				doors = back(d);
			}
			assertEquals(49010, dragon.dunId);
			assertEquals(49010, gate(d).getInt(new Text("DunId")));
			assertEquals(1, ((Sprite) doors.doorList.get(8)).frameIndex);
			d.tapElement(((SkyScreen) shown(d, SkyScreen.class)).scene, 14);
			d.frames(30);
			d.tapElement(d.game().screens.layer, 10);
			assertTrue(d.waitForScene(4, 100));
			d.frames(30);
			tapSkyDoor(d);
			assertTrue(d.waitForScene(67, 100));
		} finally {
			d.stop();
		}
	}

	/**
	 * From the home island: the door world #69 as a second visit shows it, once it takes taps (the
	 * first visit plays the intro and asks for no gate, DoorWorldScreen state 3; the switcher's next
	 * button (10) leads back to the island, as #69 keeps no history).
	 */
	static DoorWorldScreen openDoors(GameDriver d) {
		tapSkyDoor(d);
		waitForDoors(d);
		assertEquals(0, d.game().dragonData.dunId);
		d.tapElement(d.game().screens.layer, 10);
		assertTrue(d.waitForScene(4, 100));
		d.frames(30);
		// the next visit asks for the gate (villagecp/dragon getGateInfo, 11204)
		tapSkyDoor(d);
		return waitForDoors(d);
	}

	/** The door world #69, once it takes taps (its state 4). */
	static DoorWorldScreen waitForDoors(GameDriver d) {
		assertTrue(d.waitForScene(69, 300));
		DoorWorldScreen doors = (DoorWorldScreen) d.scene();
		for (int i = 0; i < 300 && (doors.currentState != 4 || !doors.active); i++) {
			d.frames(1);
		}
		assertEquals(4, doors.currentState);
		return doors;
	}

	/** Taps door index and its card's button: the door's fight (#9), played to its end. */
	static app.battle2.BattleScene fight(GameDriver d, DoorWorldScreen doors, int index) {
		tapDoor(d, doors, index);
		assertTrue(d.waitForScene(9, 300));
		app.battle2.BattleScene battle = (app.battle2.BattleScene) d.scene();
		for (long end = System.currentTimeMillis() + 120000; (battle.state == null || !battle.state.finished) && System.currentTimeMillis() < end; d.frames(1)) {
		}
		assertTrue(battle.state.finished);
		return battle;
	}

	/** On a door fight's result (VillageScreen, layout 54): its button 9, back to the door world. */
	static DoorWorldScreen back(GameDriver d) {
		d.tapElement(((VillageScreen) shown(d, VillageScreen.class)).scene, 9);
		return waitForDoors(d);
	}

	/** A popup of the type given, once shown (faded in, and a few frames on). */
	static Object shown(GameDriver d, Class<?> type) {
		Object found = null;
		for (int i = 0; i < 300 && (found == null || ((app.ui.Widget) found).hasPendingTasks()); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				Object child = d.game().rootScreen.children.get(c);
				found = type.isInstance(child) ? child : found;
			}
		}
		assertNotNull(type.getSimpleName(), found);
		d.frames(30);
		return found;
	}

	/** The role's gate as the stand-in tells it (getGateInfo): the door reached and the fights made. */
	static JsonObject gate(GameDriver d) throws Exception {
		JsonObject params = new JsonObject();
		params.put(new Text("op"), new Text("getGateInfo"));
		return d.ask(AppState.getInstance().auth, "villagecp", "dragon", params).getObject(new Text("myGate"));
	}

	/**
	 * On the home island (#4): drags the map until the sky door lies on the free middle of the
	 * screen (320, 290, below the HUD's buttons) once it takes taps (its state 1), and taps it.
	 */
	public static void tapSkyDoor(GameDriver d) {
		CityScene island = ((GameScene) d.scene()).view;
		for (int i = 0; i < 300 && (island.skyDoor == null || island.skyDoor.state != 1); i++) {
			d.frames(1);
		}
		PulseEffect door = island.skyDoor;
		int x = 0;
		int y = 0;
		for (int i = 0; i < 12; i++) {
			Rect r = island.camera.getPartBounds(door.primary, 0);
			x = r.x + r.width / 2;
			y = r.y + r.height / 2;
			if (Math.abs(x - 320) <= 16 && Math.abs(y - 290) <= 24) {
				break;
			}
			d.drag(470 * GameDriver.SCALE, 300 * GameDriver.SCALE, (470 + 320 - x) * GameDriver.SCALE, (300 + 290 - y) * GameDriver.SCALE);
		}
		d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
	}

	/** Taps door index on #69 and, once its card (DoorDetailScreen) shows, the card's button. */
	private static void tapDoor(GameDriver d, DoorWorldScreen doors, int index) {
		Sprite door = (Sprite) doors.doorList.get(index);
		Margin box = (Margin) door.frameList.get(0);
		d.tap((door.screenX + box.left + box.bottom / 2) * GameDriver.SCALE,
				(door.screenY + box.top + box.offsetX / 2) * GameDriver.SCALE);
		for (int i = 0; i < 100 && doors.detailScreen == null; i++) {
			d.frames(1);
		}
		d.frames(10);
		Rect button = doors.detailScreen.findById(1);
		d.tap((button.x + button.width / 2) * GameDriver.SCALE, (button.y + button.height / 2) * GameDriver.SCALE);
	}

	/**
	 * A door beyond the one reached: its card shows the button without states (DoorDetailScreen.onShow),
	 * so a tap on it sends no fight, and the gate stays in the game and in the stand-in. The door
	 * reached, fought with no pet in the formation, is lost: the gate stays and nothing is paid.
	 */
	@Test
	public void aDoorNotYetOpenOrLostLeavesTheGate() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			DoorWorldScreen doors = openDoors(d);
			int shown = d.game().rootScreen.children.size();
			tapDoor(d, doors, 4);
			assertEquals(49005, doors.detailScreen.doorData.value);
			d.frames(30);
			assertEquals(69, d.scene().index);
			// no refusal's message (MatchScreen) either
			assertEquals(shown, d.game().rootScreen.children.size());
			assertEquals(0, d.game().dragonData.gateTimes);
			assertEquals(0, gate(d).getInt(new Text("times")));
			assertEquals(49001, gate(d).getInt(new Text("DunId")));
			int money = d.server.amount("acc", "money");
			fight(d, doors, 0);
			back(d);
			assertEquals(49001, d.game().dragonData.dunId);
			assertEquals(49001, gate(d).getInt(new Text("DunId")));
			assertEquals(money, d.server.amount("acc", "money"));
			assertEquals(money, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}
}
