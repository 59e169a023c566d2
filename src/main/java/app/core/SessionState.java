package app.core;

import engine.Actor;

/**
 * State of the running session shared by the loaders: the system object is marked busy while a
 * file is downloaded from the server.
 */
public final class SessionState extends Actor {
	static SessionState system;

	/** True while a blocking download runs. */
	public boolean busy;

	/** The battle's side layout: 1 when the player's side is drawn on the right. */
	public static int mode;

	public static SessionState getSystem() {
		if (system == null) {
			system = new SessionState();
		}
		return system;
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}
}
