/*
 * Turns a numeric index into a display string by asking the shared game state's name table.
 */
package m.notice.model;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

public final class NoticeKeys extends Actor {

    public static Text lookupKey(int index) {
        GameState state = GameState.getInstance();
        return state.nameTable.nameOf(index);
    }
}
