/*
 * A slot in weddingSlots: value is shown as text on the wedding screen, and text fills a record's
 * label template.
 */
package app.session2;

import engine.Actor;
import app.mathutil.Text;

public final class Slot extends Actor {
    public int index;
    public int value;
    public Text text;
    public Text hint;
}
