package app.scene3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.battle.hero.EquipItem;
import app.battle3.GridPosition;
import app.battle3.StageData;
import android.content.Context;
import android.net.ConnectivityManager;
import app.battle.arena.ArenaScreen;
import app.battle.fight.BattleScreen;
import app.breeding.screen.BreedingTest;
import app.condition.GuideController;
import app.dialog.GameDialog;
import app.game.behavior.GameScene;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.team.DataUtil;
import app.resource2.VillageScreen;
import app.scene.Scene;
import app.scheduler.PetRosterTest;
import app.screen.GameScreen;
import app.skill.SkillSlot;
import app.skill2.RoleSkillTest;
import app.story.StoryScene;
import app.ui.Group;
import app.village.data2.ActivityConfig;
import engine.BaseRenderer;
import game.startup.boot.primary.StepScene;
import game.startup.boot.secondary.AltStepScene;
import game.contract.OwnedContract;
import game.ui.ContractTest;
import game.gem.Gem;
import game.town.view.GemSlotTest;
import java.io.File;
import m.by.tech.TechLevel;
import m.by.village.TechTest;
import m.bx.quest.Quest;
import m.bx.quest.scene.QuestFinishScene;
import m.bx.quest.scene.QuestProgressScene;
import m.notice.model.Notice;
import m.notice.ui.ServerNoticeForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pets.PetSlot;
import quest.step.QuestStepParser;
import server.StandInServer;
import start.GameDriver;
import start.FirstGuideSteps;
import start.PetSetup;
import start.Shown;

