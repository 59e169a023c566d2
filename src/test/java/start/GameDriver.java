package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.config.GameState;
import app.game.behavior.GameScene;
import app.layout2.LayoutNode;
import app.mathutil.Rect;
import app.scene.Scene;
import app.scene.ScreenController;
import app.startup.StartupController;
import app.ui.Group;
import app.ui.Widget;
import engine.BaseRenderer;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Supplier;
import m.notice.ui.ServerNoticeForm;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.StandInServer;
import stubs.gl.StubGL10;
import zenlavia.wom.GameSurfaceView;
import zenlavia.wom.MainActivity;

/**
 * Starts the game the way Android starts it (HLApplication, then MainActivity) with the stand-in
 * server on a free local port, and plays the GL thread's part: onSurfaceCreated, onSurfaceChanged,
 * then onDrawFrame for each frame, on a stand-in GL10. Taps go through the activity's touch layout
 * (GameTouchLayout). Used by the start harness and by the feature tests.
 */
public final class GameDriver {
	public static final int WIDTH = 960, HEIGHT = 640;
	// the layouts are made for 480x320; the surface is twice that
	public static final int SCALE = 2;

	public final StandInServer server;
	public int frame;
	// what stopped the game's own threads (the loop thread): frames() fails with it
	private volatile Throwable failure;
	private GameSurfaceView view;
	private final StubGL10 gl = new StubGL10();

	// a stand-in handed to the driver runs on past stop(), for the next game's start
	private final boolean ownServer;

	public GameDriver() throws Exception {
		this(null);
	}

