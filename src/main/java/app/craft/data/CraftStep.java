/*
 * Holds one recipe: its skill id, required level, a stage number and one integer list per stage.
 */
package app.craft.data;

import engine.Actor;
import app.mathutil.ObjectList;

public final class CraftStep extends Actor {
    public int skillId;
    public int level;
    public int stage;
    public ObjectList requirements = null;

    public CraftStep() {
        this.requirements = new ObjectList();
    }
}
