/*
 * Plain holder pairing an index with a title and a detail text.
 */
package app.model3;

import engine.Actor;
import app.mathutil.Text;

public final class IndexedText extends Actor {
    public int index;
    public Text title;
    public Text detail;
}
