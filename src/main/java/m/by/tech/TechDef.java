package m.by.tech;

import engine.Actor;
import app.mathutil.Text;

/** One technology of the tech table, shared by every player's TechLevel of it. */
public final class TechDef extends Actor
{
    /** Cost coefficients A, B and C of the tech's JSON entry. */
    public int paramA;
    public int paramB;
    public int paramC;
    public int techId;
    /** Village level that unlocks the tech. */
    public int requiredLevel;
    public Text desc;
    /** Which stat the tech raises (0 hp ... 13 xg) and by how much per level. */
    public int effectType;
    public int bonusPerLevel;

    /**
     * Cost of raising the tech from the given level: A * level * level + B * level + C.
     */
    public final int getCost(final int level)
    {
        return this.paramA * level * level + this.paramB * level + this.paramC;
    }
}
