/*
 * Plain data holder for one ranking row: name, title, two values, count and score.
 */
package app.model3;

import engine.Actor;
import app.mathutil.Text;

public final class RankEntry extends Actor {
    public Text name;
    public Text title;
    public int firstValue;
    public int secondValue;
    public int count;
    public int score;
}
