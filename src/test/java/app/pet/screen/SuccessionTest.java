package app.pet.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import app.config.AppState;
import app.dialog.GameDialog;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.team.DataUtil;
import app.pet.train.ui.TrainingScene;
import app.scheduler.PetRosterTest;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;
import start.GameDriver;
import start.FirstGuideSteps;
import start.Shown;
import start.PetSetup;

/**
 * Succession: a tap on the succession building (3021) of the home island opens its menu,
 * whose entry 27 opens the succession screen (#33). There the player picks the pet that passes its
 * growth on (button 29 lists the pets, a cell's tap is ActionHandler 1), then the one of the same
 * family that takes it (button 30), and confirms the price (button 2, whose dialog's confirm is
 * ActionHandler 2: villagecp/succession, 6900); PetGiftService applies the reply to both pets and
 * ResultHandler clears the pair. The prices and the level asked for come from the Succession seed:
 * paid in coins and yueli (the screen's first mode), 100 coins and 10 yueli a level of the giving
 * pet, which the game takes before it sends and the stand-in charges, its reply's user carrying
 * what the role then holds; the role is given the 10 yueli on the stand-in. The pets' seven gifts,
 * which the list and the reply read, come with each pet. The buttons, the list's cells and the
 * dialog are tapped. The role holds three pets of one family: a tap on the price opened list 1 too
 * when its button lay on the price's, and that dropped the taker. Paid in gold (the
 * toggle 10, the screen's second mode: 5 gold a started 10 levels of the giving pet) shows from
 * VIP level 1 (the seed VipPrivilege's diamondSuccession); a recharge, which alone raises the VIP
 * level, has no product to buy (RechargeTest), so the role is given VIP level 1 on the stand-in.
 * The giver is the pet of the guide's first steps (FirstGuideSteps), which unlock its training: it is
 * trained by taps (PetRosterTest) until a kept roll lifts a stat past the base 10, and the taker
 * then shows and keeps its higher stats (the stand-in's pets of a new login, 1000). A new game on
 * the same stand-in reads each pet's Succession and Inherit from the login's pets: list 29 offers
 * only the pet that passed nothing on.
 */
