package app.pet.team;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * A named list of Effect entries that Unit reads when it computes stats.
 */
public final class EffectGroup extends Actor {

    public Text name;

    public int level;

    public int count;
    public ObjectList effects = null;
    // the school whose skill added the group (the simulator replaces a school's older group)
    public int type;
}
