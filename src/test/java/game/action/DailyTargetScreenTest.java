package game.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.dialog.ScrollList;
import app.dialog.TileCell;
import app.tasks.RewardSlot;
import app.tasks.TaskBoard;
import app.ui.Widget;
import m.bx.requirement.SkillRequirement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 31, daily targets: entry 5 of the HUD's function menu (MessageHandler mode 2) opens the
 * daily target screen (game/action/VillageScreen, layout 96): one cell (BuildingPanel) per reward
 * tier along the points bar, whose taps go to game/action/ActionHandler mode 3, and the day's
 * targets in the list below it (DailyTargetPanel rows). The targets and tiers are what the
 * DailyTarget seed table gives TaskBoard.loadConfig; where the stand-in's seed lists none, the test
 * hands loadConfig two targets and two tiers as such a table lists them (the bar is cut into one
 * cell a tier, so the screen needs at least one).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTargetScreenTest {

	@Test
	public void functionMenuFiveShowsTheTiersAndTheTargets() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			TaskBoard board = d.game().taskBoard;
			VillageScreen screen = open(d);
			assertEquals(board.rewards.views.size(), screen.banner.adapter.size());
			assertEquals(board.slots.views.size(), screen.overlay.adapter.size());
			// its close button (1) fades it out
			d.frames(10);
			d.tapElement(screen.group, 1);
			d.frames(30);
			assertEquals(-1, d.game().rootScreen.children.indexOf(screen));
		} finally {
			d.stop();
		}
	}

	/**
	 * A target's row is its "go" button (ActionHandler mode 1, by the target's slot index): once the
	 * day's targets are loaded (the unlocked activity "dailytarget" has the game create them), a
	 * held row of the target at slot 9 closes the screen and opens the city map (#5).
	 */
	@Test
	public void aTargetsRowGoesToItsPlace() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.between(() -> {
				SkillRequirement.fromText(new Text("dailytarget")).unlock();
				return null;
			});
			d.frames(30);
			assertTrue(d.game().taskBoard.progressLoaded);
			VillageScreen screen = open(d);
			d.frames(10);
			TileCell row = null;
			for (int i = 0; i < screen.overlay.children.size(); i++) {
				TileCell cell = (TileCell) screen.overlay.children.get(i);
				if (((RewardSlot) cell.getItem()).slotIndex == 9) {
					row = cell;
				}
			}
			assertNotNull(row);
			// the list shows two rows: it is dragged up until the row lies inside it
			ScrollList list = screen.overlay;
			int x = Widget.originX(list) + list.screenX / 2;
			for (int i = 0; i < 5 && Widget.originY(row) + row.screenY > Widget.originY(list) + list.screenY; i++) {
				d.drag(x * GameDriver.SCALE, (Widget.originY(list) + list.screenY - 4) * GameDriver.SCALE, x * GameDriver.SCALE, (Widget.originY(list) + 4) * GameDriver.SCALE);
				d.frames(60);
			}
			d.tap((Widget.originX(row) + row.screenX / 2) * GameDriver.SCALE, (Widget.originY(row) + row.screenY / 2) * GameDriver.SCALE);
			assertTrue(d.waitForScene(5, 100));
			d.frames(30);
			assertEquals(-1, d.game().rootScreen.children.indexOf(screen));
		} finally {
			d.stop();
		}
	}

	/** Taps entry 5 of the function menu and waits for the screen to take taps. */
	private static VillageScreen open(GameDriver d) {
		TaskBoard board = d.game().taskBoard;
		if (board.rewards.views.size() == 0) {
			d.between(() -> board.loadConfig(seed()));
		}
		if (board.slots.getViewByKey(new Text("dungeon")) == null) {
			d.between(() -> board.loadConfig(goTarget()));
		}
		d.tapMenu(5);
		VillageScreen screen = null;
		for (int i = 0; i < 100 && (screen == null || screen.hasPendingTasks()); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof VillageScreen) {
					screen = (VillageScreen) d.game().rootScreen.children.get(c);
				}
			}
		}
		assertNotNull(screen);
		return screen;
	}

	/** A target at slot 9 (config index 110), whose go opens the city map. */
	private static JsonObject goTarget() {
		JsonObject item = new JsonObject();
		item.put(new Text("item"), new Text("dungeon"));
		item.put(new Text("name"), new Text("dungeon"));
		item.put(new Text("timesMax"), 1);
		item.put(new Text("score"), 10);
		item.put(new Text("index"), 110);
		JsonArray items = new JsonArray();
		items.add(item);
		JsonObject table = new JsonObject();
		table.put(new Text("items"), items);
		return table;
	}

	/** Two targets (10 points a time) and the rewards at 10 and 30 points. */
	private static JsonObject seed() {
		JsonArray items = new JsonArray();
		String[] names = {"catchPet", "feedPet"};
		for (int i = 0; i < names.length; i++) {
			JsonObject item = new JsonObject();
			item.put(new Text("item"), new Text(names[i]));
			item.put(new Text("name"), new Text(names[i]));
			item.put(new Text("timesMax"), 3);
			item.put(new Text("score"), 10);
			item.put(new Text("index"), 101 + i);
			items.add(item);
		}
		JsonArray rewards = new JsonArray();
		int[] points = {10, 30};
		for (int p : points) {
			JsonObject reward = new JsonObject();
			reward.put(new Text("actPercent"), p);
			reward.put(new Text("reward"), new Text("Gold:" + p));
			rewards.add(reward);
		}
		JsonObject table = new JsonObject();
		table.put(new Text("items"), items);
		table.put(new Text("reward"), rewards);
		return table;
	}
}
