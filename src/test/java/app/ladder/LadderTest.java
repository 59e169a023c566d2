package app.ladder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.ladder.data.LadderOpponent;
import app.mathutil.Text;
import app.session.Response;
import app.ui.Widget;
import app.ui.ladder.LadderScreen;
import m.ao.scene.VillageMainScreen;
import m.ao.scene.battle.BattleScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;
import start.Shown;

/**
 * Ladder. The player reaches the ladder (#66) through menu 30 of the home island's HUD,
 * the function menu (MessageHandler mode 2), whose entry switches to it. The screen asks for the
 * player's ladder (getMyLadder, 11100; LadderInfo.handleResponse takes its tickets and levels),
 * and the reply lets it show the ladder's list. The fight button (1) asks for an opponent (search,
 * 11101), whose reply opens the opponent's panel (LadderMainPanel); its attack (7, 11102) brings
 * the fight the stand-in worked out from the player's formation and the opponent's team, played
 * in the battle scene, and its report (LadderResultPanel, a win). The report's close goes back to
 * #66: the fight's cooldown counter (42) clears it (clearcd, 11104) and, the day's one ticket used,
 * the buy (38, shown only once no ticket is left) buys one (buyTimes, 11103), each after its
 * dialog's confirm, charged in gold by the server. Its board (5) opens on the levels page; its second tab asks for the ranking (topAll,
 * 11107; LadderRankHandler), which lists the player first with its won attack. The second test hands the opponent panel's handler the
 * replies of its search (11101) the way the session does: a refused search leaves the panel
 * waiting; a found list switches it back to the opponent list.
 */
@RunWith(RobolectricTestRunner.class)
public class LadderTest {

	@Test
	public void aLadderFightFindsAnOpponentAndReportsTheFight() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			// the formation: one pet of species 106 at level 1 (hp 150, attack 25, defence 15)
			PetSetup.inFormationAtHome(d, 106);
			VillageMainScreen screen = openLadder(d);
			assertTrue("the reply gives the day's tickets", d.game().ladder.ticketCount > 0);
			d.tapElement(screen.scene, 1);
			LadderMainPanel panel = null;
			for (int i = 0; i < 300 && (panel == null || panel.hasPendingTasks()); i++) {
				d.frames(1);
				panel = shown(d, LadderMainPanel.class);
			}
			assertNotNull("the search opens the opponent's panel", panel);
			Text opponent = d.game().ladder.detail.name;
			assertNotNull(opponent);
			d.frames(10);
			d.tapElement(panel.uiRoot, 7);
			// the battle scene (#9) plays the fight, then shows its report (LadderBattlePanel)
			assertTrue(d.waitForScene(9, 300));
			LadderBattlePanel shown = null;
			long end = System.currentTimeMillis() + 120000;
			while (shown == null && System.currentTimeMillis() < end) {
				d.frames(1);
				shown = shown(d, LadderBattlePanel.class);
			}
			assertNotNull("the fight ends with its report", shown);
			LadderResultPanel report = shown.resultPanel;
			assertTrue(report.info.isOwn);
			assertEquals(opponent.value, report.caption.value);
			assertEquals(d.game().player.userName.value, report.name.value);
			// the report's close button goes back to the ladder; its board (5) opens on the levels
			// page, whose second tab is the ranking (topAll, 11107)
			d.frames(30);
			d.tapElement(shown.view, 9);
			assertTrue(d.waitForScene(66, 300));
			for (int i = 0; i < 300 && (screen.currentCmd != 1 || !screen.active); i++) {
				d.frames(1);
			}
			d.frames(10);
			// the fight's cooldown (its counter, 42) is cleared for 1 gold a started minute left
			// (clearcd, 11104; the stand-in's cooldown is one minute)
			int gold = d.server.amount("acc", "FBMoney");
			d.tapElement(screen.scene, 42);
			GameDialog clear = Shown.dialog(d, 60);
			d.frames(10);
			d.tapElement(clear.mainPanel, 4);
			for (int i = 0; i < 300 && d.game().ladder.cooldownEnd > 0; i++) {
				d.frames(1);
			}
			assertEquals(gold - 1, d.server.amount("acc", "FBMoney"));
			// the fight used the day's one ticket: the buy (38) shows; its dialog's confirm sends
			// buyTimes (11103), charged 5 gold by the server, and its reply gives the ticket
			assertEquals(0, d.game().ladder.ticketCount);
			d.tapElement(screen.scene, 38);
			GameDialog buy = Shown.dialog(d, 60);
			assertNotNull("the buy asks to confirm its price", buy);
			d.frames(10);
			d.tapElement(buy.mainPanel, 4);
			for (int i = 0; i < 300 && d.game().ladder.ticketCount == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().ladder.ticketCount);
			assertEquals(gold - 6, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 6, d.game().getGold());
			d.frames(10);
			d.tapElement(screen.scene, 5);
			BattleScene board = null;
			for (int i = 0; i < 100 && (board == null || !board.active); i++) {
				d.frames(1);
				board = shown(d, BattleScene.class);
			}
			d.tapCell((Widget) board.overlay.children.get(1));
			LadderScreen ranking = null;
			for (int i = 0; i < 300 && (ranking == null || ranking.list == null); i++) {
				d.frames(1);
				ranking = board.current instanceof LadderScreen ? (LadderScreen) board.current : null;
			}
			// the ranking's one row: the player, first, with the won attack
			assertEquals(1, ranking.items.size());
			LadderOpponent row = (LadderOpponent) ranking.items.get(0);
			assertEquals(d.game().player.userName.value, row.uName.value);
			assertEquals(0, row.extra);
			assertEquals(1, row.attackTimes);
			// the won fight's coins, kept by the server and shown by the game
			assertEquals(5100, d.server.amount("acc", "money"));
			assertEquals(5100, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/** From the start to the ladder (#66) by the function menu's entry 30, its list shown. */
	private static VillageMainScreen openLadder(GameDriver d) {
		assertTrue(d.game().ladder.needsInit);
		d.tapMenu(30);
		assertTrue(d.waitForScene(66, 100));
		VillageMainScreen screen = (VillageMainScreen) d.scene();
		// the reply (11100) lets the screen show the ladder's list (command 1)
		for (int i = 0; i < 300 && (screen.currentCmd != 1 || !screen.active); i++) {
			d.frames(1);
		}
		assertEquals(1, screen.currentCmd);
		assertNotNull(screen.ladderPage);
		return screen;
	}

	/** The newest child of the game's root screen of the given class, or null. */
	private static <T> T shown(GameDriver d, Class<T> type) {
		T found = null;
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			if (type.isInstance(d.game().rootScreen.children.get(c))) {
				found = type.cast(d.game().rootScreen.children.get(c));
			}
		}
		return found;
	}

	@Test
	public void aRefusedSearchKeepsThePanelWaiting() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			LadderMainPanel panel = new LadderMainPanel();
			panel.pendingMode = -1;
			panel.currentMode = 1;
			LadderPacketHandler handler = new LadderPacketHandler();
			handler.panel = panel;
			Response reply = new Response();
			reply.code = 11101;
			reply.status = -1;
			reply.message = new Text("no opponent");
			handler.onResponse(reply);
			assertEquals(-1, panel.pendingMode);

			reply.status = 0;
			handler.onResponse(reply);
			assertEquals(0, panel.pendingMode);
		} finally {
			d.stop();
		}
	}
}
