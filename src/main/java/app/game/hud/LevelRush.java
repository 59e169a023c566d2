package app.game.hud;

import app.mathutil.Text;

/**
 * The level rush event: the description its panel shows.
 */
public final class LevelRush {

    public Text description = new Text();
}
