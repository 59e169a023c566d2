/*
 * Opens the given address through an ACTION_VIEW intent started from the current activity.
 */
package app.mathutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import engine.BaseRenderer;

/**
 * Opens a web address in the device's browser.
 */
public final class UrlOpener {
	private UrlOpener() {}

	public static void open(Text url) {
		Activity activity = BaseRenderer.getActivity();
		// Without an activity nothing is opened and no error is raised.
		if (activity != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.value)));
		}
	}
}
