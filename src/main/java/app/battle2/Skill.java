package app.battle2;

import engine.Actor;

/**
 * A unit's gear entry: one bonus per stat, each 0 unless the subclass (AttributeBonus, StatBonus)
 * holds that stat's type. Percent stats are in hundredths of a percent; the rest add flat.
 */
public abstract class Skill extends Actor {

    /** type 3 */
    public int getPower() { return 0; }

    /** type 6: defence percent */
    public int getDefense() { return 0; }

    /** type 5: speed percent */
    public int getSpeed() { return 0; }

    /** type 7 */
    public int getLuck() { return 0; }

    /** type 9: crit percent */
    public int getCritical() { return 0; }

    /** type 8: added to the block chance */
    public int getEvasion() { return 0; }

    /** type 11: hit percent and flat accuracy */
    public int getAccuracy() { return 0; }

    /** type 15 */
    public int getHealth() { return 0; }

    /** type 16 */
    public int getMana() { return 0; }

    /** type 12 */
    public int getArmor() { return 0; }

    /** type 14 */
    public int getResist() { return 0; }

    /** type 13 */
    public int getBlock() { return 0; }

    /** type 17: dodge percent and flat dodge */
    public int getDodge() { return 0; }

    /** type 10: flat rage */
    public int getRegen() { return 0; }
}
