/*
 * Item for a ShopScene cell: mode selects its frame and text supplies its label.
 */
package app.game.hud;

import engine.Actor;
import app.mathutil.Text;

public final class ResultData extends Actor {
    public int mode = 0;
    public Text text = new Text();
}
