package app.pet.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.NameResolver;
import app.model2.Pet;
import app.scheduler.LoadingScreen;
import app.scheduler.QueueEntry;
import app.screen.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobPets;
import start.Shown;

/**
 * Part P1, the rule the pet detail's training (job 10) rests on: the client checks the price before
 * it sends. A training the player cannot pay for (the first kind costs coins, trainCost; the second
 * gold, the table's price2) shows its message (22066, 22050), stops the auto-training (busy), sends
 * nothing (the pet waits for no result, slotIndex 0) and costs nothing. The role has no coins and no
 * gold (StandInServer.grant); HUD 13 and the pet's cell open its detail; the train mode and the
 * train button's call (during an auto-training) are made by the test: the mode's entry shows only
 * after a quest reward no seed mission gives (PetRosterTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingRulesTest {
	@Test
	public void aTrainingThePlayerCannotPayForIsNotSent() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// a role without coins and gold
			d.server.grant("acc", "money", 0);
			d.server.grant("acc", "FBMoney", 0);
			d.toHome();
			Pet pet = JobPets.buyPet(d, 101);
			JobPets.settle(d);
			// HUD 13 opens the roster (#22), the pet's cell its detail (#21)
			d.tapHud(13);
			assertTrue(d.waitForScene(22, 100));
			d.frames(30);
			LoadingScreen roster = (LoadingScreen) d.scene();
			app.ui.Widget cell = null;
			for (int i = 0; i < 300 && cell == null; i++) {
				d.frames(1);
				for (int c = 0; c < roster.primaryTask.children.size(); c++) {
					app.dialog.TileCell tile = (app.dialog.TileCell) roster.primaryTask.children.get(c);
					if (tile != null && tile.getItem() != null && ((QueueEntry) tile.getItem()).pet == pet) {
						cell = tile;
					}
				}
			}
			d.tapCell(cell);
			assertTrue(d.waitForScene(21, 100));
			d.frames(30);
			GameScreen detail = (GameScreen) d.scene();
			JobPets.settle(d);
			// the mode list's train entry shows once a quest's "train" enable has run (PetRosterTest)
			detail.changeMode(2);
			d.frames(60);
			TrainingScene train = ((PetTrainScene) detail.modeHandler).trainingScene;
			int wuLi = pet.getWuLi();

			// no coins for the first kind's price
			assertTrue(train.trainCost > 0);
			assertEquals(0, d.game().player.attributes.get(3));
			refused(d, train, 1);
			assertEquals(NameResolver.nameOf(22066).value, Shown.message(d));
			assertEquals(0, d.game().player.attributes.get(3));
			assertEquals(0, pet.slotIndex);
			assertEquals(wuLi, pet.getWuLi());
			d.frames(120);

			// no gold for the second kind's price
			assertTrue(d.game().trainData.price2 > 0);
			assertEquals(0, d.game().player.attributes.get(0));
			refused(d, train, 2);
			assertEquals(NameResolver.nameOf(22050).value, Shown.message(d));
			assertEquals(0, d.game().player.attributes.get(0));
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
