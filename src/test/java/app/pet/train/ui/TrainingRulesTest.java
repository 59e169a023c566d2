package app.pet.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.NameResolver;
import app.model2.Pet;
import app.scheduler.LoadingScreen;
import app.scheduler.QueueEntry;
import app.scheduler.TaskRunner;
import app.screen.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.JobPets;
import start.Shown;

/**
 * Part P1, the rule the pet detail's training (job 10) rests on: the client checks the price before
 * it sends. A training the player cannot pay for (the first kind costs coins, trainCost; the second
 * gold, the table's price2) shows its message (22066, 22050), stops the auto-training (busy), sends
 * nothing (the pet waits for no result, slotIndex 0) and costs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingRulesTest {
	@Test
	public void aTrainingThePlayerCannotPayForIsNotSent() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "train-rules");
			Pet pet = JobPets.buyPet(d, 101);
			JobPets.settle(d);
			d.openScene(22);
			assertTrue(d.waitForScene(22, 100));
			d.frames(30);
			LoadingScreen roster = (LoadingScreen) d.scene();
			QueueEntry cell = (QueueEntry) roster.primaryTask.adapter.get(0);
			JobPets.settle(d);
			TaskRunner tap = new TaskRunner();
			tap.configure(roster, 1);
			tap.onComplete(cell);
			assertTrue(d.waitForScene(21, 100));
			d.frames(30);
			GameScreen detail = (GameScreen) d.scene();
			JobPets.settle(d);
			detail.changeMode(2);
			d.frames(60);
			TrainingScene train = ((PetTrainScene) detail.modeHandler).trainingScene;
			int wuLi = pet.getWuLi();

			// coins one short of the first kind's price
			assertTrue(train.trainCost > 0);
			d.game().player.attributes.set(3, train.trainCost - 1);
			int gold = d.game().player.attributes.get(0);
			refused(d, train, 1);
			assertEquals(NameResolver.nameOf(22066).value, Shown.message(d));
			assertEquals(train.trainCost - 1, d.game().player.attributes.get(3));
			assertEquals(0, pet.slotIndex);
			assertEquals(wuLi, pet.getWuLi());
			d.frames(120);

			// gold one short of the second kind's price
			int price = d.game().trainData.price2;
			assertTrue(price > 0);
			d.game().player.attributes.set(0, price - 1);
			refused(d, train, 2);
			assertEquals(NameResolver.nameOf(22050).value, Shown.message(d));
			assertEquals(price - 1, d.game().player.attributes.get(0));
			assertEquals(0, pet.slotIndex);
			assertEquals(wuLi, pet.getWuLi());
		} finally {
			d.stop();
		}
	}

	/** The train button (20) for kind, during an auto-training: refused, it stops the auto-training. */
	private static void refused(GameDriver d, TrainingScene train, int kind) throws Exception {
		JobPets.settle(d);
		int phase = train.phase;
		d.between(() -> {
			train.selectedCategory = kind;
			train.busy = true;
			train.trainSelected();
			return null;
		});
		assertFalse(train.busy);
		// a sent training enters phase 1 and its reply marks the pet's result (slotIndex 1)
		assertEquals(phase, train.phase);
		d.frames(30);
	}
}
