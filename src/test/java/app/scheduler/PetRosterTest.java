package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model2.Pet;
import app.pet.train.ui.PetTrainScene;
import app.pet.train.ui.TrainingScene;
import app.screen.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobPets;

/**
 * Job 10, pet roster and detail: the player taps HUD 13 on the home island (#4), which opens the
 * roster (#22 LoadingScreen); a tap on a pet's cell (TaskRunner mode 1) opens the carousel #21
 * (GameScreen) and the mode list's train entry is changeMode(2) (PetTrainScene). The test reaches
 * the island (toHome), buys a pet as the pet shop does, taps HUD 13 and makes the cells' calls;
 * the training goes through
 * the calls of the train panel's buttons (4 picks the kind, 20 trains, 3 keeps the result), whose
 * replies (6010, 6012) set the pet's stats.
 */
@RunWith(RobolectricTestRunner.class)
public class PetRosterTest {
	@Test
	public void rosterShowsThePetAndTrainingChangesIt() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = JobPets.buyPet(d, 101);
			d.tapHud(13);
			assertTrue(d.waitForScene(22, 100));
			d.frames(30);
			LoadingScreen roster = (LoadingScreen) d.scene();
			QueueEntry cell = (QueueEntry) roster.primaryTask.adapter.get(0);
			assertEquals(pet, cell.pet);

			JobPets.settle(d);
			TaskRunner tap = new TaskRunner();
			tap.configure(roster, 1);
			tap.onComplete(cell);
			assertTrue(d.waitForScene(21, 100));
			d.frames(30);
			GameScreen detail = (GameScreen) d.scene();
			assertEquals(pet, detail.currentModel);
			JobPets.settle(d);
			detail.changeMode(2);
			d.frames(60);
			TrainingScene train = ((PetTrainScene) detail.modeHandler).trainingScene;
			int wuLi = pet.getWuLi();
			// the panel's buttons: 4 picks the first kind of training, 20 trains, 3 keeps the result
			JobPets.settle(d);
			train.selectedCategory = 1;
			train.trainSelected();
			for (int i = 0; i < 200 && pet.slotIndex != 1; i++) {
				d.frames(1);
			}
			JobPets.settle(d);
			train.startTraining();
			for (int i = 0; i < 200 && pet.slotIndex != 0; i++) {
				d.frames(1);
			}
			assertEquals(0, pet.slotIndex);
			assertTrue(pet.getWuLi() != wuLi);
		} finally {
			d.stop();
		}
	}
}
