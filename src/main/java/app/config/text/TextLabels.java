package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Short labels (attribute names, bonus names) shown beside values.
 */
public final class TextLabels extends Actor {
	// Part B
	public Text hpLabel = new Text();
	public Text normalAttackLabel = new Text();
	public Text normalDefenseLabel = new Text();
	public Text skillAttackLabel = new Text();
	public Text skillDefenseLabel = new Text();
	public Text magicDefenseLabel = new Text();
	public Text magicAttackLabel = new Text();
}
