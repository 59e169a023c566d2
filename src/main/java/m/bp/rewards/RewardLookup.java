/*
 * Looks up a display text by numeric id in the GameState name table.
 */
package m.bp.rewards;

import app.config.GameState;

import app.mathutil.Text;

public final class RewardLookup extends engine.Actor{
public static Text getRewardName(int t) {
    return GameState.getInstance().nameTable.nameOf(t);
	}}
