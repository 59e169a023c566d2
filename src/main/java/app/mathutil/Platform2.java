package app.mathutil;

/**
 * 加载进度
 */
public final class Platform2 extends engine.BaseRenderer {
	static boolean loading;
	static int progress;	
	public static int getProgress() {
		return progress;
	}

	/**
	 * Ignored unless loading. The value is clamped to 0..100 and a redraw is requested. Reaching
	 * 100 ends loading.
	 */
	public static void setProgress(int progress) {
		if (loading) {
		
			getHolder().requestFrame();
			Platform2.progress = progress;
			if (progress > 100) {
				Platform2.progress = 100;
			} else if (Platform2.progress < 0) {
				Platform2.progress = 0;
			}
			
			getGLSurfaceView().requestRender();
			
			if (Platform2.progress >= 100) {
				loading = false;
			}
		}
	}

	public static boolean isLoading() {
		return loading;
	}

	/**
	 * Starts loading and draws the bar at 0 straight away.
	 */
	public static void startLoading() {
		loading = true;
		progress = -1;
		setProgress(0);
	}

	/** Asks the VM to collect garbage; a scene calls it once its predecessor is released. */
	public static void collect() {
		System.gc();
	}

	/** Waits ms milliseconds on the calling thread. */
	public static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
