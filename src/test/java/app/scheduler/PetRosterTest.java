package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import app.battle.hero.EquipItem;
import app.city.scene.BattleScene;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.ScrollList;
import app.dialog.TileCell;
import app.layout2.TiledImageLayer;
import app.model2.Pet;
import app.pet.feed.FeedScene;
import app.pet.feed.MainPanel;
import app.pet.train.ui.PetTrainScene;
import app.pet.train.ui.TrainingScene;
import app.resource2.PageLoader;
import app.resource2.VillageScreen;
import app.screen.GameScreen;
import app.ui.Widget;
import m.bk.c.layout.Panel;
import m.bk.c.layout.Slot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;
import start.PetSetup;

/**
 * Pet roster and detail: the player taps HUD 13 on the home island (#4), which opens the
 * roster (#22 LoadingScreen); a tap on a pet's cell (TaskRunner mode 1) opens the carousel #21
 * (GameScreen), whose mode list's train entry (m.bk.c.layout.ActionHandler: changeMode(2)) opens
 * the train panel (PetTrainScene). Its buttons: 4 picks the first kind of training, 20 trains, 3
 * keeps the result (a dialog asks first when a stat drops); the replies (6010, 6012) set the pet's
 * stats. The test reaches the island (toHome), takes the new role's first steps by taps
 * (FirstGuideSteps, with the pet bought for them as the pet shop does) and then these taps: the mode list
 * (m.bk.c.layout.Panel, its cells Slot) lists the train entry only once training is unlocked
 * (activity 1, ActivityConfig.activityToggleA), which the guide's step 60030 does with its
 * "enable" at the end of those steps; its gifts entry (changeMode(0)) once 60032 unlocks "gift".
 */
