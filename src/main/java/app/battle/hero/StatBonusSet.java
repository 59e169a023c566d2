/*
 * Stores one value per bonus getter and returns each one unchanged. It can therefore feed all
 * sixteen sums in HeroCombatant, including the eight that EquipItem always leaves at zero.
 */
package app.battle.hero;

public final class StatBonusSet extends HeroStatBonus {
    /**
     * Summed into HeroCombatant.getHp, not into the attack value.
     */
    public int attackValue;
    /**
     * Summed into HeroCombatant.getAttackValue.
     */
    public int defenseValue;
    public int critValue;
    public int hitValue;
    public int dodgeValue;
    public int speedValue;
    public int critDamageValue;
    /**
     * Read through getHpBonus by HeroCombatant.getCritRate.
     */
    public int hpValue;
    public int maxHpValue;
    public int magicAttackValue;
    public int magicDefenseValue;
    public int physicalDefenseValue;
    public int healthValue;
    public int armorValue;
    public int mpValue;
    /**
     * Added to HeroCombatant.getCombatPower.
     */
    public int powerValue;

    @Override public final int getAttackBonus() { return attackValue; }
    @Override public final int getDefenseBonus() { return defenseValue; }
    @Override public final int getCritBonus() { return critValue; }
    @Override public final int getHitBonus() { return hitValue; }
    @Override public final int getDodgeBonus() { return dodgeValue; }
    @Override public final int getSpeedBonus() { return speedValue; }
    @Override public final int getCritDamageBonus() { return critDamageValue; }
    @Override public final int getHpBonus() { return hpValue; }
    @Override public final int getMaxHpBonus() { return maxHpValue; }
    @Override public final int getMagicAttackBonus() { return magicAttackValue; }
    @Override public final int getMagicDefenseBonus() { return magicDefenseValue; }
    @Override public final int getPhysicalDefenseBonus() { return physicalDefenseValue; }
    @Override public final int getHealthBonus() { return healthValue; }
    @Override public final int getArmorBonus() { return armorValue; }
    @Override public final int getMpBonus() { return mpValue; }
    @Override public final int getPowerBonus() { return powerValue; }
}
