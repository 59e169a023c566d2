package app.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.json.JsonObject;
import app.mathutil.Text;
import app.mentor.page.MentorResponseHandler;
import app.mentor.page.MentorScene;
import app.session.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.Shown;

/**
 * Part R, the refusal the mentor's teaching (job 29, MentorScene button 24: villagecp/mentor
 * chuangong, 10004) rests on: the server's answer with a positive code is an ordinary refusal.
 * The reply goes the way ServerResponseAction takes it (GameSession.dispatchResponse, then the
 * request's MentorResponseHandler with the reply's code and message): the message shows, the
 * screen starts over from its first phase (needsInit, phase 0) instead of refreshing its panels,
 * and the mentors and apprentices the player has stay as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class MentorRefusalTest {
	@Test
	public void aRefusedTeachingShowsItsMessageAndReloads() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "mentor-refusal");
			MentorManager.openMentorPanel();
			MentorScene scene = null;
			for (int i = 0; i < 200 && scene == null; i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof MentorScene) {
						scene = (MentorScene) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull(scene);
			d.frames(30);
			int users = d.game().mentorManager.apprenticeRecords.size();
			int ships = d.game().mentorManager.mentorRecords.size();
			MentorScene screen = scene;
			// read on the loop thread before its next step, which takes up the phase asked for
			int[] asked = d.between(() -> {
				screen.needsInit = false;
				screen.nextPhase = -1;
				JsonObject refusal = new JsonObject("{\"code\":1,\"message\":\"taught today already\"}");
				Response reply = d.game().session.dispatchResponse(10004, refusal);
				reply.status = 1;
				reply.message = new Text("taught today already");
				MentorResponseHandler handler = new MentorResponseHandler();
				handler.screen = screen;
				handler.onResponse(reply);
				return new int[] {screen.needsInit ? 1 : 0, screen.nextPhase};
			});
			assertEquals("taught today already", Shown.message(d));
			assertEquals(1, asked[0]);
			assertEquals(0, asked[1]);
			d.frames(10);
			assertEquals(users, d.game().mentorManager.apprenticeRecords.size());
			assertEquals(ships, d.game().mentorManager.mentorRecords.size());
		} finally {
			d.stop();
		}
	}
}
