/*
 * Every getter in this abstract base returns 0, so a subclass overrides only the stats it actually
 * supplies, and a caller can ask any bonus for any stat without checking its type. There are two
 * getter families with no shared state: the bonus getters and the per-stat getters.
 */
package app.battle.hero;

import engine.Actor;

/**
 * One source of hero stat bonuses (equipment, talents, gems, ...). HeroCombatant sums each getter
 * over every bonus it holds; a getter not overridden adds 0.
 */
public abstract class HeroStatBonus extends Actor {
    /**
     * Each getter stands alone. A subclass that overrides only this one still answers 0 to every
     * other getter, so it adds nothing to a sum of, say, getDodgeBonus.
     */
    public int getAttackBonus() { return 0; }
    public int getDefenseBonus() { return 0; }
    public int getCritBonus() { return 0; }
    public int getHitBonus() { return 0; }
    public int getDodgeBonus() { return 0; }
    public int getSpeedBonus() { return 0; }
    public int getCritDamageBonus() { return 0; }
    /**
     * getHpBonus, getMaxHpBonus and getHealthBonus are separate getters. Overriding one does not
     * feed the others, so a subclass must override the exact getter its reader sums.
     */
    public int getHpBonus() { return 0; }
    public int getMaxHpBonus() { return 0; }
    public int getMagicAttackBonus() { return 0; }
    public int getMagicDefenseBonus() { return 0; }
    public int getPhysicalDefenseBonus() { return 0; }
    public int getHealthBonus() { return 0; }
    public int getArmorBonus() { return 0; }
    public int getMpBonus() { return 0; }
    public int getPowerBonus() { return 0; }
    // Per-stat values of a unit record (dragons); 0 unless overridden
    public int getHitPoints() { return 0; }
    public int getPhysicalHit() { return 0; }
    public int getUltimateHit() { return 0; }
    public int getMagicHit() { return 0; }
    public int getPhysicalPenetration() { return 0; }
    public int getUltimatePenetration() { return 0; }
    public int getMagicPenetration() { return 0; }
    public int getCritical() { return 0; }
    public int getResilience() { return 0; }
    public int getAccuracy() { return 0; }
    public int getEvasion() { return 0; }
    public int getCriticalBreak() { return 0; }
    public int getBlock() { return 0; }
    public int getInstantKill() { return 0; }
    public int getBonusDamage() { return 0; }
    public int getDamageReduction() { return 0; }
}
