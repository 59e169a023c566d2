package app.scene5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle2.BattleScene;
import app.config.AppState;
import app.game.behavior.GameScene;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import game.battle3.Fighter;
import game.screen.DialogScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;
import start.PetSetup;
import start.Shown;
import ui.battle.UnitView;

/**
 * Arena event (mfight). Another role ("rival") logs in through the game's login and, by
 * its own requests, buys a pet of species 101 and puts it in its formation. The player puts a pet
 * of species 106 in its formation and taps the home island's HUD button 42 (MessageHandler mode
 * 0): it asks for the event (getmfInfo, 10800), and MenuClickListener opens the enrolment (#62)
 * while the stand-in's period is in its enrolment. The screen asks again, lists the places' awards
 * and takes a tap on its enrol button (enroll, 10801): the stand-in enrols the role and the screen
 * shows the enrolled text; the rival enrols by its own request. The test then moves the stand-in's
 * events' clock (pvpClockShift) past the first mass round: HUD 42 again opens the rounds (#63) with
 * the round the stand-in worked out (the player's 106 beats the rival's 101), its award (the
 * seed's NoN: 100 coins times round 1) in the game and the stand-in; the row's report button (52,
 * reviewReport 10802) plays the fight (#9) to its end. Past the finals HUD 42 opens the bracket
 * (#64): the final the two met in shows its winner, the player, who holds the second round's award
 * and the first place's (No1: 3000 coins), the rival the second place's (No2: 2000). Neither #62
 * nor #63 has a button that leaves, so the test goes back to the island through the switcher. The
 * second test hands the screen's handler the stand-in's refusal of a late enrolment: the player
 * sees the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaEventTest {

	@Test
	public void hudFortyTwoEnrolsAndTheEventPlaysItsRoundsAndFinal() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			Text rival = rival(d, "rival");
			int rivalId = d.game().player.userId;
			d.game().player.userId = 0;
			d.toHome();
			PetSetup.inFormationAtHome(d, 106);
			d.tapHud(42);
			assertTrue(d.waitForScene(62, 200));
			FightLayer screen = (FightLayer) d.scene();
			// the screen's own request (10800) builds the awards' list
			for (int i = 0; i < 300 && (screen.battle == null || !screen.active); i++) {
				d.frames(1);
			}
			assertEquals(1, screen.currentCommand);
			assertFalse(d.game().arenaEvent.enrolled);
			java.util.List<String> asked = d.textsAsked();
			d.tapElement(screen.view, 2);
			for (int i = 0; i < 100 && !d.game().arenaEvent.enrolled; i++) {
				d.frames(1);
			}
			assertTrue(d.game().arenaEvent.enrolled);
			d.frames(3);
			// the reply's refresh shows the enrolled text (354710), not the award offer (354696)
			assertTrue(asked.toString(), asked.contains("354710"));
			assertFalse(asked.toString(), asked.contains("354696"));
			JsonObject enrol = new JsonObject();
			enrol.put(new Text("op"), new Text("enroll"));
			assertEquals(0, d.ask(rival, "villagecp", "mfight", enrol).getInt(new Text("code")));

			// the events' clock 30 s past the mass start: the first round is worked out
			int coins = d.server.amount("acc", "money");
			int rivalCoins = d.server.amount("rival", "money");
			d.server.pvpClockShift = d.game().arenaEvent.mfMassStart - (int) (System.currentTimeMillis() / 1000L) + 30;
			toIsland(d);
			// a row's texts: the round and the opponent (354708), the outcome and the award (354704)
			d.game().nameTable.nameMap.put(new Text("354708"), new Text("round $0: $1"));
			d.game().nameTable.nameMap.put(new Text("354704"), new Text("$1 $2"));
			d.game().nameTable.nameMap.put(new Text("354697"), new Text("won"));
			d.tapHud(42);
			assertTrue(d.waitForScene(63, 200));
			ui.battle.MainScreen rounds = (ui.battle.MainScreen) d.scene();
			UnitView row = null;
			for (int i = 0; i < 300 && (row == null || !rounds.active); i++) {
				d.frames(1);
				for (int c = 0; rounds.battle != null && c < rounds.battle.children.size(); c++) {
					UnitView cell = (UnitView) rounds.battle.children.get(c);
					row = cell.unit != null ? cell : row;
				}
			}
			assertEquals("round 1: player" + rivalId, ((AnimatedLayer) row.state.findById(14)).name.value);
			assertEquals("won 100", ((AnimatedLayer) row.state.findById(15)).name.value);
			assertEquals(coins + 100, d.server.amount("acc", "money"));
			assertEquals(coins + 100, d.game().player.getMoney());
			assertEquals(rivalCoins, d.server.amount("rival", "money"));
			// the row's report button plays the fight: the player's pet fells the rival's
			d.frames(5);
			d.tapElement(row.state, 52);
			assertTrue(d.waitForScene(9, 300));
			BattleScene battle = (BattleScene) d.scene();
			DialogScreen result = null;
			for (long end = System.currentTimeMillis() + 120000; result == null && System.currentTimeMillis() < end; d.frames(1)) {
				Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				result = top instanceof DialogScreen ? (DialogScreen) top : null;
			}
			assertTrue(battle.state.finished);
			assertEquals(0, ((Fighter) battle.state.enemyUnits.get(4)).hp);
			assertTrue(result.profile.info.isOwn);
			// its close button leaves the fight for the rounds
			d.frames(30);
			d.tapElement(result.stage, 9);
			assertTrue(d.waitForScene(63, 300));
			for (int i = 0; i < 300 && !d.scene().active; i++) {
				d.frames(1);
			}

			// past the finals: the bracket (#64) shows the final's winner
			d.server.pvpClockShift += 1800;
			toIsland(d);
			d.tapHud(42);
			assertTrue(d.waitForScene(64, 200));
			game.screen.HomeScreen bracket = (game.screen.HomeScreen) d.scene();
			for (int i = 0; i < 300 && (bracket.mode != 0 || !bracket.active); i++) {
				d.frames(1);
			}
			d.frames(3);
			assertEquals("player" + d.game().player.userId, ((TiledImageLayer) bracket.stage.findById(34)).image.value);
			assertEquals(coins + 100 + 200 + 3000, d.server.amount("acc", "money"));
			assertEquals(coins + 100 + 200 + 3000, d.game().player.getMoney());
			assertEquals(rivalCoins + 2000, d.server.amount("rival", "money"));
		} finally {
			d.stop();
		}
	}

	/**
	 * Logs another role of the account in through the game's login (RoleLogin) and, by its own
	 * requests, buys a pet of species 101 (tradepet2 buyPet) and puts it in the middle of its
	 * formation (formation update); returns the role's auth. The game's player is that role's
	 * until the next login.
	 */
	public static Text rival(GameDriver d, String account) throws java.io.IOException {
		RoleLogin.login(d, account);
		Text auth = AppState.getInstance().auth.copy();
		JsonObject buy = new JsonObject();
		buy.put(new Text("op"), new Text("buyPet"));
		buy.put(new Text("pId"), 101);
		buy.put(new Text("isNew"), 1);
		int pet = d.ask(auth, "villagecp", "tradepet2", buy).getArray(new Text("newPets")).getObject(0).getInt(new Text("mypId"));
		JsonObject formation = new JsonObject();
		formation.put(new Text("op"), new Text("update"));
		formation.put(new Text("myformation"), new Text(",,,," + pet + ",,,,"));
		d.ask(auth, "villagecp", "formation", formation);
		return auth;
	}

	/** Back on the home island (#4) with its HUD, through the switcher (a screen without a button that leaves). */
	public static void toIsland(GameDriver d) {
		d.openScene(4);
		assertTrue(d.waitForScene(4, 300));
		for (int i = 0; i < 600 && (((GameScene) d.scene()).overlay == null || !d.scene().active); i++) {
			d.frames(1);
		}
		d.frames(30);
	}

	@Test
	public void aRefusedEnrolmentShowsTheServersMessage() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// the stand-in refuses an enrolment once the period's enrolment has closed (code 1, an
			// ordinary refusal: the session hands it to the handler)
			VillageResponseHandler handler = new VillageResponseHandler();
			OwnerHolder reply = new OwnerHolder();
			reply.code = 10801;
			reply.status = 1;
			reply.owner = new JsonObject("{\"code\":1,\"message\":\"enrolment closed\"}");
			d.between(() -> {
				handler.onResponse(reply);
				return null;
			});
			d.frames(3);
			assertEquals("enrolment closed", Shown.message(d));
			assertFalse(d.game().arenaEvent.enrolled);
		} finally {
			d.stop();
		}
	}
}
