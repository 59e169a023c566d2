package m.ay.meditationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import m.ay.meditation.MeditationData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Meditation (#40): item 19 of the HUD's function menu opens the scene through the
 * game's switcher, tapped on the home island (GameDriver.tapMenu).
 * A tap on meditate (8) asks for a meditation (7400); the reply fills the six slots and counts
 * the day's meditations against the seed's times (Meditation). A tap on change (2) turns the
 * filled slots again: the first change is free (FreeChangeTimes 1), the next costs ChangeFBPrice
 * (2 coins, checked against the game's coins), taken on the server and shown in the game; with
 * fewer coins it is refused (22050).
 */
@RunWith(RobolectricTestRunner.class)
public class MeditationTest {

	@Test
	public void meditateFillsTheSlots() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(19);
			assertTrue("#40 opens", d.waitForScene(40, 300));
			MeditationScreen screen = (MeditationScreen) d.scene();
			for (int i = 0; i < 300 && !(screen.currentState == 1 && screen.active); i++) {
				d.frames(1);
			}
			assertEquals(1, screen.currentState);
			MeditationData meditation = d.game().meditation;
			assertEquals(5, meditation.times);
			d.tapElement(screen.meditationView, 8);
			for (int i = 0; i < 300 && meditation.meditationTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, meditation.meditationTimes);
			// the slots hold what the server turned up (0 is a free slot, no slot stays unused)
			for (int i = 0; i < 6; i++) {
				assertTrue(meditation.slots.get(i) >= 0);
			}
			for (int change = 1; change <= 2; change++) {
				for (int i = 0; i < 300 && screen.currentState != 5; i++) {
					d.frames(1);
				}
				d.tapElement(screen.meditationView, 2);
				for (int i = 0; i < 300 && meditation.changeTimes < change; i++) {
					d.frames(1);
				}
				assertEquals(change, meditation.changeTimes);
				assertEquals(5000 - (change - 1) * 2, d.game().player.getMoney());
				assertEquals(5000 - (change - 1) * 2, d.server.amount("acc", "money"));
			}
		} finally {
			d.stop();
		}
	}

	@Test
	public void aChangeTheCoinsDoNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "money", 1);
			d.toHome();
			d.tapMenu(19);
			assertTrue("#40 opens", d.waitForScene(40, 300));
			MeditationScreen screen = (MeditationScreen) d.scene();
			for (int i = 0; i < 300 && !(screen.currentState == 1 && screen.active); i++) {
				d.frames(1);
			}
			MeditationData meditation = d.game().meditation;
			d.tapElement(screen.meditationView, 8);
			// the free change, then one that costs 2 coins
			for (int change = 1; change <= 2; change++) {
				for (int i = 0; i < 300 && screen.currentState != 5; i++) {
					d.frames(1);
				}
				d.tapElement(screen.meditationView, 2);
				d.frames(30);
			}
			assertEquals(app.config.NameResolver.nameOf(22050).value, start.Shown.message(d));
			assertEquals(1, meditation.changeTimes);
			assertEquals(5, screen.currentState);
			assertEquals(1, d.game().player.getMoney());
			assertEquals(1, d.server.amount("acc", "money"));
		} finally {
			d.stop();
		}
	}
}