	/** Starts the game against the stand-in given (started), or against one of its own for null. */
	public GameDriver(StandInServer given) throws Exception {
		this.ownServer = given == null;
		this.server = given != null ? given : new StandInServer(0, new File("src/main/assets"));
		if (this.ownServer) {
			this.server.start();
		}
		System.setProperty("server.host", this.server.host());
		// Android grants the manifest's permissions at install; Robolectric does not.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION");
		// a device has an id; Robolectric's has none
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// a device plays the music files; Robolectric's player refuses a data source it has no info for
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Robolectric.buildActivity(MainActivity.class).setup();
		// The game's crash reporter (set by HLApplication) sends reports to a server; a test wants
		// the failure itself.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
			error.printStackTrace();
			this.failure = error;
			// the renderer may be waiting for the frame the loop thread never ends
			if (this.view != null) {
				synchronized (this.view.renderer.lock) {
					this.view.renderer.lock.notifyAll();
				}
			}
		});
		this.view = (GameSurfaceView) BaseRenderer.getGLSurfaceView();
		this.view.renderer.onSurfaceCreated(this.gl, null);
		this.view.renderer.onSurfaceChanged(this.gl, WIDTH, HEIGHT);
	}

	/**
	 * Draws n frames. A frame ends only once no request the game has sent is still waiting for its
	 * reply (awaitReplies), so a reply is handled the same number of frames after its request on
	 * every machine, however fast it draws.
	 */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// the renderer waits for the loop thread's frame: with that thread gone it would wait for good
			if (this.failure != null || !loopThread().isAlive()) {
				throw new AssertionError("the game's loop thread stopped at frame " + this.frame, this.failure);
			}
			this.view.renderer.onDrawFrame(this.gl);
			shadowOf(Looper.getMainLooper()).idle();
			this.frame++;
			awaitStep();
			awaitReplies();
		}
	}

	/**
	 * Waits (at most 60 s, then fails) until the game's senders are idle: the session's worker
	 * (GameSession.connection: the game server's requests), the download queue (resource files) and
	 * the pak loader (AsyncLoader) have nothing queued and are not at work on a request, and no other
	 * thread of the game waits on an HTTP exchange. A reply they were given is by then with the loop
	 * thread, which handles it in its next step.
	 */
	private void awaitReplies() {
		long end = System.currentTimeMillis() + 60000;
		while (sending()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("a request the game sent had no reply within 60 s (frame " + this.frame + ")");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private boolean sending() {
		GameState game = GameState.instance;
		if (game != null && game.session != null && game.session.connection != null
				&& working(game.session.connection.thread, field(game.session.connection, "pendingRequests"))) {
			return true;
		}
		app.net.DownloadQueue downloads = app.net.DownloadQueue.getInstance();
		if (working(downloads.thread, field(downloads, "queue"))) {
			return true;
		}
		// the pak loader waits with items queued while the renderer has sprites to upload
		Thread loader = (Thread) field(null, "worker");
		if (loader != null && (loader.getState() == Thread.State.RUNNABLE || loader.getState() == Thread.State.BLOCKED)) {
			return true;
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement element : thread.getValue()) {
				// a game thread in an exchange of its own (an upload, a file fetched by the loop thread)
				if (element.getClassName().startsWith("sun.net.www.protocol.http.") && thread.getKey() != Thread.currentThread()) {
					return true;
				}
			}
		}
		return false;
	}

	/** A sender's thread is at work: alive, with a request queued or not waiting for one. */
	private static boolean working(Thread thread, Object queue) {
		return thread != null && thread.isAlive()
				&& (!((java.util.Vector<?>) queue).isEmpty() || thread.getState() != Thread.State.WAITING);
	}

	/** A private field of the game's senders (of AsyncLoader, static, where owner is null). */
	private static Object field(Object owner, String name) {
		try {
			Field field = (owner == null ? app.resource.loader.AsyncLoader.class : owner.getClass()).getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits (at most 30 s, then fails) until the loop thread has stepped after the frame just drawn, so that
	 * input given now reaches the next step's Input.flush, as between two frames on a device.
	 */
	private void awaitStep() {
		long end = System.currentTimeMillis() + 30000;
		while (!this.view.renderer.frameReady && loopThread().isAlive() && System.currentTimeMillis() < end) {
			// the step may wait on the main thread (a toast, a dialog, the media player)
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		// a step that never ends (a file waited for that never comes) would hold the next frame for good
		if (!this.view.renderer.frameReady && loopThread().isAlive()) {
			AssertionError stuck = new AssertionError("the game's loop thread did not end its step within 30 s (frame " + this.frame + ")");
			stuck.setStackTrace(loopThread().getStackTrace());
			throw stuck;
		}
	}

	private Thread loopThread() {
		try {
			Field field = GameSurfaceView.class.getDeclaredField("loopThread");
			field.setAccessible(true);
			return (Thread) field.get(this.view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public GameState game() {
		return GameState.getInstance();
	}

	/** The newest scene (the one it replaces stays until its transition ends), or null. */
	public Scene scene() {
		ScreenController screens = GameState.instance == null ? null : GameState.instance.screens;
		int count = screens == null ? 0 : screens.children.size();
		Object last = count > 0 ? screens.children.get(count - 1) : null;
		return last instanceof Scene ? (Scene) last : null;
	}

	/** Draws frames until scene id is the newest scene; false if it did not come within max frames. */
	public boolean waitForScene(int id, int max) {
		for (int i = 0; i < max; i++) {
			Scene scene = scene();
			if (scene != null && scene.index == id) {
				return true;
			}
			frames(1);
		}
		return false;
	}

	/**
	 * Makes a call of the game's between two of its frames, where the game's own code makes it:
	 * once the loop thread has ended its frame and waits for it to be drawn, so the call does not
	 * run beside the loop thread's (a scene switch made beside it can be lost).
	 */
	public <T> T between(Supplier<T> call) {
		synchronized (this.view.renderer.lock) {
			for (int i = 0; i < 600 && !this.view.renderer.frameReady && this.failure == null; i++) {
				try {
					this.view.renderer.lock.wait(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			return call.get();
		}
	}

	/**
	 * Reaches the home island (#4) the way a role's login does: RoleLogin logs the role in, then the
	 * loading scene #3 opens through the game's own switcher as the role login #14 opens it (the
	 * server list on #13 stays empty, README); the notice board the loading scene shows is closed
	 * through its own close button (60), and the island waits for the player's data.
	 */
	public void toHome() {
		toHome("acc");
	}

	/** toHome() for the role of the given account. */
	public void toHome(String account) {
		Scene before = scene();
		RoleLogin.login(this, account);
		between(() -> game().screens.setScene(3, 0, true));
		for (int i = 0; i < 1500; i++) {
			Scene scene = scene();
			// built, and taking input once its fade-in (ScreenController.setScene, transition 1) ends
			if (scene instanceof GameScene && scene != before && ((GameScene) scene).phase == 5 && scene.active) {
				return;
			}
			Widget form = Group.findChildAt(game().rootScreen, ServerNoticeForm.formName(), true);
			if (form instanceof ServerNoticeForm && ((ServerNoticeForm) form).width == 1 && !form.hasPendingTasks()) {
				tapElement(((ServerNoticeForm) form).layout, 60);
			}
			frames(1);
		}
		throw new AssertionError("the home island #4 did not open; the newest scene is " + scene());
	}

	/**
	 * A finger's tap at the surface pixel x, y: a press, five frames held without moving, the
	 * release and three frames (frames() returns between two steps of the loop thread, so each
	 * reaches its own Input.flush). A layout reports the tapped element on the step of the release
	 * (LayoutNode.renderFrame, UiWindow.handleRelease); a list selects on it (Input.isTapped).
	 */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(5);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/** A finger's press or release (MotionEvent.ACTION_DOWN, ACTION_UP) at the surface pixel x, y. */
	public void touch(int action, float x, float y) {
		awaitStep();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		BaseRenderer.layout.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * A long press at the surface pixel x, y: held until the first step that reads it as one
	 * (500 ms since the press, Input.tapDetected), then released. Only where the game means a long
	 * press (Input.isRepeated, Input.tapDetected).
	 */
	public void hold(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		long end = System.currentTimeMillis() + 5000;
		do {
			frames(1);
		} while (!app.mathutil.Input.tapDetected && System.currentTimeMillis() < end);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/**
	 * Opens scene id through the game's switcher (setScene(id, 1, false)) on the game's loop
	 * thread, as a button or a reply handler the game runs there would: the switch is queued with
	 * the game's own pending actions (game.cache), which the loop thread runs at the start of its
	 * next frame. Called from the test's thread, the switch could land in the middle of a frame.
	 */
	public void openScene(final int id) {
		awaitStep();
		game().cache.add(new app.state.actions.Action() {
			@Override
			public void execute() {
				game().screens.setScene(id, 1, false);
			}
		});
		frames(2);
	}

	/**
	 * A drag from the surface pixel x0, y0 to x1, y1: a press, a first move of a few pixels (past
	 * Input's 8 that make a drag), then one move a frame in eight steps, and a release.
	 */
	public void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		frames(1);
		float length = (float) Math.max(1, Math.hypot(x1 - x0, y1 - y0));
		float start = Math.min(1, 12 * SCALE / length);
		for (int i = 0; i <= 8; i++) {
			float f = start + (1 - start) * i / 8f;
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		frames(3);
	}

	/**
	 * On the home island (#4): drags the map until the tile of the function building of the given
	 * type lies at 320, 290 (below the HUD's buttons, left of the free corner), taps it, and taps
	 * entry of the menu it opens (app/battle/scene/BattleScene; the entries open screens through
	 * app/game/behavior/ActionHandler mode 9). An entry to the right of the building lies partly
	 * off the screen; its near edge is tapped.
	 */
	public void tapBuilding(int type, int entry) {
		app.game.behavior.CityScene island = ((GameScene) scene()).view;
		app.game.task.UnitAction building = null;
		for (int i = 0; i < island.buildings.size(); i++) {
			app.game.task.UnitAction unit = (app.game.task.UnitAction) island.buildings.get(i);
			if (unit.order.type.id == type) {
				building = unit;
			}
		}
		int x = 0, y = 0;
		for (int i = 0; i < 12; i++) {
			// the middle of the building's tile
			x = island.camera.toScreenX(building.posX);
			y = island.camera.toScreenY(building.posY) + app.game.behavior.CityScene.TILE_HEIGHT / 2;
			if (Math.abs(x - 320) <= 16 && Math.abs(y - 290) <= 24) {
				break;
			}
			// from the free corner of the HUD (a drag's first 8 pixels do not move the map)
			drag(470 * SCALE, 300 * SCALE, (470 + 320 - x) * SCALE, (300 + 290 - y) * SCALE);
		}
		tap(x * SCALE, y * SCALE);
		app.battle.scene.BattleScene menu = null;
		// the menu takes taps once its markers have faded in (state 2)
		for (int i = 0; i < 100 && (menu == null || menu.width != 2); i++) {
			menu = island.popup;
			frames(1);
		}
		app.battle.scene.TargetMarker marker = menu.findUnit(entry);
		Rect r = marker.actor.computeRect(4);
		tap((r.x + 4) * SCALE, (r.y + 4) * SCALE);
	}

	/** Taps button id of the HUD over the home island (layout 39; MessageHandler mode 0 acts on it). */
	public void tapHud(int id) {
		tapElement(((GameScene) scene()).overlay.root, id);
	}

	/** Taps entry id of the HUD's function menu (layout 39 window 1; MessageHandler mode 2 acts on it). */
	public void tapMenu(int id) {
		tapElement(((GameScene) scene()).overlay.functionMenu, id);
	}

	/**
	 * Taps the cell of mission id in the HUD's side panel (GameHud.missions, the missions waiting for
	 * the player; MessageHandler mode 1 opens the tapped one).
	 */
	public void tapMission(int id) {
		app.dialog.ScrollList missions = ((GameScene) scene()).overlay.missions;
		for (int i = 0; i < missions.children.size(); i++) {
			Widget cell = (Widget) missions.children.get(i);
			if (((app.condition.QuestNode) ((app.dialog.TileCell) cell).getItem()).missionId == id) {
				tapCell(cell);
				return;
			}
		}
		throw new AssertionError("the HUD's side panel lists no mission " + id);
	}

	/** Taps the centre of element id of a shown layout. */
	public void tapElement(LayoutNode node, int id) {
		Rect r = node.computeRect(id);
		tap((r.x + r.width / 2f) * SCALE, (r.y + r.height / 2f) * SCALE);
	}

	/**
	 * The surface pixel at the centre of a list or grid cell: a list lays its cells out at their
	 * own left and top inside it and finds the pressed cell from the list's own origin
	 * (ScrollList.selectItemAtTouch, GridView.indexAt).
	 */
	public float[] centre(Widget cell) {
		float x = Widget.originX(cell.container) + cell.left + cell.screenX / 2f;
		float y = Widget.originY(cell.container) + cell.top + cell.screenY / 2f;
		return new float[] {x * SCALE, y * SCALE};
	}

	/** Taps a list or grid cell (a list selects it on the tap's release, Input.isTapped). */
	public void tapCell(Widget cell) {
		float[] c = centre(cell);
		tap(c[0], c[1]);
	}

	/**
	 * The ids the game looks up in its text table (NameTable.nameOf, getName) from now on, in the
	 * order asked: which text a screen chose, whatever the table holds.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public java.util.List<String> textsAsked() {
		java.util.List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
		between(() -> game().nameTable.nameMap.map = new java.util.Hashtable(game().nameTable.nameMap.map) {
			@Override
			public synchronized boolean containsKey(Object key) {
				asked.add(String.valueOf(key));
				return super.containsKey(key);
			}
		});
		return asked;
	}

	/**
	 * Sends a request to the stand-in as another role's client would, with that role's auth (the
	 * game's AppState.auth after RoleLogin.login of its account), module m, controller a and the
	 * params with their op, beside the game the test plays; returns the reply.
	 */
	public app.json.JsonObject ask(app.mathutil.Text auth, String m, String a, app.json.JsonObject params) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + this.server.host() + "/do.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("m=" + m + "&a=" + a + "&auth=" + auth.value + "&p=" + params.toText().value).getBytes("UTF-8"));
		return new app.json.JsonObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Stops the game's loop thread and its own server, and drops the game's singletons for the next start. */
	public void stop() throws Exception {
		Field stopped = GameSurfaceView.class.getDeclaredField("stopped");
		stopped.setAccessible(true);
		stopped.setBoolean(this.view, true);
		synchronized (this.view.renderer.lock) {
			this.view.renderer.lock.notifyAll();
		}
		// The loop thread ends its frame, and the session's sender its request, before the game's
		// singletons go: run on, they would meet the next start's game.
		loopThread().join(2000);
		if (GameState.instance != null && GameState.instance.session.connection != null) {
			GameState.instance.session.connection.stop();
		}
		// a scene that failed while loading (Platform2.startLoading) leaves the next start on the splash
		if (app.mathutil.Platform2.isLoading()) {
			app.mathutil.Platform2.setProgress(100);
		}
		// The pak loader's queue and worker are static: a backlog, or a worker that died with running
		// still true, would hold the next start's paks.
		app.resource.loader.AsyncLoader.clearQueue();
		Thread loader = (Thread) field(null, "worker");
		Field running = app.resource.loader.AsyncLoader.class.getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(null, false);
		if (loader != null) {
			Object lock = field(null, "lock");
			synchronized (lock) {
				lock.notifyAll();
			}
			loader.interrupt();
			loader.join(2000);
			Field worker = app.resource.loader.AsyncLoader.class.getDeclaredField("worker");
			worker.setAccessible(true);
			worker.set(null, null);
		}
		if (this.ownServer) {
			this.server.stop();
		}
		GameState.instance = null;
		engine.Actor.game = null;
		// a loop thread that died inside a frame may leave the input switched off for the next start
		app.mathutil.Input.reset();
		app.mathutil.Input.setEnabled(true);
		StartupController.state = null;
		BaseRenderer.renderer = null;
	}
}
