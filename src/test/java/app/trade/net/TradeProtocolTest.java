package app.trade.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.json.JsonObject;
import app.trade.TradeState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Trade runs (job 38): the reply handler of the trade requests. The trade scene is opened from a
 * building popup on the home island, which the start does not reach yet, and its requests need a
 * logged-in role; so this test hands the getmytrade reply (5500) to the handler the session calls
 * and reads the trade state back.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeProtocolTest {

	@Test
	public void myTradeReplyLoadsSettingsAndTheRunOut() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			TradeProtocol.parseTradeResponse(5500, new JsonObject("{\"user\":{},\"myTrade\":{\"settings\":{"
					+ "\"TradeTime\":3600,\"TradeNPC\":[{\"Id\":161,\"probability\":50,\"incomeRatio_money\":100,"
					+ "\"incomeRatio_rep\":100},{\"Id\":162,\"probability\":50,\"incomeRatio_money\":125,"
					+ "\"incomeRatio_rep\":125}]},\"isAward\":0,\"endDate\":5000,\"tradeTimes\":3,\"NPCId\":162,"
					+ "\"refreshNPCTimes\":1,\"tradeuIds\":\"11,12\"}}"));
			TradeState trade = d.game().trade;
			assertTrue(trade.loaded);
			assertEquals(3600, trade.tradeTime);
			assertEquals(2, trade.npcList.size());
			// a run is out (isAward 0) with two friends asked along
			assertEquals(0, trade.state);
			assertEquals(5000, trade.endDate);
			assertEquals(162, trade.npcBaseId);
			assertEquals(2, trade.tradeIds.size());
		} finally {
			d.stop();
		}
	}
}
