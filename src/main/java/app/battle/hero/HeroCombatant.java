/*
 * Computes a player hero's battle stats from three sources: the base record looked up by configId,
 * the bonuses held in equippedItems, and per-index tech bonuses from skillSet. equippedItems maps
 * group keys to inner maps of HeroStatBonus objects. Each stat getter walks all groups and all
 * bonuses and adds one particular bonus getter to the base value. Most also add a tech bonus, and
 * several add a term scaled by level; the attack and magic attack getters also add calcLevelBonus.
 * refreshAttack copies the computed maximum hit points into currentHp.
 */
package app.battle.hero;

import app.model2.HuntEntry;
import m.by.tech.TechTable;
import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class HeroCombatant extends HeroStatsBase {
    /**
     * Added to getPhysicalPower. Likewise, attackExtra feeds getMagicPower and defenseExtra feeds
     * getSkillPower.
     */
    public int hpExtra;
    public int attackExtra;
    public int defenseExtra;
    public int critExtra;
    public int extraFlag;
    public RenderContext equippedItems;  // group key → group of stat bonuses
    public RenderContext equipCatalog;  // bonus group stored under the "TianFu" key
    /**
     * Supplies flat bonuses by numeric index. Each stat getter reads a fixed index: getHp reads 0
     * and getAttackValue reads 1.
     */
    public TechTable skillSet;
    public GameState game;

    public HeroCombatant() {
        equipCatalog = null;
        equippedItems = null;
        game = (GameState) sharedContext;
        game = GameState.getInstance();
        equippedItems = new RenderContext();
        equipCatalog = new RenderContext();
        HeroDefaults.equipKey();
        Text key = HeroDefaults.tianFuKey();
        // Registering equipCatalog as a group means anything later put into it is summed by every
        // stat getter with no further wiring.
        this.equippedItems.put(key, this.equipCatalog);
        this.skillSet = new TechTable();
    }

    // Level bonus: the per-level gain grows by a profession-dependent step every 10 levels
    private int calcLevelBonus(boolean physical) {
        // Levels 1-9 each give 1; from level 10 on, the rate rises by step for each band of ten,
        // and (step + 1) is added once. Example with profession 1 (step 5): level 5 gives 5, and
        // level 15 gives 9 + 6 * 5 + 6 = 45. Profession 5 gives 0 for physical and profession 6
        // gives 0 for magic. An unlisted profession keeps step 0, so the bonus equals the level.
        int total = 0;
        int step = 0;
        switch (this.getRecord().profession) {
        case 1:
            step = 5;
            break;
        case 2:
            step = 7;
            break;
        case 3:
        case 4:
            step = 3;
            break;
        case 5:
            if (physical) {
                return total;
            }
            step = 4;
            break;
        case 6:
            if (physical) {
                step = 4;
                break;
            }

            return total;
        }

        int perLevel = 1;

        int threshold;
        for (threshold = 10; this.level >= threshold; threshold += 10) {
            total = threshold == 10 ? total + 9 * perLevel : total + 10 * perLevel;
            perLevel += step;
        }

        total = total + perLevel * (this.level - (threshold - 10));
        if (this.level > 9) {
            total = total + (step + 1);
        }

        return total;
    }

    @Override
    public final Text getConfigKey() {
        return this.game.nameTable.nameOf(configId);
    }

    @Override
    public final int getLevel() {
        return this.getRecord().profession;
    }

    @Override
    public final int getHp() {
        int total = this.getRecord().baseHp;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        // Every group must be a RenderContext and every value in it a HeroStatBonus, or the casts
        // throw ClassCastException. The same nested walk repeats in each stat getter below.
        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                // For EquipItem this is the slot-1 hp growth; for StatBonusSet it is attackValue.
                total += bonus.getAttackBonus();
            }
        }

        int growth = 0;
        // Sets the growth per band by profession. An unlisted profession gets 0, which leaves only
        // the base, bonuses and tech.
        switch (this.getRecord().profession) {
        case 1:
            growth = 16;
            break;
        case 2:
            growth = 16;
            break;
        case 3:
            growth = 22;
            break;
        case 4:
            growth = 30;
            break;
        case 5:
            growth = 10;
            break;
        case 6:
            growth = 15;
        }

        // Works like calcLevelBonus, but the rate starts at growth, rises by growth each band, and
        // one more perLevel is added at the end. Example with profession 1 (growth 16): level 5
        // gives 80 + 16 = 96, and level 12 gives 144 + 32 * 2 + 32 = 240, before base, bonuses and
        // tech.
        int threshold = 10;
        int perLevel = growth;

        int levelSum;
        for (levelSum = 0; this.level >= threshold; perLevel += growth) {
            levelSum = threshold == 10 ? levelSum + 9 * perLevel : levelSum + 10 * perLevel;
            threshold += 10;
        }

        levelSum = levelSum + perLevel * (this.level - (threshold - 10));
        int result = levelSum + perLevel + total;
        TechTable tech = this.skillSet;
        result += tech.getTechBonus(0);
        return result;
    }

	@Override
	public final int getPhysicalPower() {
		// Scales getAttackValue and getPhysicalDefense.
		int base = this.getRecord().basePhysicalPower;
		return base + this.hpExtra + 0;
	}

	@Override
	public final int getSkillPower() {
		// Scales getCritAttack and getCritDefense.
		int base = this.getRecord().baseSkillPower;
		return base + this.defenseExtra + 0;
	}

	@Override
	public final int getMagicPower() {
		// Scales getMagicAttack and getMagicDefense.
		int base = this.getRecord().baseMagicPower;
		return base + this.attackExtra + 0;
	}

    @Override
    public final int getCritRate() {
        int total = this.getRecord().baseCritRate;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                // EquipItem returns 0 from getHpBonus, so crit rate gains only from other bonus
                // types such as StatBonusSet.
                total += bonus.getHpBonus();
            }
        }
        TechTable tech = this.skillSet;
        return total + tech.getTechBonus(7);
    }

    @Override
    public final int getAccuracy() {
        int total = this.getRecord().baseAccuracy;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getMagicAttackBonus();
            }
        }
        TechTable tech = this.skillSet;
        return total + tech.getTechBonus(12);
    }

    @Override
    public final int getCritBreak() {
        int total = this.getRecord().baseCritBreak;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getPhysicalDefenseBonus();
            }
        }
        TechTable tech = this.skillSet;
        return total + tech.getTechBonus(10);
    }

    @Override
    public final int getKillChance() {
        // Unlike most stats, kill chance adds no tech bonus.
        int total = this.getRecord().baseKillChance;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getArmorBonus();
            }
        }
        return total;
    }

    @Override
    public final int getToughness() {
        int total = this.getRecord().baseToughness;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getMaxHpBonus();
            }
        }
        TechTable tech = this.skillSet;
        return total + tech.getTechBonus(8);
    }

    @Override
    public final int getDodge() {
        int total = this.getRecord().baseDodge;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getMagicDefenseBonus();
            }
        }
        TechTable tech = this.skillSet;
        return total + tech.getTechBonus(11);
    }

    @Override
    public final int getBlock() {
        int total = this.getRecord().baseBlock;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getHealthBonus();
            }
        }
        TechTable tech = this.skillSet;
        return total + tech.getTechBonus(9);
    }

    @Override
    public final int getAttackValue() {
        int base = this.getRecord().baseAttack;
        int total = base + this.calcLevelBonus(true);
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getDefenseBonus();
            }
        }

        TechTable tech = this.skillSet;
        int result = total + tech.getTechBonus(1);
        // Multiplying before dividing keeps precision until the end: physical power 50 at level 23
        // adds 50 * 23 / 10 = 115.
        return result + this.getPhysicalPower() * this.level / 10;
    }

    @Override
    public final int getPhysicalDefense() {
        int total = this.getRecord().basePhysicalDefense;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getDodgeBonus();
            }
        }

        TechTable tech = this.skillSet;
        int result = total + tech.getTechBonus(2);
        // The same power at 7 per hundred per level: 50 * 23 * 7 / 100 = 80 after truncation.
        return result + this.getPhysicalPower() * this.level * 7 / 100;
    }

    @Override
    public final int getCritAttack() {
        int total = this.getRecord().baseCritAttack;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getCritBonus();
            }
        }

        TechTable tech = this.skillSet;
        int result = total + tech.getTechBonus(3);
        return result + this.getSkillPower() * this.level / 10;
    }

    @Override
    public final int getCritDefense() {
        int total = this.getRecord().baseCritDefense;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getSpeedBonus();
            }
        }

        TechTable tech = this.skillSet;
        int result = total + tech.getTechBonus(4);
        return result + this.getSkillPower() * this.level * 7 / 100;
    }

    @Override
    public final int getMagicAttack() {
        int base = this.getRecord().baseMagicAttack;
        // false selects the magic curve, which is 0 for profession 6.
        int total = base + this.calcLevelBonus(false);
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getHitBonus();
            }
        }

        TechTable tech = this.skillSet;
        int result = total + tech.getTechBonus(5);
        return result + this.getMagicPower() * this.level / 10;
    }

    @Override
    public final int getMagicDefense() {
        int total = this.getRecord().baseMagicDefense;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getCritDamageBonus();
            }
        }

        TechTable tech = this.skillSet;
        int result = total + tech.getTechBonus(6);
        // Example: magic power 30 at level 20 adds 30 * 20 * 7 / 100 = 42.
        return result + this.getMagicPower() * this.level * 7 / 100;
    }

    @Override
    public final int getMorale() {
        // Like kill chance, morale adds no tech bonus.
        int total = this.getRecord().baseMorale;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getMpBonus();
            }
        }
        return total;
    }

    @Override
    public final int getCombatPower() {
        int total = this.level * 5;
        ObjectList groups = this.equippedItems.values();
        int groupCount = groups.size();

        for (int g = 0; g < groupCount; ++g) {
            ObjectList bonuses = ((RenderContext) groups.get(g)).values();
            int bonusCount = bonuses.size();

            for (int b = 0; b < bonusCount; ++b) {
                HeroStatBonus bonus = (HeroStatBonus) bonuses.get(b);
                total += bonus.getPowerBonus();
            }
        }

        // Adds the truncated average of the three powers: powers 30, 31 and 32 give 31, plus level
        // * 5 and every power bonus.
        return (this.getPhysicalPower() + this.getSkillPower() + this.getMagicPower()) / 3 + total;
    }

    public final HeroRecord getRecord() {
        GameState state = GameState.getInstance();
        HuntEntry entry = state.petData.petSlots.getPetById(this.configId);
        // A configId with no pet entry yields a fresh HeroRecord, so the getters see its default
        // fields instead of failing. The lookup repeats on every call.
        return entry == null ? new HeroRecord() : entry.record;
    }

    public final void refreshAttack() {
        // Resets currentHp to the full value from getHp, discarding any damage taken. Call it
        // after equipment, level or tech changes for them to reach current hit points.
        currentHp = getHp();
    }
}
