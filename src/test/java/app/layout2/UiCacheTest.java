package app.layout2;

import static org.junit.Assert.assertTrue;

import app.config.GameState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/** A screen's layout file loads from the assets and its elements are found by id. */
@RunWith(RobolectricTestRunner.class)
public class UiCacheTest {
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

	@Test
	public void layoutLoadsAndElementsAreFoundById() {
		UiCache cache = GameState.getInstance().createUiCache();
		cache.loadScreen(29, -1);
		LayoutNode node = cache.createView(29);
		// the screen switcher's back, next and skip buttons
		assertTrue(node.findById(25) instanceof GroupElement);
		assertTrue(node.findById(10) instanceof GroupElement);
		assertTrue(node.findById(34) instanceof GroupElement);
		assertTrue(node.computeRect(10) != null);
	}
}
