package app.escort.command;

import static org.junit.Assert.assertEquals;

import app.escort.data.EscortManager;
import app.escort.data.EscortRecord;
import app.json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Escort and robbery (job 34): the procession reply (6603). The escort screen (#8) opens through
 * the game's switcher and asks for the procession, but the stand-in refuses it without a
 * logged-in role, which no start path gives yet; and nothing loads the NPC table the records
 * look up (EscortManager.loadNpcConfig has no caller), so the test loads it through that method
 * and hands the reply to the handler the session calls.
 */
@RunWith(RobolectricTestRunner.class)
public class EscortCommandsTest {

	@Test
	public void processionKeepsEscortsWithMoneyAndRemembersTheOwn() throws Exception {
		GameDriver d = new GameDriver();
		try {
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
