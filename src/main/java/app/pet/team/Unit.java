/*
 * Holds a fighter's base stats and derives effective values from two sources. Gear entries are
 * read as Skill percentages in units of 1/10000 that compound on the running value. The effect
 * groups in skills add to a stat according to each effect's type code. Every derived getter except
 * getHp clamps at 0, and getAtk reads getSpeed for its speed-based terms, so speed must not come
 * to depend on attack.
 */
package app.pet.team;

import engine.Actor;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.battle2.Skill;

public final class Unit extends Actor {

    public Text resId;

    public int serial;

    public int quality;

    public int star;

    public int gauge;

    public int hpBase;
    /**
     * Current hp, which Squad reads for its alive checks; it is separate from hpBase.
     */
    public int hp;

    public int hpBonus;
    public int atkBase;
    public int atkBonus;
    public int defBase;
    public int defBonus;
    public int speedBase;
    public int speedBonus;
    public int critBase;
    public int critBonus;
    public int hitBase;
    public int hitBonus;
    public int dodgeBase;
    public int dodgeBonus;
    public int rageBase;
    public int rageBonus;

    public int position;
    /**
     * Holds EffectGroup entries; every getter casts to that type.
     */
    public ObjectList skills = null;
    public Squad squad;
    /**
     * Holds Skill entries that are read for percentage bonuses, plus getRage's flat regen.
     */
    public ObjectList gear = null;
    // The fight simulator's reads: the school (the key of its skill config in the stats table), the
    // role (2 gains rage on a crit, 3 on a block), the attack form (2 can't be blocked), the hp at
    // the start and the block base.
    public int school;
    public int role;
    public int formation;
    public int hpMax;
    public int evasion;

    public Unit() {
        // A new unit starts with Unit.EMPTY as its squad.
        this.squad = (Squad) Unit.EMPTY;
        this.skills = new ObjectList();
        this.gear = new ObjectList();
    }

