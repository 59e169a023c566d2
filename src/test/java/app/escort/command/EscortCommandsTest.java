package app.escort.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.dialog.GameDialog;
import app.escort.data.EscortManager;
import app.escort.screen.EscortScreen;
import app.escort.screen.VillageView;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.mathutil.Text;
import app.village.handler.VillageHandler;
import app.village.menu2.VillageMenu;
import app.sprite.Sprite;
import app.match.screen.BattleView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * Escort and robbery. Another role sets out on an escort first (its login and its
 * escort request, 6602). The player then taps the escort building (3016) on the home island and
 * its menu's entry 25, which opens the escort screen #8 (ActionHandler mode 9); the screen asks
 * for the procession (6603) and the player's escort (6609), whose NPCs and limits come from the
 * escort seed table. There the player sends an escort (button 52 opens the NPC menu, whose 52
 * sends escort, 6602; at VIP level 1, given on the stand-in, its 53 first buys the best NPC), robs the other role's escort (a tap on its icon opens VillageHandler,
 * whose 52 sends finishRob, 6608, and the report plays: the escort is guarded by its owner's
 * formation, one pet of species 106, which beats the player's one of species 101, so the rob is
 * lost and takes nothing), and clears the rob's cooldown (button 3 asks; the dialog's confirm runs
 * ClearCooldownTask, clearcdRob 6605).
 */
@RunWith(RobolectricTestRunner.class)
public class EscortCommandsTest {

	/** An escort icon's hit box on the screen, as EscortScreen works it out: x, y, width, height. */
	private static int[] box(Sprite s) {
		return new int[] {s.bounds.x * s.scaleX / 10000 + s.screenX, s.bounds.y * s.scaleY / 10000 + s.screenY,
				s.bounds.width * s.scaleX / 10000, s.bounds.height * s.scaleY / 10000};
	}

