/*
 * Plain data holder with three text fields and three integer fields and no behavior.
 */
package app.startup3;

import engine.Actor;
import app.mathutil.Text;

public final class SceneData extends Actor {
    public Text title;
    public Text subtitle;
    public Text label;
    public int level;
    public int count;
    public int index;
}
