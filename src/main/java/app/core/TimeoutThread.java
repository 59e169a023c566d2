/*
 * Watches a location scan by polling every 100 ms while the locator's state is 1; once 30000 ms
 * have passed since startTime, it calls renderer.setIndex(0) once and stops.
 */
package app.core;

/**
 * 超时检测线程。在指定的时间内没有检测到地理位置数据即中断该次侦测。
 */
final class TimeoutThread extends Thread {
	final GpsLocator owner;

	TimeoutThread(GpsLocator locator) {
		owner = locator;
	}

	/*
	 * 扫描超时时通知超时结果。
	 */
	@Override
	public final void run() {
		// A listener that sets state 2 ends the loop without any timeout being reported.
		while (owner.state == 1) {
			try {
				// 100毫秒检测一次
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long nowTime = System.currentTimeMillis();
			if (nowTime - owner.startTime >= 30000) {// 超过30秒，超时。
				GpsLocator.renderer.setIndex(0);
				break;
			}
		}
	}

}