@RunWith(RobolectricTestRunner.class)
public class PetRosterTest {
	@Test
	public void rosterShowsThePetAndTrainingChangesIt() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			TrainingScene train = openTraining(d, pet);
			int[] roll = roll(d, train, pet);
			answer(d, train, pet, true);
			// the kept roll (6012), which may equal the stats before it
			assertEquals(roll[0] + " " + roll[1] + " " + roll[2], pet.getWuLi() + " " + pet.getJueJi() + " " + pet.getFaShu());
		} finally {
			d.stop();
		}
	}

	/**
	 * Mode 5 (app.pet.feed.MainPanel): the feed button (FeedScene 24) feeds the pet, its food
	 * (goodsNum) and exp going to the stand-in (pet2 feed, 1085); the cooldown's clear (23, a dialog
	 * confirms: clearcd, 1074) takes gold and ends it. A new login shows the food as the feeds left it.
	 */
	@Test
	public void feedingIsKeptAndItsCooldownCleared() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "goodsNum", 20);
			d.frames(30);
			d.toHome();
			Pet pet = PetSetup.inFormationAtHome(d, 105);
			GameScreen detail = openDetail(d, pet);
			tapMode(d, detail, 5);
			for (int i = 0; i < 200 && !(detail.modeHandler instanceof MainPanel && ((MainPanel) detail.modeHandler).bottomPanel instanceof FeedScene); i++) {
				d.frames(1);
			}
			d.frames(60);
			FeedScene feed = ((MainPanel) detail.modeHandler).bottomPanel;
			for (int i = 0; i < 3; i++) {
				PetSetup.press(d, feed.pet.computeRect(24));
				d.frames(20);
			}
			int food = d.game().player.attributes.get(2);
			int gold = d.game().player.attributes.get(0);
			assertTrue(food < 20 && pet.cdEndTime > 0);
			// the clear's dialog confirms (4); the feeds held back (FeedScene.commitFeed) go first
			d.tapElement(feed.pet, 23);
			d.frames(20);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof GameDialog) {
					d.tapElement(((GameDialog) d.game().rootScreen.children.get(c)).mainPanel, 4);
				}
			}
			for (int i = 0; i < 300 && (pet.cdEndTime > 0 || d.game().session.getPendingCount() > 0); i++) {
				d.frames(1);
			}
			assertEquals(0, pet.cdEndTime);
			assertEquals(food, d.server.amount("acc", "goodsNum"));
			assertEquals(10 * (20 - food), pet.getLevelExp());
			assertTrue(d.game().player.attributes.get(0) < gold);
			assertEquals(d.game().player.attributes.get(0), d.server.amount("acc", "FBMoney"));
			d.toHome();
			assertEquals(food, d.game().player.attributes.get(2));
		} finally {
			d.stop();
		}
	}

	/**
	 * A feed that brings the exp exactly to the next level's target levels the pet (FeedScene 24
	 * and its level-up take >=), so the check before it holds a pet of the role's level (1) back:
	 * nine feeds give 90 of 100 exp, the tenth is refused and the pet stays at level 1.
	 */
	@Test
	public void aFeedThatReachesTheNextLevelWaitsForTheRolesLevel() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "goodsNum", 20);
			d.frames(30);
			d.toHome();
			Pet pet = PetSetup.inFormationAtHome(d, 105);
			GameScreen detail = openDetail(d, pet);
			tapMode(d, detail, 5);
			for (int i = 0; i < 200 && !(detail.modeHandler instanceof MainPanel && ((MainPanel) detail.modeHandler).bottomPanel instanceof FeedScene); i++) {
				d.frames(1);
			}
			d.frames(60);
			FeedScene feed = ((MainPanel) detail.modeHandler).bottomPanel;
			for (int i = 0; i < 9; i++) {
				if (i == 5) {
					// the cooldown's clear, as above, lets the next feeds through
					d.tapElement(feed.pet, 23);
					d.frames(20);
					for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
						if (d.game().rootScreen.children.get(c) instanceof GameDialog) {
							d.tapElement(((GameDialog) d.game().rootScreen.children.get(c)).mainPanel, 4);
						}
					}
					for (int w = 0; w < 300 && (pet.cdEndTime > 0 || d.game().session.getPendingCount() > 0); w++) {
						d.frames(1);
					}
				}
				PetSetup.press(d, feed.pet.computeRect(24));
				d.frames(20);
			}
			assertEquals(1, pet.getLevel());
			assertEquals(90, pet.getLevelExp());
			PetSetup.press(d, feed.pet.computeRect(24));
			d.frames(30);
			// the game's own refusal, before any request
			assertEquals(app.model2.MessageLookup.getMessage(438923).value, start.Shown.message(d));
			assertEquals(1, d.game().player.getLevel());
			assertEquals(1, pet.getLevel());
			assertEquals(90, pet.getLevelExp());
		} finally {
			d.stop();
		}
	}

	/**
	 * The gifts entry (type 0) shows once the guide's step 60032 has unlocked "gift" (activity 3,
	 * ActivityConfig.activityToggleC); it opens the gifts screen (app/resource2/VillageScreen, which
	 * loads tianfu.pak at once) with the pet's first gift, and a tap on the third gift's level (603)
	 * shows that one, one on the second's (602) that one (type 105: slot 7). From the pet level the
	 * next colour asks (GiftColor's pLevel 11, which the stand-in's pets reach only by 5,500 exp of
	 * feeds: the test sets it), the colour upgrade (17) opens its dialog (PageLoader) with the seed
	 * Gift's formula; its close (44) closes it.
	 */
	@Test
	public void giftsEntryOpensThePetsGifts() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			assertTrue("the guide's step 60032 has unlocked the gifts", d.game().activityConfig.activityToggleC);
			GameScreen detail = openDetail(d, pet);
			tapMode(d, detail, 0);
			d.frames(60);
			VillageScreen gifts = (VillageScreen) detail.modeHandler;
			assertEquals(1, gifts.state);
			assertEquals("1", ((TiledImageLayer) gifts.topPanel.frame.findById(12)).image.value);
			assertEquals("2", ((TiledImageLayer) gifts.topPanel.frame.findById(36)).image.value);
			d.tapElement(gifts.bottomPanel.frames, 603);
			d.frames(10);
			assertEquals(3, gifts.state);
			assertEquals(d.game().texts.labels.normalDefenseLabel, ((TiledImageLayer) gifts.topPanel.frame.findById(1)).image);
			d.between(() -> { pet.setLevel(11); return null; });
			d.tapElement(gifts.bottomPanel.frames, 602);
			d.frames(10);
			assertTrue(detail.modeHandler == gifts);
			assertEquals(7, gifts.state);
			d.tapElement(gifts.topPanel.frame, 17);
			d.frames(20);
			PageLoader dialog = (PageLoader) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			assertEquals(10, dialog.pageInfo.minLevel);
			d.tapElement(dialog.frame, 44);
			d.frames(20);
			assertTrue(dialog.container == null && detail.modeHandler == gifts);
		} finally {
			d.stop();
		}
	}

	/**
	 * The feed panel's strengthen (25) opens mode 8 (app.city.scene.BattleScene), whose pet list
	 * (CityMapScene) is drawn with its own opacity and pointer state: unset, fully opaque (-1).
	 */
	@Test
	public void strengthenListIsDrawnOpaque() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GameScreen detail = openDetail(d, PetSetup.inFormationAtHome(d, 105));
			tapMode(d, detail, 5);
			FirstGuideSteps.waitFor(d, () -> detail.modeHandler instanceof MainPanel && ((MainPanel) detail.modeHandler).bottomPanel instanceof FeedScene);
			d.frames(60);
			d.tapElement(((MainPanel) detail.modeHandler).bottomPanel.pet, 25);
			FirstGuideSteps.waitFor(d, () -> detail.modeHandler instanceof BattleScene && ((BattleScene) detail.modeHandler).boardA != null);
			d.frames(30);
			assertEquals(-1, ((BattleScene) detail.modeHandler).boardA.primaryView.alpha);
		} finally {
			d.stop();
		}
	}

	/**
	 * The colour upgrade (PageLoader 58, petgift evolutionpetgift 6300) takes the seed Gift's formula
	 * for colour 2 (10 YueLi, one stone 900) on both sides and the stand-in keeps the colour; with
	 * VIP 1 the pay button (59) prices the missing stone (StuffFBPrice 5, in coins, which
	 * LoadCallback checks) and its dialog confirms; a stand-in short of the stone refuses. No tap gives
	 * a stone short of the artifacts' shop (an artifact forged first): the test gives it to the
	 * stand-in, whose login data (myGiftStuff) hands it to the game, and at the end one more to the
	 * game alone.
	 */
	@Test
	public void giftColourIsChargedAndKept() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "YueLi", 30);
			d.server.grant("acc", "900", 1);
			d.server.grant("acc", "vipLevel", 1);
			d.frames(30);
			d.toHome();
			Pet pet = FirstGuideSteps.firstSteps(d);
			GameScreen detail = openDetail(d, pet);
			tapMode(d, detail, 0);
			d.frames(60);
			VillageScreen gifts = (VillageScreen) detail.modeHandler;
			d.between(() -> { pet.setLevel(11); return null; });
			assertEquals(1, d.game().giftCounter.getCount(900));
			int money = d.server.amount("acc", "money");
			upgradeColour(d, gifts, 602, 58);
			assertEquals(2, gifts.cityData.color);
			assertEquals(2, d.server.giftColour("acc", pet.petId, EquipItem.tagFromType(gifts.cityData.slotType).value));
			assertEquals(20, d.server.amount("acc", "YueLi"));
			assertEquals(20, d.game().player.attributes.get(7));
			assertEquals(0, d.server.stuff("acc", "900"));
			assertEquals(0, d.game().giftCounter.getCount(900));
			assertEquals(5, upgradeColour(d, gifts, 603, 59).cost);
			assertEquals(2, d.server.giftColour("acc", pet.petId, EquipItem.tagFromType(gifts.cityData.slotType).value));
			assertEquals(money - 5, d.server.amount("acc", "money"));
			assertEquals(money - 5, d.game().player.getMoney());
			assertEquals(10, d.server.amount("acc", "YueLi"));
			assertEquals(10, d.game().player.attributes.get(7));
			d.between(() -> d.game().giftCounter.changeCount(900, 1));
			upgradeColour(d, gifts, 601, 58);
			assertEquals(1, d.server.giftColour("acc", pet.petId, EquipItem.tagFromType(gifts.cityData.slotType).value));
			assertEquals(10, d.server.amount("acc", "YueLi"));
			assertEquals(10, d.game().player.attributes.get(7));
			assertEquals(money - 5, d.server.amount("acc", "money"));
			assertEquals(money - 5, d.game().player.getMoney());
			assertEquals(1, d.game().giftCounter.getCount(900));
		} finally {
			d.stop();
		}
	}

	/** A gift (PetPanel 60x), its colour upgrade (17) and the dialog's button, a price confirmed (4); the dialog once answered. */
	public static PageLoader upgradeColour(GameDriver d, VillageScreen gifts, int gift, int button) {
		d.tapElement(gifts.bottomPanel.frames, gift);
		d.frames(10);
		d.tapElement(gifts.topPanel.frame, 17);
		d.frames(20);
		PageLoader dialog = (PageLoader) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
		d.tapElement(dialog.frame, button);
		d.frames(20);
		if (d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1) instanceof GameDialog) {
			d.tapElement(((GameDialog) d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1)).mainPanel, 4);
		}
		for (int i = 0; i < 300 && !dialog.loaded; i++) {
			d.frames(1);
		}
		d.frames(20);
		return dialog;
	}

	/**
	 * On the train panel, the first kind trained (4, 20); returns the roll as the train reply (6010)
	 * leaves it: WuLi's gain is measured against the level.
	 */
	public static int[] roll(GameDriver d, TrainingScene train, Pet pet) {
		d.tapElement(train.layout, 4);
		d.tapElement(train.layout, 20);
		FirstGuideSteps.waitFor(d, () -> pet.slotIndex == 1 && !train.arrowLeft.visible);
		d.frames(10);
		return new int[] {pet.getWuLi() + pet.starLevelCache, pet.getJueJi() + pet.jueJiCache, pet.getFaShu() + pet.faShuCache};
	}

	/** The roll kept (3, a dialog confirms where a stat drops; 6012) or dropped (2). */
	public static void answer(GameDriver d, TrainingScene train, Pet pet, boolean keep) {
		d.tapElement(train.layout, keep ? 3 : 2);
		d.frames(20);
		GameDialog ask = FirstGuideSteps.overlay(d, GameDialog.class);
		if (ask != null) {
			d.tapElement(ask.mainPanel, 4);
		}
		FirstGuideSteps.waitFor(d, () -> pet.slotIndex == 0 && train.arrowLeft.visible);
	}

	/**
	 * From the home island to the pet's train panel by taps: HUD 13 opens the roster (#22), the
	 * pet's cell the detail (#21) and the mode list's train entry (type 2) the panel.
	 */
	public static TrainingScene openTraining(GameDriver d, Pet pet) {
		GameScreen detail = openDetail(d, pet);
		tapMode(d, detail, 2);
		for (int i = 0; i < 100 && !(detail.modeHandler instanceof PetTrainScene && ((PetTrainScene) detail.modeHandler).trainingScene != null); i++) {
			d.frames(1);
		}
		d.frames(60);
		return ((PetTrainScene) detail.modeHandler).trainingScene;
	}

	/** HUD 13 opens the roster (#22), the pet's cell the detail (#21); returns it once it takes taps. */
	public static GameScreen openDetail(GameDriver d, Pet pet) {
		d.tapHud(13);
		assertTrue(d.waitForScene(22, 100));
		d.frames(30);
		LoadingScreen roster = (LoadingScreen) d.scene();
		QueueEntry entry = (QueueEntry) roster.primaryTask.adapter.get(0);
		assertEquals(pet, entry.pet);
		for (int i = 0; i < 300 && cellOf(roster.primaryTask, pet) == null; i++) {
			d.frames(1);
		}
		d.tapCell(cellOf(roster.primaryTask, pet));
		assertTrue(d.waitForScene(21, 100));
		d.frames(30);
		GameScreen detail = (GameScreen) d.scene();
		assertEquals(pet, detail.currentModel);
		for (int i = 0; i < 200 && !detail.active; i++) {
			d.frames(1);
		}
		return detail;
	}

	/**
	 * Taps the mode list's entry of the type (train 2, gifts 0), there once the guide's enable for
	 * it has run; the row is wider than its place, so an entry whose middle lies past its end is
	 * first dragged to the row's middle, held there a frame so that the row does not coast on.
	 */
	public static void tapMode(GameDriver d, GameScreen detail, int type) {
		Slot entry = modeEntry(detail, type);
		ScrollList row = (ScrollList) entry.container;
		if (entry.left + entry.screenX / 2 > row.screenX) {
			float y = d.centre(entry)[1];
			float right = (Widget.originX(row) + row.screenX - 4) * GameDriver.SCALE;
			float to = right - (entry.left + entry.screenX / 2 - row.screenX / 2) * GameDriver.SCALE;
			d.touch(MotionEvent.ACTION_DOWN, right, y);
			for (int i = 1; i <= 8; i++) {
				d.frames(1);
				d.touch(MotionEvent.ACTION_MOVE, right + (to - right) * i / 8, y);
			}
			d.frames(2);
			d.touch(MotionEvent.ACTION_UP, to, y);
			// a tap on a row still coasting only stops it
			for (int i = 0; i < 100 && row.scrollVelocity != 0; i++) {
				d.frames(1);
			}
			d.frames(10);
		}
		d.tapCell(entry);
	}

	public static Slot modeEntry(GameScreen detail, int type) {
		Slot entry = null;
		for (int c = 0; c < detail.children.size(); c++) {
			if (detail.children.get(c) instanceof Panel) {
				ScrollList modes = ((Panel) detail.children.get(c)).frame;
				for (int k = 0; k < modes.children.size(); k++) {
					if (((Slot) modes.children.get(k)).command.type == type) {
						entry = (Slot) modes.children.get(k);
					}
				}
			}
		}
		assertNotNull("the mode list's entry " + type + " is there once unlocked", entry);
		return entry;
	}

	/** The roster's cell that shows the pet. */
	static TileCell cellOf(GridView grid, Pet pet) {
		for (int i = 0; i < grid.children.size(); i++) {
			TileCell cell = (TileCell) grid.children.get(i);
			if (cell != null && cell.getItem() != null && ((QueueEntry) cell.getItem()).pet == pet) {
				return cell;
			}
		}
		return null;
	}
}
