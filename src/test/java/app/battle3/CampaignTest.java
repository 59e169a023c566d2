package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle2.BattleScene;
import app.dialog.ListView;
import app.match.screen.ReplayView;
import app.match.screen.ResultScreen;
import app.mathutil.Text;
import game.battle3.Fighter;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;
import start.PetSetup;

/**
 * PvE campaign: the function menu's world map on the home island opens the campaign map
 * (#6 BattleStage), which lays out a button for each area in the campaign progress
 * (GameState.gameRecord) and makes the last one the current area; its button opens the area's
 * stage list (#7 StageScene), where a stage's fight (villagecp/dungeon updatedun, 2007) plays in
 * the battle scene (#9) round by round as the stand-in worked it out from the player's formation
 * and the stage's enemy, ends on its result (ReplayView) and, when won, pays the stage's Money
 * (the Dungeon seed's), leaves the stage's stars in the progress and opens the next stage
 * (StageActionHandler, GuideController.setFocus). The
 * areas and stages in the progress are the ones the guide's goals name: a new role's guide step
 * group 60200 (seed table "Mission", GuideController.loadMissions) is under way from the login
 * and names the campaign's first two stages (QuestStepParser.setCompleted); group 60204, after it,
 * names the area's other two. The function menu's
 * world map (entry 13, WorldMapScreen) opens #6 by its button 1 (FirstGuideSteps.openArea); the city
 * hall's menu (building 3001) holds entry 23 to #6 only once the guide's first step has unlocked
 * the activity "darkportal" (GuideStepTest). The area's button and the stage's cell take a tap
 * (Input.isTapped).
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
	@Test
	public void aPetWinsTheFirstStageAndFallsToTheSecond() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			// the formation: one pet of species 101 at level 1 (hp 100, attack 20, defence 10)
			PetSetup.inFormationAtHome(d, 101);
			StageScene list = stageList(d);
			int money = d.server.amount("acc", "money");
			assertEquals(money, d.game().player.getMoney());
			// the map showed the guide step's area as its button and made it the current area
			assertEquals(301, d.game().gameRecord.currentStage);
			// the area's progress: the step's first stage is open (row 2), the second waits (row 1)
			StageData progress = list.stageData;
			GridPosition first = (GridPosition) progress.normalTiles.get(new Text("30101"));
			GridPosition second = (GridPosition) progress.normalTiles.get(new Text("30102"));
			assertEquals(2, first.row);
			assertEquals(1, second.row);
			// the first stage's enemy (hp 40, attack 30) falls to the pet's third hit: five hits in all
			BattleScene battle = fight(d, false, 0, false);
			assertEquals(5, battle.state.turnOrder.size());
			assertEquals(0, ((Fighter) battle.state.enemyUnits.get(4)).hp);
			ReplayView result = (ReplayView) top(d);
			assertTrue(result.screen.info.isOwn);
			assertEquals(1, ((ResultScreen) result.screen).stars);
			close(d, result);
			// the won stage is finished (row 3) with the star the server gave, and the next one opens
			assertEquals(3, first.row);
			assertEquals(1, first.column);
			assertEquals(2, second.row);
			// its Money (10, the seed's for stage 1) is paid on the server and shown
			assertEquals(money + 10, d.server.amount("acc", "money"));
			assertEquals(money + 10, d.game().player.getMoney());

			// the second's (hp 80, attack 60) strikes first and fells the pet with its second hit
			battle = fight(d, false, 1, false);
			assertEquals(3, battle.state.turnOrder.size());
			assertEquals(64, ((Fighter) battle.state.enemyUnits.get(4)).hp);
			result = (ReplayView) top(d);
			assertFalse(result.screen.info.isOwn);
			close(d, result);
			assertEquals(2, second.row);
			assertEquals(money + 10, d.server.amount("acc", "money"));
		} finally {
			d.stop();
		}
	}

	/**
	 * The area's star reward earned by play: the new role's first steps (FirstGuideSteps: a pet of species
	 * 105 in the formation, the stages of guide step 60200 won) bring up step 60204, which names
	 * the area's other stages (30103, then the hard one among the bonus stages), so the stage list
	 * holds every stage of the area. Each is won until it holds three stars (a won fight adds one;
	 * a finished stage's cell opens its details, layout 47, whose button 10 fights it again); then
	 * layout 50's button 4 (shown once every stage holds three stars, StageScene.refreshStatus) asks
	 * villagecp/dungeon star3Reward (2016), which the server pays (200 coins, the amount the client
	 * shows) as every stage of the area in its seed holds three stars there.
	 */
	@Test
	public void threeStarsOnEveryStageEarnTheStarReward() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			FirstGuideSteps.firstSteps(d);
			StageScene list = stageList(d);
			assertEquals(3, list.mapPanel.children.size());
			assertEquals(1, list.sidePanel.children.size());
			// the three normal stages, then the hard one (each back on the list is a new list)
			for (int i = 0; i < 4; i++) {
				GridPosition stage = ((GameScreen) (i < 3 ? list.mapPanel : list.sidePanel).children.get(i % 3)).slotData.position;
				for (int n = 0; n < 3 && stage.column < 3; n++) {
					fight(d, i == 3, i % 3, true);
					ReplayView result = (ReplayView) top(d);
					assertTrue(result.screen.info.isOwn);
					close(d, result);
				}
				assertEquals(3, stage.column);
				list = stageList(d);
			}
			int money = d.server.amount("acc", "money");
			assertEquals(money, d.game().player.getMoney());
			StageScene full = list;
			d.tapElement(full.uiGroup, 4);
			waitFor(d, () -> full.stageData.cleared && d.game().session.getPendingCount() == 0);
			assertEquals(money + 200, d.server.amount("acc", "money"));
			assertEquals(money + 200, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/**
	 * A star reward the server does not owe (of the area's stages only the first holds its three
	 * stars there, set in the stand-in's state, StandInServer.stageStars; the client's progress
	 * given every stage with three stars, which play leaves only where the server holds them too)
	 * is refused with a positive code: no coins, and the player stays on the stage list (#7),
	 * logged in.
	 */
	@Test
	public void aStarRewardNotOwedIsRefusedAndThePlayerStays() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			int uid = d.game().player.userId;
			StageScene list = stageList(d);
			d.server.stageStars("acc", "30101", 3);
			int money = d.server.amount("acc", "money");
			tapStarReward(d, list);
			assertEquals(7, d.scene().index);
			assertEquals(uid, d.game().player.userId);
			assertEquals(money, d.server.amount("acc", "money"));
			assertEquals(money, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/**
	 * Gives the client's progress each stage of the area (the hard one among the bonus tiles) won
	 * with three stars, then taps the reward button (4) it shows and waits for the reply.
	 */
	private static void tapStarReward(GameDriver d, StageScene list) {
		d.between(() -> {
			for (Object stage : java.util.Collections.list(list.areaConfig.allStages.map.keys())) {
				GridPosition won = new GridPosition();
				won.row = 3;
				won.column = 3;
				(list.stageData.normalTiles.hasKey((String) stage) ? list.stageData.normalTiles : list.stageData.bonusTiles).put((String) stage, won);
			}
			list.refreshStatus();
			return null;
		});
		assertTrue(((app.layout2.GroupElement) list.uiGroup.findById(4)).visible);
		d.tapElement(list.uiGroup, 4);
		for (int i = 0; i < 300 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.frames(120);
	}

	/**
	 * From the home island to the stage list (#7) of the guide step's area: the world map and the
	 * area's button on the map (#6), unless the list is shown already; waits until it takes taps.
	 */
	static StageScene stageList(GameDriver d) {
		if (d.scene().index != 7) {
			FirstGuideSteps.openArea(d);
		}
		assertTrue(d.waitForScene(7, 300));
		StageScene list = (StageScene) d.scene();
		waitFor(d, () -> shown(list) && list.active);
		return list;
	}

	/** Whether the list's panels hold a cell for each stage of the area's progress. */
	private static boolean shown(StageScene list) {
		if (list.mapPanel == null || list.sidePanel == null || list.mapPanel.children.size() != list.stageData.normalTiles.map.size()
				|| list.sidePanel.children.size() != list.stageData.bonusTiles.map.size()) {
			return false;
		}
		return list.mapPanel.children.indexOf(null) < 0 && list.sidePanel.children.indexOf(null) < 0;
	}

	/**
	 * A tap on a stage's cell of the list (#7) starts its fight, or, on a finished stage, opens its
	 * details (MapScene), whose button 10 starts it; waits for its end and result. A cell below the
	 * list's bottom is dragged into view first (ListView scrolls); skip taps the battle's skip button
	 * (layout 53's 1), which plays it to its end at once.
	 */
	private static BattleScene fight(GameDriver d, boolean bonus, int cellIndex, boolean skip) {
		StageScene list = (StageScene) d.scene();
		waitFor(d, () -> shown(list));
		for (int i = 0; i < 300 && !list.active; i++) {
			d.frames(1);
		}
		ListView panel = bonus ? list.sidePanel : list.mapPanel;
		GameScreen cell = (GameScreen) panel.children.get(cellIndex);
		boolean finished = cell.slotData.position.row == 3;
		if (cell.top + cell.screenY > panel.screenY) {
			float x = (app.ui.Widget.originX(panel) + panel.screenX / 2f) * GameDriver.SCALE;
			float y = (app.ui.Widget.originY(panel) + panel.screenY - 5) * GameDriver.SCALE;
			d.drag(x, y, x, y - panel.screenY * GameDriver.SCALE * 0.8f);
			waitFor(d, () -> panel.velocity == 0 && cell.top + cell.screenY <= panel.screenY);
			d.frames(10);
		}
		d.tapCell(cell);
		if (finished) {
			waitFor(d, () -> FirstGuideSteps.overlay(d, MapScene.class) != null && !FirstGuideSteps.overlay(d, MapScene.class).hasPendingTasks());
			d.frames(10);
			d.tapElement(FirstGuideSteps.overlay(d, MapScene.class).board, 10);
		}
		if (skip) {
			waitFor(d, () -> d.game().screens.children.get(0) instanceof BattleScene && ((BattleScene) d.game().screens.children.get(0)).step == 1
					&& ((BattleScene) d.game().screens.children.get(0)).skipButton.visible);
			d.frames(10);
			d.tapElement(((BattleScene) d.game().screens.children.get(0)).sceneGraph, 1);
		}
		waitFor(d, () -> top(d) instanceof ReplayView);
		BattleScene battle = (BattleScene) d.game().screens.children.get(0);
		assertTrue(battle.state.finished);
		return battle;
	}

	/** The result's close button; the battle goes back to the stage list it began from. */
	private static void close(GameDriver d, ReplayView result) {
		d.frames(30);
		d.tapElement(result.view, 9);
		waitFor(d, () -> !(top(d) instanceof ReplayView));
		assertTrue(d.waitForScene(7, 200));
	}

	private static Object top(GameDriver d) {
		return d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
	}

	/** Draws frames until the game's loop thread has got on far enough (at most two minutes). */
	private static void waitFor(GameDriver d, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("the game did not get there in time", System.currentTimeMillis() < end);
			d.frames(1);
		}
	}
}
