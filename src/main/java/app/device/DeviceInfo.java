/*
 * Collects device identity and locale data into Text fields, built once and shared through
 * getInstance. The constructor derives uuid from the secure android_id. When that id is null or
 * equals one fixed value, it falls back to the telephony device id, and to a random UUID when
 * neither is available. Name-based UUIDs give the same id across runs for the same source string,
 * while the random one changes with each construction. Locale country and language codes are
 * stored as given.
 */
package app.device;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

import engine.BaseRenderer;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;

public final class DeviceInfo extends BaseRenderer {
	public static float density = 2.0f;
	
	public Text uuid = new Text("null");

	public Text osVersion;

	public Text sdkType;

	public Text platform;

	public Text country;

	public Text language;

	public Text osName;

	public Text model;

	Locale locale;

	public DeviceInfo() {
		String uuidValue = Settings.Secure.getString(this.getContext()
				.getContentResolver(), "android_id");
		UUID deviceUuid = null;

		try {
			if (uuidValue != null && !"9774d56d682e549c".equals(uuidValue)) {
				deviceUuid = UUID.nameUUIDFromBytes(uuidValue.getBytes("utf8"));
			} else {
				String deviceId = ((TelephonyManager) this.getContext()
						.getSystemService("phone")).getDeviceId();
				if (deviceId != null) {
					deviceUuid = UUID.nameUUIDFromBytes(deviceId
							.getBytes("utf8"));
				} else {
					deviceUuid = UUID.randomUUID();
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		if (deviceUuid == null)
			this.uuid = new Text("noudid");
		else {
			this.uuid = new Text(deviceUuid.toString());
		}
		String version = Build.VERSION.RELEASE;
		// A null release string is reported as 1.0.
		if (version != null) {
			this.osVersion = new Text(version);
		} else {
			this.osVersion = new Text("1.0");
		}
		this.sdkType = new Text("dr");
		this.platform = new Text("android");
		// Replaced by Build.MODEL at the end of the constructor, so that is the value callers see.
		this.model = new Text("android");

		Locale locale = getContext().getResources().getConfiguration().locale;
		this.locale = locale;
		String country = locale.getCountry();
		this.country = new Text(country);
		String displayLanguage = locale.getDisplayLanguage();
		String displayName = locale.getDisplayName();
		String lang = locale.getLanguage();
		this.language = new Text(lang);
		Log.d("", "displayLanguage:" + displayLanguage + "displayName:" + displayName + "lan:"
				+ lang);

		this.osName = new Text("ANDROID");
		this.model = new Text(Build.MODEL);
	}

	public final static boolean isWideScreen() {
		// Compares only the screen height; for example, 480 counts as wide and 479 does not.
		return ScreenMetrics.screenHeight >= 480;
	}
	
	private static DeviceInfo instance;
	public static DeviceInfo getInstance() {
		if(instance == null){
			instance = new DeviceInfo();
		}
		return instance;
	}
}
