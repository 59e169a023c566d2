/*
 * One buildStats row: a label with current and next-level bonus texts.
 */
package game.gem;

import engine.Actor;
import app.mathutil.Text;

public final class GemStat extends Actor {
    public Text label;
    public Text current;
    public Text next;
}
