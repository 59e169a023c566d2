package app.game.hud;

import app.mathutil.Text;

/**
 * The daily shop of the festival event: the text of its summary, when its stock is next reset
 * (server seconds) and how many items each reset brings.
 */
public final class DailyShop {

    public Text template = new Text();
    public int resetTime;
    public int count;
}
