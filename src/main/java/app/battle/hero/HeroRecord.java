package app.battle.hero;

import engine.Actor;

/**
 * Base values of one pet kind from the pet catalog; HeroCombatant adds level growth and bonuses.
 */
public final class HeroRecord extends Actor {
    public int profession;
    public int category;
    public int baseHp;
    public int basePhysicalPower;
    public int baseSkillPower;
    public int baseMagicPower;
    public int baseCritRate;
    public int baseAccuracy;
    public int baseCritBreak;
    public int baseKillChance;
    public int baseToughness;
    public int baseDodge;
    public int baseBlock;
    public int baseAttack;
    public int basePhysicalDefense;
    public int baseCritAttack;
    public int baseCritDefense;
    public int baseMagicAttack;
    public int baseMagicDefense;
    public int baseMorale;
}
