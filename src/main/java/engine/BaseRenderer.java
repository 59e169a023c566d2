package engine;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import app.startup.ScreenHolder;
import app.mathutil.ObjectList;
import app.scene.Scene;
import ElviVex.SoundEngine;
import ElviVex.bridge.DeviceBridge;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared static state for the whole app. Every subclass reads the same fields, so nothing here is
 * per instance.
 */
public abstract class BaseRenderer extends Actor {
	public static SoundEngine audioHost;
	public static WeakReference<Activity> activityRef;
	public static GL10 gl;
	public static WeakReference<GLSurfaceView> glViewRef;
	/**
	 * Fully qualified because that class shares its simple name with this one.
	 */
	public static WeakReference<zenlavia.render.BaseRenderer> holderRef;
	public static ScreenHolder renderer;
	public static boolean running = true;
	public static Scene scene;
	public static boolean visible = true;	
	public static boolean paused = false;	
	public static Handler handler = null;
	public static long timeoutMs = 32L;
	public static FrameLayout layout = null;
	public static View rootView = null;
	public static void setActivity(Activity activity2) {
		activityRef = new WeakReference<Activity>(activity2);
	}
    /**
     * Only a weak reference is held, so this returns null once the activity is collected. It
     * throws before setActivity has run.
     */
    public static Activity getActivity() { return activityRef.get(); }
    public static GLSurfaceView getGLSurfaceView() { return glViewRef.get(); }
    public static zenlavia.render.BaseRenderer getHolder() { return holderRef.get(); }
	/**
	 * False until the game has started; MainActivity clears it on create, and while it is false
	 * GameLoopThread steps the game in lockstep with the GL thread.
	 */
	public static boolean gameStarted = false;
	/** Heap limit in megabytes, set by MainActivity on create. */
	public static long memoryMb = 0L;
	public static DeviceBridge bridge;
	/** The Application, set by AppBootstrap before any activity exists. */
	public static Context application;
	private static ObjectList store;

	/**
	 * The current activity while there is one, else the Application, so code that starts
	 * activities uses the activity and code that runs earlier still gets a Context.
	 */
	public static Context getContext() {
		Activity activity = activityRef == null ? null : activityRef.get();
		return activity != null ? activity : application;
	}

	/**
	 * Slots shared by the app's singletons, all null at first; AppState keeps itself in slot 1.
	 */
	public static synchronized ObjectList globalStore() {
		if (store == null) {
			store = new ObjectList(2);
		}
		return store;
	}
}