@RunWith(RobolectricTestRunner.class)
public class SuccessionTest {
	@Test
	public void aPetPassesItsGrowthToOneOfItsFamily() throws Exception {
		StandInServer server = new StandInServer(0, new File("src/main/assets"));
		server.start();
		GameDriver d = new GameDriver(server);
		try {
			d.frames(30);
			d.server.grant("acc", "YueLi", 10);
			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			Pet giver = FirstGuideSteps.firstSteps(d);
			d.server.grant("acc", "money", 5000);
			trainPastBase(d, giver);
			int[] higher = {Math.max(10, giver.getWuLi()), Math.max(10, giver.getJueJi()), Math.max(10, giver.getFaShu())};
			FirstGuideSteps.toIsland(d);
			Pet taker = PetSetup.buyPet(d, 104);
			Pet third = PetSetup.buyPet(d, 106);
			// a bought pet comes with the stand-in's base stats, which a training starts from
			assertEquals(10, taker.getWuLi());
			PetSuccessionScreen screen = open(d);

			// button 29 lists the pets that may pass their growth on, button 30 those that may take it
			d.tapElement(screen.rightPanel, 29);
			choose(d, screen, giver);
			assertEquals(giver, screen.leftPet);
			d.tapElement(screen.rightPanel, 30);
			choose(d, screen, taker);
			assertEquals(taker, screen.rightPet);

			// button 2 shows the price; the dialog's confirm is ActionHandler 2
			int coins = d.server.amount("acc", "money");
			assertEquals(coins, d.game().player.getMoney());
			assertEquals(10, d.game().player.attributes.get(7));
			d.tapElement(screen.leftPanel, 2);
			GameDialog dialog = Shown.dialog(d, 60);
			assertNotNull(dialog);
			d.frames(10);
			// the confirm's tap, the game's amounts read each frame: it takes the price before it
			// sends, the coins from the coins and the yueli from the yueli, until the reply comes
			app.mathutil.Rect r = dialog.mainPanel.computeRect(4);
			float x = (r.x + r.width / 2f) * GameDriver.SCALE, y = (r.y + r.height / 2f) * GameDriver.SCALE;
			d.touch(MotionEvent.ACTION_DOWN, x, y);
			d.frames(5);
			d.touch(MotionEvent.ACTION_UP, x, y);
			int least = coins;
			for (int i = 0; i < 300 && screen.leftPet != null; i++) {
				d.frames(1);
				least = Math.min(least, d.game().player.getMoney());
			}
			assertEquals(coins - 100, least);
			assertNull(screen.leftPet);
			assertNull(screen.rightPet);
			assertEquals(1, giver.succession);
			assertEquals(1, taker.inherit);
			assertEquals(1, taker.getLevel());
			assertEquals(coins - 100, d.server.amount("acc", "money"));
			assertEquals(coins - 100, d.game().player.getMoney());
			assertEquals(0, d.server.amount("acc", "YueLi"));
			assertEquals(0, d.game().player.attributes.get(7));
			// the giver's higher stats, shown and kept for the taker (a new login's pets)
			String stats = higher[0] + " " + higher[1] + " " + higher[2];
			assertEquals(stats, taker.getWuLi() + " " + taker.getJueJi() + " " + taker.getFaShu());
			JsonArray kept = d.ask(AppState.getInstance().auth, "manor", "index", new JsonObject()).getArray(new Text("mypets"));
			String keptStats = null;
			for (int i = 0; i < kept.length(); i++) {
				JsonObject pet = kept.getObject(i);
				if (pet.getInt(new Text("mypId")) == taker.petId) {
					keptStats = pet.getInt(new Text("WuLi")) + " " + pet.getInt(new Text("JueJi")) + " " + pet.getInt(new Text("FaShu"));
				}
			}
			assertEquals(stats, keptStats);
			// its HP gift (slot 1) at level and colour 1 adds the GiftColor table's HP of colour 1
			app.battle.hero.EquipItem hp = (app.battle.hero.EquipItem) DataUtil.getData(taker.petGifts, 1);
			assertEquals(1, hp.color);
			assertEquals(20, hp.getAttackBonus());
			// a pet passes its growth on once: the first list leaves it out now
			d.tapElement(screen.rightPanel, 29);
			for (int i = 0; i < 100 && screen.phase < 5; i++) {
				d.frames(1);
			}
			assertEquals(2, screen.candidates.size());
			assertEquals(-1, screen.candidates.indexOf(giver));

			// the taker passes its growth on to the third, paid in gold (toggle 10)
			int gold = d.server.amount("acc", "FBMoney");
			choose(d, screen, taker);
			d.tapElement(screen.rightPanel, 30);
			choose(d, screen, third);
			d.tapElement(screen.leftPanel, 10);
			assertEquals(1, screen.choiceMode);
			d.tapElement(screen.leftPanel, 2);
			dialog = Shown.dialog(d, 60);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			for (int i = 0; i < 300 && screen.leftPet != null; i++) {
				d.frames(1);
			}
			assertEquals(1, third.inherit);
			assertEquals(gold - 5, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - 5, d.game().player.attributes.get(0));
			assertEquals(coins - 100, d.server.amount("acc", "money"));

			// a new game on the same stand-in: list 29 leaves out the giver and the taker, which passed on
			d.stop();
			d = new GameDriver(server);
			d.frames(30);
			d.toHome();
			screen = open(d);
			d.tapElement(screen.rightPanel, 29);
			for (int i = 0; i < 100 && screen.phase < 5; i++) {
				d.frames(1);
			}
			assertEquals(1, screen.candidates.size());
			assertEquals(third.petId, ((Pet) screen.candidates.get(0)).petId);
		} finally {
			d.stop();
			server.stop();
		}
	}

	/** Opens the succession screen (#33) by the succession building's (3021) menu entry 27. */
	private static PetSuccessionScreen open(GameDriver d) throws InterruptedException {
		d.tapBuilding(3021, 27);
		assertTrue(d.waitForScene(33, 100));
		PetSuccessionScreen screen = (PetSuccessionScreen) d.scene();
		for (int i = 0; i < 200 && !(screen.initialized && screen.active); i++) {
			d.frames(1);
		}
		PetSetup.settle(d);
		return screen;
	}

	/**
	 * On the pet's train panel (PetRosterTest), the first kind trained (4, 20) until a roll lifts a
	 * stat past the base 10: that roll kept (3, a dialog confirms where a stat drops), others dropped (2).
	 */
	private static void trainPastBase(GameDriver d, Pet pet) {
		TrainingScene train = PetRosterTest.openTraining(d, pet);
		for (int n = 0; n < 20 && Math.max(pet.getWuLi(), Math.max(pet.getJueJi(), pet.getFaShu())) <= 10; n++) {
			int[] roll = PetRosterTest.roll(d, train, pet);
			PetRosterTest.answer(d, train, pet, roll[0] > 10 || roll[1] > 10 || roll[2] > 10);
		}
		assertTrue(Math.max(pet.getWuLi(), Math.max(pet.getJueJi(), pet.getFaShu())) > 10);
	}

	/** Waits for the list to slide in, then taps the pet's cell. */
	private static void choose(GameDriver d, PetSuccessionScreen screen, Pet pet) throws InterruptedException {
		for (int i = 0; i < 100 && screen.phase < 5; i++) {
			d.frames(1);
		}
		assertTrue("the list did not open", screen.phase >= 5);
		d.frames(30);
		for (int i = 0; i < screen.effect.children.size(); i++) {
			if (((UnitView) screen.effect.children.get(i)).unitData == pet) {
				d.tapCell((app.ui.Widget) screen.effect.children.get(i));
			}
		}
		for (int i = 0; i < 100 && screen.phase != 0; i++) {
			d.frames(1);
		}
	}
}
