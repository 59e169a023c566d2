package app.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.TextInputPlugin;
import app.home.friends.FriendAction;
import app.home.invite.InviteAction;
import app.home.invite.InviteScreen;
import app.scene.state.CityScreen;
import app.ui.Group;
import app.ui.Widget;
import app.ui.city.BuildingSprite;
import app.ui.city.CityScene;
import app.ui.page2.PageController;
import app.dialog.GameDialog;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import app.scene6.DungeonScene;
import app.ui.action2.ClosePanelA;
import app.ui.menu2.TipPopup;
import app.village.ui.VillagePage;
import game.battle2.BattleState;
import game.battle2.action.buttons.BattleHudButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;
import start.RoleLogin;
import start.PetSetup;
import start.Shown;
import village.chat.service.ChatTest;

/**
 * Friends: the player opens the city map (#5: the city hall's menu entry 15), whose friend
 * button (5) slides in the friend list (app.ui.city.CityScene); the list's extra last cell opens
 * the search page (app.ui.page2.PageController, its tab 0 app.home.invite.InviteScreen). The
 * search field (2) takes the name as text input, the search button (52) sends searchFriend (517),
 * and the reply's players (friendSearch.matchUsers) are the page's rows; a row's add (54) opens
 * AddFriendPrompt, whose confirm button sends inviteFriend (571). The invite waits in the invited
 * role's requests page (VillagePage tab 1, reached by the friend mission's cell in the HUD,
 * requests) until a row's accept (52) sends acceptFriend (573), whose reply's friend list replaces
 * the player's friends (AppState.itemStore), the friend list's rows; a row's reject (42,
 * rejectFriend 574) drops it. The other role is
 * made first through the game's own login (RoleLogin; the server list on #13 stays empty). RoleLogin
 * points the game server's url (AppState.localeTag) at the stand-in as the server choice would.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	static int role(GameDriver d, String account) {
		d.game().player.userId = 0;
		RoleLogin.login(d, account);
		return d.game().player.userId;
	}

	/**
	 * From the home island of a new role to the search page's row of the player of that name: the
	 * city map (building 3001's entry 15), its friend button (5), the friend list's extra last cell,
	 * the search field (2) and button (52).
	 */
	static InviteAction search(GameDriver d, Text otherName) {
		d.game().player.userId = 0;
		d.toHome();
		CityScene friends = friendList(d);
		// the friend list ends with its extra cell, which opens the search page
		d.tapCell((Widget) friends.friendList.children.get(friends.friendList.children.size() - 1));
		d.frames(30);
		PageController page = null;
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			if (d.game().rootScreen.children.get(c) instanceof PageController) {
				page = (PageController) d.game().rootScreen.children.get(c);
			}
		}
		InviteScreen search = page.pageView;
		d.tapElement(search.pageState, 2);
		d.frames(2);
		TextInputPlugin.notifySubmit(otherName.value);
		d.frames(5);
		d.tapElement(search.pageState, 52);
		for (int i = 0; i < 200 && search.loader2.children.size() == 0; i++) {
			d.frames(1);
		}
		d.frames(10);
		return (InviteAction) search.loader2.children.get(0);
	}

	/**
	 * Invites the player of that name from the home island of the role "acc": its search page row's
	 * add (54) and the prompt's confirm (4); returns the row's uid. Then the search page's close (44)
	 * and the friend list's close leave the city map (#5).
	 */
	static int invite(GameDriver d, Text otherName) {
		InviteAction row = search(d, otherName);
		d.tapElement(row.pageState, 54);
		d.frames(20);
		GameDialog prompt = null;
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			if (d.game().rootScreen.children.get(c) instanceof GameDialog) {
				prompt = (GameDialog) d.game().rootScreen.children.get(c);
			}
		}
		assertNotNull(prompt);
		d.tapElement(prompt.mainPanel, 4);
		for (int i = 0; i < 200 && (i < 10 || d.game().session.getPendingCount() > 0); i++) {
			d.frames(1);
		}
		d.tapElement(FirstGuideSteps.overlay(d, PageController.class).pageModel, 44);
		d.frames(20);
		close(d, (CityScene) Group.findChildAt(d.game().rootScreen, d.game().rootId, true));
		return row.pageModel.userId;
	}

	/**
	 * Makes the role of otherAccount a friend of the role "acc" by the game's taps (the other role
	 * made by its login, then invite, then the invite accepted on the other role's home island), and
	 * ends on the home island of "acc" in a new login, whose player data carry the friends. Returns
	 * the friend's uid.
	 */
	public static int befriend(GameDriver d, String otherAccount) {
		role(d, otherAccount);
		int other = invite(d, d.game().player.userName.copy());
		d.toHome(otherAccount);
		VillagePage requests = requests(d);
		answer(d, requests, 52);
		close(d, requests);
		d.toHome();
		return other;
	}

	/**
	 * The friend requests page (VillagePage, tab 1) from the home island: the guide's friend mission
	 * (1003, "friend:1"), waiting in the HUD's side panel (GameHud.missions), opened by a tap on its
	 * cell (MessageHandler mode 1, GuideController.showEntry), its giver's go (DungeonScene 7,
	 * QuestNode case 80) opens the page on its search tab, and its tab 1 lists the invites waiting
	 * for the role (572, FriendAction rows). Once opened the mission is under way and the panel no
	 * longer lists it: a login's missions (GuideController.loadMissions) list it again.
	 */
	static VillagePage requests(GameDriver d) {
		FirstGuideSteps.waitFor(d, () -> d.game().guide.enabled);
		d.tapMission(1003);
		DungeonScene giver = (DungeonScene) ChatTest.top(d, DungeonScene.class, 100);
		assertNotNull("the friend mission's cell opened nothing", giver);
		d.frames(10);
		d.tapElement(giver.sprite, 7);
		VillagePage page = (VillagePage) ChatTest.top(d, VillagePage.class, 100);
		d.frames(30);
		d.tapCell((Widget) page.pagedList.children.get(1));
		FirstGuideSteps.waitFor(d, () -> page.shopTab != null && d.game().session.getPendingCount() == 0);
		d.frames(10);
		return page;
	}

	/** The inviters' names the requests page's rows show (FriendAction's name, 2). */
	static java.util.List<String> requestRows(VillagePage page) {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < page.shopTab.children.size(); i++) {
			rows.add(((AnimatedLayer) ((FriendAction) page.shopTab.children.get(i)).pageState.findById(2)).name.value);
		}
		return rows;
	}

	/** Closes the requests page (its close, 44) and waits until it has faded out. */
	static void close(GameDriver d, VillagePage page) {
		d.tapElement(page.layoutNode, 44);
		FirstGuideSteps.waitFor(d, () -> FirstGuideSteps.overlay(d, VillagePage.class) == null);
	}

	/** Taps the requests page's first row's accept (52) or reject (42) and waits for the reply. */
	static void answer(GameDriver d, VillagePage page, int button) {
		d.tapElement(((FriendAction) page.shopTab.children.get(0)).pageState, button);
		for (int i = 0; i < 200 && (i < 10 || d.game().session.getPendingCount() > 0); i++) {
			d.frames(1);
		}
	}

	/**
	 * The friend list the city map's friend button (5) slides in on its friend tab (0), the city map
	 * opened from the home island (the city hall's entry 15) where it is not open yet.
	 */
	public static CityScene friendList(GameDriver d) {
		if (d.scene().index != 5) {
			d.tapBuilding(3001, 15);
		}
		CityScreen city = null;
		for (int i = 0; i < 300 && (city == null || !d.scene().active); i++) {
			d.frames(1);
			city = (CityScreen) Group.findChildAt(d.scene(), d.game().overlayId, false);
		}
		d.frames(30);
		d.tapElement(city.cityLayer, 5);
		d.frames(40);
		return (CityScene) Group.findChildAt(d.game().rootScreen, d.game().rootId, true);
	}

	/** Slides the friend list out by its close button (1). */
	public static void close(GameDriver d, CityScene friends) {
		d.tapElement(friends.layout, 1);
		for (int i = 0; i < 100 && Group.findChildAt(d.game().rootScreen, d.game().rootId, true) != null; i++) {
			d.frames(1);
		}
	}

	/** The names the friend list's rows show (BuildingSprite's name, 18), its extra cell's null. */
	static java.util.List<String> rows(CityScene friends) {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < friends.friendList.children.size(); i++) {
			BuildingSprite row = (BuildingSprite) friends.friendList.children.get(i);
			rows.add(row.f == null ? null : ((TiledImageLayer) row.layout.findById(18)).image.value);
		}
		return rows;
	}

	@Test
	public void aPlayerFoundBySearchBecomesAFriend() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			role(d, "friend-third");
			Text thirdName = d.game().player.userName.copy();
			int other = role(d, "friend-other");
			String otherName = d.game().player.userName.value;
			assertEquals(other, invite(d, d.game().player.userName.copy()));
			invite(d, thirdName);
			String name = d.game().player.userName.value;
			// the invited roles' requests pages list the invite; one rejected (42) is gone from the
			// page opened again (the mission listed again by a new login)
			d.toHome("friend-third");
			VillagePage requests = requests(d);
			assertEquals(java.util.Arrays.asList(name), requestRows(requests));
			answer(d, requests, 42);
			close(d, requests);
			d.toHome("friend-third");
			requests = requests(d);
			assertEquals(java.util.Arrays.asList(), requestRows(requests));
			close(d, requests);
			// one accepted (52): the reply's friends (573) are the friend list's rows, the extra cell
			// last
			d.toHome("friend-other");
			requests = requests(d);
			assertEquals(java.util.Arrays.asList(name), requestRows(requests));
			answer(d, requests, 52);
			// accept again on the row still shown (until the page's next 572): the game stays in
			// play, and the friendship is once on both sides (the rows below)
			answer(d, requests, 52);
			assertFalse("the second accept dropped the game to the login", d.waitForScene(2, 60));
			close(d, requests);
			CityScene friends = friendList(d);
			assertEquals(java.util.Arrays.asList(name, null), rows(friends));
			// a new login's player data (getMyUserBaseInfo, 15) gives the friends the stand-in keeps:
			// the inviter's list shows the friend who accepted, and only that friend
			close(d, friends);
			d.toHome();
			assertEquals(java.util.Arrays.asList(otherName, null), rows(friendList(d)));
		} finally {
			d.stop();
		}
	}

	/**
	 * A role with no friend drags its friend list, whose search cell fits in it: the drag shows the
	 * list's scroll bar over an empty scroll range, and the game stays in play.
	 */
	@Test
	public void aDragOnAFriendListThatFitsKeepsTheGameInPlay() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome("drag-alone");
			CityScene friends = friendList(d);
			assertEquals(java.util.Arrays.asList((String) null), rows(friends));
			float[] c = d.centre((Widget) friends.friendList.children.get(0));
			d.drag(c[0], c[1], c[0], c[1] - 20 * GameDriver.SCALE);
			d.frames(10);
			assertEquals(5, d.scene().index);
		} finally {
			d.stop();
		}
	}

	/**
	 * The blacklist: a searched player's row (its element 1) opens the player's popup, whose card
	 * row (BattleState.relay) opens the player's card (#29); the card's HUD (app.village.action.
	 * BattleHud) shows the block button (BattleHudButton, element 29, ActionHandler 16) for a player
	 * not blocked, whose dialog's confirm (ActionHandler 15) sends addBlacklist (9709); the reply's
	 * card carries the blacklist, which fills the blocked players (GameState.activity.blockedMap,
	 * keyed by uid), and the HUD, built again, shows the unblock button (ClosePanelA, element 32,
	 * ActionHandler 17), which sends delBlacklist (9708): the player leaves the blacklist.
	 */
	@Test
	public void aBlockedPlayerIsOnTheBlacklistUntilUnblocked() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			int other = role(d, "block-other");
			InviteAction row = search(d, d.game().player.userName.copy());
			d.tapElement(row.pageState, 1);
			TipPopup popup = (TipPopup) ChatTest.top(d, TipPopup.class, 60);
			ChatTest.chooseRow(d, popup, popup.shareText);
			assertTrue("the card did not open", d.waitForScene(29, 300));
			BattleState card = (BattleState) d.scene();
			BattleHudButton block = (BattleHudButton) shown(d, card, BattleHudButton.class);
			d.tapElement(block.widget, 29);
			GameDialog confirm = Shown.dialog(d, 100);
			d.tapElement(confirm.mainPanel, 4);
			Text key = Text.valueOf(other);
			for (int i = 0; i < 200 && !d.game().activity.blockedMap.contains(key); i++) {
				d.frames(1);
			}
			assertTrue(d.game().activity.blockedMap.contains(key));
			ClosePanelA unblock = (ClosePanelA) shown(d, card, ClosePanelA.class);
			d.tapElement(unblock.widget, 32);
			for (int i = 0; i < 200 && d.game().activity.blockedMap.contains(key); i++) {
				d.frames(1);
			}
			assertFalse(d.game().activity.blockedMap.contains(key));
		} finally {
			d.stop();
		}
	}

	/**
	 * The spar: the other role has a pet of species 107 in its formation (bought and placed on its
	 * own island), the player none; a searched player's row (1) opens the player's popup, whose
	 * spar row (helpText) asks, and the dialog's confirm (JoinApply 2) sends villagecp/csfight
	 * qiecuo (2015). The stand-in works the fight out between the two formations;
	 * ReportResponseHandler reads the report from the reply and the battle scene (#9) plays it:
	 * the player (A), with no pet standing, loses to the other role's pet (B), and the fight ends
	 * (BattleScreen waits for each pet's species pak, 107.pak here).
	 */
	@Test
	public void aSparPlaysTheTwoFormationsFight() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome("spar-other");
			int other = d.game().player.userId;
			PetSetup.inFormationAtHome(d, 107);
			InviteAction row = search(d, d.game().player.userName.copy());
			d.tapElement(row.pageState, 1);
			TipPopup popup = (TipPopup) ChatTest.top(d, TipPopup.class, 60);
			ChatTest.chooseRow(d, popup, popup.helpText);
			d.tapElement(Shown.dialog(d, 100).mainPanel, 4);
			assertTrue("the spar did not open the fight", d.waitForScene(9, 300));
			app.village.page.VillagePainter fight = (app.village.page.VillagePainter) ((app.battle2.BattleScene) d.scene()).data;
			assertEquals(other, fight.slotB);
			JsonObject init = fight.info.data.getObject(new Text("Init"));
			assertEquals(0, pets(init.getObject(new Text("A"))).size());
			assertEquals(107, pets(init.getObject(new Text("B"))).get(0).getInt(new Text("ResId")));
			assertFalse(fight.info.isOwn);
			app.battle2.BattleScene battle = (app.battle2.BattleScene) d.scene();
			for (long end = System.currentTimeMillis() + 120000; (battle.state == null || !battle.state.finished) && System.currentTimeMillis() < end;) {
				d.frames(1);
			}
			assertTrue("the fight did not end", battle.state != null && battle.state.finished);
		} finally {
			d.stop();
		}
	}

	/** The pets of a fight side's slots (Monsters). */
	static java.util.List<JsonObject> pets(JsonObject side) {
		java.util.List<JsonObject> pets = new java.util.ArrayList<JsonObject>();
		JsonArray slots = side.getArray(new Text("Monsters"));
		for (int i = 0; i < slots.items.size(); i++) {
			if (slots.getObject(i) != null) {
				pets.add(slots.getObject(i));
			}
		}
		return pets;
	}

	/** The card's HUD button of the type, once the HUD shows it. */
	static Object shown(GameDriver d, BattleState card, Class<?> type) {
		for (int i = 0; i < 300; i++) {
			for (int c = 0; card.hudState != null && card.hudState.panel != null && c < card.hudState.panel.children.size(); c++) {
				if (type.isInstance(card.hudState.panel.children.get(c))) {
					d.frames(30);
					return card.hudState.panel.children.get(c);
				}
			}
			d.frames(1);
		}
		throw new AssertionError("the card shows no " + type.getSimpleName());
	}
}
