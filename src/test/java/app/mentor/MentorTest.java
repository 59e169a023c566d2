package app.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.dialog.GameDialog;
import app.json.JsonObject;
import app.mathutil.Text;
import app.mentor.page.MentorScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * Mentor. Another role is made first through the game's login. The player taps HUD 34 on
 * the home island (#4): getMyMentorShip (10002) opens the mentor page (app.mentor.page.MentorScene),
 * whose search button (26) runs the quick search for apprentices (zhaotuFast polls, 10001, for the
 * seed's search time): it finds the other role, to which the search is the player's offer. The
 * other role takes the offer up with its own request (agreeAsA); the player opens the page again
 * (its close 53, HUD 34), which lists the apprentice, and disengages it (14, the dialog's confirm:
 * disengage, 10006). A mentee's row names the mentee's server from the server list, which the
 * server choice (#13) fills and cannot fill yet (README: its reply keys are blank); the test puts
 * the stand-in's one server there as that reply would.
 */
@RunWith(RobolectricTestRunner.class)
public class MentorTest {
	@Test
	public void theSearchFindsAnApprenticeWhoAcceptsAndIsDisengaged() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "apprentice");
			int other = d.game().player.userId;
			Text otherAuth = AppState.getInstance().auth.copy();
			d.game().player.userId = 0;
			d.toHome();
			app.game.session.ServerInfo server = new app.game.session.ServerInfo();
			server.serverId = 1;
			server.name = new Text("Local");
			AppState.getInstance().dataStore.itemsById.add(server, new Text("1"));
			MentorManager mentors = d.game().mentorManager;

			MentorScene page = open(d);
			d.tapElement(page.root, 26);
			for (int i = 0; i < 600 && !mentors.apprenticeRecords.contains(Text.valueOf(other)); i++) {
				d.frames(1);
			}
			assertTrue("the search found no one", mentors.apprenticeRecords.contains(Text.valueOf(other)));
			assertEquals(0, mentors.getMentorList(1).size());

			// the other role takes the player's offer up
			JsonObject params = new JsonObject();
			params.put(new Text("op"), new Text("agreeAsA"));
			params.put(new Text("uIdM"), d.game().player.userId);
			params.put(new Text("sIdM"), 1);
			assertEquals(0, d.ask(otherAuth, "villagecp", "mentor", params).getInt(new Text("code")));

			d.frames(10);
			d.tapElement(page.root, 53);
			d.frames(20);
			page = open(d);
			assertEquals(1, mentors.getMentorList(1).size());
			assertEquals(other, page.selectedMentee.apprenticeUid);

			d.tapElement(page.root, 14);
			GameDialog confirm = null;
			for (int i = 0; i < 50 && confirm == null; i++) {
				d.frames(1);
				confirm = (GameDialog) top(d, GameDialog.class);
			}
			assertNotNull(confirm);
			d.frames(10);
			d.tapElement(confirm.mainPanel, 4);
			for (int i = 0; i < 200 && mentors.mentorRecords.size() > 0; i++) {
				d.frames(1);
			}
			assertEquals(0, mentors.mentorRecords.size());
			// the other role has no mentor left either
			params = new JsonObject();
			params.put(new Text("op"), new Text("getMyMentorShip"));
			assertEquals(0, d.ask(otherAuth, "villagecp", "mentor", params).getArray(new Text("myMentorShip")).items.size());
		} finally {
			d.stop();
		}
	}

	/** Taps HUD 34 and waits for the mentor page to show its panels (phase 1). */
	private static MentorScene open(GameDriver d) {
		d.tapHud(34);
		MentorScene page = null;
		for (int i = 0; i < 300 && (page == null || page.phase != 1 || !page.active); i++) {
			d.frames(1);
			page = (MentorScene) top(d, MentorScene.class);
		}
		assertNotNull("the mentor page did not open", page);
		d.frames(10);
		return page;
	}

	private static Object top(GameDriver d, Class<?> type) {
		for (int i = d.game().rootScreen.children.size() - 1; i >= 0; i--) {
			if (type.isInstance(d.game().rootScreen.children.get(i))) {
				return d.game().rootScreen.children.get(i);
			}
		}
		return null;
	}
}