	@Test
	public void escortRobAndClearTheRobCooldown() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "escort-other");
			int other = d.game().player.userId;
			// the other role's formation, by its own requests: a pet of species 106 (hp 150, attack 25,
			// defence 15, speed 15) bought and placed in the middle (formation update)
			Text auth = AppState.getInstance().auth.copy();
			JsonObject buy = new JsonObject();
			buy.put(new Text("op"), new Text("buyPet"));
			buy.put(new Text("pId"), 106);
			buy.put(new Text("isNew"), 1);
			int guard = d.ask(auth, "villagecp", "tradepet2", buy).getArray(new Text("newPets")).getObject(0).getInt(new Text("mypId"));
			JsonObject formation = new JsonObject();
			formation.put(new Text("op"), new Text("update"));
			formation.put(new Text("myformation"), new Text(",,,," + guard + ",,,,"));
			d.ask(auth, "villagecp", "formation", formation);
			d.game().session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("escort"),
					new Text("escort"), 6602, new JsonObject(), false, true, true, null);
			for (int i = 0; i < 200 && d.game().escorts.escortState.escortDateline == 0; i++) {
				d.frames(1);
			}
			assertTrue(d.game().escorts.escortState.escortDateline > 0);

			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			// the robber's formation: one pet of species 101 (hp 100, attack 20, defence 10, speed 10)
			start.PetSetup.inFormationAtHome(d, 101);
			d.tapBuilding(3016, 25);
			assertTrue(d.waitForScene(8, 100));
			EscortScreen screen = (EscortScreen) d.scene();
			EscortManager escorts = d.game().escorts;
			for (int i = 0; i < 3000 && (screen.state != 1 || !screen.active); i++) {
				d.frames(1);
			}
			assertEquals("escortActive " + screen.escortActive + " npcList " + escorts.npcList, 1, screen.state);
			assertEquals(1, escorts.npcList.size());
			d.frames(5);

			// the escort: the NPC menu, then its escort button
			d.tapElement(screen.panel, 52);
			VillageMenu menu = d.between(() -> (VillageMenu) top(d, VillageMenu.class));
			assertNotNull(menu);
			d.frames(10);
			// at VIP level 1 the best NPC's button (53) shows; the dialog's confirm sends refreshNPC
			// with isHighNPC (6601): the last NPC, for its price (FBPriceHighNPC) in gold
			int gold0 = d.game().getGold();
			assertTrue(((GroupElement) menu.layout.findById(53)).visible);
			d.tapElement(menu.layout, 53);
			GameDialog best = null;
			for (int i = 0; i < 50 && best == null; i++) {
				d.frames(1);
				best = d.between(() -> (GameDialog) top(d, GameDialog.class));
			}
			assertNotNull(best);
			d.frames(10);
			d.tapElement(best.mainPanel, 4);
			for (int i = 0; i < 200 && escorts.escortState.npcId != 4; i++) {
				d.frames(1);
			}
			assertEquals(4, escorts.escortState.npcId);
			assertEquals(gold0 - escorts.refreshConfig.highNpcPrice, d.game().getGold());
			assertEquals(gold0 - escorts.refreshConfig.highNpcPrice, d.server.amount("acc", "FBMoney"));
			d.frames(10);
			d.tapElement(menu.layout, 52);
			for (int i = 0; i < 200 && escorts.escortTimes == 0; i++) {
				d.frames(1);
			}
			d.frames(20);
			assertEquals(1, escorts.escortTimes);
			assertTrue(escorts.escortState.escortDateline > d.game().clock.now());

			// the robbery: a tap on the other role's icon, then the rob button
			VillageView icon = d.between(() -> {
				for (int i = 0; i < screen.children.size(); i++) {
					VillageView each = (VillageView) screen.children.get(i);
					if (each.data.ownerId == other) {
						return each;
					}
				}
				return null;
			});
			assertNotNull(icon);
			// the icon moves along the escort's road: a tap aimed where it stood may miss it (seen
			// on a busy machine), so the tap is aimed again where it stands now; the screen takes the
			// topmost icon under a tap (the later child), so the tap goes to a point of the icon
			// that the player's own escort, drawn over it, leaves free
			VillageHandler rob = null;
			for (int tries = 0; tries < 5 && rob == null; tries++) {
				int[] at = d.between(() -> {
					int[] box = box(icon.view);
					for (int y = box[1] + box[3] / 2, dy = 0; dy < box[3]; dy++, y = box[1] + (y - box[1] + 1) % box[3]) {
						for (int x = box[0] + box[2] / 2, dx = 0; dx < box[2]; dx++, x = box[0] + (x - box[0] + 1) % box[2]) {
							boolean covered = false;
							for (int i = screen.children.indexOf(icon) + 1; i < screen.children.size(); i++) {
								int[] over = box(((VillageView) screen.children.get(i)).view);
								covered |= x >= over[0] && x < over[0] + over[2] && y >= over[1] && y < over[1] + over[3];
							}
							if (!covered) {
								return new int[] {x, y};
							}
						}
					}
					throw new AssertionError("the player's own escort covers the robbed one's icon");
				});
				d.tap(at[0] * GameDriver.SCALE, at[1] * GameDriver.SCALE);
				for (int i = 0; i < 60 && rob == null; i++) {
					d.frames(1);
					rob = d.between(() -> (VillageHandler) top(d, VillageHandler.class));
				}
			}
			assertNotNull(rob);
			d.frames(10);
			int coins = d.game().player.getMoney();
			d.tapElement(rob.config, 52);
			for (int i = 0; i < 300 && escorts.robTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, escorts.robTimes);
			// the robbery's report plays, then the escort screen comes back
			assertTrue(d.waitForScene(9, 300));
			app.battle2.BattleScene fight = (app.battle2.BattleScene) d.scene();
			leaveFight(d);
			// the owner's pet of species 106 fells the player's in 7 hits, taking 6 (the campaign's
			// first enemy, the guard of an owner with no formation, fell to the player's in 3)
			assertFalse(fight.state.summary);
			assertEquals(13, fight.state.turnOrder.size());
			assertEquals(coins, d.game().player.getMoney());
			assertEquals(coins, d.server.amount("acc", "money"));
			assertTrue(d.waitForScene(8, 300));
			assertTrue(escorts.getRemainingCooldown(d.game().clock.now()) > 0);

			// the rob cooldown: button 3 asks, the dialog's confirm clears it; the escort screen
			// the fight went back to is the newest #8
			EscortScreen back = null;
			// time-based: under load the screen's return takes longer than a count of frames
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && (back == null || back.state != 1 || !back.active);) {
				d.frames(1);
				back = d.scene() instanceof EscortScreen ? (EscortScreen) d.scene() : null;
			}
			d.frames(5);
			int gold = d.game().getGold();
			d.tapElement(back.panel, 3);
			GameDialog ask = null;
			for (int i = 0; i < 50 && ask == null; i++) {
				d.frames(1);
				ask = d.between(() -> (GameDialog) top(d, GameDialog.class));
			}
			assertNotNull(ask);
			d.frames(10);
			d.tapElement(ask.mainPanel, 4);
			for (int i = 0; i < 200 && escorts.getRemainingCooldown(d.game().clock.now()) > 0; i++) {
				d.frames(1);
			}
			assertTrue(escorts.getRemainingCooldown(d.game().clock.now()) <= 0);
			// the rob's cooldown (10 minutes) cost 1 gold a started 10 minutes left
			assertEquals(gold - 1, d.game().getGold());
		} finally {
			d.stop();
		}
	}

	private static Object top(GameDriver d, Class<?> type) {
		for (int i = d.game().rootScreen.children.size() - 1; i >= 0; i--) {
			if (type.isInstance(d.game().rootScreen.children.get(i))) {
				return d.game().rootScreen.children.get(i);
			}
		}
		return null;
	}

	/** Waits for the fight's result (BattleView, over the battle #9) and leaves it by its button 9. */
	private static void leaveFight(GameDriver d) {
		BattleView result = null;
		// time-based, and under any notice shown over it
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && result == null;) {
			d.frames(1);
			result = d.between(() -> (BattleView) top(d, BattleView.class));
		}
		assertNotNull(result);
		d.frames(30);
		d.tapElement(result.view, 9);
	}
}
