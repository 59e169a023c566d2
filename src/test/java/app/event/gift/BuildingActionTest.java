package app.event.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cyterex.menu.SkyWorldTest;
import app.mathutil.Rect;
import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;

/**
 * Dragon, the dragon clone: the clone item (3) of the sky world #67 opens the clone
 * screen #65 (CityScreen), which lists the clones of the seed table dragon_clone
 * (BuildingLoader.loadBuildings), each with the two pets it is made from. Holding a clone's
 * button (31, CityPanel: a held press) runs BuildingAction, which sends villagecp/dragon clone
 * (11000); the reply's new pet joins the player's pets (GiftEventHandler, PetPool.addNewPets).
 * The role first buys the two parents in the pet shop (PetSetup).
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingActionTest {

	@Test
	public void holdingACloneMakesTheNewPet() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet clone = makeClone(d);
			assertEquals(107, clone.template.id);
		} finally {
			d.stop();
		}
	}

	/**
	 * Buys the clone's two parents in the pet shop, opens the clone screen from the sky world and
	 * holds the clone's button; returns the new pet.
	 */
	public static Pet makeClone(GameDriver d) {
		PetSetup.buyPet(d, 101);
		PetSetup.buyPet(d, 102);
		SkyWorldTest.choose(d, 3);
		assertTrue(d.waitForScene(65, 100));
		CityScreen city = (CityScreen) d.scene();
		for (int i = 0; i < 300 && (city.dataLoader == null || city.dataLoader.children.size() == 0 || !city.active); i++) {
			d.frames(1);
		}
		assertEquals(1, city.dataLoader.adapter.size());
		d.frames(10);
		CityPanel row = (CityPanel) city.dataLoader.children.get(0);
		assertEquals(107, row.currentBuilding.requiredResource);
		Rect button = row.scene.computeRect(31);
		int before = d.game().petData.pets.getActiveCount();
		d.tap((button.x + button.width / 2) * GameDriver.SCALE, (button.y + button.height / 2) * GameDriver.SCALE);
		for (int i = 0; i < 300 && d.game().petData.pets.getActiveCount() == before; i++) {
			d.frames(1);
		}
		assertEquals(before + 1, d.game().petData.pets.getActiveCount());
		return (Pet) d.game().petData.pets.activePets.getView(before);
	}
}
