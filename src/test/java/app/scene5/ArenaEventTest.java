package app.scene5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.arena.event.ArenaTexts;
import app.game.hud.GameHud;
import app.game.hud.MenuClickListener;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.layout2.TiledImageLayer;
import app.session.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Job 24, arena event (mfight). The player taps the home island's HUD button 42 (MessageHandler
 * mode 0): it asks for the event (getmfInfo, 10800), and MenuClickListener opens the enrolment
 * (#62) while the stand-in's period is in its enrolment. The screen asks again, lists the places'
 * awards and takes a tap on its enrol button (enroll, 10801): the stand-in enrols the role and
 * the screen shows the enrolled text. The second test hands the screen's handler the stand-in's
 * refusal of a late enrolment: the player sees the server's message. The third checks the rule
 * the listener rests on: the event's times (read by the game's own loaders) choose its enrolment
 * (#62), rounds (#63) or bracket (#64) screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaEventTest {

	@Test
	public void hudFortyTwoOpensTheEnrolmentAndEnrols() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(42);
			assertTrue(d.waitForScene(62, 200));
			FightLayer screen = (FightLayer) d.scene();
			// the screen's own request (10800) builds the awards' list
			for (int i = 0; i < 300 && (screen.battle == null || !screen.active); i++) {
				d.frames(1);
			}
			assertEquals(1, screen.currentCommand);
			assertFalse(d.game().arenaEvent.enrolled);
			d.tapElement(screen.view, 2);
			for (int i = 0; i < 100 && !d.game().arenaEvent.enrolled; i++) {
				d.frames(1);
			}
			assertTrue(d.game().arenaEvent.enrolled);
			d.frames(3);
			assertEquals(ArenaTexts.getText(354710).value, ((TiledImageLayer) screen.view.findById(4)).image.value);
		} finally {
			d.stop();
		}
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

	@Test
	public void theEventTimesChooseTheArenaEventScreen() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.game().arenaEvent.loadFromJson(new JsonObject("{\"isOpen\":1}"));
			MenuClickListener listener = new MenuClickListener();
			listener.menu = new GameHud();
			Response reply = new Response();
			reply.code = 10800;
			int now = d.game().clock.now();
			int[][] cases = {{now + 600, now + 1200, 62}, {now - 600, now + 600, 63}, {now - 1200, now - 600, 64}};
			for (int[] c : cases) {
				d.game().arenaEvent.loadRecord(new JsonObject("{\"mfTime\":{\"nextEnroll\":" + (now + 3600)
						+ ",\"MassStart\":" + c[0] + ",\"MassEnd\":" + c[1] + "}}"));
				listener.onResponse(reply);
				assertEquals(c[2], d.scene().index);
			}
		} finally {
			d.stop();
		}
	}
}
