package start;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.layout2.AnimatedLayer;

/** What the game shows over its screens: its newest message box (MatchScreen) or dialog. */
public final class Shown {
	/**
	 * The newest dialog (GameDialog) on the game's root once it has faded in and takes taps,
	 * waiting up to the given number of frames; null when none shows.
	 */
	public static GameDialog dialog(GameDriver d, int frames) {
		GameDialog dialog = null;
		for (int i = 0; i < frames && (dialog == null || dialog.hasPendingTasks()); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof GameDialog) {
					dialog = (GameDialog) d.game().rootScreen.children.get(c);
				}
			}
		}
		return dialog;
	}

	/** The text of the newest message box (MatchScreen), or null. */
	public static String message(GameDriver d) {
		String text = null;
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			Object child = d.game().rootScreen.children.get(i);
			if (child instanceof MatchScreen) {
				text = ((AnimatedLayer) ((MatchScreen) child).canvas.findById(1)).name.value;
			}
		}
		return text;
	}
}
