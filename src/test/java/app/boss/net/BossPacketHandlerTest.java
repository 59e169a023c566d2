package app.boss.net;

import static org.junit.Assert.assertEquals;

import app.boss.fight.BossState;
import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * World boss (job 35): the reply handler of the boss requests. The panel (#43, HUD menu 36/40)
 * opens through the game's switcher, but its enter and start requests need a logged-in role,
 * which no start path gives yet; so this test hands the start reply (10201) to the handler the
 * session calls and reads the boss state back.
 */
@RunWith(RobolectricTestRunner.class)
public class BossPacketHandlerTest {

	@Test
	public void startReplyUpdatesTheBossAndItsKiller() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			BossPacketHandler.handleResponse(10201, new JsonObject("{\"user\":{},\"cooldown_time\":60,"
					+ "\"boss_hp\":500,\"dreputation\":3,\"killer_flag\":1,\"killer_name\":\"p1\",\"serverTime\":100}"));
			BossState boss = d.game().bossState;
			assertEquals(60, boss.cooldownTime);
			assertEquals(500, boss.bossHp);
			assertEquals(3, boss.reputation);
			assertEquals(1, boss.killerFlag);
			assertEquals(new Text("p1"), boss.killerName);
			// no rewards in this reply: the reward marks stay at -1
			assertEquals(-1, boss.killerMoney);
		} finally {
			d.stop();
		}
	}
}
