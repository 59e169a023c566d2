package app.device;

import android.content.Context;
import android.os.Vibrator;
import engine.BaseRenderer;

/**
 * Lets the device signal news (a new private message) by vibrating.
 */
public final class AlertSignal extends BaseRenderer {
	// Vibrates for this many milliseconds.
	public final void trigger(int millis) {
		Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(millis);
		}
	}
}
