/*
 * Looks up a display text by numeric id in the game state's name table.
 */
package app.battle.state;

public final class BattleStringTable extends engine.Actor {

    public static app.mathutil.Text lookup(final int id) {
        return app.config.GameState.getInstance().nameTable.nameOf(id);
    }

}
