package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.at.event.BaseAction;
import app.layout2.AnimatedLayer;
import app.map.screen.GameScreen;
import app.mathutil.Point2;
import app.scene.village.FurnaceTest;
import app.scene.village.VillageScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The key/door grid. From the furnace door's floors (#49, the door list's choice) the grid
 * button (element 0x35) opens the grid map #20 on the floor the seed table magicJower gave at login
 * (the stand-in's 7 by 7 floor: start, a yellow key off the road, a yellow door). The scene enters
 * through the server (treasure2 enter 1103, the player's fight team 2014); a tap on a cell walks the cursor there: on
 * the key's cell the yellow key is picked up, and the walk to the cell past the door stops at the
 * door, which the key opens. What is left of the grid (a teleport cell stops a walk, the editor's
 * buttons over the grid) is in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class GridWalkTest {

	@Test
	public void aKeyPickedOnTheGridOpensTheDoor() throws Exception {
		GameDriver d = new GameDriver();
		try {
			MapScene scene = openGrid(d);
			assertEquals(1, scene.map.battleState.cursor.action.delay);
			assertEquals(1, scene.map.battleState.cursor.action.extra);
			assertEquals(0, d.game().mapManager.eventSink.getCount(604));
			walkTo(d, scene, 2, 2);
			long end = System.currentTimeMillis() + 30000;
			while (d.game().mapManager.eventSink.getCount(604) != 1 && System.currentTimeMillis() < end) {
				d.frames(1);
			}
			assertEquals(1, d.game().mapManager.eventSink.getCount(604));

			BaseAction door = scene.map.battleState.cellAt(5, 2);
			assertTrue(door.isReady());
			walkTo(d, scene, 5, 3);
			end = System.currentTimeMillis() + 30000;
			while (d.game().mapManager.eventSink.getCount(604) != 0 && System.currentTimeMillis() < end) {
				d.frames(1);
			}
			assertEquals(0, d.game().mapManager.eventSink.getCount(604));
			d.frames(30);
			// the door is open and the cursor has come down the road to it
			assertFalse(door.isReady());
			assertEquals(5, scene.map.battleState.cursor.action.delay);
		} finally {
			d.stop();
		}
	}

	/** Without a yellow key the walk stops before the door, which stays shut. */
	@Test
	public void theDoorStaysShutWithoutAKey() throws Exception {
		GameDriver d = new GameDriver();
		try {
			MapScene scene = openGrid(d);
			BaseAction door = scene.map.battleState.cellAt(5, 2);
			walkTo(d, scene, 5, 3);
			long end = System.currentTimeMillis() + 30000;
			while ((scene.isMoving() || scene.map.battleState.cursor.action.delay != 5) && System.currentTimeMillis() < end) {
				d.frames(1);
			}
			d.frames(30);
			assertTrue(door.isReady());
			assertEquals(5, scene.map.battleState.cursor.action.delay);
			assertEquals(1, scene.map.battleState.cursor.action.extra);
		} finally {
			d.stop();
		}
	}

	/** A reward cell (type 28) on floor 1 (MapId 0) shows that floor's rewards for its type. */
	@Test
	public void aRewardCellShowsItsFloorsRewards() throws Exception {
		GameDriver d = new GameDriver();
		try {
			openGrid(d);
			GameScreen shown = d.between(() -> {
				BaseAction reward = BaseAction.createAction(28, 0);
				reward.owner = d.game().mapManager.grid;
				reward.execute();
				Object last = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				return (GameScreen) last;
			});
			assertEquals("\u91d1\u5e01+100", ((AnimatedLayer) shown.frame.findById(30)).name.value);
		} finally {
			d.stop();
		}
	}

	/** From the island: door 401 chosen in the door list (its floors, #49), their grid button (0x35) to #20. */
	private static MapScene openGrid(GameDriver d) {
		d.toHome();
		FurnaceTest.chooseDoor(d);
		d.tapElement(((VillageScene) d.scene()).clip, 0x35);
		assertTrue(d.waitForScene(20, 300));
		MapScene scene = (MapScene) d.scene();
		long end = System.currentTimeMillis() + 60000;
		while (scene.state != 2 && System.currentTimeMillis() < end) {
			d.frames(1);
		}
		assertEquals(2, scene.state);
		return scene;
	}

	/**
	 * Holds the screen point over cell (x, y) of the shown floor until the cursor sets off. A
	 * press first moves the view (MapScene.updateCameraFollow) as far as it goes. The point is
	 * taken off the editor's buttons (the top row and the first column of the placeholder HUD,
	 * layout 134 window 0, which the first commit's layout shows only in editor mode) and off the
	 * toolbar. The scene takes a tap only on a step it may move (MapScene.canAutoMove: no
	 * request in flight, such as the chat's poll), so a press that met a busy step is given again.
	 */
	private static void walkTo(GameDriver d, MapScene scene, int x, int y) {
		for (int attempt = 0; attempt < 6; attempt++) {
			d.tap(150 * GameDriver.SCALE, 260 * GameDriver.SCALE);
			d.frames(20);
			BaseAction from = scene.map.battleState.cursor.action;
			Point2 at = null;
			for (int sy = 110; sy < 296 && at == null; sy += 4) {
				for (int sx = 100; sx < 430; sx += 4) {
					Point2 t = scene.map.screenToTile(sx, sy);
					if (t.x == x && t.y == y && (sy < 210 || sx < 190 || sx > 290)) {
						at = new Point2();
						at.x = sx;
						at.y = sy;
						break;
					}
				}
			}
			if (at == null) {
				throw new AssertionError("cell " + x + "," + y + " not on screen");
			}
			d.tap(at.x * GameDriver.SCALE, at.y * GameDriver.SCALE);
			d.frames(10);
			if (scene.isMoving() || scene.map.battleState.cursor.action != from) {
				return;
			}
		}
		throw new AssertionError("the cursor did not set off for " + x + "," + y);
	}
}
