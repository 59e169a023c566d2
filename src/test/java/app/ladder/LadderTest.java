package app.ladder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.arena.ranking.NameLookup;
import app.mathutil.Text;
import app.session.Response;
import m.ao.scene.VillageMainScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Job 26, ladder. The player reaches the ladder (#66) through menu 30 of the home island's HUD,
 * the function menu (MessageHandler mode 2), whose entry switches to it. The screen asks for the player's
 * ladder (getMyLadder, 11100), and the reply lets it show the ladder's list. The ladder's reply keys
 * are blank in the client (LadderInfo.parse), so the player has no fight tickets: a tap on the
 * fight button (1) tells so. The second test hands the opponent panel's handler the replies of
 * its search (11101) the way the session does: a refused search leaves the panel waiting; a found
 * list switches it back to the opponent list.
 */
@RunWith(RobolectricTestRunner.class)
public class LadderTest {

	@Test
	public void menuThirtyOpensTheLadderAndAFightWantsATicket() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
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
			assertEquals(0, d.game().ladder.ticketCount);
			d.tapElement(screen.scene, 1);
			d.frames(5);
			assertEquals(NameLookup.getName(43158).value, Shown.message(d));
		} finally {
			d.stop();
		}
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
