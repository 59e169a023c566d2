package app.pet.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.JobPets;

/**
 * Job 17, pet fragments: on the fragment screen (PetExchangeScene, from the gacha board) each owned
 * pet's cell (VillagePage) has a decompose button whose confirmation is PetDecomposeAction; its
 * request (petfragment decompose, 8101) is answered with the pets that went, which
 * PetCommandHandler drops from the roster. The gacha board cannot be reached from the start yet
 * (the server choice #13 stays empty), so the test logs in, buys a pet as the pet shop does and
 * makes the confirmation's call for that pet's cell.
 */
@RunWith(RobolectricTestRunner.class)
public class PetFragmentTest {
	@Test
	public void decomposingAPetTakesItFromTheRoster() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "fragment-test");
			Pet pet = JobPets.buyPet(d, 103);
			assertEquals(1, d.game().petData.pets.getActiveCount());
			JobPets.settle(d);
			VillagePage cell = new VillagePage();
			cell.pet = pet;
			PetDecomposeAction confirm = new PetDecomposeAction();
			confirm.page = cell;
			confirm.onComplete(null);
			for (int i = 0; i < 300 && d.game().petData.pets.getActiveCount() > 0; i++) {
				d.frames(1);
			}
			assertEquals(0, d.game().petData.pets.getActiveCount());
			assertNull(d.game().petData.pets.findActivePet(pet.petId));
		} finally {
			d.stop();
		}
	}
}
