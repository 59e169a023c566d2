package app.village.forge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 40, artifacts and forge: the forge (#28). The player opens it on the home island: a tap on
 * the forge (building 3003) opens its menu, whose entry 29 opens #28 (ActionHandler mode 9); the
 * test taps its way there from the island (toHome). The forge reply (7300) goes to the game's own
 * reply router, as the stand-in writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgeReplyTest {
	@Test
	public void aForgedArtifactJoinsTheArtifacts() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3003, 29);
			assertTrue(d.waitForScene(28, 100));
			d.frames(10);
			JsonObject artifact = new JsonObject();
			artifact.put(new Text("myartifactsId"), 7);
			artifact.put(new Text("artifactsId"), 3);
			artifact.put(new Text("AId"), 1);
			artifact.put(new Text("artifactsLevel"), 0);
			artifact.put(new Text("mypId"), 0);
			JsonArray list = new JsonArray();
			list.add(artifact);
			JsonObject reply = new JsonObject();
			reply.put(new Text("user"), new JsonObject());
			reply.put(new Text("myArtifacts"), list);
			reply.put(new Text("myGiftStuff"), new JsonObject());
			d.game().session.dispatchResponse(7300, reply);
			assertEquals(7, d.game().artifacts.current.ownArtifactId);
			assertEquals(3, d.game().artifacts.current.artifactId);
		} finally {
			d.stop();
		}
	}
}
