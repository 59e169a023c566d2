package app.mathutil;

import android.provider.Settings;

import engine.BaseRenderer;

/**
 * The device's system id, sent with the login request.
 */
public final class SystemId {
	private SystemId() {
	}

	/**
	 * The Android id of the device; empty when there is no activity or the id cannot be read.
	 */
	public static Text getId() {
		String id = null;
		try {
			id = Settings.Secure.getString(BaseRenderer.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (RuntimeException e) {
			id = null;
		}
		return new Text(id == null ? "" : id);
	}
}
