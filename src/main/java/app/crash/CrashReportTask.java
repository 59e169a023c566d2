package app.crash;

import java.io.UnsupportedEncodingException;

final class CrashReportTask implements Runnable {
	CrashReportTask(CrashHandler crashHandler, String crashReport) {
		this.crashHandler = crashHandler;
		this.reportJson = crashReport;
	}

	public final void run() {
		String crashReportSignature = "YOUR_API_KEY";
		String URL = "m=Crash&a=Send&p=" + this.reportJson + "&key=" + crashReportSignature;
		
		byte[] data = null;
		try {
			data = URL.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpClient.request(ElviVex.http.HttpConnectionFactory.redirect("http://203.0.113.10/crashreport/do.php"), data);
		synchronized (this.crashHandler.lock) {
			this.crashHandler.lock.notifyAll();
		}
	}

	private final String reportJson;
	final CrashHandler crashHandler;
}
