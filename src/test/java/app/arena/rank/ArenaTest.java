package app.arena.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.battle2.BattleScene;
import app.dialog.GameDialog;
import app.holder.OwnerHolder;
import app.layout2.TiledImageLayer;
import app.match.screen.BattleView;
import app.mathutil.Text;
import app.ui.Widget;
import game.battle3.Fighter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;
import start.Shown;

/**
 * Arena. The player reaches #41 on the home island: a tap on the arena (building 3007)
 * opens its menu, whose entry 17 opens #41 (ActionHandler mode 9); the screen asks for the
 * player's arena (getmyarena, 2002) and shows the player's ranking, its opponents and the award of
 * that ranking, read from the seed table ArenaAward. The first test hands the screen's handler the
 * replies of its cooldown clear (2004) the way the session does: a refusal keeps the cooldown and
 * gives the screen back its main state; a success ends the cooldown. The second places a pet in
 * the formation and taps the first opponent in the list: the screen sends the fight
 * (updateoutcome, 2005) while fights are left, the fight the stand-in worked out from the two
 * teams plays to its end (#9), its result's close button goes back to the arena, and the ranking
 * the won fight left is the opponent's, one fight fewer left; then its cooldown is cleared and a
 * fight bought, each by its button and its dialog's confirm, at the client's price (the bought
 * fight's from the seed ArenaAward), taken on the server too. The third taps the top-rank button:
 * the board asks for the ranking (toprank, 2003) and lists the stand-in's ten best.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaTest {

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

	@Test
	public void challengingTheFirstOpponentPlaysTheFightAndTakesItsPlace() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			// the formation: one pet of species 106 at level 1 (hp 150, attack 25, defence 15, speed 15)
			PetSetup.inFormationAtHome(d, 106);
			d.tapBuilding(3007, 17);
			assertTrue(d.waitForScene(41, 100));
			ArenaScreen screen = (ArenaScreen) d.scene();
			for (int i = 0; i < 300 && screen.state != 1; i++) {
				d.frames(1);
			}
			d.frames(5);
			// the role joins the ranking after the stand-in's ten ranked players; the five places
			// above it are its opponents, the highest ranking value first
			assertEquals(11, screen.arenaData.awardRanking);
			assertEquals(5, screen.arenaData.fights.size());
			assertEquals(10, ((ServerReply) screen.arenaData.fights.get(0)).ranking);
			// ranking 11's award in the seed table ArenaAward: 10000 + 89 * 100 money, 5 + 89 reputation
			assertEquals(18900, screen.arenaData.getAwardRank());
			assertEquals(94, screen.arenaData.getAwardCount());
			assertEquals(5, screen.arenaData.overFightTimes);
			// the list takes presses once the screen's fade-in has ended
			for (int i = 0; i < 300 && !screen.active; i++) {
				d.frames(1);
			}
			// the first opponent's row, ranking 10 (ScrollList.selectItemAtTouch)
			VillageScene cell = (VillageScene) screen.fightPanel.children.get(0);
			assertEquals("Ranked 10", ((TiledImageLayer) cell.context.findById(2)).image.value);
			int x = Widget.originX(screen) + Widget.originX(screen.fightPanel) + cell.left + cell.screenX / 2;
			int y = Widget.originY(screen) + Widget.originY(screen.fightPanel) + cell.top + cell.screenY / 2;
			// a row is chosen by a tap (ScrollList, Input.isTapped)
			d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
			assertTrue(d.waitForScene(9, 300));
			// the fight plays to its end: the pet hits the opponent's (species 101, hp 100, attack
			// 20, defence 10) for 15 seven times, taking 5 six times between
			BattleScene battle = (BattleScene) d.scene();
			BattleView result = null;
			for (long end = System.currentTimeMillis() + 120000; result == null && System.currentTimeMillis() < end; d.frames(1)) {
				Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				result = top instanceof BattleView ? (BattleView) top : null;
			}
			assertTrue(battle.state.finished);
			assertEquals(13, battle.state.turnOrder.size());
			assertEquals(0, ((Fighter) battle.state.enemyUnits.get(4)).hp);
			assertTrue(result.screen.info.isOwn);
			// its close button leaves the fight for the arena, which shows the opponent's place
			d.frames(30);
			d.tapElement(result.view, 9);
			assertTrue(d.waitForScene(41, 300));
			assertEquals(10, d.game().arena.data.awardRanking);
			assertEquals(4, d.game().arena.data.overFightTimes);
			// the fight's cooldown (600 s) is cleared (36, the dialog's confirm: clearcd, 2004) for
			// the client's 1 gold, taken on the server too
			ArenaScreen arena = (ArenaScreen) d.scene();
			for (int i = 0; i < 300 && (arena.state != 1 || !arena.active); i++) {
				d.frames(1);
			}
			int gold = d.server.amount("acc", "FBMoney");
			d.tapElement(arena.scene, 36);
			GameDialog clear = Shown.dialog(d, 60);
			d.frames(10);
			d.tapElement(clear.mainPanel, 4);
			d.frames(5);
			for (int i = 0; i < 300 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			assertEquals(gold - 1, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 1, d.game().getGold());
			// a fight bought (34, the dialog's confirm: buy, 2012) costs the seed's price (ArenaAward's extraFight, 10 gold)
			d.tapElement(arena.scene, 34);
			GameDialog buy = Shown.dialog(d, 60);
			d.frames(10);
			d.tapElement(buy.mainPanel, 4);
			for (int i = 0; i < 300 && arena.arenaData.addedFightTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, arena.arenaData.addedFightTimes);
			assertEquals(10, arena.cost);
			assertEquals(gold - 11, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 11, d.game().getGold());
		} finally {
			d.stop();
		}
	}

	@Test
	public void theTopRankBoardListsTheTenBest() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapBuilding(3007, 17);
			assertTrue(d.waitForScene(41, 100));
			ArenaScreen screen = (ArenaScreen) d.scene();
			for (int i = 0; i < 300 && (screen.state != 1 || !screen.active); i++) {
				d.frames(1);
			}
			// the top-rank button opens the board over the arena; it asks for the ranking (toprank)
			d.tapElement(screen.scene, 39);
			ArenaTopRankScreen board = null;
			for (int i = 0; i < 300 && (board == null || board.rankingList == null); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					Object child = d.game().rootScreen.children.get(c);
					if (child instanceof ArenaTopRankScreen) {
						board = (ArenaTopRankScreen) child;
					}
				}
				d.frames(1);
			}
			assertEquals(10, board.rankingList.size());
			RankEntry first = (RankEntry) board.rankingList.get(0);
			assertEquals(1, first.rank);
			assertEquals("Ranked 1", first.uName.value);
		} finally {
			d.stop();
		}
	}
}
