/*
 * Resolves a numeric text id through the shared name table; MainScene uses it for its tab labels.
 */
package m.bt.invite;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class RewardText extends Actor {
    public static Text lookupText(int index) {
        return GameState.getInstance().nameTable.nameOf(index);
    }
}
