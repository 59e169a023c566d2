package app.pet.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.json.JsonObject;
import app.mathutil.Text;
import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.JobPets;

/**
 * Job 16, succession: on the succession screen (#33, building menu 27) the player picks the pet
 * that passes its growth on (button 29 lists the pets, a cell's tap is ActionHandler 1), then the
 * one of the same family that takes it (button 30), and confirms the price (button 2, whose
 * dialog's confirm is ActionHandler 2: villagecp/succession, 6900); PetGiftService applies the
 * reply to both pets and ResultHandler clears the pair. The prices and the level asked for come
 * from the Succession seed. The stand-in gives its pets no gifts (nothing loads the gift colours
 * they would need in a fight), while the list and the reply read all seven: the test gives the
 * two pets theirs as a pet record carries them (Pet.readFields).
 */
@RunWith(RobolectricTestRunner.class)
public class SuccessionTest {
	@Test
	public void aPetPassesItsGrowthToOneOfItsFamily() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "succession-test");
			Pet giver = JobPets.buyPet(d, 101);
			Pet taker = JobPets.buyPet(d, 102);
			assertEquals(0, taker.getWuLi());
			d.between(() -> {
				giver.readFields(giftRecord());
				taker.readFields(giftRecord());
				return null;
			});
			d.openScene(33);
			assertTrue(d.waitForScene(33, 100));
			PetSuccessionScreen screen = (PetSuccessionScreen) d.scene();
			for (int i = 0; i < 200 && !screen.initialized; i++) {
				d.frames(1);
			}
			JobPets.settle(d);

			// buttons 29 and 30 (the right panel's window) open the lists; a tap there does not reach
			// them yet (the left panel's buttons 2 and 10 lie at the same places; why the right
			// panel does not report the press is not found), so the test makes their call
			java.lang.reflect.Method list = PetSuccessionScreen.class.getDeclaredMethod("loadCandidates", int.class);
			list.setAccessible(true);
			open(d, screen, list, 1);
			choose(d, screen, giver);
			assertEquals(giver, screen.leftPet);
			open(d, screen, list, 2);
			choose(d, screen, taker);
			assertEquals(taker, screen.rightPet);

			// the price dialog's confirm (button 2 shows it)
			ActionHandler confirm = new ActionHandler();
			confirm.setAction(screen, 2);
			d.between(() -> {
				confirm.onComplete(null);
				return null;
			});
			for (int i = 0; i < 300 && screen.leftPet != null; i++) {
				d.frames(1);
			}
			assertNull(screen.leftPet);
			assertNull(screen.rightPet);
			assertEquals(1, giver.succession);
			assertEquals(1, taker.inherit);
			assertEquals(1, taker.getLevel());
			// the stats the reply carries: the stand-in's base of an untrained pet (a bought one has none)
			assertEquals(10, taker.getWuLi());
			// a pet passes its growth on once: the first list leaves it out now
			open(d, screen, list, 1);
			assertEquals(1, screen.candidates.size());
			assertEquals(taker, screen.candidates.get(0));
		} finally {
			d.stop();
		}
	}

	private static void open(GameDriver d, PetSuccessionScreen screen, java.lang.reflect.Method list, int mode) {
		d.between(() -> {
			try {
				return list.invoke(screen, mode);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** A pet record's seven gifts, each at level 1 and colour 1. */
	private static JsonObject giftRecord() {
		JsonObject gifts = new JsonObject();
		for (String tag : new String[] {"HP", "PG", "PF", "JG", "JF", "FG", "FF"}) {
			JsonObject gift = new JsonObject();
			gift.put(new Text("ResId"), 0);
			gift.put(new Text("Level"), 1);
			gift.put(new Text("Color"), 1);
			gifts.put(new Text(tag), gift);
		}
		JsonObject record = new JsonObject();
		record.put(new Text("petGift"), gifts);
		return record;
	}

	/** Waits for the list to slide in, then taps the pet's cell as the list's tap does. */
	private static void choose(GameDriver d, PetSuccessionScreen screen, Pet pet) throws InterruptedException {
		for (int i = 0; i < 100 && screen.phase < 5; i++) {
			d.frames(1);
		}
		assertTrue("the list did not open", screen.phase >= 5);
		JobPets.settle(d);
		ActionHandler tap = new ActionHandler();
		tap.setAction(screen, 1);
		d.between(() -> {
			for (int i = 0; i < screen.effect.children.size(); i++) {
				if (((UnitView) screen.effect.children.get(i)).unitData == pet) {
					screen.effect.selectIndex(i);
					tap.onComplete(pet);
				}
			}
			return null;
		});
		for (int i = 0; i < 100 && screen.phase != 0; i++) {
			d.frames(1);
		}
	}
}
