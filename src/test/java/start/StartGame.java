package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.config.GameState;
import app.scene.Scene;
import app.scene.ScreenController;
import engine.BaseRenderer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;
import stubs.gl.StubGL10;
import zenlavia.wom.GameSurfaceView;
import zenlavia.wom.MainActivity;

/**
 * Starts the game under Robolectric with the stand-in server, the way the README's start command
 * runs it. Android starts HLApplication and MainActivity; this class plays the GL thread's part
 * (onSurfaceCreated, onSurfaceChanged, then onDrawFrame each frame, on a stand-in GL10), turns the
 * taps given in -Dtaps into touches on GameTouchLayout and prints each screen the game switches to.
 * The server prints each request and reply.
 *
 * -Dframes=N        how many frames to draw (default 300)
 * -Dtaps=F:X,Y;...  at frame F, a tap at screen pixel X,Y (e.g. 120:480,320;200:100,50)
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	public static final int WIDTH = 960, HEIGHT = 640;

	/** Runs the game for the given frames; returns the last scene id shown. */
	public static int run(int frames, String taps) throws Exception {
		StandInServer server = new StandInServer(0, new File("src/main/assets"));
		server.start();
		System.setProperty("server.host", server.host());
		try {
			// Android grants the manifest's permissions at install; Robolectric does not.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
					"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION");
			Robolectric.buildActivity(MainActivity.class).setup();
			GameSurfaceView view = (GameSurfaceView) BaseRenderer.getGLSurfaceView();
			StubGL10 gl = new StubGL10();
			view.renderer.onSurfaceCreated(gl, null);
			view.renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
			int shown = -1;
			Object shownScene = null;
			for (int frame = 0; frame < frames; frame++) {
				tap(taps, frame);
				view.renderer.onDrawFrame(gl);
				shadowOf(Looper.getMainLooper()).idle();
				ScreenController screens = GameState.getInstance().screens;
				// the newest scene is the last child (the one it replaces stays until its transition ends)
				int count = screens.children.size();
				Object scene = count > 0 ? screens.children.get(count - 1) : null;
				if (scene != shownScene) {
					shownScene = scene;
					shown = scene instanceof Scene ? ((Scene) scene).index : -1;
					System.out.println("frame " + frame + ": scene #" + shown + " "
							+ (scene == null ? "none" : scene.getClass().getName()));
				}
			}
			return shown;
		} finally {
			server.stop();
		}
	}

	// Sends a down and an up at each tap that is due at this frame
	private static void tap(String taps, int frame) {
		if (taps == null || taps.isEmpty()) {
			return;
		}
		for (String one : taps.split(";")) {
			String[] at = one.trim().split("[:,]");
			if (Integer.parseInt(at[0]) != frame) {
				continue;
			}
			float x = Float.parseFloat(at[1]), y = Float.parseFloat(at[2]);
			long now = SystemClock.uptimeMillis();
			System.out.println("frame " + frame + ": tap " + x + "," + y);
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
				BaseRenderer.layout.dispatchTouchEvent(event);
				event.recycle();
			}
		}
	}

	@Test
	public void start() throws Exception {
		run(Integer.getInteger("frames", 300), System.getProperty("taps", ""));
	}
}
