/*
 * Plain data holder for two integers and their accompanying texts.
 */
package app.session2;

import engine.Actor;
import app.mathutil.Text;

public final class Pair extends Actor {
    public int first;
    public int second;
    public Text firstText;
    public Text secondText;
}
