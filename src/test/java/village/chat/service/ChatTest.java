package village.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.chat.ChatMessage;
import app.chat.Conversation;
import app.core.TextInputPlugin;
import app.dialog.TileCell;
import app.game.behavior.GameScene;
import app.home.load.PmWindow;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.menu2.TipPopup;
import app.village.menu.VillageMenuPage;
import app.village.screen2.VillagePage;
import game.village.ui2.VillageChatScene;
import game.village.ui2.VillageSlotView;
import game.village.ui2.VillageTransitionScreen;
import m.bc.pm.PmSyncDispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * Chat: on the home island the chat bar (VillageTransitionScreen, layout 137) slides out
 * and back in by its toggle (2) and opens the chat (VillageChatScene) by its button 30; the chat's
 * menu (18, VillageMenuPage) picks the world channel, whose input (5) asks for a text: an empty one is dropped, a line goes out (sendCsMsg, 8801) and comes
 * back in the chat. A line's name (VillageSlotView 29) opens the player's popup (TipPopup), whose
 * private message row (chosen as a tap would: see chooseRow) opens the private chat (PmWindow): its input (20) sends the message
 * (villagecp/pm send, 3524, ChatMessage), which the other role finds waiting (usernewpm, 3522, then
 * newpm, 3523, PmSyncDispatcher). The cross channel's horn button (21) opens the horn page
 * (VillagePage), whose row buys a horn (buyHorn), and then sends a line on the horn (sendCsMsg).
 * The other role is made and says its line through the game's own
 * requests (RoleLogin, ChatNetwork.sendMessage); the game server's url is what the server choice
 * leaves in AppState.localeTag (RoleLogin sets it so: the server list on #13 stays empty).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The other role's uid, which said a line before the player's role came to its island. */
	public static int other;

	/** Makes the other role, has it say a line, reaches the player's island and opens its chat. */
	public static VillageChatScene openChat(GameDriver d) {
		d.frames(30);
		RoleLogin.login(d, "chat-other");
		other = d.game().player.userId;
		ChatNetwork.sendMessage(1, new Text("hello from the other"));
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.game().player.userId = 0;
		d.toHome("chat-test");
		VillageTransitionScreen bar = ((GameScene) d.scene()).minimap;
		d.frames(10);
		// the toggle slides the bar out and back in
		int shown = bar.top;
		d.tapElement(bar.childSprite, 2);
		d.frames(15);
		assertTrue(bar.top > shown);
		d.tapElement(bar.childSprite, 2);
		d.frames(15);
		assertEquals(shown, bar.top);
		d.tapElement(bar.mainSprite, 30);
		VillageChatScene chat = (VillageChatScene) top(d, VillageChatScene.class, 60);
		assertNotNull("the bar's button opens the chat", chat);
		for (int i = 0; i < 300 && cellOf(chat, other) == null; i++) {
			d.frames(1);
		}
		return chat;
	}

	/**
	 * From the home island: the chat bar's button (30) opens the chat, and the name (29) on the
	 * line of the player uid opens that player's popup (TipPopup), returned once it has come.
	 */
	public static TipPopup popupOf(GameDriver d, int uid) {
		d.tapElement(((GameScene) d.scene()).minimap.mainSprite, 30);
		VillageChatScene chat = (VillageChatScene) top(d, VillageChatScene.class, 60);
		for (int i = 0; i < 300 && cellOf(chat, uid) == null; i++) {
			d.frames(1);
		}
		d.frames(20);
		d.tapElement(cellOf(chat, uid).layerNode, 29);
		return (TipPopup) top(d, TipPopup.class, 60);
	}

	/** The chat's row showing a line of the player uid, or null. */
	public static VillageSlotView cellOf(VillageChatScene chat, int uid) {
		if (chat.selectedPanel == null) {
			return null;
		}
		for (int i = 0; i < chat.selectedPanel.children.size(); i++) {
			VillageSlotView cell = (VillageSlotView) chat.selectedPanel.children.get(i);
			if (cell.request != null && cell.request.userId == uid) {
				return cell;
			}
		}
		return null;
	}

	/** The newest widget of the type over the game's screens, once its fade-in has ended. */
	public static Object top(GameDriver d, Class<?> type, int frames) {
		for (int i = 0; i < frames; i++) {
			ObjectList shown = d.game().rootScreen.children;
			Object last = shown.get(shown.size() - 1);
			if (type.isInstance(last) && !((app.ui.Widget) last).hasPendingTasks()) {
				return last;
			}
			d.frames(1);
		}
		return null;
	}

	/**
	 * Taps the popup's row whose label is the given one (the row list's listener, JoinApply 0), once
	 * the popup has faded in: while it fades it takes no input, and a press it missed leaves its
	 * list (ScrollList) without the press that lets the release select.
	 */
	public static void chooseRow(GameDriver d, TipPopup popup, Text label) {
		for (int i = 0; i < popup.tooltip.children.size(); i++) {
			TileCell row = (TileCell) popup.tooltip.children.get(i);
			if (((Text) row.getItem()).matches(label)) {
				// the popup takes input once it has faded in
				for (int f = 0; f < 100 && (!popup.active || popup.hasPendingTasks()); f++) {
					d.frames(1);
				}
				d.tap((app.ui.Widget.originX(popup.tooltip) + row.left + row.screenX / 2f) * GameDriver.SCALE,
						(app.ui.Widget.originY(popup.tooltip) + row.top + row.screenY / 2f) * GameDriver.SCALE);
				return;
			}
		}
		throw new AssertionError("no row " + label.value);
	}

	@Test
	public void aLineAnEmptyLineAndAPrivateMessage() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageChatScene chat = openChat(d);
			int self = d.game().player.userId;
			int lines = d.game().chatState.messages.size();
			// the chat's menu (18) picks the world channel (31), whose input is button 5
			d.tapElement(chat.worldIcon, 18);
			VillageMenuPage menu = (VillageMenuPage) top(d, VillageMenuPage.class, 60);
			d.tapElement(menu.page, 31);
			d.frames(10);
			assertEquals(1, d.game().chatState.channel);
			// an empty text: the chat goes back to waiting and sends nothing
			d.tapElement(chat.worldIcon, 5);
			assertEquals(1, chat.state);
			TextInputPlugin.notifySubmit("   ");
			d.frames(10);
			assertEquals(0, chat.state);
			assertEquals(0, d.game().session.getPendingCount());
			assertEquals(lines, d.game().chatState.messages.size());
			// a line goes out and comes back in the chat
			d.tapElement(chat.worldIcon, 5);
			TextInputPlugin.notifySubmit("hello world");
			for (int i = 0; i < 300 && cellOf(chat, self) == null; i++) {
				d.frames(1);
			}
			assertEquals("hello world", cellOf(chat, self).request.text.value);
			// the cross channel (menu 4) sends by its horn button (21): without a horn it opens the
			// horn page (VillagePage, the seed cschat's prices), whose row buys horns at its gold once
			// confirmed (buyHorn); with one, 21 asks for the line the horn carries (sendCsMsg)
			d.tapElement(chat.worldIcon, 18);
			d.tapElement(((VillageMenuPage) top(d, VillageMenuPage.class, 60)).page, 4);
			d.frames(10);
			d.tapElement(chat.worldIcon, 21);
			VillagePage hornPage = (VillagePage) top(d, VillagePage.class, 60);
			for (int i = 0; i < 100 && !hornPage.active; i++) {
				d.frames(1);
			}
			d.tapCell((app.ui.Widget) hornPage.scene.children.get(0));
			d.tapElement(start.Shown.dialog(d, 60).mainPanel, 4);
			for (int i = 0; i < 300 && d.game().chatState.hornCount == 0; i++) {
				d.frames(1);
			}
			d.tapElement(hornPage.page, 10);
			d.frames(10);
			d.tapElement(chat.worldIcon, 21);
			TextInputPlugin.notifySubmit("hear ye");
			ObjectList said = d.game().chatState.messages;
			for (int i = 0; i < 300 && !"hear ye".equals(((village.chat.model.ChatMessage) said.get(said.size() - 1)).text.value); i++) {
				d.frames(1);
			}
			// the line comes back on the cross channel (0), and the horn is used up
			assertEquals(0, ((village.chat.model.ChatMessage) said.get(said.size() - 1)).channel);
			assertEquals(0, d.game().chatState.hornCount);

			// the other's name: its popup's private message row opens the private chat
			d.tapElement(cellOf(chat, other).layerNode, 29);
			TipPopup popup = (TipPopup) top(d, TipPopup.class, 60);
			chooseRow(d, popup, popup.cancelText);
			PmWindow pm = (PmWindow) top(d, PmWindow.class, 60);
			assertNotNull("the popup's row opens the private chat", pm);
			for (int i = 0; i < 300 && pm.target.profile == null; i++) {
				d.frames(1);
			}
			d.tapElement(pm.canvas, 20);
			TextInputPlugin.notifySubmit("psst");
			d.frames(5);
			ChatMessage sent = (ChatMessage) pm.target.messages.messages.get(pm.target.messages.messages.size() - 1);
			for (int i = 0; i < 300 && sent.state == 2; i++) {
				d.frames(1);
			}
			assertEquals(1, sent.state);

			// the other role finds it waiting, as its chat's page asks
			d.game().player.userId = 0;
			RoleLogin.login(d, "chat-other");
			PmSyncDispatcher.requestUserNewPm();
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			Conversation from = d.game().chat.conversations.findConversation(self);
			assertTrue(from.hasNew);
		} finally {
			d.stop();
		}
	}
}
