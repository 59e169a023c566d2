package start;

import app.dialog.MatchScreen;
import app.layout2.AnimatedLayer;

/** The text of the newest message box (MatchScreen) the game shows over its screens, or null. */
public final class Shown {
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
