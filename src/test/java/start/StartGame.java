package start;

import app.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric with the stand-in server, the way the README's start command
 * runs it (GameDriver plays the GL thread's part), turns the taps given in -Dtaps into touches on
 * GameTouchLayout and prints each screen the game switches to. The server prints each request and
 * reply.
 *
 * -Dframes=N        how many frames to draw (default 300)
 * -Dtaps=F:X,Y;...  at frame F, a tap at surface pixel X,Y (960x640; e.g. 120:480,320;200:100,50)
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	/** Runs the game for the given frames; returns the last scene id shown. */
	public static int run(int frames, String taps) throws Exception {
		GameDriver driver = new GameDriver();
		try {
			int shown = -1;
			Object shownScene = null;
			while (driver.frame < frames) {
				tap(driver, taps);
				driver.frames(1);
				Scene scene = driver.scene();
				if (scene != shownScene) {
					shownScene = scene;
					shown = scene == null ? -1 : scene.index;
					System.out.println("frame " + driver.frame + ": scene #" + shown + " "
							+ (scene == null ? "none" : scene.getClass().getName()));
				}
			}
			return shown;
		} finally {
			driver.stop();
		}
	}

	// Taps at each point that is due at this frame
	private static void tap(GameDriver driver, String taps) {
		if (taps == null || taps.isEmpty()) {
			return;
		}
		for (String one : taps.split(";")) {
			String[] at = one.trim().split("[:,]");
			if (Integer.parseInt(at[0]) == driver.frame) {
				System.out.println("frame " + driver.frame + ": tap " + at[1] + "," + at[2]);
				driver.tap(Float.parseFloat(at[1]), Float.parseFloat(at[2]));
			}
		}
	}

	@Test
	public void start() throws Exception {
		run(Integer.getInteger("frames", 300), System.getProperty("taps", ""));
	}
}
