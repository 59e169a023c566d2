package app.game.task;

/**
 * The island's input mode (0 normal; the tasks set 3 after a building is dismantled).
 */
public final class UiMode {

	public int mode;

	public final void setMode(int mode) {
		this.mode = mode;
	}
}
