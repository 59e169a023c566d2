package app.arena.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.holder.OwnerHolder;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 23, arena. The player reaches #41 on the home island: a tap on the arena (building 3007)
 * opens its menu, whose entry 17 opens #41 (ActionHandler mode 9); the screen asks for the
 * player's arena (getmyarena, 2002) and shows the player's ranking and the award of that ranking,
 * read from the seed table ArenaAward. The second test hands the screen's handler the replies of
 * its cooldown clear (2004) the way the session does: a refusal keeps the cooldown and gives the
 * screen back its main state; a success ends the cooldown.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaTest {

	@Test
	public void theArenaShowsThePlayersRankingAndItsAward() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3007, 17);
			assertTrue(d.waitForScene(41, 100));
			ArenaScreen screen = (ArenaScreen) d.scene();
			for (int i = 0; i < 300 && screen.state != 1; i++) {
				d.frames(1);
			}
			d.frames(5);
			assertEquals(1, screen.state);
			// the role joins the ranking after the stand-in's ten ranked players; the five places
			// above it are its opponents, the highest ranking value first
			assertEquals(11, screen.arenaData.awardRanking);
			assertEquals(5, screen.arenaData.fights.size());
			assertEquals(10, ((ServerReply) screen.arenaData.fights.get(0)).ranking);
			// the opponents' list shows the first one's name
			VillageScene cell = (VillageScene) screen.fightPanel.children.get(0);
			assertEquals("Ranked 10", ((TiledImageLayer) cell.context.findById(2)).image.value);
			// ranking 11's award in the seed table: 10000 + 89 * 100 money, 5 + 89 reputation
			assertEquals(18900, screen.arenaData.getAwardRank());
			assertEquals(94, screen.arenaData.getAwardCount());
		} finally {
			d.stop();
		}
	}

	@Test
	public void clearingTheCooldownKeepsItOnARefusal() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3007, 17);
			assertTrue(d.waitForScene(41, 100));
			ArenaScreen screen = (ArenaScreen) d.scene();
			screen.arenaData = d.game().arena.data = new ArenaData();
			int now = d.game().clock.now();
			screen.arenaData.cdEndTime = now + 600;
			screen.state = 2;
			VillageHandler handler = new VillageHandler();
			handler.view = screen;
			OwnerHolder reply = new OwnerHolder();
			reply.code = 2004;
			reply.status = -1;
			reply.message = new Text("cooling down");
			handler.onResponse(reply);
			assertEquals(now + 600, screen.arenaData.cdEndTime);
			assertEquals(1, screen.state);

			reply.status = 0;
			handler.onResponse(reply);
			assertTrue(screen.arenaData.cdEndTime <= d.game().clock.now());
		} finally {
			d.stop();
		}
	}
}
