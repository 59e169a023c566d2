package app.pet.scene;

import static org.junit.Assert.assertEquals;

import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Pet shop (#44, menu 9): a rule of the buy reply's handler (1096, GameSession: only a
 * code of 0 or more adds the reply's pets). The purchase itself, by taps through the shop, is
 * PetShopTest; the stand-in grants every purchase the shop lets through, so this refusal is a
 * hand-made reply that lists a pet: none of it is added.
 */
@RunWith(RobolectricTestRunner.class)
public class PetShopReplyTest {
	@Test
	public void aRefusedPurchaseAddsNoPet() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JsonObject pet = new JsonObject();
			pet.put(new Text("mypId"), 900001);
			pet.put(new Text("pId"), 101);
			JsonArray pets = new JsonArray();
			pets.add(pet);
			JsonObject reply = new JsonObject();
			reply.put(new Text("code"), -1);
			reply.put(new Text("message"), new Text("pet shop not ready"));
			reply.put(new Text("newPets"), pets);
			d.game().session.dispatchResponse(1096, reply);
			assertEquals(0, d.game().petData.pets.getActiveCount());
		} finally {
			d.stop();
		}
	}
}
