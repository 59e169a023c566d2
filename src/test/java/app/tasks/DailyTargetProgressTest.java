package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import m.village.Harvest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobGuide;

/**
 * The daily targets' rules: the tasks and rewards come with the seed tables (DailyTarget), the
 * day's progress with the replies to create (1091) and update (1092). A counted task (a caught
 * pet, as CatchScene counts it) is sent to the server, comes back in the update's reply, earns
 * its points and reaches the first reward; a task counts no more than its times.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTargetProgressTest {

	@Test
	public void countedTasksComeBackFromTheServerAndReachTheRewards() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			TaskBoard board = d.game().taskBoard;
			assertEquals(25, board.slots.views.size());
			assertEquals(2, board.rewards.views.size());
			// the guide's step 60201 unlocks the daily targets (JobGuide: the first steps by taps)
			JobGuide.firstSteps(d);
			for (int i = 0; i < 100 && board.activeFlag == 0; i++) {
				d.frames(1);
			}
			assertTrue(board.activeFlag > 0);
			RewardSlot caught = (RewardSlot) board.slots.getViewByKey(board.catchPetKey);
			// the targets read from the game's state (furnace, lookup, ...) count already
			int before = board.getTotalScore();
			d.between(() -> {
				board.addProgress(board.catchPetKey, 2);
				caught.setProgress(0);
				return null;
			});
			// the reply to the update carries the 2 caught pets back
			for (int i = 0; i < 100 && caught.getProgress() == 0; i++) {
				d.frames(1);
			}
			assertEquals(2, caught.getProgress());
			// 2 times 5 points; the first reward (10 points) is reached
			assertEquals(before + 10, board.getTotalScore());
			assertEquals(1, ((Harvest) board.rewards.getView(0)).limit);
			// three times at most
			d.between(() -> {
				board.addProgress(board.catchPetKey, 5);
				return null;
			});
			d.frames(20);
			assertEquals(3, caught.getProgress());
		} finally {
			d.stop();
		}
	}
}
