package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Messages and hints shown in dialogs and panels.
 */
public final class TextStrings extends Actor {
	// Part Y2
	public Text petCountLabel = new Text();
	public Text ultimateSkillLabel = new Text();
	public Text bonusLabel1 = new Text();
	public Text bonusLabel2 = new Text();
	public Text bonusLabel3 = new Text();
	public Text bonusLabel4 = new Text();
	public Text bonusLabel5 = new Text();
	public Text bonusLabel6 = new Text();
	public Text bonusLabel7 = new Text();
	public Text bonusLabel8 = new Text();
	public Text bonusLabel9 = new Text();
	public Text bonusLabel10 = new Text();
	public Text bonusLabel11 = new Text();
	public Text bonusLabel12 = new Text();
	public Text bonusLabel13 = new Text();
	public Text bonusLabel14 = new Text();
	public Text bonusLabel15 = new Text();
	public Text bonusLabel16 = new Text();
	public Text bonusLabel17 = new Text();
}
