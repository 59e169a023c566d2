package game.massfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import app.pet.arena.ArenaScene;
import app.pet.arena.PetScene;
import app.scene5.ArenaEventTest;
import game.battle.BattleScene;
import game.battle.MainScene;
import game.battle3.Fighter;
import game.village.ui.FightReplyHandler;
import game.village.ui.VillageBattleScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;
import start.Shown;

/**
 * Mass fight. Another role ("rival") logs in and, by its own requests, puts a pet of
 * species 101 in its formation (ArenaEventTest.rival); the player puts one of species 106 in its
 * own. The player reaches the mass fight through menu 39 of the home island's HUD, the function
 * menu (MessageHandler mode 2), whose entry calls DuelRequests.requestJoin (getnfInfo, 10300) with
 * a MenuClickListener. The reply runs MassFight.tryEnroll, which opens the enrolment (#53) while
 * the stand-in's period is in its enrolment; the screen asks again, lists the places' awards and
 * takes a tap on its enrol button (enroll, 10301): the stand-in enrols the role and the screen
 * shows the enrolled text; the rival enrols by its own request. The test then moves the stand-in's
 * events' clock (pvpClockShift) past the first mass round: menu 39 again opens the rounds (#54)
 * with the round the stand-in worked out (the player's 106 beats the rival's 101) and its award
 * (the seed's NoN: 100 coins times round 1) in the game and the stand-in. Past the finals menu 39
 * opens the bracket (#55): the final the two met in shows its winner, the player, who holds the
 * second round's award and the first place's (No1: 3000 coins), the rival the second place's
 * (No2: 2000); the final's button (32, reviewReport 10302) plays it (#9) to its end. #53 and #54
 * have no button that leaves, so the test goes back to the island through the switcher. The
 * second test hands the screen's handler the stand-in's refusal of a late enrolment: the player
 * sees the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class MassFightTest {

	@Test
	public void menuThirtyNineEnrolsAndTheMassFightPlaysItsRoundsAndFinal() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			Text rival = ArenaEventTest.rival(d, "rival");
			int rivalId = d.game().player.userId;
			d.game().player.userId = 0;
			d.toHome();
			PetSetup.inFormationAtHome(d, 106);
			d.tapMenu(39);
			assertTrue(d.waitForScene(53, 200));
			VillageBattleScreen screen = (VillageBattleScreen) d.scene();
			// the screen's own request (10300) builds the awards' list
			for (int i = 0; i < 300 && (screen.battleSession == null || !screen.active); i++) {
				d.frames(1);
			}
			assertEquals(1, screen.currentAction);
			assertEquals(3, screen.battleSession.adapter.size());
			assertFalse(d.game().massFight.enrolled);
			java.util.List<String> asked = d.textsAsked();
			d.tapElement(screen.battleScene, 2);
			for (int i = 0; i < 100 && !d.game().massFight.enrolled; i++) {
				d.frames(1);
			}
			assertTrue(d.game().massFight.enrolled);
			d.frames(3);
			// the reply's dialog (424864, 424849) and the header's enrolled text (424860), not the
			// round offer (424846)
			assertTrue(asked.toString(), asked.contains("424860"));
			assertFalse(asked.toString(), asked.contains("424846"));
			// the dialog's confirm closes it
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);
			JsonObject enrol = new JsonObject();
			enrol.put(new Text("op"), new Text("enroll"));
			assertEquals(0, d.ask(rival, "villagecp", "newfight", enrol).getInt(new Text("code")));

			// the events' clock 30 s past the mass start: the first round is worked out
			int coins = d.server.amount("acc", "money");
			int rivalCoins = d.server.amount("rival", "money");
			d.server.pvpClockShift = d.game().massFight.massStart - (int) (System.currentTimeMillis() / 1000L) + 30;
			ArenaEventTest.toIsland(d);
			// a row's texts: the round and the opponent (424858), the outcome and the award (424854)
			d.game().nameTable.nameMap.put(new Text("424858"), new Text("round $0: $1"));
			d.game().nameTable.nameMap.put(new Text("424854"), new Text("$1 $2"));
			d.game().nameTable.nameMap.put(new Text("424847"), new Text("won"));
			d.tapMenu(39);
			assertTrue(d.waitForScene(54, 200));
			ArenaScene rounds = (ArenaScene) d.scene();
			PetScene row = null;
			for (int i = 0; i < 300 && row == null; i++) {
				d.frames(1);
				for (int c = 0; rounds.battle != null && c < rounds.battle.children.size(); c++) {
					PetScene cell = (PetScene) rounds.battle.children.get(c);
					row = cell.pet != null ? cell : row;
				}
			}
			d.frames(3);
			assertEquals("round 1: player" + rivalId, ((AnimatedLayer) row.sceneData.findById(14)).name.value);
			assertEquals("won 100", ((AnimatedLayer) row.sceneData.findById(15)).name.value);
			assertEquals(coins + 100, d.server.amount("acc", "money"));
			assertEquals(coins + 100, d.game().player.getMoney());
			assertEquals(rivalCoins, d.server.amount("rival", "money"));

			// past the finals: the bracket (#55) shows the final's winner
			d.server.pvpClockShift += 1800;
			ArenaEventTest.toIsland(d);
			d.tapMenu(39);
			assertTrue(d.waitForScene(55, 200));
			MainScene bracket = (MainScene) d.scene();
			for (int i = 0; i < 300 && (bracket.mode != 1 || !bracket.active); i++) {
				d.frames(1);
			}
			d.frames(3);
			assertEquals("player" + d.game().player.userId, ((TiledImageLayer) bracket.layer.findById(34)).image.value);
			assertEquals(coins + 100 + 200 + 3000, d.server.amount("acc", "money"));
			assertEquals(coins + 100 + 200 + 3000, d.game().player.getMoney());
			assertEquals(rivalCoins + 2000, d.server.amount("rival", "money"));
			// the final's button plays it: the player's pet fells the rival's
			d.frames(5);
			d.tapElement(bracket.layer, 32);
			assertTrue(d.waitForScene(9, 300));
			app.battle2.BattleScene battle = (app.battle2.BattleScene) d.scene();
			BattleScene result = null;
			for (long end = System.currentTimeMillis() + 120000; result == null && System.currentTimeMillis() < end; d.frames(1)) {
				Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				result = top instanceof BattleScene ? (BattleScene) top : null;
			}
			assertTrue(battle.state.finished);
			assertEquals(0, ((Fighter) battle.state.enemyUnits.get(4)).hp);
			assertTrue(result.resultScene.info.isOwn);
		} finally {
			d.stop();
		}
	}

	@Test
	public void aRefusedEnrolmentShowsTheServersMessage() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// the stand-in refuses an enrolment once the period's enrolment has closed (code 1)
			FightReplyHandler handler = new FightReplyHandler();
			OwnerHolder reply = new OwnerHolder();
			reply.code = 10301;
			reply.status = 1;
			reply.owner = new JsonObject("{\"code\":1,\"message\":\"enrolment closed\"}");
			d.between(() -> {
				handler.onResponse(reply);
				return null;
			});
			d.frames(3);
			assertEquals("enrolment closed", Shown.message(d));
			assertFalse(d.game().massFight.enrolled);
		} finally {
			d.stop();
		}
	}
}
