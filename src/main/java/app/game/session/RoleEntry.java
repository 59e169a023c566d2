/*
 * Plain data holder for one role: numeric fields plus title and subtitle texts, carried as an
 * Actor.
 */
package app.game.session;

import engine.Actor;
import app.mathutil.Text;

public final class RoleEntry extends Actor {
    public int width;
    public int kind;
    public int height;
    public Text title;
    public Text subtitle;
    public int rank;
}
