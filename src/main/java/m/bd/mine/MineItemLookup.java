package m.bd.mine;

import engine.Actor;
import app.mathutil.Text;
import app.config.GameState;

/**
 * Static shortcut to the text of a text id (the mine screens' messages).
 */
public final class MineItemLookup
extends Actor {
    public static Text get(final int id) {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}
