package engine;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import app.startup.ScreenHolder;
import game.Scene;
import ElviVex.audio.AudioHost;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared static state for the whole app. Every subclass reads the same fields, so nothing here is
 * per instance.
 */
public abstract class BaseRenderer extends Actor {
	public static AudioHost audioHost;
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
}
