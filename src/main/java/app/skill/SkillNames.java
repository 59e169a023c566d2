/*
 * Looks up a skill's display name by index in the shared game state's name table.
 */
package app.skill;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class SkillNames extends Actor {
    public static Text getSkillName(int idx) {
        GameState gs = GameState.getInstance();
        return gs.nameTable.nameOf(idx);
    }
}
