package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.ScrollList;
import app.dialog.TileCell;
import app.model2.Pet;
import app.pet.feed.FeedScene;
import app.pet.feed.MainPanel;
import app.pet.train.ui.PetTrainScene;
import app.pet.train.ui.TrainingScene;
import app.screen.GameScreen;
import m.bk.c.layout.Panel;
import m.bk.c.layout.Slot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobGuide;
import start.JobPets;

/**
 * Job 10, pet roster and detail: the player taps HUD 13 on the home island (#4), which opens the
 * roster (#22 LoadingScreen); a tap on a pet's cell (TaskRunner mode 1) opens the carousel #21
 * (GameScreen), whose mode list's train entry (m.bk.c.layout.ActionHandler: changeMode(2)) opens
 * the train panel (PetTrainScene). Its buttons: 4 picks the first kind of training, 20 trains, 3
 * keeps the result (a dialog asks first when a stat drops); the replies (6010, 6012) set the pet's
 * stats. The test reaches the island (toHome), takes the new role's first steps by taps
 * (JobGuide, with the pet bought for them as the pet shop does) and then these taps: the mode list
 * (m.bk.c.layout.Panel, its cells Slot) lists the train entry only once training is unlocked
 * (activity 1, ActivityConfig.activityToggleA), which the guide's step 60030 does with its
 * "enable" at the end of those steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PetRosterTest {
	@Test
	public void rosterShowsThePetAndTrainingChangesIt() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = JobGuide.firstSteps(d);
			TrainingScene train = openTraining(d, pet);
			int wuLi = pet.getWuLi();
			d.tapElement(train.layout, 4);
			d.tapElement(train.layout, 20);
			for (int i = 0; i < 200 && pet.slotIndex != 1; i++) {
				d.frames(1);
			}
			d.frames(10);
			d.tapElement(train.layout, 3);
			d.frames(20);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof GameDialog) {
					d.tapElement(((GameDialog) d.game().rootScreen.children.get(c)).mainPanel, 4);
				}
			}
			for (int i = 0; i < 200 && pet.slotIndex != 0; i++) {
				d.frames(1);
			}
			assertEquals(0, pet.slotIndex);
			assertTrue(pet.getWuLi() != wuLi);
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
			Pet pet = JobPets.inFormationAtHome(d, 105);
			GameScreen detail = openMode(d, pet, 5);
			for (int i = 0; i < 200 && !(detail.modeHandler instanceof MainPanel && ((MainPanel) detail.modeHandler).bottomPanel instanceof FeedScene); i++) {
				d.frames(1);
			}
			d.frames(60);
			FeedScene feed = ((MainPanel) detail.modeHandler).bottomPanel;
			for (int i = 0; i < 3; i++) {
				JobPets.press(d, feed.pet.computeRect(24));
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
	 * From the home island to the pet's train panel by taps: HUD 13 opens the roster (#22), the
	 * pet's cell the detail (#21) and the mode list's train entry (type 2) the panel.
	 */
	public static TrainingScene openTraining(GameDriver d, Pet pet) {
		GameScreen detail = openMode(d, pet, 2);
		for (int i = 0; i < 100 && !(detail.modeHandler instanceof PetTrainScene && ((PetTrainScene) detail.modeHandler).trainingScene != null); i++) {
			d.frames(1);
		}
		d.frames(60);
		return ((PetTrainScene) detail.modeHandler).trainingScene;
	}

	/** From the home island to the pet's detail (#21) by taps, and a tap on its mode list's entry of the type; returns the detail. */
	static GameScreen openMode(GameDriver d, Pet pet, int type) {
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
		// the mode list's train entry (type 2), there once the guide's "train" enable has run
		for (int i = 0; i < 200 && !detail.active; i++) {
			d.frames(1);
		}
		Slot modeEntry = null;
		for (int c = 0; c < detail.children.size(); c++) {
			if (detail.children.get(c) instanceof Panel) {
				ScrollList modes = ((Panel) detail.children.get(c)).frame;
				for (int k = 0; k < modes.children.size(); k++) {
					if (((Slot) modes.children.get(k)).command.type == type) {
						modeEntry = (Slot) modes.children.get(k);
					}
				}
			}
		}
		assertNotNull("the entry is in the mode list once unlocked", modeEntry);
		d.tapCell(modeEntry);
		return detail;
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
