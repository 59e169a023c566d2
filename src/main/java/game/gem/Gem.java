/*
 * Holds one owned gem: its type id, level, experience, owner and index, read from save JSON. Its
 * per-stat bonuses are derived from its GemDefinition row. Each bonus getter fetches the
 * definition through the game state's gem table and returns base + perLevel × (level − 1), so
 * level 1 gives the base value. The experience methods read the level table for the definition's
 * growth type. buildStats turns each stat with a positive base into a display row, finding the
 * next-level value by raising level by one and then restoring it.
 */
package game.gem;

import app.battle.hero.HeroStatBonus;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.treasure.TreasureNames;

/**
 * Each HeroStatBonus getter below reads one base/perLevel pair of the definition. buildStats
 * labels each getter's row by that pair, not by the getter's name.
 */
public final class Gem extends HeroStatBonus {
    @Override
    public final int getAttackBonus() {
        // Uses the hp pair, which buildStats lists under hpLabel. With baseHp 10, hpPerLevel 3 and
        // level 4, it returns 10 + 3 × 3 = 19.
        var gemDef = getDefinition();

        int curHp = gemDef.baseHp + gemDef.hpPerLevel * (level-1);
        return curHp;
    }

    @Override
    public final int getDefenseBonus() {
        // Uses the attack pair, shown in buildStats under attackLabel.
        var gemDef = getDefinition();

        int curAttack = gemDef.baseAttack + gemDef.attackPerLevel * (level-1);
        return curAttack;
    }

    @Override
    public final int getDodgeBonus() {
        // Uses the defense pair, shown under defenseLabel.
        var gemDef = getDefinition();

        int curDefense = gemDef.baseDefense + gemDef.defensePerLevel * (level-1);
        return curDefense;
    }

    @Override
    public final int getCritBonus() {
        // Magic pair, shown under magicLabel.
        var gemDef = getDefinition();
        return (level - 1) * gemDef.magicPerLevel + gemDef.baseMagic;
    }
    @Override
    public final int getSpeedBonus() {
        // Resist pair, shown under resistLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.resistPerLevel + gemDef.baseResist;
    }
    @Override
    public final int getHitBonus() {
        // Speed pair, shown under speedLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.speedPerLevel + gemDef.baseSpeed;
    }
    @Override
    public final int getCritDamageBonus() {
        // Critical pair, shown under criticalLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.criticalPerLevel + gemDef.baseCritical;
    }

    @Override
    public final int getHpBonus() {
        // Evasion pair, shown under evasionLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.evasionPerLevel + gemDef.baseEvasion;
    }
    @Override
    public final int getMaxHpBonus() {
        // Accuracy pair, shown under accuracyLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.accuracyPerLevel + gemDef.baseAccuracy;
    }
    @Override
    public final int getMagicAttackBonus() {
        // Block pair, shown under blockLabel.
        var gemDef = getDefinition();

        return (level - 1) *gemDef.blockPerLevel + gemDef.baseBlock;
    }

    @Override
    public final int getMagicDefenseBonus() {
        // Luck pair, shown under luckLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.luckPerLevel + gemDef.baseLuck;
    }
    @Override
    public final int getPhysicalDefenseBonus() {
        // Charm pair, shown under charmLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.charmPerLevel + gemDef.baseCharm;
    }
    @Override
    public final int getHealthBonus() {
        // Wisdom pair, shown under wisdomLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.wisdomPerLevel + gemDef.baseWisdom;
    }
    @Override
    public final int getArmorBonus() {
        // Vitality pair, shown under vitalityLabel.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.vitalityPerLevel + gemDef.baseVitality;
    }
    @Override
    public final int getMpBonus() {
        // Stamina pair, the only row whose label comes from TreasureNames.
        var gemDef = getDefinition();

        return (level - 1) * gemDef.staminaPerLevel + gemDef.baseStamina;
    }
    /**
     * Read from the save key index. GemBag.gemsOfType keys overflow gems by this value as text.
     */
    public int index;
    // The gem type: its row in the gem table.
    public int gemId;
    /**
     * Set to 1 by initType and stays 0 otherwise until readSave sets it. Every stat formula
     * subtracts one, so level 0 yields base − perLevel. buildStats changes this field briefly
     * while it computes next-level values.
     */
    public int level;
    /**
     * Experience counted against the level table for the gem's growth type; expToNext and totalExp
     * both combine it with that table.
     */
    public int exp;
    /**
     * Zero marks a gem that loadGems places in the bag slots. Any other value sends the gem to the
     * bag's overflow list, where gemsOfType filters by it.
     */
    public int ownerId;
    /**
     * Read from the save key myGemId.
     */
    public int equippedGemId;
    /**
     * The initializer casts Gem.sharedInstance, and the constructor then replaces it with
     * GameState.getInstance(), so the getters use that instance.
     */
    public GameState game = (GameState) Gem.sharedInstance;

    public Gem() {
        this.game = GameState.getInstance();
    }


    /**
     * Resets the gem to a fresh level 1 with no experience; index, ownerId and equippedGemId keep
     * their values.
     */
    public final void initType(int gemType) {
        gemId = gemType;
        level = 1;
        exp = 0;
    }

    public final GemDefinition getDefinition() {
        // The definition is looked up again on every call, so the stat getters follow the current
        // gemId and the current gem table.
        return this.game.gems.getDefinition(this.gemId);
    }

