package m.ay.meditationaction;

import static org.junit.Assert.assertEquals;

import app.json.JsonObject;
import m.ay.meditation.MeditationData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Lucky draws, meditation: the rule of the change reply (7401). MeditationTest walks the
 * scene (#40) to a meditation; this test hands a meditate and a change reply to the handler the
 * session calls and reads back which slots the change marks.
 */
@RunWith(RobolectricTestRunner.class)
public class MeditationPacketHandlerTest {

	@Test
	public void changeReplyMarksTheSlotsThatHeldAValue() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			MeditationPacketHandler.handleAction(7400, new JsonObject(
					"{\"myMeditation\":{\"meditationTimes\":1,\"changeTimes\":0,\"file\":\"0|2|0|3\"}}"));
			MeditationPacketHandler.handleAction(7401, new JsonObject(
					"{\"user\":{},\"myMeditation\":{\"changeTimes\":1,\"file\":\"0|1|0|2\"}}"));
			MeditationData meditation = d.game().meditation;
			assertEquals(1, meditation.meditationTimes);
			assertEquals(1, meditation.changeTimes);
			assertEquals(2, meditation.slots.get(3));
			// slots 1 and 3 held a value before the change
			assertEquals(2, meditation.fileIndices.values.length);
		} finally {
			d.stop();
		}
	}
}
