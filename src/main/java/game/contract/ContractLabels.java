package game.contract;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class ContractLabels extends Actor {

    /** Returns the message shown when no further contract tier exists (104281). */
    public static Text getLabel() {
        // The text comes from the shared strings table, by entry 104281.
        return GameState.getInstance().nameTable.nameOf(104281);
    }
}
