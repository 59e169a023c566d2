package app.friendscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 7 (worship): the worship levels come with the seed tables ("Worship", FriendData). Menu 15
 * opens the friends panel #30, which asks for the player's worship state (getmyworship, 1098) and
 * then lists the level's three worship kinds; a tap on a kind's icon (22, WorshipCommand mode 1)
 * sends worship (1097), whose reply's state (myWorship) gives the player the kind's experience.
 */
@RunWith(RobolectricTestRunner.class)
public class WorshipTest {

	@Test
	public void worshippingGivesTheKindsExperience() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			assertEquals(3, d.game().friendData.friendList.size());
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && panel.dialogHelper == null; i++) {
				d.frames(1);
			}
			assertNotNull(panel.dialogHelper);
			d.frames(30);
			assertEquals(0, d.game().friendData.getWLevelExp());
			// the first kind costs nothing (YueLi:0) and gives 10 experience
			WorshipScene first = (WorshipScene) panel.dialogHelper.children.get(0);
			assertEquals(d.game().friendData.current.rewards.get(0), first.info);
			d.tapElement(first.scene, 22);
			for (int i = 0; i < 200 && d.game().friendData.wTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().friendData.wTimes);
			assertEquals(10, d.game().friendData.getWLevelExp());
		} finally {
			d.stop();
		}
	}

	/**
	 * The second kind costs what the seed's expense2 names (Diamond:20), which WorshipCommand
	 * checks against the role's YueLi: the stand-in takes it, and the reply's user shows what is left.
	 */
	@Test
	public void theSecondKindTakesItsYueLi() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "YueLi", 50);
			d.frames(30);
			d.toHome();
			assertEquals(50, d.game().player.attributes.get(7));
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && panel.dialogHelper == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			WorshipScene second = (WorshipScene) panel.dialogHelper.children.get(1);
			assertEquals(20, second.info.goldCost);
			d.tapElement(second.scene, 22);
			for (int i = 0; i < 200 && d.game().friendData.wTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(20, d.game().friendData.getWLevelExp());
			assertEquals(30, d.game().player.attributes.get(7));
			assertEquals(30, d.server.amount("acc", "YueLi"));
		} finally {
			d.stop();
		}
	}

	/** A kind the YueLi does not pay for (Diamond:20 with 10) is refused by WorshipCommand's check (22032). */
	@Test
	public void aKindTheYueLiDoesNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "YueLi", 10);
			d.frames(30);
			d.toHome();
			d.tapMenu(15);
			assertTrue(d.waitForScene(30, 200));
			FriendPanel panel = (FriendPanel) d.scene();
			for (int i = 0; i < 300 && panel.dialogHelper == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			d.tapElement(((WorshipScene) panel.dialogHelper.children.get(1)).scene, 22);
			d.frames(30);
			assertEquals(d.game().nameTable.nameOf(22032).value, start.Shown.message(d));
			assertEquals(0, d.game().friendData.wTimes);
			assertEquals(0, d.game().friendData.getWLevelExp());
			assertEquals(10, d.game().player.attributes.get(7));
			assertEquals(10, d.server.amount("acc", "YueLi"));
		} finally {
			d.stop();
		}
	}
}
