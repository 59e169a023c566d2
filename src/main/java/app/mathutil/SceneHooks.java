package app.mathutil;

import static engine.Actor.game;

/**
 * Hooks run when a start scene builds its first frame.
 */
public final class SceneHooks {
	private SceneHooks() {
	}

	/**
	 * Drops a platform event left over from the scene before, so the new scene only sees its own.
	 */
	public static void onSceneStart() {
		if (game != null) {
			game.eventCode = -1;
			game.eventData = null;
		}
	}
}
