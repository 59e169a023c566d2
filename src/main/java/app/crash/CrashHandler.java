/*
 * Catches uncaught exceptions process-wide and sends a JSON crash report before they reach the
 * previous handler. getInstance creates the single instance, and its constructor installs it as
 * the default handler while keeping the previous one. init and setUserInfo fill the fields copied
 * into the report. On a crash, uncaughtException builds the report, starts a CrashReportTask
 * thread, blocks on lock until that task notifies, then hands the exception to the previous
 * handler.
 */
package app.crash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.device.DeviceInfo;
import app.mathutil.Text;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	private SimpleDateFormat dateFormat;
	private String userId, userName, sessionId, appId, channel;

	public final synchronized static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private CrashHandler() {
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
				Locale.CHINESE);
		// Saved before the replacement below so the previously installed handler still gets each
		// exception.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.lock = new Object();
	}

	/**
	 * Reads every declared Build field statically via get(null) as name=value lines; an exception
	 * ends the loop, keeping the lines already gathered.
	 */
	private static String getBuildInfo() {
		StringBuffer sb = new StringBuffer();
		try {
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				String value = String.valueOf(field.get(null));
				sb.append(name + "=" + value);
				sb.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Without init the context is null; the resulting exception is caught and the fixed fallback
	 * string is returned.
	 */
	private String getAppVersion() {
		try {
			PackageInfo pi = this.context.getPackageManager().getPackageInfo(
					this.context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "版本号未知";
	}

	public final void init(Context context, String appId, String channel) {
		this.context = context;
		this.appId = appId;
		this.channel = channel;
	}

	public final void setUserInfo(Text uid, Text name, Text sid) {
		this.userId = uid.value;
		this.userName = name.value;
		this.sessionId = sid.value;
	}

	public final void uncaughtException(Thread t, Throwable ex) {
		String appVersion = getAppVersion();
		String mobileInfo = getBuildInfo();

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String crashInfo = writer.toString();
		try {
			this.dateFormat.format(new Date());
			
			JSONObject json = new JSONObject();
			// A failing put skips the later keys, but the partial report is still sent.
			try {
				json.put("uId", this.userId);
				json.put("uName", this.userName);
				json.put("sId", this.sessionId);
				json.put("appId", this.appId);
				json.put("channel", this.channel);
				json.put("platform", "android");
				json.put("appVersion", appVersion);
				json.put("crashInfo", crashInfo);
				json.put("mobileInfo", mobileInfo);
				json.put("sysVersion", DeviceInfo.getInstance().osVersion.value);
				json.put("model", DeviceInfo.getInstance().model.value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String report = json.toString();
			try {
				// The lock is held while the task starts, so its notifyAll can only run once wait
				// releases the lock, and the wakeup cannot be missed.
				synchronized (this.lock) {
					new Thread(new CrashReportTask(this, report)).start();
					this.lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.defaultHandler.uncaughtException(t, ex);
		// The process is killed only when init has set a context; an Activity context is finished
		// first.
		if (this.context != null) {
			if (this.context instanceof Activity) {
				((Activity) this.context).finish();
			}
			Process.killProcess(Process.myPid());
		}
	}

	Object lock;
}
