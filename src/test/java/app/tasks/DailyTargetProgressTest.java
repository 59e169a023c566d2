package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model2.Pet;
import app.pet.train.ui.TrainingScene;
import app.scheduler.PetRosterTest;
import m.village.Harvest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;

/**
 * The daily targets' rules: the tasks and rewards come with the seed tables (DailyTarget), the
 * day's progress with the replies to create (1091) and update (1092). A counted task (a pet
 * training, as TrainingScene counts it, by taps on the train panel as in TrainingRulesTest) is
 * sent to the server, comes back in the update's reply as the server counted it, earns its points
 * and reaches the second reward (worship counts its three times: 15 points from the start); a task
 * counts no more than its times, and a count the server never served (caught pets no fast catch
 * told it of) the update's reply takes back, while the campaign stages it served stay.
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
			// the guide's step 60201 unlocks the daily targets (FirstGuideSteps: the first steps by taps)
			Pet pet = FirstGuideSteps.firstSteps(d);
			for (int i = 0; i < 100 && board.activeFlag == 0; i++) {
				d.frames(1);
			}
			assertTrue(board.activeFlag > 0);
			RewardSlot trained = (RewardSlot) board.slots.getViewByKey(board.trainKey);
			// the targets read from the game's state (worship, furnace, lookup, ...) count already
			int before = board.getTotalScore();
			TrainingScene train = PetRosterTest.openTraining(d, pet);
			for (int n = 0; n < 3; n++) {
				d.tapElement(train.layout, 4);
				d.tapElement(train.layout, 20);
				FirstGuideSteps.waitFor(d, () -> pet.slotIndex == 1 && !train.arrowLeft.visible);
				d.frames(10);
				d.tapElement(train.layout, 2);
				FirstGuideSteps.waitFor(d, () -> train.arrowLeft.visible);
			}
			// three times at most; the server served no fast catch, so the update's reply takes the
			// caught pets back and brings the three trainings back (taken here from the game)
			RewardSlot caught = (RewardSlot) board.slots.getViewByKey(board.catchPetKey);
			assertEquals(3, (int) d.between(() -> {
				trained.setProgress(0);
				board.addProgress(board.catchPetKey, 5);
				return caught.getProgress();
			}));
			FirstGuideSteps.waitFor(d, () -> d.game().session.pendingRequest == null && d.game().session.requestQueue.size() == 0);
			d.frames(10);
			assertEquals(3, trained.getProgress());
			// 3 times 5 points; the second reward (30 points) is reached
			assertEquals(before + 15, board.getTotalScore());
			assertEquals(1, ((Harvest) board.rewards.getView(1)).limit);
			assertEquals(0, caught.getProgress());
			// the guide's two campaign stages, won before the targets were on (the game counted none), as the stand-in counted them
			assertEquals(2, ((RewardSlot) board.slots.getViewByKey(board.dungeonKey)).getProgress());
		} finally {
			d.stop();
		}
	}
}
