package game.town.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.dialog.TileCell;
import app.json.JsonArray;
import app.model2.Pet;
import app.screen.GameScreen;
import app.village.ui2.ResourceScene;
import app.village.ui2.MenuCallback;
import android.os.SystemClock;
import android.view.MotionEvent;
import engine.BaseRenderer;
import game.gem.Gem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 39 (gems), gem slots on pets. The gem machine #36 (HUD 11) finds a gem (finder 200,
 * 9401); a tap on the machine's slot opens the gem's popup (the slot list's click listener,
 * MenuCallback 1), whose button 52 packs it into the bag (MenuCallback 3: packGem, 9403). The
 * popup cannot open yet: it shows the gem's experience (Gem.totalExp), which reads the gem level
 * table GemInventory.levelMap, and nothing loads that table (no seed names it), so the test
 * makes the pack entry's call. The machine's button 6
 * opens the pet screen #21 on its gem tab (mode 3, TownScene); dragging the bag's gem onto the
 * pet's first slot (the bag grid's long-click listener, PetTradeHandler 0) equips it (gem rig,
 * 9206). The drag is the test's own (drag below): GameDriver.drag's first step moves too far for
 * the grid (GridView) to start a drag from the pressed cell. The bag's size (GemInventory.count) is set by nothing in the
 * first commit; the test gives it six places through the game's loader (loadGems).
 */
@RunWith(RobolectricTestRunner.class)
public class GemSlotTest {

	@Test
	public void aPackedGemIsEquippedOnThePet() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = new Pet();
			pet.petId = 7;
			pet.template = d.game().petData.petSlots.getPetById(101);
			pet.setLevel(10);
			d.between(() -> {
				d.game().petData.pets.addPet(pet, false, false);
				d.game().gems.count = 6;
				d.game().gems.loadGems(new JsonArray());
				return null;
			});
			d.game().player.attributes.set(3, 12500);
			d.tapHud(11);
			assertTrue(d.waitForScene(36, 100));
			ResourceScene machine = (ResourceScene) d.scene();
			for (int i = 0; i < 200 && !machine.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			d.tapElement(machine.mainLayer, 200);
			for (int i = 0; i < 300 && d.game().gemSlots.slots.get(0) == null; i++) {
				d.frames(1);
			}
			Gem found = (Gem) d.game().gemSlots.slots.get(0);
			assertNotNull(found);
			// the pack entry of the slot's popup (MenuCallback 3; the popup itself stops on the gem
			// level table, see the header)
			d.between(() -> {
				machine.queueView.selectedIndex = 0;
				MenuCallback pack = new MenuCallback();
				pack.bind(machine, 3);
				pack.onComplete(found);
				return null;
			});
			for (int i = 0; i < 200 && d.game().gems.bag.slots.get(0) == null; i++) {
				d.frames(1);
			}
			Gem packed = (Gem) d.game().gems.bag.slots.get(0);
			assertNotNull("the packed gem is in the bag", packed);
			assertEquals(101, packed.gemId);
			d.frames(20);

			d.tapElement(machine.mainLayer, 6);
			assertTrue(d.waitForScene(21, 100));
			GameScreen screen = (GameScreen) d.scene();
			TownScene town = (TownScene) screen.modeHandler;
			for (int i = 0; i < 200 && !screen.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			TileCell bagCell = (TileCell) town.buildingLayer.village.children.get(0);
			TileCell petSlot = (TileCell) town.panelLayer.cardGrid.children.get(0);
			float[] from = d.centre(bagCell);
			assertTrue("the bag's gem lies on the screen", from[0] > 0 && from[0] < GameDriver.WIDTH);
			// the slot's centre lies on the screen's right edge: the drop is on its part left of it
			float[] to = d.centre(petSlot);
			drag(d, from, new float[] {Math.min(to[0], GameDriver.WIDTH - 4), to[1]});
			d.frames(20);
			assertEquals(7, packed.ownerId);
			assertSame(packed, town.panelLayer.cardGrid.itemSource.get(0));
			assertEquals(null, d.game().gems.bag.slots.get(0));
		} finally {
			d.stop();
		}
	}

	/**
	 * A drag whose first move is a few pixels (past Input's 8 but inside the pressed cell, where
	 * GridView starts its drag), then on to the target in four steps, and a release there.
	 * GameDriver.drag's first step moves an eighth of the way, off a bag cell.
	 */
	private static void drag(GameDriver d, float[] from, float[] to) {
		long now = SystemClock.uptimeMillis();
		float[][] path = {from, {from[0] + 20, from[1]}, null, null, null, to, to};
		for (int i = 2; i < 5; i++) {
			path[i] = new float[] {from[0] + (to[0] - from[0]) * (i - 1) / 4, from[1] + (to[1] - from[1]) * (i - 1) / 4};
		}
		for (int i = 0; i < path.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(now, now, action, path[i][0], path[i][1], 0);
			BaseRenderer.layout.dispatchTouchEvent(event);
			event.recycle();
			d.frames(1);
		}
		d.frames(2);
	}
}
