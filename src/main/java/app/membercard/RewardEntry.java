package app.membercard;

import app.config.GameState;

import app.mathutil.Text;

import engine.Actor;

public final class RewardEntry extends Actor
{
	public int lv;			// level of this entry
	public int fbMoney;		// currency reward
	public int rep;			// rep reward
	public int mana;		// mana reward

	// Render the level's reward as text for the card panels.
	public final Text describe(Text indent)
	{
		GameState l_ = GameState.getInstance();
		// The template's placeholders are filled in order: indent, then currency, rep and mana.
		Text s = StringTable.getText(416842).replace((l_.placeholder1), indent);
		Text t = Text.valueOf(this.fbMoney);
		s = s.replace(l_.placeholder2, t);
		t = Text.valueOf(this.rep);
		s = s.replace(l_.placeholder3, t);
		t = Text.valueOf(this.mana);
		return s.replace(l_.placeholder4, t);
	}

}
