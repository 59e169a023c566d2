package mapEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.at.event.BaseAction;
import app.at.event.DialogueAction;
import app.battle.MapScene;
import app.core.TextInputPlugin;
import app.grid.MapManager;
import app.map.event.EventScreen;
import app.map.event.tile.LinkTile;
import app.map.page.GridPage;
import app.map.page.GridState;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.menu.MenuScreen;
import app.menu2.DialogScreen;
import app.ui.Widget;
import app.ui.panel.ResultPanel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Map editor. The editor is the HUD of the grid map scene #20 (MapScene builds a
 * MapEditorScreen over it); its tools show while MapManager.enabled is set. Nothing in the first
 * commit sets enabled (no GM or debug flag, setting or key does), so the test does what that
 * opener would: editor mode on, the floors built blank (or from their
 * saved presets) by loadLevel(null), then #20 through the game's switcher, as the editor's own
 * floor steps open it. A tap on an empty cell opens the road menu (BattleScreen), a tap on its
 * entry 2 sets the cell's road; the save button (49)
 * stores the floor as its preset, and the floor built again holds the road (the closed menu
 * leaves the pak cache's layers as they were, so the map opens again).
 */
@RunWith(RobolectricTestRunner.class)
public class MapEditorTest {

	@Test
	public void anEditedFloorIsSavedAndBuiltAgain() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			MapScene scene = openEditor(d);
			BaseAction cell = null;
			int x = 0, y = 0;
			search: for (y = 110; y < 206; y += 4) {
				for (x = 290; x < 382; x += 4) {
					Point2 t = scene.map.screenToTile(x, y);
					cell = scene.map.battleState.cellAt(t.x, t.y);
					if (cell != null && cell.arg == 0 && cell.actionId == 0) {
						break search;
					}
				}
			}
			int layers = d.game().pakCache.layers.size();
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			assertTrue(scene.map.hoveredTile == cell);
			MenuScreen menu = (MenuScreen) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			for (int i = 0; i < 100 && !menu.active; i++) {
				d.frames(1);
			}
			app.ui.Widget entry = (app.ui.Widget) menu.menuLayout.children.get(2);
			float ex = app.ui.Widget.originX(menu.menuLayout) + entry.left + entry.screenX / 2f;
			float ey = app.ui.Widget.originY(menu.menuLayout) + entry.top + entry.screenY / 2f;
			// on the screen, where a finger can reach it
			assertTrue(ex > 0 && ex < 480 && ey > 0 && ey < 320);
			d.tap(ex * GameDriver.SCALE, ey * GameDriver.SCALE);
			assertEquals(2, cell.arg);
			// the menu fades out, and its pak layer goes with it (once: the scene's own stays)
			for (int i = 0; i < 100 && d.game().rootScreen.children.size() > 1; i++) {
				d.frames(1);
			}
			assertEquals(layers, d.game().pakCache.layers.size());
			d.tapElement(scene.hud.mapState, 49);
			int floor = scene.map.battleState.layout.styleId;
			assertNotNull(d.game().mapManager.presets.getViewByKey(Text.valueOf(floor)));

			// the saved note goes by itself
			for (int i = 0; i < 300 && d.game().rootScreen.children.size() > 1; i++) {
				d.frames(1);
			}

			MapScene again = openEditor(d);
			assertEquals(floor, again.map.battleState.layout.styleId);
			assertEquals(2, again.map.battleState.cellAt(cell.delay, cell.extra).arg);
		} finally {
			d.stop();
		}
	}

	/**
	 * The toolbar (MapEditorScreen.toolbar, in the HUD's rect 82) lists the editor's tools; its
	 * second cell, the step up (kind 4, MapEditorListener), opens the next floor in #20. A long
	 * press selects a cell (ScrollList).
	 */
	@Test
	public void theToolbarStepsUpAFloor() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			MapScene scene = openEditor(d);
			assertEquals(0, scene.map.battleState.layout.styleId);
			app.dialog.ScrollList bar = scene.hud.toolbar;
			int x = bar.left + bar.scrollPos / 100 + bar.itemSize + bar.spacing + bar.itemSize / 2;
			int y = bar.top + bar.screenY / 2;
			assertTrue(x < bar.left + bar.screenX);
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			for (int i = 0; i < 300 && (d.scene() == scene || ((MapScene) d.scene()).state != 2); i++) {
				d.frames(1);
			}
			assertEquals(1, ((MapScene) d.scene()).map.battleState.layout.styleId);
		} finally {
			d.stop();
		}
	}

	/**
	 * With the HUD's button 50 the editor sets a road cell's type: the type menu's type 12 makes
	 * the cell a dialogue and opens the dialogue editor (DialogScreen), where a text of the table is
	 * picked and the editor closed (57) with no event. The floor is saved (49) with it and built
	 * again with the dialogue's text and no event.
	 */
	@Test
	public void aDialogueWithNoEventIsSavedWithTheFloor() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			MapScene scene = openEditor(d);
			BaseAction cell = null;
			int x = 0, y = 0;
			search: for (y = 110; y < 206; y += 4) {
				for (x = 290; x < 382; x += 4) {
					Point2 t = scene.map.screenToTile(x, y);
					cell = scene.map.battleState.cellAt(t.x, t.y);
					if (cell != null && cell.arg == 0 && cell.actionId == 0) {
						break search;
					}
				}
			}
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			d.tapCell((Widget) top(d, MenuScreen.class).menuLayout.children.get(2));
			alone(d);
			d.tapElement(scene.hud.mapState, 50);
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			Widget entry = (Widget) top(d, MenuScreen.class).menuLayout.children.get(12);
			// the type menu runs past the screen's foot: it is dragged up until type 12 shows
			for (int i = 0; i < 10 && d.centre(entry)[1] > 250; i++) {
				d.drag(d.centre(entry)[0], 250, d.centre(entry)[0], 40);
				d.frames(30);
			}
			assertEquals(12, ((GridState) ((GridPage) entry).getItem()).mode);
			d.tapCell(entry);
			DialogScreen editor = top(d, DialogScreen.class);
			d.tapCell((Widget) editor.mainView.children.get(0));
			Text text = editor.speaker;
			assertNotNull(text);
			d.tapElement(editor.screen, 57);
			alone(d);
			d.tapElement(scene.hud.mapState, 49);
			int floor = scene.map.battleState.layout.styleId;
			assertNotNull(d.game().mapManager.presets.getViewByKey(Text.valueOf(floor)));
			alone(d);

			MapScene again = openEditor(d);
			DialogueAction saved = (DialogueAction) again.map.battleState.cellAt(cell.delay, cell.extra);
			assertEquals(text, saved.dialogue);
			assertNull(saved.event);
		} finally {
			d.stop();
		}
	}

	/**
	 * The dialogue editor's second choice (买卖道具) opens the prize picker (ResultPanel), whose
	 * count (18) is typed in; an empty count keeps the one shown.
	 */
	@Test
	public void anEmptyPrizeCountKeepsTheCount() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			MapScene scene = openEditor(d);
			BaseAction cell = null;
			int x = 0, y = 0;
			search: for (y = 110; y < 206; y += 4) {
				for (x = 290; x < 382; x += 4) {
					Point2 t = scene.map.screenToTile(x, y);
					cell = scene.map.battleState.cellAt(t.x, t.y);
					if (cell != null && cell.arg == 0 && cell.actionId == 0) {
						break search;
					}
				}
			}
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			d.tapCell((Widget) top(d, MenuScreen.class).menuLayout.children.get(2));
			alone(d);
			d.tapElement(scene.hud.mapState, 50);
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			Widget entry = (Widget) top(d, MenuScreen.class).menuLayout.children.get(12);
			for (int i = 0; i < 10 && d.centre(entry)[1] > 250; i++) {
				d.drag(d.centre(entry)[0], 250, d.centre(entry)[0], 40);
				d.frames(30);
			}
			d.tapCell(entry);
			d.tapCell((Widget) top(d, DialogScreen.class).subView.children.get(1));
			ResultPanel panel = top(d, ResultPanel.class);
			d.tapElement(panel.screenState, 18);
			TextInputPlugin.notifySubmit("7");
			d.frames(10);
			assertEquals(7, panel.pendingCount);
			d.tapElement(panel.screenState, 18);
			TextInputPlugin.notifySubmit("");
			d.frames(10);
			assertEquals(7, panel.pendingCount);
			assertEquals(0, panel.width);
		} finally {
			d.stop();
		}
	}

	/**
	 * The event button (46) opens the event panel (EventScreen) on its type menu; closing it (62)
	 * before a type is chosen closes the panel and adds no event.
	 */
	@Test
	public void theEventPanelClosesBeforeATypeIsChosen() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			MapScene scene = openEditor(d);
			int events = scene.map.battleState.pendingEvents.size();
			d.tapElement(scene.hud.mapState, 46);
			EventScreen panel = null;
			for (int i = 0; i < 100 && (panel == null || !panel.active); i++) {
				d.frames(1);
				Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				panel = top instanceof EventScreen ? (EventScreen) top : null;
			}
			assertNotNull("the event panel did not open", panel);
			assertNull(panel.data);
			d.frames(10);
			d.tapElement(panel.frame, 62);
			for (int i = 0; i < 100 && d.game().rootScreen.children.indexOf(panel) >= 0; i++) {
				d.frames(1);
			}
			assertFalse(d.game().rootScreen.children.indexOf(panel) >= 0);
			assertEquals(events, scene.map.battleState.pendingEvents.size());
		} finally {
			d.stop();
		}
	}

	/**
	 * The event panel's first type (entry 0, "干掉A显示B": a LinkTile on GridPanel) picks cells by
	 * taps on its grid (rect 75); a tap just left of the grid picks none, one on the grid's first
	 * cell (the blank floor's one cell with a road and a type) picks that cell.
	 */
	@Test
	public void aTapBesideTheEventGridPicksNoCell() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			MapScene scene = openEditor(d);
			d.tapElement(scene.hud.mapState, 46);
			EventScreen panel = null;
			for (int i = 0; i < 100 && (panel == null || !panel.active); i++) {
				d.frames(1);
				Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				panel = top instanceof EventScreen ? (EventScreen) top : null;
			}
			assertNotNull("the event panel did not open", panel);
			d.frames(10);
			d.tapCell((app.ui.Widget) panel.menu.children.get(0));
			assertTrue(panel.data instanceof LinkTile);
			LinkTile tile = (LinkTile) panel.data;
			app.mathutil.Rect grid = panel.frame.computeRect(75);
			int size = grid.width / tile.map.cells.size();
			d.tap((grid.x - size / 2) * GameDriver.SCALE, (grid.y + size / 2) * GameDriver.SCALE);
			assertEquals(0, tile.firstCells.size() + tile.secondCells.size());
			d.tap((grid.x + size / 2) * GameDriver.SCALE, (grid.y + size / 2) * GameDriver.SCALE);
			assertTrue(tile.firstCells.size() + tile.secondCells.size() > 0);
		} finally {
			d.stop();
		}
	}

	/** The screen on top once it is of the type and takes taps (each popup over it gone). */
	private static <T> T top(GameDriver d, Class<T> type) {
		for (int i = 0; i < 300; i++) {
			Widget w = (Widget) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			if (type.isInstance(w) && w.active) {
				return type.cast(w);
			}
			d.frames(1);
		}
		throw new AssertionError("no " + type.getSimpleName() + " on top");
	}

	/** Waits until the popups over the scene have gone. */
	private static void alone(GameDriver d) {
		for (int i = 0; i < 300 && d.game().rootScreen.children.size() > 1; i++) {
			d.frames(1);
		}
	}

	private static MapScene openEditor(GameDriver d) {
		d.between(() -> {
			MapManager m = d.game().mapManager;
			m.enabled = true;
			m.loadLevel(null);
			return null;
		});
		d.openScene(20);
		assertTrue(d.waitForScene(20, 100));
		MapScene scene = (MapScene) d.scene();
		for (int i = 0; i < 300 && scene.state != 2; i++) {
			d.frames(1);
		}
		assertEquals(2, scene.state);
		d.frames(20);
		return scene;
	}
}
