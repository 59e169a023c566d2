package app.tasks;

import static org.junit.Assert.assertEquals;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;
import m.village.Harvest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;

/**
 * Daily targets: they start once the guide's step 60201 "enable" entry unlocks the
 * activity "dailytarget" (SkillRequirement), as the new role's first steps are finished by taps
 * (FirstGuideSteps); from then on the game's loop (GuildMember) asks the server to create the day's
 * targets (villagecp/dailytarget/create, 1091), with no tap, and the reply brings back what the
 * server kept of the day (GameSession 1091: TaskBoard.applyProgress). The role played earlier
 * today: its client then ran a fast catch of two sweeps (catch2 fastcatch, which the server counts
 * as two caught pets, as CatchScene counts them) and claimed the first reward (10 points), here sent
 * as that client's requests (GameDriver.ask). The screen that lists the targets is
 * DailyTargetScreenTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTargetTest {

	@Test
	public void theCreatedTargetsBringBackTheDaysProgress() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.frames(10);
			JsonObject catching = new JsonObject();
			catching.put(new Text("op"), new Text("fastcatch"));
			catching.put(new Text("times"), 2);
			JsonObject claim = new JsonObject();
			claim.put(new Text("op"), new Text("getReward"));
			claim.put(new Text("rewardProgress"), 10);
			Text auth = AppState.getInstance().auth;
			d.ask(auth, "villagecp", "catch2", catching);
			d.ask(auth, "villagecp", "dailytarget", claim);
			TaskBoard board = d.game().taskBoard;
			RewardSlot caught = (RewardSlot) board.slots.getViewByKey(board.catchPetKey);
			FirstGuideSteps.firstSteps(d);
			for (int i = 0; i < 100 && board.rewardProgress == 0; i++) {
				d.frames(1);
			}
			assertEquals(2, caught.getProgress());
			assertEquals(10, board.rewardProgress);
			// the first reward (10 points) is claimed (2); the second (30: with the guide's two campaign
			// stages the server counted, 35) is reached, not claimed (1)
			assertEquals(2, ((Harvest) board.rewards.getView(0)).limit);
			assertEquals(1, ((Harvest) board.rewards.getView(1)).limit);
		} finally {
			d.stop();
		}
	}
}
