package m.by.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import m.by.tech.TechLevel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Technology: the player opens #31 with HUD 17 (or a building menu, 22) on the home
 * island (#4), picks a tech and taps the upgrade button (13); the uptech reply (6200)
 * goes through m.by.command.CommandHandler and UpgradeCallback, which set the tech's new level;
 * the stand-in takes the level's YueLi (the seed's A*level*level + B*level + C, TechDef.getCost).
 * The role is granted 30 YueLi. The test reaches the island (toHome), taps HUD 17 and then the
 * upgrade button; then the second tech's row and the upgrade button, with too little YueLi left.
 */
@RunWith(RobolectricTestRunner.class)
public class TechTest {

	@Test
	public void upgradingATechRaisesItsLevelUpToTheVillageLevel() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "YueLi", 30);
			d.toHome();
			assertTrue(d.game().techTable.techDefs.views.size() > 0);
			VillageScreen screen = open(d);
			TechLevel first = (TechLevel) screen.upgradeQueue.adapter.get(0);
			assertEquals(0, first.getLevel());
			d.tapElement(screen.villageNode, 13);
			for (int i = 0; i < 300 && first.getLevel() == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, first.getLevel());
			// the first level costs the seed's C, 20 YueLi
			assertEquals(10, d.game().player.attributes.get(7));
			assertEquals(10, d.server.amount("acc", "YueLi"));
			assertEquals(first, d.game().techTable.techLevels.getViewByKey(Text.valueOf(first.tech.techId)));

			// a tech may not pass the village (player) level: a second upgrade at level 1 is refused
			d.frames(30);
			d.tapElement(screen.villageNode, 13);
			d.frames(60);
			assertEquals(1, first.getLevel());
			assertEquals(10, d.server.amount("acc", "YueLi"));

			// the second tech's first level costs 20 YueLi too: with 10 it is refused
			TechLevel second = (TechLevel) screen.upgradeQueue.adapter.get(1);
			d.tapCell((app.ui.Widget) screen.upgradeQueue.children.get(1));
			d.frames(10);
			assertEquals(1, screen.upgradeQueue.selectedIndex);
			d.tapElement(screen.villageNode, 13);
			d.frames(60);
			assertEquals(0, second.getLevel());
			assertEquals(10, d.game().player.attributes.get(7));
			assertEquals(10, d.server.amount("acc", "YueLi"));
		} finally {
			d.stop();
		}
	}

	/** HUD 17 on the home island opens the tech screen (#31); returns it once it takes taps. */
	public static VillageScreen open(GameDriver d) {
		d.tapHud(17);
		d.waitForScene(31, 100);
		VillageScreen screen = (VillageScreen) d.scene();
		// the screen takes taps once its fade-in has ended
		for (int i = 0; i < 200 && !screen.active; i++) {
			d.frames(1);
		}
		d.frames(5);
		return screen;
	}
}
