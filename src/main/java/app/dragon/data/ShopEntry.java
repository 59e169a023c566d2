/*
 * A plain holder pairing a text key with a text value.
 */
package app.dragon.data;

import engine.Actor;
import app.mathutil.Text;

public final class ShopEntry extends Actor {
    public Text key;
    public Text value;
}
