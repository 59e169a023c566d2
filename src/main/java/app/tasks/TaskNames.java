/*
 * Looks up a task's display text by numeric index in the game's name table.
 */
package app.tasks;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class TaskNames extends Actor {
    public static Text getTaskName(int index) {
        return GameState.getInstance().nameTable.nameOf(index);
    }
}
