/*
 * Supplies the text keys for the Equip and TianFu bonus groups and resolves templateId to a name
 * through the shared name table.
 */
package app.battle.hero;

import app.config.GameState;

import engine.Actor;
import app.mathutil.Text;

public class HeroDefaults extends Actor {
    public int templateId;

	public static Text equipKey() {
		Text txt = new Text();
		txt.value = "Equip";
		return txt;
	}
	
	public static Text tianFuKey() {
		Text txt = new Text();
		txt.value = "TianFu";
		return txt;
	}
	
	public Text findTemplate() {
		GameState cfg = GameState.getInstance();
		return cfg.nameTable.nameOf(templateId);
	}
}
