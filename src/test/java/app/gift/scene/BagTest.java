package app.gift.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.config.GameState;
import app.dialog.GameDialog;
import app.ui.Widget;
import m.aj.gift.PetGiftCounter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Bag: the player taps HUD 10 on the home island (#4), which opens the bag (#35
 * VillageScene); its expand button's confirmation is BuyKnapsackCommand step 1, which pays the
 * price the seed StuffKnapsack sets (GiftCounter.loadConfig), grows the bag (player attribute 17)
 * and sends the purchase (user buyStuffKnapsack); the reply's user brings the server's bag size and
 * gold, which a refusal would put back. The test reaches the island (toHome), taps HUD 10, drags
 * the grid up to its expand cell (past the bag's 50 cells), taps it (GiftSceneHandler: the dialog
 * with the price) and the dialog's confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class BagTest {
	@Test
	public void expandingTheBagAddsASlotAtTheSeedsPrice() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageScene bag = openBag(d);
			GameState game = d.game();
			int slots = game.player.attributes.get(0x11);
			int gold = game.player.attributes.get(0);
			// the first slot bought costs the seed's base price
			int price = game.giftCounter.giftPrice;
			assertTrue(price > 0);
			// the grid's cell past the bag's slots (buildGrid): drags up the grid bring it into view
			Widget expand = (Widget) bag.scene.children.get(slots);
			float x = (Widget.originX(bag.scene) + bag.scene.screenX / 2f) * GameDriver.SCALE;
			float bottom = (Widget.originY(bag.scene) + bag.scene.screenY - 4) * GameDriver.SCALE;
			for (int i = 0; i < 30 && expand.top + expand.screenY > bag.scene.screenY; i++) {
				d.drag(x, bottom, x, bottom - bag.scene.screenY / 2f * GameDriver.SCALE);
				d.frames(30);
			}
			// its tap asks to buy a slot at the price; the dialog's confirm buys it (BuyKnapsackCommand 1)
			d.tapCell(expand);
			GameDialog ask = Shown.dialog(d, 60);
			assertNotNull("the expand cell asks", ask);
			d.frames(10);
			d.tapElement(ask.mainPanel, 4);
			for (int i = 0; i < 200 && game.session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.frames(10);
			// the game goes on with its player (a refused purchase dropped the whole game)
			assertSame(game, d.game());
			assertEquals(35, d.scene().index);
			assertEquals(slots + 1, game.player.attributes.get(0x11));
			assertEquals(gold - price, game.player.attributes.get(0));
			assertEquals(gold - price, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}

	/**
	 * The sale: a bag item's cell opens the sale (GiftSceneHandler: GiftScene, at the seed
	 * GiftStuff's price), its slider's plus (layout 51's 8) raises the count and the sell button
	 * (17) pays price times count, which the game adds and sends as amt; the stand-in takes the
	 * items out of the role's bag, which the next login hands back (myGiftStuff). A sale of more
	 * than the stand-in's bag holds is refused and pays nothing: the game, given two more alone (no
	 * tap gives the game an item the stand-in has not), takes the coins back from the reply's user.
	 */
	@Test
	public void sellingTakesTheItemsOutOfTheBag() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "900", 3);
			VillageScene bag = openBag(d);
			GameState game = d.game();
			assertEquals(3, game.giftCounter.getCount(900));
			int price = PetGiftCounter.getGiftStuff(900).price;
			assertTrue(price > 0);
			int money = d.server.amount("acc", "money");
			sell(d, bag, 2);
			assertEquals(1, game.giftCounter.getCount(900));
			assertEquals(1, d.server.stuff("acc", "900"));
			assertEquals(money + 2 * price, d.server.amount("acc", "money"));
			assertEquals(money + 2 * price, game.player.getMoney());
			d.between(() -> game.giftCounter.changeCount(900, 2));
			sell(d, bag, 2);
			assertSame(game, d.game());
			assertEquals(1, d.server.stuff("acc", "900"));
			assertEquals(money + 2 * price, d.server.amount("acc", "money"));
			assertEquals(money + 2 * price, game.player.getMoney());
		} finally {
			d.stop();
		}
	}

	/** Reaches the island and opens the bag (HUD 10, scene 35). */
	static VillageScene openBag(GameDriver d) {
		d.frames(30);
		d.toHome();
		d.tapHud(10);
		assertTrue(d.waitForScene(35, 100));
		d.frames(60);
		return (VillageScene) d.scene();
	}

	/** Opens the sale of the bag's first cell, taps the slider's plus up to count, sells and waits for the reply. */
	static void sell(GameDriver d, VillageScene bag, int count) {
		d.tapCell((Widget) bag.scene.children.get(0));
		GiftScene sale = null;
		for (int i = 0; i < 100 && (sale == null || sale.hasPendingTasks()); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				sale = d.game().rootScreen.children.get(c) instanceof GiftScene ? (GiftScene) d.game().rootScreen.children.get(c) : sale;
			}
		}
		assertNotNull("the item's cell opens the sale", sale);
		for (int i = 1; i < count; i++) {
			d.tapElement(sale.slider.layout, 8);
		}
		assertEquals(count, sale.giftValue);
		d.tapElement(sale.sceneBase, 17);
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.frames(30);
	}
}
