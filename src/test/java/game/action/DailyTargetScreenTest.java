package game.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.ScrollList;
import app.dialog.TileCell;
import app.tasks.RewardSlot;
import app.tasks.TaskBoard;
import app.ui.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;

/**
 * Daily targets: entry 5 of the HUD's function menu (MessageHandler mode 2) opens the
 * daily target screen (game/action/VillageScreen, layout 96): one cell (BuildingPanel) per reward
 * tier along the points bar, whose taps go to game/action/ActionHandler mode 3, and the day's
 * targets in the list below it (DailyTargetPanel rows). The targets and tiers are the DailyTarget
 * seed table's, which the role's login hands TaskBoard.loadConfig (GameState.loadSeeds).
 * The day's targets are created once the activity "dailytarget" is unlocked, which the guide's
 * step 60201 does with its "enable" when the new role's first steps are finished by taps (FirstGuideSteps).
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
			// the seed's two tiers and twenty-five targets
			assertEquals(2, screen.banner.adapter.size());
			assertEquals(25, screen.overlay.adapter.size());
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
	 * tapped row of the target at slot 9 (catching pets) closes the screen and opens the city map (#5).
	 */
	@Test
	public void aTargetsRowGoesToItsPlace() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			FirstGuideSteps.firstSteps(d);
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

	/**
	 * The claim button (10) takes the first reached tier: the game adds its reward (the seed's Gold
	 * in coins, YueLi) and sends getReward (1094); the stand-in pays it once its own points reach the
	 * tier (worship counts its three times, 15 points, as the game counts them), and a new login
	 * shows the coins. A tier the game counts reached on counts the stand-in never served (three fed
	 * pets no request told it of) is refused: the reply's amounts and points undo the game's.
	 */
	@Test
	public void aClaimedTierIsPaidOnTheServerAndOneNotReachedIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			FirstGuideSteps.firstSteps(d);
			TaskBoard board = d.game().taskBoard;
			FirstGuideSteps.waitFor(d, () -> board.progressLoaded);
			int coins = d.server.amount("acc", "money");
			int yueLi = d.server.amount("acc", "YueLi");
			VillageScreen screen = open(d);
			d.frames(10);
			d.tapElement(screen.group, 10);
			settle(d);
			assertEquals(10, board.rewardProgress);
			assertEquals(coins + 10, d.server.amount("acc", "money"));
			assertEquals(coins + 10, d.game().player.getMoney());
			assertEquals(yueLi + 100, d.server.amount("acc", "YueLi"));
			assertEquals(yueLi + 100, d.game().player.attributes.get(7));

			d.between(() -> {
				((RewardSlot) board.slots.getViewByKey(board.feedPetKey)).setProgress(3);
				board.updateStatuses();
				return null;
			});
			d.tapElement(screen.group, 10);
			settle(d);
			assertEquals(10, board.rewardProgress);
			assertEquals(coins + 10, d.server.amount("acc", "money"));
			assertEquals(coins + 10, d.game().player.getMoney());
			assertEquals(yueLi + 100, d.game().player.attributes.get(7));

			d.game().player.userId = 0;
			d.toHome();
			assertEquals(coins + 10, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/** Draws frames until the game's requests are answered. */
	private static void settle(GameDriver d) {
		d.frames(5);
		FirstGuideSteps.waitFor(d, () -> d.game().session.pendingRequest == null && d.game().session.requestQueue.size() == 0);
		d.frames(5);
	}

	/** Taps entry 5 of the function menu and waits for the screen to take taps. */
	private static VillageScreen open(GameDriver d) {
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
}
