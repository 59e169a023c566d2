/*
 * One side-list entry: a type, a number param (-1 when unset) and optional text.
 */
package m.bb.main;

import engine.Actor;
import app.mathutil.Text;

public final class GameCommand extends Actor {

    public int type = 0;

    public int param = -1;

    public Text text;

}