    // exp needed for next level
    public final int expToNext() {
        var g = this.getDefinition();

        int growth = g.growthType;
        var levelTable = this.game.gems.findLevelTable(growth);
        // Reads the table entry at index level. For example, with values[3] = 300, level 3 and exp
        // 250, it returns 50. The table must hold at least level + 1 entries, or the array access
        // throws.
        return levelTable.values[this.level] - this.exp;
    }

    // stars = exp / 40
    @Override
    public final int getPowerBonus() {
        // Integer division drops the remainder: exp 95 gives 2, and exp 39 gives 0.
        return this.exp / 40;
    }

    // level >= 12
    public final boolean isMaxLevel() {
        // buildStats uses this to leave a row's next value null instead of computing a higher
        // level.
        return this.level >= 0xC;
    }

    // total exp including the level table's base value
    public final int totalExp() {
        var g = this.getDefinition();

        int growth = g.growthType;
        var levelTable = this.game.gems.findLevelTable(growth);
        // Adds exp to the table's level-0 entry: with values[0] = 100 and exp 30, it returns 130.
        return levelTable.values[0] + this.exp;
    }

    public final void readSave(JsonObject obj) {
        // Read 6 fields: gLevel, GemId, exp, myGemId, mypId, index
        var label = new Text();

        // One Text is reused for every key by replacing its value before each has/getInt pair. An
        // absent key leaves its field as it was, so a gem read from partial JSON keeps its
        // defaults or earlier values.
        label.value = "gLevel";
        if (obj.has(label)) {
            this.level = obj.getInt(label);
        }

        label.value = "GemId";
        if (obj.has(label)) {
            this.gemId = obj.getInt(label);
        }

        label.value = "exp";
        if (obj.has(label)) {
            this.exp = obj.getInt(label);
        }

        label.value = "myGemId";
        if (obj.has(label)) {
            this.equippedGemId = obj.getInt(label);
        }

        label.value = "mypId";
        if (obj.has(label)) {
            this.ownerId = obj.getInt(label);
        }

        label.value = "index";
        if (obj.has(label)) {
            this.index = obj.getInt(label);
        }
    }

    // One row per stat the gem raises: label, current value and next-level value (null at max level)
    // Format: "+{val}"

    public final ObjectList buildStats() {
        // Rows come in a fixed order: attack, defense, magic, resist, speed, critical, evasion,
        // luck, wisdom, vitality, accuracy, block, charm, HP, stamina. A stat whose base is zero
        // or negative is left out, even if its per-level growth is positive.
        var result = new ObjectList();
        var gemDef = this.getDefinition();

        // attack bonus
        if (gemDef.baseAttack > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.attackLabel;
            // Each row takes its value from the getter that reads the same pair its base test
            // checks; for this row that is getDefenseBonus.
            int curVal = this.getDefenseBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                // The next-level value comes from raising level, calling the same getter and
                // lowering level again; the decrement must follow so the gem keeps its level. For
                // example, base 5, per-level 2 and level 3 give +9 now and +11 next.
                this.level++;
                int nextVal = this.getDefenseBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // defense bonus
        if (gemDef.baseDefense > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.defenseLabel;
            int curVal = this.getDodgeBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getDodgeBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // magic bonus
        if (gemDef.baseMagic > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.magicLabel;
            int curVal = this.getCritBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getCritBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // resist bonus
        if (gemDef.baseResist > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.resistLabel;
            int curVal = this.getSpeedBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getSpeedBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // speed bonus
        if (gemDef.baseSpeed > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.speedLabel;
            int curVal = this.getHitBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getHitBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // critical bonus
        if (gemDef.baseCritical > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.criticalLabel;
            int curVal = this.getCritDamageBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getCritDamageBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // evasion bonus
        if (gemDef.baseEvasion > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.evasionLabel;
            int curVal = this.getHpBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getHpBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // luck bonus
        if (gemDef.baseLuck > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.luckLabel;
            int curVal = this.getMagicDefenseBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getMagicDefenseBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // wisdom bonus
        if (gemDef.baseWisdom > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.wisdomLabel;
            int curVal = this.getHealthBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getHealthBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // vitality bonus
        if (gemDef.baseVitality > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.vitalityLabel;
            int curVal = this.getArmorBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getArmorBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // accuracy bonus
        if (gemDef.baseAccuracy > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.accuracyLabel;
            int curVal = this.getMaxHpBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getMaxHpBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // block bonus
        if (gemDef.baseBlock > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.blockLabel;
            int curVal = this.getMagicAttackBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getMagicAttackBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // charm bonus
        if (gemDef.baseCharm > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.charmLabel;
            int curVal = this.getPhysicalDefenseBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getPhysicalDefenseBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // HP
        if (gemDef.baseHp > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            descriptor.label = this.game.texts.strings.hpLabel;
            int curVal = this.getAttackBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getAttackBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // stamina bonus
        if (gemDef.baseStamina > 0) {
            var descriptor = new GemStat();
            result.add(descriptor);

            // Unlike the other rows, the stamina label comes from TreasureNames instead of the
            // game's string table.
            descriptor.label = TreasureNames.getNameById(536182);
            int curVal = this.getMpBonus();
            descriptor.current = new Text("+").append(curVal);
            if (this.isMaxLevel()) {
                descriptor.next = null;
            } else {
                this.level++;
                int nextVal = this.getMpBonus();
                descriptor.next = new Text("+").append(nextVal);
                this.level--;
            }
        }

        // The list is empty when no base value is positive.
        return result;
    }

}
