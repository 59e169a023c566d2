/*
 * Runs on its own thread to post one crash report. The JSON is form-encoded as the p parameter
 * next to fixed m, a and key values, and sent as a UTF-8 body through HttpClient.request. The
 * handler's lock is notified in finally, so the waiting crash handler resumes even when sending
 * fails.
 */
package app.crash;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class CrashReportTask implements Runnable {
	CrashReportTask(CrashHandler crashHandler, String crashReport) {
		this.crashHandler = crashHandler;
		this.reportJson = crashReport;
	}

	public final void run() {
		String crashReportSignature = "YOUR_API_KEY";
		String URL = "m=Crash&a=Send&p=" + formEncode(this.reportJson) + "&key=" + formEncode(crashReportSignature);
		
		byte[] data = null;
		try {
			data = URL.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpClient.request(ElviVex.http.HttpConnectionFactory.redirect("https://203.0.113.10/crashreport/do.php"), data);
		} finally {
			synchronized (this.crashHandler.lock) {
				this.crashHandler.lock.notifyAll();
			}
		}
	}

	private static String formEncode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private final String reportJson;
	final CrashHandler crashHandler;
}
