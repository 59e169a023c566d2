/*
 * One story page, holding a speaker key, its body text and a side flag. isBlack tests whether the
 * key matches "black".
 */
package app.story;

import engine.Actor;
import app.mathutil.Text;

public final class StoryPage extends Actor {

	public Text key;
	public Text text;
	public boolean onLeft;

	public final boolean isBlack() {
		Text black = new Text("black");
		return key.matches(black);
	}
}
