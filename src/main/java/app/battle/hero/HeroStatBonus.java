package app.battle.hero;

import engine.Actor;

/**
 * One source of hero stat bonuses (equipment, talents, gems, ...). HeroCombatant sums each getter
 * over every bonus it holds; a getter not overridden adds 0.
 */
public abstract class HeroStatBonus extends Actor {
    public int getAttackBonus() { return 0; }
    public int getDefenseBonus() { return 0; }
    public int getCritBonus() { return 0; }
    public int getHitBonus() { return 0; }
    public int getDodgeBonus() { return 0; }
    public int getSpeedBonus() { return 0; }
    public int getCritDamageBonus() { return 0; }
    public int getHpBonus() { return 0; }
    public int getMaxHpBonus() { return 0; }
    public int getMagicAttackBonus() { return 0; }
    public int getMagicDefenseBonus() { return 0; }
    public int getPhysicalDefenseBonus() { return 0; }
    public int getHealthBonus() { return 0; }
    public int getArmorBonus() { return 0; }
    public int getMpBonus() { return 0; }
    public int getPowerBonus() { return 0; }
}
