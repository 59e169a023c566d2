/*
 * Worker loop that, while running is set, takes the head of the shared queue under its lock and
 * loads it outside the lock, so enqueue is not blocked during a load. It waits on the lock while
 * the queue is empty or the renderer holder has sprites, and idles in one-second sleeps while
 * paused or retrying.
 */
package app.resource.loader;

import engine.BaseRenderer;
import app.mathutil.ObjectList;
import app.net.CachedResource;

final class LoaderThread
        extends Thread {

    @Override
    public final void run() {
        while (AsyncLoader.running) {
            if (!AsyncLoader.paused && AsyncLoader.retryCount <= 0) {
                new StringBuilder("剩余数量:").append(AsyncLoader.lock.size());

                CachedResource item;
                synchronized (AsyncLoader.lock) {
                    if (BaseRenderer.getHolder().hasSprites()) {
                        try {
                            AsyncLoader.lock.wait();
                        } catch (Exception ignored) {
                        }
                        continue;
                    }

                    if (AsyncLoader.lock.size() <= 0) {
                        try {
                            AsyncLoader.lock.wait();
                        } catch (Exception ignored) {
                        }
                        continue;
                    }

                    item = (CachedResource) AsyncLoader.lock.get(0);
                    AsyncLoader.lock.removeAt(0);
                }
                item.load();
                Thread.yield();
            } else {
                // Each pass spends one retry and sleeps a second, so a retryCount of 3 holds off
                // loading for about three seconds.
                if (AsyncLoader.retryCount > 0) {
                    --AsyncLoader.retryCount;
                }
                try {
                    sleep(1000L);
                } catch (InterruptedException ignored) {
                }
            }

        }
    }
}
