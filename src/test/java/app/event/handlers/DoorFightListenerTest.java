package app.event.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dragon.data.DragonData;
import app.mathutil.HeatList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 44 (dragon), the door world #69 (DoorWorldScreen). The island's sky door
 * (app/battle/effect/PulseEffect), which opens #69 while the sky world is locked, is made by
 * nothing on the island yet, so the test opens #69 through the game's switcher from the home
 * island. A tap on a door opens its card (DoorDetailScreen), which reads layout 172's window 2 as
 * image labels where the sky world's card (SkyDetailScreen) reads the same elements as text
 * labels; the layout holds the sky card's, so the test makes the call the door card's button (2)
 * makes: DoorFightListener sends the door's fight (villagecp/dragon fight, 11203), whose reply
 * (ReportEventHandler) takes the gate into the dragon data and plays the fight (#9).
 */
@RunWith(RobolectricTestRunner.class)
public class DoorFightListenerTest {

	@Test
	public void fightingTheFirstDoorOpensTheNext() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.openScene(69);
			assertTrue(d.waitForScene(69, 100));
			DoorWorldScreen doors = (DoorWorldScreen) d.scene();
			for (int i = 0; i < 300 && (doors.currentState != 4 || !doors.active); i++) {
				d.frames(1);
			}
			assertEquals(4, doors.currentState);
			assertEquals(9, doors.doorList.size());
			DoorFightListener fight = new DoorFightListener();
			fight.owner = doors;
			fight.action = 1;
			HeatList door = new HeatList();
			door.value = 49001;
			d.between(() -> {
				fight.onComplete(door);
				return null;
			});
			assertTrue(d.waitForScene(9, 300));
			DragonData dragon = d.game().dragonData;
			assertEquals(49002, dragon.dunId);
			assertEquals(1, dragon.gateTimes);
		} finally {
			d.stop();
		}
	}

	/** A door beyond the one reached is refused: the gate stays and no fight plays. */
	@Test
	public void aDoorNotYetOpenIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.openScene(69);
			assertTrue(d.waitForScene(69, 100));
			DoorWorldScreen doors = (DoorWorldScreen) d.scene();
			for (int i = 0; i < 300 && doors.currentState != 4; i++) {
				d.frames(1);
			}
			DoorFightListener fight = new DoorFightListener();
			fight.owner = doors;
			fight.action = 1;
			HeatList door = new HeatList();
			door.value = 49005;
			d.between(() -> {
				fight.onComplete(door);
				return null;
			});
			for (int i = 0; i < 100 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.frames(30);
			assertEquals(69, d.scene().index);
			assertEquals(0, d.game().dragonData.gateTimes);
		} finally {
			d.stop();
		}
	}
}
