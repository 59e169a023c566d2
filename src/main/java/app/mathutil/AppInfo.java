/*
 * Holds app-wide settings and session data: a single instance, created on first getInstance call,
 * carries a version number, a key and three flags. Static methods keep the last login token, set
 * the resource base URL, and read the package name and version name through the current activity's
 * PackageManager. The token lives in one static field that every caller shares.
 */
package app.mathutil;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.resource.loader.ResourceBuffer;
import engine.BaseRenderer;

public final class AppInfo extends BaseRenderer {
	static private AppInfo instance = null;
	static public AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}
	public int versionCode = 102556;
	public String appKey = "7cbc4dd62042bc32057e0776a04a0ea95864aa6e14bb0301";
	public boolean enabled = false;
	public boolean ready = false;
	public boolean active = false;
	
	private static Text token = null;
	/**
	 * The account token of the last login reply; null until one is set or after clearToken.
	 */
	public static Text getToken() {
		return token;
	}
	public static void setToken(Text value) {
		token = value;
	}
	public static void clearToken() {
		token = null;
	}
	public static void setUrlPrefix(Text prefix) {
		// The platform folder is appended, so a prefix of "cdn/" gives "cdn/ios/".
		ResourceBuffer.baseUrl = prefix.value + "ios/";
	}
	public static Text getPackageName2() { return new Text(getActivity().getPackageName());}
	public static Text getVersionName() {
		String versionName = "未知";
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Text(versionName);
	}
}
