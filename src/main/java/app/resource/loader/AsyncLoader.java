/*
 * Feeds resources to one background worker thread that takes them from the head of the list. The
 * static list lock is both the queue and the monitor: enqueue adds under it and starts the worker
 * on first use, while clearQueue and wakeWorker clear it or notify under the same lock.
 */
package app.resource.loader;

import engine.BaseRenderer;
import app.mathutil.ObjectList;
import app.net.CachedResource;
import app.net.DownloadQueue;

public final class AsyncLoader  extends BaseRenderer {
	static ObjectList lock = new ObjectList();
	static boolean running = false;
	static Thread worker = null;

	/** 为 true 时工作线程暂停取任务 */
	public static boolean paused = false;

	public static int retryCount = 0;

	public static void clearQueue() {
		synchronized (lock) {
			lock.clear();
			DownloadQueue.getInstance().clear();
		}

	}

	public static void enqueue(CachedResource entry, boolean isAsync) {
		entry.cacheable = isAsync;
		synchronized (lock) {
			lock.add(entry);
			if (!running) {
				if (worker == null)
				{
					running = true;
					worker = new LoaderThread();
				}
				running = true;
				worker.start();
				worker.setPriority(7);
				worker.setName("asyLoadres");
				int priority = worker.getPriority();
				new StringBuilder().append("线程默认优先级:").append(priority);
			}
			// Wakes a worker blocked in wait on the list.
			lock.notifyAll();
		}
	}

	public static void wakeWorker() {
		synchronized (lock) {
			if (lock.size() > 0) {
				lock.notifyAll();
			}
		}
	}

	
}
