/*
 * Reports a single stat bonus through the inherited stat getters: type picks the one getter that
 * returns value, and every other getter returns zero. Each of the fourteen getters compares type
 * with its own fixed code, and no two codes repeat, so at most one getter is non-zero.
 */
package app.grid;

import app.battle2.Skill;

/**
 * Single attribute bonus. Each stat getter returns the value only when
 * the bonus type matches that stat.
 */
public final class AttributeBonus extends Skill {

    /**
     * Codes 3 and 5 through 17 each select one getter, and any other code makes every getter
     * return 0. For example, with type 6 and value 40, getDefense returns 40 and all the others
     * return 0.
     */
    public int type;
    public int value;
    public int extra;

    @Override
    public int getPower() {
        return 3 == this.type ? this.value : 0;
    }

    @Override
    public int getDefense() {
        return 6 == this.type ? this.value : 0;
    }

    @Override
    public int getSpeed() {
        return 5 == this.type ? this.value : 0;
    }

    @Override
    public int getLuck() {
        return 7 == this.type ? this.value : 0;
    }

    @Override
    public int getCritical() {
        return 9 == this.type ? this.value : 0;
    }

    @Override
    public int getEvasion() {
        return 8 == this.type ? this.value : 0;
    }

    @Override
    public int getAccuracy() {
        return 11 == this.type ? this.value : 0;
    }

    @Override
    public int getHealth() {
        return 15 == this.type ? this.value : 0;
    }

    @Override
    public int getMana() {
        return 16 == this.type ? this.value : 0;
    }

    @Override
    public int getArmor() {
        return 12 == this.type ? this.value : 0;
    }

    @Override
    public int getResist() {
        return 14 == this.type ? this.value : 0;
    }

    @Override
    public int getBlock() {
        return 13 == this.type ? this.value : 0;
    }

    @Override
    public int getDodge() {
        return 17 == this.type ? this.value : 0;
    }

    @Override
    public int getRegen() {
        return 10 == this.type ? this.value : 0;
    }
}
