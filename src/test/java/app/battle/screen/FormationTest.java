package app.battle.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.JobPets;

/**
 * Job 11, formation: the player opens it with HUD 16 on the home island, whose call is
 * setScene(25) (#25 FormationScreen); a tap on a waiting pet (FormationClickHandler, action 5)
 * places it in the grid, and leaving the screen saves the layout (formation update, 2011) into the
 * player's formation (PetPool.petBook) and marks the placed pet. The home island cannot be reached
 * yet (the server choice #13 stays empty), so the test logs in, buys a pet as the pet shop does,
 * and makes the HUD's call, the waiting pet's tap call and, to leave, HUD 13's call (the roster).
 */
@RunWith(RobolectricTestRunner.class)
public class FormationTest {
	@Test
	public void aPlacedPetIsSavedInTheFormation() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "formation-test");
			Pet pet = JobPets.buyPet(d, 104);
			JobPets.settle(d);
			d.openScene(25);
			assertTrue(d.waitForScene(25, 100));
			FormationScreen formation = (FormationScreen) d.scene();
			for (int i = 0; i < 300 && !formation.initialized; i++) {
				d.frames(1);
			}
			JobPets.settle(d);
			FormationClickHandler tap = new FormationClickHandler();
			tap.setup(formation, 5);
			tap.onComplete(pet);
			assertTrue(formation.slots.indexOf(pet) >= 0);

			JobPets.settle(d);
			d.openScene(22);
			for (int i = 0; i < 300 && (!pet.isFormation() || d.game().session.getPendingCount() > 0); i++) {
				d.frames(1);
			}
			assertTrue(pet.isFormation());
			assertEquals(1, d.game().petData.pets.petBook.countFilled());
			assertTrue(d.game().petData.pets.petBook.toText().value.contains(String.valueOf(pet.petId)));
		} finally {
			d.stop();
		}
	}
}
