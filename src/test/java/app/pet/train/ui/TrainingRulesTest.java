package app.pet.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.config.NameResolver;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.scheduler.PetRosterTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;
import start.Shown;

/**
 * The rule the pet detail's training rests on: a training is paid, the first
 * kind in coins (trainCost, by the pet's level: 200 at level 1), the others in gold (the seed table
 * Train's price2..5); the stand-in charges the same and its reply's user carries what the role
 * holds. One the player cannot pay for shows its message (22066 for coins), is not sent and costs
 * nothing. The train panel opens by taps as in PetRosterTest (the guide's first steps unlock it);
 * its button 4 picks the first kind, 11 the second, 20 trains, 2 drops the roll. Before the first training the role is left 300
 * coins on the stand-in (StandInServer.grant), which that training's reply shows the game. The
 * panel is a strip along the screen's bottom (tools/ASSETS.md): the second kind's button and price
 * are on the screen. Kinds 3 to 5 show from a VIP level on (the seed VipPrivilege's train1..train3,
 * PetTrainScene.prepare); a recharge, which alone raises the VIP level, has no product to buy (the
 * billing stand-in offers none, RechargeTest), so the role is given VIP level 1 on the stand-in
 * (StandInServer.grant), which shows the third kind and not the fourth, and the auto-training's
 * options (autoTrain): a save of auto-training keeps only the stats chosen there.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingRulesTest {
	@Test
	public void aTrainingCostsItsPriceAndOneThePlayerCannotPayForIsNotSent() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			TrainingScene train = PetRosterTest.openTraining(d, pet);
			assertEquals(200, train.trainCost);
			d.server.grant("acc", "money", 300);

			// the first kind: its price in coins, on the stand-in and in the game
			d.tapElement(train.layout, 4);
			d.tapElement(train.layout, 20);
			for (int i = 0; i < 200 && pet.slotIndex != 1; i++) {
				d.frames(1);
			}
			assertEquals(1, pet.slotIndex);
			assertEquals(100, d.server.amount("acc", "money"));
			assertEquals(100, d.game().player.getMoney());

			// the roll dropped (2), then again with 100 coins left: refused, nothing sent, the
			// amounts as they were
			d.frames(10);
			d.tapElement(train.layout, 2);
			for (int i = 0; i < 200 && !train.arrowLeft.visible; i++) {
				d.frames(1);
			}
			d.tapElement(train.layout, 20);
			d.frames(30);
			assertEquals(NameResolver.nameOf(22066).value, Shown.message(d));
			// a roll's reply would show it (mode 2), which hides the train button
			assertTrue(train.arrowLeft.visible);
			assertEquals(100, d.server.amount("acc", "money"));
			assertEquals(100, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	@Test
	public void aGoldTrainingCostsItsGoldPriceAndTheThirdKindShowsFromVipLevelOne() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			TrainingScene train = PetRosterTest.openTraining(d, pet);
			int gold = d.server.amount("acc", "FBMoney");
			int price = d.game().trainData.price2;
			assertTrue(price > 0);
			// the second kind's button (11) and the price it shows (16) lie on the screen
			for (int id : new int[] {11, 16}) {
				Rect r = train.layout.computeRect(id);
				assertTrue(r.x >= 0 && r.y >= 0 && r.x + r.width <= 480 && r.y + r.height <= 320);
			}

			// the second kind picked (11) and trained (20): its price in gold, on the stand-in and in the game
			d.tapElement(train.layout, 11);
			d.tapElement(train.layout, 20);
			for (int i = 0; i < 200 && pet.slotIndex != 1; i++) {
				d.frames(1);
			}
			assertEquals(2, train.selectedCategory);
			assertEquals(1, pet.slotIndex);
			assertEquals(gold - price, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - price, d.game().player.attributes.get(0));

			// at VIP level 1 the third kind (13) shows, the fourth (12) not; the roll dropped (2), the
			// third kind picked and trained: its price in gold
			assertTrue(train.statusRest.visible);
			assertFalse(train.statusStudy.visible);
			d.frames(10);
			d.tapElement(train.layout, 2);
			for (int i = 0; i < 200 && (pet.slotIndex != 0 || !train.arrowLeft.visible); i++) {
				d.frames(1);
			}
			d.tapElement(train.layout, 13);
			d.tapElement(train.layout, 20);
			for (int i = 0; i < 200 && pet.slotIndex != 1; i++) {
				d.frames(1);
			}
			int price3 = d.game().trainData.price3;
			assertEquals(3, train.selectedCategory);
			assertEquals(1, pet.slotIndex);
			assertEquals(gold - price - price3, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - price - price3, d.game().player.attributes.get(0));

			// the roll dropped (2); at VIP level 1 auto-training's options (25) open; WuLi alone chosen
			// (36), rolls kept (44), started (43) with gold left on the stand-in for one training: that
			// roll is saved (6012) with WuLi alone, then the next is refused and the loop ends
			d.frames(10);
			d.tapElement(train.layout, 2);
			for (int i = 0; i < 200 && (pet.slotIndex != 0 || !train.arrowRight.visible); i++) {
				d.frames(1);
			}
			int[] kept = keptStats(d, pet.petId);
			d.server.grant("acc", "FBMoney", price3);
			d.tapElement(train.layout, 25);
			TrainingOptionsScene options = null;
			for (int f = 0; f < 60 && options == null; f++) {
				d.frames(1);
				options = d.between(() -> {
					for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
						if (d.game().rootScreen.children.get(i) instanceof TrainingOptionsScene) {
							return (TrainingOptionsScene) d.game().rootScreen.children.get(i);
						}
					}
					return null;
				});
			}
			assertNotNull(options);
			d.frames(10);
			d.tapElement(options.ui, 36);
			d.tapElement(options.ui, 44);
			d.tapElement(options.ui, 43);
			for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
					&& (train.trainCount < 2 || train.busy || train.phase != 0);) {
				d.frames(1);
			}
			assertEquals(0, train.phase);
			assertEquals(0, d.server.amount("acc", "FBMoney"));
			assertEquals(0, d.game().player.attributes.get(0));
			int[] now = keptStats(d, pet.petId);
			assertEquals(kept[1] + " " + kept[2], now[1] + " " + now[2]);
			// the game's pet holds what the stand-in kept
			assertEquals(kept[1] + " " + kept[2] + " " + now[0], pet.getJueJi() + " " + pet.getFaShu() + " " + pet.getWuLi());
		} finally {
			d.stop();
		}
	}

	/**
	 * A roll left unanswered shows its gains again when the train panel opens anew (from the
	 * island again): they are clamped to the cap of the pet's own level.
	 */
	@Test
	public void aRollLeftOpenKeepsItsGainsWhenThePanelOpensAgain() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			TrainingScene train = PetRosterTest.openTraining(d, pet);
			PetRosterTest.roll(d, train, pet);
			String gains = pet.starLevelCache + " " + pet.jueJiCache + " " + pet.faShuCache;
			d.openScene(4);
			assertTrue(d.waitForScene(4, 100));
			d.frames(30);
			assertTrue(PetRosterTest.openTraining(d, pet) != train);
			assertEquals(gains, pet.starLevelCache + " " + pet.jueJiCache + " " + pet.faShuCache);
		} finally {
			d.stop();
		}
	}

	/**
	 * A roll's first gain (the feed stat, which auto-training checks for a loss) is the rolled
	 * WuLi2 held on the stand-in (getInfo) against the pet's own WuLi.
	 */
	@Test
	public void aRollsWuLiGainIsCountedFromThePetsWuLi() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			TrainingScene train = PetRosterTest.openTraining(d, pet);
			PetRosterTest.roll(d, train, pet);
			JsonObject params = new JsonObject();
			params.put(new Text("op"), new Text("getInfo"));
			JsonObject roll = d.ask(AppState.getInstance().auth, "villagecp", "pettrain2", params).getArray(new Text("mypetsTrain")).getObject(0);
			assertEquals(roll.getInt(new Text("WuLi2")) - pet.getWuLi(), pet.starLevelCache);
		} finally {
			d.stop();
		}
	}

	/** The pet's kept WuLi, JueJi and FaShu on the stand-in (its fight team, arena getuserfight). */
	private static int[] keptStats(GameDriver d, int petId) throws Exception {
		JsonObject params = new JsonObject();
		params.put(new Text("op"), new Text("getuserfight"));
		JsonArray pets = d.ask(AppState.getInstance().auth, "villagecp", "arena", params).getObject(new Text("myFight")).getArray(new Text("pets"));
		for (int i = 0; i < pets.items.size(); i++) {
			JsonObject each = pets.getObject(i);
			if (each.getInt(new Text("mypId")) == petId) {
				return new int[] {each.getInt(new Text("WuLi")), each.getInt(new Text("JueJi")), each.getInt(new Text("FaShu"))};
			}
		}
		throw new AssertionError("pet " + petId + " not kept on the stand-in");
	}
}
