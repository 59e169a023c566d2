package app.boot;

import android.app.Application;

import engine.BaseRenderer;

/**
 * Application-level start, run from HLApplication.onCreate before any activity exists.
 */
public final class AppBootstrap {
	/**
	 * Keeps the Application so BaseRenderer.getContext has a Context before MainActivity starts.
	 */
	public static void start(Application app) {
		BaseRenderer.application = app;
	}
}
