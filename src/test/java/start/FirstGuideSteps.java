package start;

import static org.junit.Assert.assertTrue;

import app.battle3.BattleStage;
import app.battle3.StageScene;
import app.config.AppState;
import app.dialog.TileCell;
import app.match.screen.ReplayView;
import app.story.StoryScene;
import app.ui.Widget;
import app.ui.setting.SettingScene;
import app.world.ui.map.WorldMapScreen;
import java.util.function.BooleanSupplier;

/**
 * A new role's first guide steps by taps (the stand-in's seed table "Mission"; GuideStepTest walks
 * them step by step): a pet of species 105 bought and placed in the formation (PetSetup), the
 * campaign's area by the function menu's world map, both of its stages won (step 60200's goal);
 * the guide then plays 60200's story page, read by taps, and its "enable" (darkportal: the city
 * hall's campaign entry), 60201's (dailytarget) and 60202's (goldtrade), then 60030's story page
 * and the look page, where a tap chooses the role's look, and its "enable" (train), 60031's
 * (contract), 60032's (gift), 60033's (gemhunt) and 60034's (artifacts), and 60203's
 * ("tm:4201": the treasure hunt's map), while 60204 (the area's other stages) stays under way; the switcher
 * leads back to the home island (#4).
 */
public final class FirstGuideSteps {
	/** The new role's first steps; returns the pet bought for them. */
	public static app.model2.Pet firstSteps(GameDriver d) throws InterruptedException {
		app.model2.Pet pet = PetSetup.inFormationAtHome(d, 105);
		openArea(d);
		fight(d, 0);
		fight(d, 1);
		assertTrue(d.waitForScene(7, 300));
		// 60200's story page, then 60030's and the look page (a scene's loading splash holds the
		// game's steps back, so the wait is counted in time, not frames)
		waitFor(d, () -> {
			if (overlay(d, StoryScene.class) != null) {
				d.frames(20);
				d.tap(GameDriver.WIDTH / 2, GameDriver.HEIGHT / 2);
			}
			return overlay(d, SettingScene.class) != null;
		});
		SettingScene look = overlay(d, SettingScene.class);
		d.frames(30);
		// the look goes to the game server at the url the server choice (#13) leaves (ProfileTest)
		AppState.getInstance().localeTag = d.game().session.actionUrl;
		d.tapElement(look.page, 11);
		// all but the campaign's step 60204, under way until the area's other stages are won
		waitFor(d, () -> d.game().activityConfig.activityToggleA && d.game().guide.pendingGroups.size() == 0 && d.game().guide.groups.size() == 1
				&& ((quest.step.QuestStepParser) d.game().guide.groups.get(0)).mId == 60204 && d.game().guide.enabled);
		toIsland(d);
		return pet;
	}

	/**
	 * From the island, the function menu's world map (entry 13, WorldMapScreen), its button 1 to
	 * the campaign map (#6) and the area's button there: the area's stage list (#7) opens.
	 */
	public static void openArea(GameDriver d) {
		d.tapMenu(13);
		waitFor(d, () -> overlay(d, WorldMapScreen.class) != null && !overlay(d, WorldMapScreen.class).hasPendingTasks());
		d.tapElement(overlay(d, WorldMapScreen.class).stage, 1);
		assertTrue(d.waitForScene(6, 100));
		BattleStage map = (BattleStage) d.scene();
		waitFor(d, () -> map.findById(1000) != null && map.active);
		app.mathutil.Rect area = map.findById(1000);
		d.tap((area.x + area.width / 2f) * GameDriver.SCALE, (area.y + area.height / 2f) * GameDriver.SCALE);
	}

	/** A tap on a stage's cell of the two-stage list (#7) starts its fight; waits for its result (ReplayView) and closes it (button 9). */
	public static ReplayView fight(GameDriver d, int cellIndex) {
		StageScene list = (StageScene) d.scene();
		waitFor(d, () -> list.mapPanel != null && list.mapPanel.children.size() == 2 && list.mapPanel.children.get(1) != null && list.active);
		TileCell cell = (TileCell) list.mapPanel.children.get(cellIndex);
		d.tap((Widget.originX(list.mapPanel) + cell.left + cell.screenX / 2f) * GameDriver.SCALE,
				(Widget.originY(list.mapPanel) + cell.top + cell.screenY / 2f) * GameDriver.SCALE);
		waitFor(d, () -> top(d) instanceof ReplayView);
		ReplayView result = (ReplayView) top(d);
		d.frames(30);
		d.tapElement(result.view, 9);
		waitFor(d, () -> !(top(d) instanceof ReplayView));
		return result;
	}

	/** The switcher's next button (10) from the stage list (#7) to the map (#6), and from the map to the island (#4), until the island takes taps. */
	public static void toIsland(GameDriver d) {
		for (int i = 0; i < 3 && d.scene().index != 4; i++) {
			d.frames(30);
			d.tapElement(d.game().screens.layer, 10);
			d.waitForScene(4, 60);
		}
		assertTrue("back on the island", d.waitForScene(4, 300));
		for (int i = 0; i < 600 && (((app.game.behavior.GameScene) d.scene()).overlay == null || !d.scene().active); i++) {
			d.frames(1);
		}
		d.frames(60);
	}

	public static Object top(GameDriver d) {
		return d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
	}

	/** Draws frames until the game's loop thread has got on far enough (at most two minutes). */
	public static void waitFor(GameDriver d, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("the game did not get there in time", System.currentTimeMillis() < end);
			d.frames(1);
		}
	}

	/** The game root's child of the kind (a popup, a page), or null. */
	public static <T> T overlay(GameDriver d, Class<T> kind) {
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			if (kind.isInstance(d.game().rootScreen.children.get(i))) {
				return kind.cast(d.game().rootScreen.children.get(i));
			}
		}
		return null;
	}
}
