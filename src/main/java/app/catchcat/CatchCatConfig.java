package app.catchcat;

import engine.Actor;
import app.mathutil.Text;

/**
 * The catch-the-cat event's settings (the "CatchCat" festival config): the catch and exchange time
 * windows, the pet given in exchange, the price of more tries, the play time in seconds and the
 * description template shown on the home scene.
 */
public final class CatchCatConfig extends Actor {
    public int catchStart;
    public int catchEnd;
    public int exchangeStart;
    public int exchangeEnd;
    public int exchangePet;
    public int timesFbPrice;
    public int duration;
    public Text desc = new Text();
}
