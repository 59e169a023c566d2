package app.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.api.UserApi;
import app.config.AppState;
import app.api.NameCardHandler;
import app.dialog.GameDialog;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 7 (friends): the player searches for a player by name on the invite page of the friends
 * menu (app.home.invite.InviteScreen, its search button 52 calls UserApi.searchFriend, 517), the
 * reply's players fill the search list (friendSearch.matchUsers); asking to add one opens
 * AddFriendPrompt, whose confirm button sends inviteFriend (571), and the reply's friend list
 * replaces the player's friends (AppState.friends). The other role is made first through the
 * game's own login (JobLogin; the server list on #13 stays empty); the player opens the friends
 * menu (#30) with the HUD's menu 15 and the test makes the search button's call. The game server's url is what the server choice
 * leaves in AppState.localeTag.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	static int role(GameDriver d, String account) {
		d.game().player.userId = 0;
		JobLogin.login(d, account);
		AppState.getInstance().localeTag = d.game().session.actionUrl;
		return d.game().player.userId;
	}

	@Test
	public void aPlayerFoundBySearchBecomesAFriend() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			int other = role(d, "friend-other");
			Text otherName = d.game().player.userName.copy();
			d.game().player.userId = 0;
			d.toHome();
			AppState.getInstance().localeTag = d.game().session.actionUrl;
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			assertEquals(0, AppState.getInstance().friends.members.size());
			UserApi.searchFriend(otherName);
			for (int i = 0; i < 200 && d.game().friendSearch.matchUsers.size() == 0; i++) {
				d.frames(1);
			}
			PlayerInfo found = (PlayerInfo) d.game().friendSearch.matchUsers.get(0);
			assertEquals(other, found.userId);
			AddFriendPrompt.show(found);
			d.frames(20);
			GameDialog prompt = null;
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof GameDialog) {
					prompt = (GameDialog) d.game().rootScreen.children.get(c);
				}
			}
			assertNotNull(prompt);
			d.tapElement(prompt.mainPanel, 4);
			for (int i = 0; i < 200 && AppState.getInstance().friends.members.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, AppState.getInstance().friends.members.size());
			assertEquals(other, ((PlayerInfo) AppState.getInstance().friends.members.get(0)).userId);
		} finally {
			d.stop();
		}
	}

	/**
	 * The blacklist: a player's popup (app.ui.menu2.JoinApply) blocks its player through
	 * NameCardHandler.addBlacklist (9709); the reply's card carries the blacklist, which fills the
	 * blocked players (GameState.activity.blockedMap, keyed by uid); the player card's unblock
	 * (app.village.action.ActionHandler 17) sends delBlacklist (9708) and the player leaves it.
	 */
	@Test
	public void aBlockedPlayerIsOnTheBlacklistUntilUnblocked() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			int other = role(d, "block-other");
			Text otherName = d.game().player.userName.copy();
			role(d, "block-me");
			NameCardHandler.addBlacklist(null, 1, other, otherName);
			Text key = Text.valueOf(other);
			for (int i = 0; i < 200 && !d.game().activity.blockedMap.contains(key); i++) {
				d.frames(1);
			}
			assertEquals(true, d.game().activity.blockedMap.contains(key));
			NameCardHandler.removeBlacklist(null, other);
			for (int i = 0; i < 200 && d.game().activity.blockedMap.contains(key); i++) {
				d.frames(1);
			}
			assertEquals(false, d.game().activity.blockedMap.contains(key));
		} finally {
			d.stop();
		}
	}
}
