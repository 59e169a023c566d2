package m.au.netsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.json.JsonObject;
import m.au.magicspace.CellSlot;
import m.au.magicspace.MagicSpaceData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Magic space (job 37): the magic space reply (7100). The player opens the scene (#26) on the
 * home island: a tap on the magic space building (3017) opens its menu, whose entry 28 opens #26
 * (ActionHandler mode 9). The stand-in server has no answer for villagecp/magicspace2 yet, so
 * once the test has tapped its way to #26 it hands the reply to the handler the session calls,
 * between two frames, and reads the cells back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageHandlerTest {

	@Test
	public void magicLevelIsTheHighestOpenCell() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3017, 28);
			assertTrue(d.waitForScene(26, 100));
			d.frames(30);
			d.between(() -> {
				ServerMessageHandler.handle(7100, new JsonObject(
						"{\"user\":{},\"myMagicSpace\":{\"cell1\":1,\"cell2\":0,\"cell4\":1}}"));
				return null;
			});
			MagicSpaceData magic = d.game().magicSpace;
			assertEquals(4, magic.magicLevel);
			assertEquals(0, ((CellSlot) magic.cells.get(1)).cellFlag);
			assertEquals(1, ((CellSlot) magic.cells.get(3)).cellFlag);
		} finally {
			d.stop();
		}
	}
}
