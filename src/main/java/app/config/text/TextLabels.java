package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Short labels (attribute names, bonus names) shown beside values.
 */
public final class TextLabels extends Actor {
	public Text hpLabel = new Text();
	public Text mpLabel = new Text();
	public Text atkLabel = new Text();
	public Text defLabel = new Text();
	public Text speedLabel = new Text();
	public Text defRateLabel = new Text();
	public Text evasionLabel = new Text();
	public Text hpRegenLabel = new Text();
	public Text hpPctLabel = new Text();
	public Text critDmgLabel = new Text();
	public Text critChanceLabel = new Text();
	public Text critResLabel = new Text();
	public Text mpPctLabel = new Text();
	public Text eleResLabel = new Text();
}
