package app.game.task;

import app.mathutil.ObjectList;
import app.ui.Listener;

/**
 * Listeners waiting for the island's current action to end; flush() completes them all.
 */
public final class TaskQueue {

	public ObjectList tasks = new ObjectList();

	public final void flush() {
		ObjectList pending = this.tasks;
		this.tasks = new ObjectList();
		for (int i = 0; i < pending.size(); i++) {
			((Listener) pending.get(i)).onComplete(null);
		}
	}
}