    /**
     * Adds the extra of every type-9 effect to hpBase; gear is not read and the sum is not
     * clamped.
     */
    public int getHp() {
        int value = this.hpBase;
        int gcount = this.skills.size();
        for (int i = 0; i < gcount; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                boolean hpType = (effect.type == 9);
                value = hpType ? value + effect.extra : value;
            }
        }
        return value;
    }

    public int getAtk() {
        int value = this.atkBase;
        int gcount = this.skills.size();
        for (int i = 0; i < gcount; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                // Type 11 adds the effect's extra directly.
                boolean isPct = (effect.type == 11);
                if (isPct) {
                    int bonus = effect.extra;
                    value += bonus;
                }
                // types 6, 7 and 8 add a percentage of the speed
                boolean isAdd = (effect.type == 7);
                boolean isFlat = isAdd;
                if (effect.type == 6) {
                    isFlat = true;
                }
                if (effect.type == 8) {
                    isFlat = true;
                }
                // Speed is recomputed for every effect. With speed 200 and value 15, delta is
                // 3000, so types 6 to 8 add 30 and type 5 adds 3000*6/1000 = 18; other types add
                // nothing here.
                int s = getSpeed();
                int delta = s * effect.value;
                if (isFlat) {
                    int inc = delta / 100;
                    value += inc;
                }
                boolean isSpecial = (effect.type == 5);
                if (isSpecial) {
                    int special = (delta * 6) / 1000;
                    value += special;
                }
            }
        }
        // Clamping turns a negative total into 0.
        value = MathUtil.max(0, value);
        return value;
    }

    public int getDef() {
        int value = this.defBase;
        int gcount = this.gear.size();
        // Each gear percentage applies to the value left by earlier gear, with truncation. For
        // example, 1000 with two 500 entries gives 1050, then 1050 + 52 = 1102.
        for (int i = 0; i < gcount; i++) {
            Skill skill = (Skill) this.gear.get(i);
            int pct = skill.getDefense();
            int delta = (value * pct) / 10000;
            value += delta;
        }
        int sgroups = this.skills.size();
        for (int i = 0; i < sgroups; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                // Type 12 is added after gear scaling, so gear does not scale it.
                boolean defType = (effect.type == 12);
                value = defType ? value + effect.extra : value;
            }
        }
        value = MathUtil.max(0, value);
        return value;
    }

    public int getSpeed() {
        int value = this.speedBase;
        int gcount = this.gear.size();
        for (int i = 0; i < gcount; i++) {
            Skill skill = (Skill) this.gear.get(i);
            // Same compounding as defense, using each gear's speed percentage; type 13 effects add
            // afterwards.
            int pct = skill.getSpeed();
            int delta = (value * pct) / 10000;
            value += delta;
        }
        int sgroups = this.skills.size();
        for (int i = 0; i < sgroups; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                boolean speedType = (effect.type == 13);
                value = speedType ? value + effect.extra : value;
            }
        }
        value = MathUtil.max(0, value);
        return value;
    }

    public int getCrit() {
        int value = this.critBase;
        int gcount = this.gear.size();
        for (int i = 0; i < gcount; i++) {
            Skill skill = (Skill) this.gear.get(i);
            // Gear critical percentages compound first, then type 14 effects add.
            int pct = skill.getCritical();
            int delta = (value * pct) / 10000;
            value += delta;
        }
        int sgroups = this.skills.size();
        for (int i = 0; i < sgroups; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                boolean critType = (effect.type == 14);
                value = critType ? value + effect.extra : value;
            }
        }
        value = MathUtil.max(0, value);
        return value;
    }

    public int getHit() {
        int value = this.hitBase;
        int gcount = this.gear.size();
        for (int i = 0; i < gcount; i++) {
            Skill skill = (Skill) this.gear.get(i);
            // Gear accuracy percentages compound first, then type 15 effects add.
            int pct = skill.getAccuracy();
            int delta = (value * pct) / 10000;
            value += delta;
        }
        int sgroups = this.skills.size();
        for (int i = 0; i < sgroups; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                boolean hitType = (effect.type == 15);
                value = hitType ? value + effect.extra : value;
            }
        }
        value = MathUtil.max(0, value);
        return value;
    }

    public int getDodge() {
        int value = this.dodgeBase;
        int gcount = this.gear.size();
        for (int i = 0; i < gcount; i++) {
            Skill skill = (Skill) this.gear.get(i);
            // Gear dodge percentages compound first, then type 16 effects add.
            int pct = skill.getDodge();
            int delta = (value * pct) / 10000;
            value += delta;
        }
        int sgroups = this.skills.size();
        for (int i = 0; i < sgroups; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                boolean dodgeType = (effect.type == 16);
                value = dodgeType ? value + effect.extra : value;
            }
        }
        value = MathUtil.max(0, value);
        return value;
    }

    public int getRage() {
        int value = this.rageBase;
        int gcount = this.gear.size();
        for (int i = 0; i < gcount; i++) {
            Skill skill = (Skill) this.gear.get(i);
            // Gear regen is added as a flat amount, not as a percentage.
            int rageBonus2 = skill.getRegen();
            value = value + rageBonus2;
        }
        int sgroups = this.skills.size();
        for (int i = 0; i < sgroups; i++) {
            EffectGroup group = (EffectGroup) this.skills.get(i);
            int ecount = group.effects.size();
            for (int j = 0; j < ecount; j++) {
                Effect effect = (Effect) group.effects.get(j);
                // Type 19 uses the effect's value times 10 rather than extra; value 3 adds 30.
                int delta = effect.value * 10;
                boolean rageType = (effect.type == 19);
                value = rageType ? value + delta : value;
            }
        }
        value = MathUtil.max(0, value);
        return value;
    }

    /**
     * True once gauge reaches 100 or more.
     */
    public boolean isDead() {
        return (this.gauge >= 100);
    }

    /**
     * Removes the skills entry at index row, and later groups shift down by one.
     */
    public void setRow(int row) {
        this.skills.removeAt(row);
    }

    /**
     * Appends at the end, without looking for an existing group of the same type.
     */
    public void addSkill(EffectGroup sk) {
        this.skills.add(sk);
    }
}
