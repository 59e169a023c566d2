package app.grid;

import engine.Actor;
import app.mathutil.Text;

/**
 * A label with a count.
 */
public final class NamedCount extends Actor {

    /**
     * Text with its count.
     */
    public Text label;
    public int count;
}
