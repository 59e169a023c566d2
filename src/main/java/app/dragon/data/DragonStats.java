/*
 * Per-pet dragon stats filled by DragonData.loadVenationList from myVenation fields and exposed
 * through the HeroStatBonus getters. Each overridden stat getter returns its field unchanged, and
 * bonus damage and damage reduction always report zero. New entries start with every value at zero
 * until the reply or getOrCreateDragon sets them.
 */
package app.dragon.data;

import app.battle.hero.HeroStatBonus;

public final class DragonStats extends HeroStatBonus {
    /**
     * Parsed from mypId; the same id, as text, keys this entry in DragonData.dragons.
     */
    public int ownedId;
    /**
     * Read from vId; getOrCreateDragon keeps it at least 1.
     */
    public int dragonTypeId;
    /**
     * Read from vBeiDongId; getOrCreateDragon keeps it at least 1001.
     */
    public int passiveId;
    /**
     * The stat fields from here through instantKill map one to one to reply keys such as HP, WuLi,
     * PG, PF, GeDang and BiSha.
     */
    public int hitPoints;
    public int physicalAttack;
    public int ultimateAttack;
    public int magicAttack;
    public int physicalHit;
    public int magicHit;
    public int ultimateHit;
    public int physicalPenetration;
    public int magicPenetration;
    public int ultimatePenetration;
    public int block;
    public int accuracy;
    public int evasion;
    public int critical;
    public int criticalBreak;
    public int resilience;
    public int instantKill;
    /**
     * Read from JueZhaoId.
     */
    public int ultimateSkillId;
    /**
     * passive1 to passive4 are read from BeiDong1 to BeiDong4.
     */
    public int passive1;
    public int passive2;
    public int passive3;
    public int passive4;
    // Item ids of the passive skills whose levels passive1..4 hold, in slot order; the pet menu's
    // dragon list shows one row each. No reply read so far carries them, so the list stays empty.
    public int[] skillIds = new int[0];
    // Bonus values listed by the dragon bonus popup
    public int bonus1;
    public int bonus2;
    public int bonus3;
    public int bonus4;
    public int bonus5;
    public int bonus6;
    public int bonus7;
    public int bonus8;
    public int bonus9;
    public int bonus10;
    public int bonus11;
    public int bonus12;
    public int bonus13;
    public int bonus14;
    public int bonus15;
    public int bonus16;
    public int bonus17;

    @Override
    public final int getHitPoints() {
        return this.hitPoints;
    }

    @Override
    public final int getPhysicalHit() {
        return this.physicalHit;
    }

    @Override
    public final int getUltimateHit() {
        return this.ultimateHit;
    }

    @Override
    public final int getMagicHit() {
        return this.magicHit;
    }

    @Override
    public final int getPhysicalPenetration() {
        return this.physicalPenetration;
    }

    @Override
    public final int getUltimatePenetration() {
        return this.ultimatePenetration;
    }

    @Override
    public final int getMagicPenetration() {
        return this.magicPenetration;
    }

    @Override
    public final int getCritical() {
        return this.critical;
    }

    @Override
    public final int getResilience() {
        return this.resilience;
    }

    @Override
    public final int getAccuracy() {
        return this.accuracy;
    }

    @Override
    public final int getEvasion() {
        return this.evasion;
    }

    @Override
    public final int getCriticalBreak() {
        return this.criticalBreak;
    }

    @Override
    public final int getBlock() {
        return this.block;
    }

    @Override
    public final int getInstantKill() {
        return this.instantKill;
    }

    /**
     * Always 0, whatever values the other fields hold.
     */
    @Override
    public final int getBonusDamage() {
        return 0;
    }

    /**
     * Always 0, like getBonusDamage.
     */
    @Override
    public final int getDamageReduction() {
        return 0;
    }
}
