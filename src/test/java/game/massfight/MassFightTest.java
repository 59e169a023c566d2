package game.massfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.layout2.TiledImageLayer;
import game.village.ui.FightReplyHandler;
import game.village.ui.VillageBattleScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Job 25, mass fight. The player reaches it through menu 39 of the home island's HUD, the function
 * menu (MessageHandler mode 2), whose entry calls DuelRequests.requestJoin (getnfInfo, 10300) with
 * a MenuClickListener. The
 * reply runs MassFight.tryEnroll, which opens the enrolment (#53) while the stand-in's period is in
 * its enrolment; the screen asks again, lists the places' awards and takes a tap on its enrol
 * button (enroll, 10301): the stand-in enrols the role and the screen shows the enrolled text. The
 * second test hands the screen's handler the stand-in's refusal of a late enrolment: the player
 * sees the server's message. The third checks the rule tryEnroll rests on: the mass fight's times, read by the game's own
 * loaders, choose its enrolment (#53), rounds (#54) or bracket (#55) screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MassFightTest {

	@Test
	public void menuThirtyNineOpensTheEnrolmentAndEnrols() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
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
			d.tapElement(screen.battleScene, 2);
			for (int i = 0; i < 100 && !d.game().massFight.enrolled; i++) {
				d.frames(1);
			}
			assertTrue(d.game().massFight.enrolled);
			d.frames(3);
			assertEquals(MassFightUtil.getShopItem(424860).value,
					((TiledImageLayer) screen.battleScene.findById(4)).image.value);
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

	@Test
	public void theEventTimesChooseTheMassFightScreen() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			MassFight fight = d.game().massFight;
			fight.loadConfig(new JsonObject("{\"isOpen\":1}"));
			int now = d.game().clock.now();
			int[][] cases = {{now + 600, now + 1200, 53}, {now - 600, now + 600, 54}, {now - 1200, now - 600, 55}};
			for (int[] c : cases) {
				fight.loadTiming(new JsonObject("{\"nfTime\":{\"nextEnroll\":" + (now + 3600) + ",\"MassStart\":" + c[0]
						+ ",\"MassEnd\":" + c[1] + "}}"));
				fight.tryEnroll();
				assertEquals(c[2], d.scene().index);
			}
		} finally {
			d.stop();
		}
	}
}
