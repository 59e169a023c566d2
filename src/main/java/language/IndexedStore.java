/*
 * Looks up Text values in map, keyed by the Text form of an integer; map must be set before
 * getValue.
 */
package language;

import engine.Actor;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class IndexedStore extends Actor{

	public RenderContext map = null;
	public Text key;

	public final Text getValue(int index) {
		Text i = Text.valueOf(index);

		return (Text) map.get(i);
	}
}
