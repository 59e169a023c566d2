/*
 * Static flag that becomes true on the first initOnce call; later calls change nothing.
 */
package app.core;

import engine.BaseRenderer;

/**
 * 初始化保护。主要实现代码只执行一次。
 */
public final class InitGuard extends BaseRenderer {
	private static boolean initialized = false;

	/**
	 * 只初始化一次。
	 */
	public static void initOnce() {
		if (!initialized) {
			initialized = true;
		}
	}
}
