package app.game.behavior;

import app.config.GameState;

/**
 * The island's background sound: it plays while the home scene is open.
 */
public final class Ambience {

	public boolean running;

	public final void start() {
		this.running = true;
		GameState.getInstance().sound.playMusic(1);
	}

	public final void stop() {
		this.running = false;
		GameState.getInstance().sound.stopMusic();
	}
}
