package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import app.json.JsonObject;
import engine.Actor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	// the game started as Android starts it: the screen size, the assets and the server are there
	private GameDriver driver;

	@Before
	public void start() throws Exception {
		this.driver = new GameDriver();
		this.driver.frames(2);
	}

	@After
	public void stop() throws Exception {
		this.driver.stop();
	}


	/** A reply's "user" section fills the player (the manor/index and base-info replies), its "myArtifacts" the artifacts. */
	@Test
	public void replyFillsThePlayer() {
		GameState game = GameState.getInstance();
		JsonObject reply = new JsonObject(
				"{\"user\":{\"uid\":77,\"money\":1234,\"FBMoney\":56,\"level\":9},"
				+ "\"myArtifacts\":[{\"myArtifactsId\":3,\"artifactsId\":121,\"artifactsLevel\":2}]}");
		game.applyServerData(reply);
		assertEquals(77, game.player.userId);
		assertEquals(1234, game.player.attributes.get(3));
		assertEquals(56, game.getGold());
		assertEquals(9, game.player.getLevel());
		// the role's artifacts (the forge's), which the game learns from no other reply at login
		assertEquals(121, game.artifacts.find(3).artifactId);
	}

	/** Logout rebuilds the state: a new instance, and Actor.game follows it. */
	@Test
	public void resetInstanceBuildsAFreshState() {
		GameState before = GameState.getInstance();
		before.player.userId = 5;
		GameState.resetInstance();
		GameState after = GameState.getInstance();
		assertNotSame(before, after);
		assertSame(after, Actor.game);
		assertEquals(0, after.player.userId);
	}

	@Test
	public void shortNumbersCountInTenThousands() {
		assertEquals("9999", GameState.formatNumberShort(9999).value);
		assertEquals("12.3\u4e07", GameState.formatNumberShort(123456).value);
		assertEquals("5\u4e07", GameState.formatNumberShort(50000).value);
		assertEquals("-1.5\u4e07", GameState.formatNumberShort(-15000).value);
	}
}
