package app.boss.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.boss.fight.BossState;
import app.dialog.GameDialog;
import app.dialog2.MessageDialog;
import app.dialog2.WorldBossPanel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * World boss: the player taps HUD 36 on the home island (#4), which opens the boss panel
 * (#43, WorldBossPanel); its enter reply (10200, BossPacketHandler) tells the boss and its begin
 * time, and while the fight runs the panel first shows the waiting view (mode 4), whose button 36
 * waits out the turns and asks again; then the start button (9) sends start (10201), whose reply
 * the handler reads into the boss state (the boss's hit points, the reputation won, the cooldown)
 * and whose report the panel plays as a fight (#9); its result dialog leads back to the panel. The cooldown hides the
 * start button; the clear-cooldown button (1) asks, and its confirm (clearcd, 10203) brings the
 * start button back for the next fight.
 */
@RunWith(RobolectricTestRunner.class)
public class BossPacketHandlerTest {

	@Test
	public void startFromThePanelHitsTheBoss() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(36);
			assertTrue(d.waitForScene(43, 100));
			WorldBossPanel panel = (WorldBossPanel) d.scene();
			BossState boss = d.game().bossState;
			// the panel takes taps once its fade-in has ended
			for (int i = 0; i < 300 && (panel.currentMode != 4 || !panel.active); i++) {
				d.frames(1);
			}
			assertEquals(100000, boss.bossHp);
			d.frames(5);
			d.tapElement(panel.backgroundLayer, 36);
			for (int i = 0; i < 300 && panel.currentMode != 0; i++) {
				d.frames(1);
			}
			d.frames(5);
			assertTrue(panel.panelA.visible);
			d.tapElement(panel.backgroundLayer, 9);
			for (int i = 0; i < 300 && boss.bossHp == 100000; i++) {
				d.frames(1);
			}
			// a level 1 role hits for 100 and wins 1 reputation
			assertEquals(99900, boss.bossHp);
			assertEquals(1, boss.reputation);
			// the fight's report plays, then the panel comes back
			assertTrue(d.waitForScene(9, 300));
			leaveFight(d);
			assertTrue(d.waitForScene(43, 300));
			// the panel the fight went back to is the newest #43
			panel = (WorldBossPanel) d.scene();
			for (int i = 0; i < 300 && (panel.currentMode != 0 || !panel.active); i++) {
				d.frames(1);
				panel = d.scene() instanceof WorldBossPanel ? (WorldBossPanel) d.scene() : panel;
			}
			d.frames(5);
			// the cooldown runs: the start button gives way to the clear-cooldown one (1)
			assertFalse(panel.panelA.visible);
			assertTrue(panel.panelB.visible);
			d.tapElement(panel.backgroundLayer, 1);
			GameDialog ask = d.between(() -> {
				for (int i = d.game().rootScreen.children.size() - 1; i >= 0; i--) {
					if (d.game().rootScreen.children.get(i) instanceof GameDialog) {
						return (GameDialog) d.game().rootScreen.children.get(i);
					}
				}
				return null;
			});
			assertNotNull(ask);
			d.frames(10);
			d.tapElement(ask.mainPanel, 4);
			for (int i = 0; i < 300 && !panel.panelA.visible; i++) {
				d.frames(1);
			}
			// the minute of cooldown left cost the seed's clearcd_cost, 1 of the 100 gold
			assertEquals(99, d.game().getGold());
			// the next fight
			d.frames(5);
			d.tapElement(panel.backgroundLayer, 9);
			for (int i = 0; i < 300 && boss.bossHp == 99900; i++) {
				d.frames(1);
			}
			assertEquals(99800, boss.bossHp);
			assertTrue(d.waitForScene(9, 300));
		} finally {
			d.stop();
		}
	}

	/** Waits (up to 60 s) for the fight's result (MessageDialog, over the battle #9) and leaves it by its button 22. */
	private static void leaveFight(GameDriver d) {
		MessageDialog result = null;
		// the fight's steps are timed: wait by time (a loaded machine draws fewer steps a second)
		for (long end = System.currentTimeMillis() + 60000; result == null && System.currentTimeMillis() < end;) {
			d.frames(1);
			result = d.between(() -> {
				Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
				return top instanceof MessageDialog ? (MessageDialog) top : null;
			});
		}
		assertNotNull(result);
		d.frames(30);
		d.tapElement(result.scene, 22);
	}
}