/**
 * Start-up, loading and notices. The player starts the app (#1, #2), logs a role in and
 * the role login #14 opens the loading scene #3; its steps ask for the notice board (10900, shown
 * as the notice form), the manor index (1000), the server time (1120) and the seed tables, then
 * open the home island #4 once the notice form is closed. The server list on #13 stays empty
 * (README), so GameDriver.toHome logs the role in through RoleLogin and opens #3 the way #14 does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void loadingReachesTheHomeIslandWithThePlayersData() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			assertTrue(d.scene() instanceof GameScene);
			assertEquals(5, ((GameScene) d.scene()).phase);
			// the loading scene applied the server's data (step 10) and read the notice board
			assertEquals(2, d.game().phase);
			assertEquals("player10001", d.game().player.userName.value);
			assertEquals(5000, d.game().player.attributes.get(3));
			assertEquals("Welcome", ((Notice) d.game().noticeList.notices.get(0)).subject.value);
			assertNull(Group.findChildAt(d.game().rootScreen, ServerNoticeForm.formName(), true));
		} finally {
			d.stop();
		}
	}

	/**
	 * The Logo channels (PlatformAdapter) begin on the logo #0 (StageScene); a zone that is none of
	 * its listed ones (zoneId 0) shows no page and passes on to the save check #1.
	 */
	@Test
	public void theLogoOfAnUnlistedZonePassesOnToTheSaveCheck() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.openScene(0);
			assertTrue(d.waitForScene(0, 100));
			assertTrue(d.waitForScene(1, 300));
		} finally {
			d.stop();
		}
	}

	/**
	 * Offline, the network-check steps #16 to #19 ask with a dialog (StepListener, ScreenCallback,
	 * AltStepListener, ArenaCallback); its cancel (6) puts the step back at its check (state 0).
	 */
	@Test
	public void anOfflineNetworkStepsCancelChecksAgain() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			shadowOf((ConnectivityManager) BaseRenderer.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			GameDialog last = null;
			for (int id : new int[] {16, 17, 18, 19}) {
				d.openScene(id);
				assertTrue(d.waitForScene(id, 100));
				GameDialog ask = Shown.dialog(d, 100);
				for (int i = 0; i < 100 && ask == last; i++) {
					ask = Shown.dialog(d, 1);
				}
				last = ask;
				// the newest dialog's cancel listener, called as its update calls it for button 6
				GameDialog shown = ask;
				d.between(() -> { shown.cancelListener.onComplete(null); return null; });
				Scene step = d.scene();
				assertEquals(0, step instanceof StepScene ? ((StepScene) step).pendingStep : step instanceof AltStepScene ? ((AltStepScene) step).pendingStep
						: step instanceof BattleScreen ? ((BattleScreen) step).pendingState : ((ArenaScreen) step).pendingState);
			}
		} finally {
			d.stop();
		}
	}

	/**
	 * A game stopped and a new one started against the same stand-in finds what the first played
	 * (the manor index 1000, GameState.applyServerData): the pet bought and placed in the formation
	 * and the stage's drop in the bag (FirstGuideSteps's first steps), the guide's finished steps archived
	 * with their unlocks and not played again, the quest finished from its row (HUD 19) left out,
	 * the pet's raised gift colour and its stats, a tech's level and the pet's contract tier, the
	 * role skills' round and hand, and the egg in a breeding cell.
	 */
	@Test
	public void aNewGameGetsBackWhatTheRoleHolds() throws Exception {
		StandInServer server = new StandInServer(0, new File("src/main/assets"));
		server.start();
		GameDriver d = new GameDriver(server);
		try {
			server.grant("acc", "YueLi", 30);
			server.grant("acc", "soul", 20);
			server.grant("acc", "900", 1);
			// the gem finder's coins
			server.grant("acc", "money", 20000);
			// a role-skill round dealt on #59 by taps (RoleSkillTest), then back to the island
			RoleSkillTest.startRound(d);
			int times = d.game().skillData.times;
			String hand = hand(d);
			FirstGuideSteps.toIsland(d);
			Pet pet = FirstGuideSteps.firstSteps(d);
			int drops = d.game().giftCounter.getCount(9001);
			d.tapHud(19);
			d.frames(10);
			QuestProgressScene list = FirstGuideSteps.overlay(d, QuestProgressScene.class);
			QuestFinishScene row = (QuestFinishScene) list.scrollList.children.get(0);
			Quest quest = row.quest;
			assertEquals(61001, quest.mId);
			d.tapElement(row.node, 12);
			GameDriver first = d;
			FirstGuideSteps.waitFor(d, () -> quest.finished && first.game().session.getPendingCount() == 0);
			// the list closed (11), a gift's colour raised to 2 by taps (PetRosterTest.giftColourIsChargedAndKept), 10 YueLi (and 20 for a tech) and stone 900 given
			d.tapElement(list.node, 11);
			FirstGuideSteps.waitFor(d, () -> first.game().rootScreen.children.indexOf(list) < 0);
			// the first tech raised to 1 for 20 YueLi (TechTest), then back on the island
			m.by.village.VillageScreen techs = TechTest.open(d);
			TechLevel tech = (TechLevel) techs.upgradeQueue.adapter.get(0);
			d.tapElement(techs.villageNode, 13);
			FirstGuideSteps.waitFor(d, () -> tech.getLevel() == 1);
			FirstGuideSteps.toIsland(d);
			GameScreen detail = PetRosterTest.openDetail(d, pet);
			PetRosterTest.tapMode(d, detail, 0);
			d.frames(60);
			VillageScreen gifts = (VillageScreen) detail.modeHandler;
			d.between(() -> { pet.setLevel(11); return null; });
			PetRosterTest.upgradeColour(d, gifts, 602, 58);
			int slot = gifts.cityData.slotType;
			assertEquals(2, server.giftColour("acc", pet.petId, EquipItem.tagFromType(slot).value));
			// the pet's contract raised to tier 2 for 20 souls on its contract tab (ContractTest)
			PetRosterTest.tapMode(d, detail, 6);
			d.frames(10);
			ContractTest.upgrade(d, detail);
			FirstGuideSteps.waitFor(d, () -> first.game().session.getPendingCount() == 0);
			assertEquals(2, server.level("acc", "contract", pet.petId));
			// an egg bred in cell 1 by taps (BreedingTest) from the pet and one bought
			Pet second = PetSetup.buyPet(d, 101);
			FirstGuideSteps.toIsland(d);
			PetSlot cell = BreedingTest.breed(d, BreedingTest.open(d), pet, second);
			assertTrue(cell.isBusy());
			// a gem found, packed and dragged onto the pet's slot 0 (GemSlotTest)
			FirstGuideSteps.toIsland(d);
			Gem gem = GemSlotTest.equipFound(d, 1, 0)[0];
			assertEquals(pet.petId, gem.ownerId);
			d.stop();

			d = new GameDriver(server);
			d.frames(30);
			d.toHome();
			d.frames(100);
			Pet back = d.game().petData.pets.find(pet.petId);
			assertEquals(105, back.template.id);
			assertTrue(back.isFormation() && d.game().petData.pets.petBook.toText().value.contains(String.valueOf(pet.petId)));
			assertTrue(drops > 0);
			assertEquals(drops, d.game().giftCounter.getCount(9001));
			assertEquals(drops, server.stuff("acc", "9001"));
			ActivityConfig unlocked = d.game().activityConfig;
			assertTrue(unlocked.activityToggleE && unlocked.activityToggleQ && unlocked.activityToggleK && unlocked.activityToggleA);
			assertTrue(unlocked.activityToggleZ && unlocked.activityToggleC);
			assertEquals(4201, unlocked.activityState.data.get(0));
			GuideController guide = d.game().guide;
			assertEquals(1, guide.layers.size());
			assertEquals(61002, ((Quest) guide.layers.get(0)).mId);
			assertEquals(1, guide.groups.size());
			assertEquals(60204, ((QuestStepParser) guide.groups.get(0)).mId);
			// the campaign's stages of the finished step 60200 open again (StepGoal.syncSteps)
			StageData area = (StageData) d.game().gameRecord.extras.get(new Text("301"));
			assertEquals(2, ((GridPosition) area.normalTiles.get(new Text("30102"))).row);
			assertNull(FirstGuideSteps.overlay(d, StoryScene.class));
			// the raised colour, and the stats the stand-in trains the untrained pet from (its base 10)
			assertEquals(2, ((EquipItem) DataUtil.getData(back.petGifts, slot)).color);
			assertEquals("10 10 10", back.getWuLi() + " " + back.getJueJi() + " " + back.getFaShu());
			// the tech's level and the pet's contract tier, as the stand-in keeps them
			TechLevel techBack = (TechLevel) d.game().techTable.techLevels.getViewByKey(Text.valueOf(tech.tech.techId));
			assertNotNull(techBack);
			assertEquals(server.level("acc", "tech", tech.tech.techId), techBack.getLevel());
			assertEquals(1, techBack.getLevel());
			OwnedContract contract = d.game().contracts.findOwnedContract(pet.petId);
			assertNotNull(contract);
			assertEquals(server.level("acc", "contract", pet.petId), contract.contractId);
			// the role skills' round and hand, and the egg in breeding cell 1, as the stand-in keeps them
			assertEquals(2, times);
			assertEquals(times, d.game().skillData.times);
			assertEquals(hand, hand(d));
			PetSlot egg = (PetSlot) d.game().village.slots.get(0);
			assertTrue(egg.isBusy() && egg.getCdEndTime() > d.game().clock.now());
			assertEquals(cell.getPId() + " " + cell.data.get(2), egg.getPId() + " " + egg.data.get(2));
			// the gem on the pet's slot 0 (a pet's gems, GemBag.gemsOfType), on both sides
			Gem onPet = (Gem) d.game().gems.bag.gemsOfType(pet.petId).get(new Text("0"));
			assertEquals(gem.equippedGemId + " " + gem.gemId, onPet.equippedGemId + " " + onPet.gemId);
			assertEquals(pet.petId + ",0", server.gem("acc", onPet.equippedGemId));
		} finally {
			d.stop();
			server.stop();
		}
	}

	/** The role-skill hand as the game holds it ("skillId_level" each). */
	static String hand(GameDriver d) {
		StringBuilder hand = new StringBuilder();
		for (int i = 0; i < d.game().skillData.holdSlots.size(); i++) {
			hand.append(((SkillSlot) d.game().skillData.holdSlots.get(i)).getKey().value).append(',');
		}
		return hand.toString();
	}
}
