/*
 * Runs location scans on the thread that delivers its messages. Message 0 registers for network
 * location updates every second and starts a 30-second timeout watcher; message 1 unregisters
 * them. The listeners and the timeout thread share the state and startTime fields.
 */
package app.core;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Message;
import android.util.Log;

import engine.BaseRenderer;
import app.mathutil.MessageHandler;

public final class GpsLocator extends BaseRenderer implements MessageHandler {
	public boolean idle = true;// 是否空闲
	/**
	 * 0 before any scan, 1 while scanning, 2 once a listener has a fix; volatile because
	 * TimeoutThread reads it from its own thread.
	 */
	volatile int state = 0;// 当前位置侦听的状态
	long startTime = 0;// 扫描开始的时间，初始值为0
	private final LocationListener gpsListener = new GpsListener(this);
	private final LocationListener networkListener = new NetworkListener(this);
	static GpsLocator instance;

	public static GpsLocator getInstance() {
		if (instance == null) {
			instance = new GpsLocator();
		}
		return instance;
	}

	@Override
	public final void handleMessage(Message msg) {
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		switch (msg.what) {
			case 0:// 请求扫描
				// state and startTime must be set before the thread starts, because it loops only
				// while state is 1 and times out 30 s after startTime.
				state = 1;
				startTime = System.currentTimeMillis();
				new TimeoutThread(this).start();// 检测定位是否超时。
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						1000, 0, networkListener);
				idle = false;
				Log.d("GPS", "");
				break;
			case 1:// 停止扫描
				locationManager.removeUpdates(networkListener);
				// Unregistering does not reset state, so a watcher still seeing state 1 keeps
				// running until its timeout.
				idle = true;
				break;
		}
	}

}
