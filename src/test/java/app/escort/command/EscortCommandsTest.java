package app.escort.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.escort.data.EscortManager;
import app.escort.data.EscortRecord;
import app.json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Escort and robbery (job 34): the procession reply (6603). The player opens the escort screen
 * (#8) on the home island: a tap on the escort building (3016) opens its menu, whose entry 25
 * opens #8 (ActionHandler mode 9), and the screen asks for the procession. Nothing loads the NPC
 * table the records look up (EscortManager.loadNpcConfig has no caller), so once the test has
 * tapped its way to #8 it loads the table through that method and hands a procession reply to
 * the handler the session calls.
 */
@RunWith(RobolectricTestRunner.class)
public class EscortCommandsTest {

	@Test
	public void processionKeepsEscortsWithMoneyAndRemembersTheOwn() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3016, 25);
			assertTrue(d.waitForScene(8, 100));
			d.frames(30);
			EscortManager escorts = d.game().escorts;
			escorts.loadNpcConfig(new JsonObject("{\"NPC\":[{\"baseMoney\":1000,\"reputation\":10,\"MinMoney\":100,"
					+ "\"duration\":1800,\"probability\":100}],\"refreshNPC\":{\"FBPriceHighNPC\":20,\"FBPrice\":2,"
					+ "\"FBPriceSpan\":2},\"escortTimes\":3,\"robbedTimes\":2,\"rob\":{\"baseProfitRate\":10,"
					+ "\"decreaseProfitRate\":1,\"levelSpan\":5,\"Times\":3,\"CD\":600}}"));
			int me = d.game().player.userId;
			EscortCommands.handleCommand(6603, new JsonObject("{\"escortProcession\":["
					+ "{\"uId\":" + me + ",\"NPCId\":0,\"money\":0},"
					+ "{\"uId\":" + (me + 1) + ",\"NPCId\":0,\"money\":900}]}"));
			// the own escort is remembered even without money; only escorts with money can be robbed
			assertEquals(me, escorts.escortState.ownerId);
			assertEquals(1, escorts.processions.size());
			assertEquals(900, ((EscortRecord) escorts.processions.get(0)).money);
		} finally {
			d.stop();
		}
	}
}
