/*
 * One history entry, as filled by ScreenFactory. buildLabel takes text 0x1e1a4 from the name table
 * and swaps the game's two placeholders for the user name and the reward.
 */
package app.model4;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class UserRecord extends Actor {

	public int userId;
	public Text userName;
	public int fbExpend;
	public int fbReward;
	public int dateline;

	public final Text buildLabel() {
		GameState game = GameState.getInstance();
		Text label = TextLookup.lookupText(0x1e1a4);
		label = label.replace(game.placeholder0, userName);
		Text rewardText = Text.valueOf(fbReward);
		label = label.replace(game.placeholder1, rewardText);
		return label;
	}
}
