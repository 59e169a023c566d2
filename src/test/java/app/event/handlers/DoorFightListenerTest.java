package app.event.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.battle.effect.PulseEffect;
import app.dragon.data.DragonData;
import app.game.behavior.CityScene;
import app.game.behavior.GameScene;
import app.layout2.TiledImageLayer;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.sprite.Margin;
import app.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 44 (dragon), the door world #69 (DoorWorldScreen). The island's sky door
 * (app/battle/effect/PulseEffect, made by CityScene on the own island) opens #69 while the sky
 * world is locked. A tap on a door opens its card (DoorDetailScreen, layout 172 window 2), whose
 * button (2) hands the door to DoorFightListener: it sends the door's fight (villagecp/dragon
 * fight, 11203), whose reply (ReportEventHandler) takes the gate into the dragon data and plays
 * the fight (#9) under both sides' names and levels.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorFightListenerTest {

	@Test
	public void fightingTheFirstDoorOpensTheNext() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			// the first visit plays the intro and asks for no gate (DoorWorldScreen state 3)
			tapSkyDoor(d);
			assertTrue(d.waitForScene(69, 100));
			DoorWorldScreen doors = (DoorWorldScreen) d.scene();
			for (int i = 0; i < 300 && (doors.currentState != 4 || !doors.active); i++) {
				d.frames(1);
			}
			assertEquals(4, doors.currentState);
			assertEquals(0, d.game().dragonData.dunId);
			// the switcher's next button (10) leads back to the island (#69 keeps no history)
			d.tapElement(d.game().screens.layer, 10);
			assertTrue(d.waitForScene(4, 100));
			d.frames(30);
			// the next visit asks for the gate (villagecp/dragon getGateInfo, 11204)
			tapSkyDoor(d);
			assertTrue(d.waitForScene(69, 100));
			doors = (DoorWorldScreen) d.scene();
			for (int i = 0; i < 300 && (doors.currentState != 4 || !doors.active); i++) {
				d.frames(1);
			}
			assertEquals(49001, d.game().dragonData.dunId);
			assertEquals(9, doors.doorList.size());
			tapDoor(d, doors, 0);
			assertEquals(49001, doors.detailScreen.doorData.value);
			assertTrue(d.waitForScene(9, 300));
			DragonData dragon = d.game().dragonData;
			assertEquals(49002, dragon.dunId);
			assertEquals(1, dragon.gateTimes);
			// the fight plays to its end under both sides' names and levels (BattleScene, layout 53)
			app.battle2.BattleScene battle = (app.battle2.BattleScene) d.scene();
			for (long end = System.currentTimeMillis() + 120000; (battle.state == null || !battle.state.finished) && System.currentTimeMillis() < end; d.frames(1)) {
			}
			assertTrue(battle.state.finished);
			assertEquals(d.game().player.userName.value, ((TiledImageLayer) battle.sceneGraph.findById(5)).image.value);
			assertEquals("door 49001", ((TiledImageLayer) battle.sceneGraph.findById(9)).image.value);
			assertEquals("Lv.1", ((TiledImageLayer) battle.sceneGraph.findById(10)).image.value);
		} finally {
			d.stop();
		}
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

	/** A door beyond the one reached is refused by the server: the gate stays and no fight plays. */
	@Test
	public void aDoorNotYetOpenIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			tapSkyDoor(d);
			assertTrue(d.waitForScene(69, 100));
			DoorWorldScreen doors = (DoorWorldScreen) d.scene();
			for (int i = 0; i < 300 && (doors.currentState != 4 || !doors.active); i++) {
				d.frames(1);
			}
			// the card of a door past the gate shows its button without states (DoorDetailScreen.onShow):
			// it takes no tap, so the test makes the button's call to reach the server's refusal
			DoorFightListener fight = new DoorFightListener();
			fight.owner = doors;
			fight.action = 1;
			HeatList door = new HeatList();
			door.value = 49005;
			d.between(() -> {
				fight.onComplete(door);
				return null;
			});
			for (int i = 0; i < 100 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.frames(30);
			assertEquals(69, d.scene().index);
			assertEquals(0, d.game().dragonData.gateTimes);
		} finally {
			d.stop();
		}
	}
}
