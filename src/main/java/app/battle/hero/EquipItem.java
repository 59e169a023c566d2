/*
 * Represents one equipment piece that raises a single stat chosen by slotType. The amount comes
 * from a per-color stats record and grows linearly with level. load fills the fields from JSON,
 * and each bonus getter then fetches the color record through the global GameState. A getter
 * returns its value only when slotType matches its own slot, so HeroCombatant, which sums every
 * getter over all items, credits each item to one stat. The tag helpers convert slot numbers to
 * short codes and back, and the key methods supply the icon name, value text and label used for
 * display.
 */
package app.battle.hero;

import m.aj.gift.ColorStatsConfig;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

// Single-stat bonus item, graded by level and color
public final class EquipItem extends HeroStatBonus {
    /**
     * Selects the one getter that returns a non-zero amount. It stays 0 when load finds no Type
     * key on a new item, and then all seven slot getters return 0.
     */
    public int slotType;       // 1-7
    /**
     * Starts at 1 so the growth term (level - 1) adds nothing to the base amount.
     */
    public int level = 1;
    /**
     * Picks the color stats record used by every getter and offsets the icon id in getIconKey.
     */
    public int color = 1;
    public int resId;

    /**
     * Slot numbers outside 1-7 match no case and return the new Text unchanged.
     */
    public static Text tagFromType(int type) {
        Text tag = new Text();
        switch (type) {
            case 1: tag.value = "HP"; break;
            case 2: tag.value = "PG"; break;
            case 3: tag.value = "PF"; break;
            case 4: tag.value = "JG"; break;
            case 5: tag.value = "JF"; break;
            case 6: tag.value = "FF"; break;
            case 7: tag.value = "FG"; break;
        }
        return tag;
    }

    /**
     * Each check replaces t only on a match, so if several keys matched, the last one checked
     * would win; a tag matching none yields 0.
     */
    public static int typeFromTag(Text tag) {
        Text k = new Text();
        k.value = "HP";
        int t = tag.matches(k) ? 1 : 0;
        k.value = "PG";
        t = tag.matches(k) ? 2 : t;
        k.value = "PF";
        t = tag.matches(k) ? 3 : t;
        k.value = "JG";
        t = tag.matches(k) ? 4 : t;
        k.value = "JF";
        t = tag.matches(k) ? 5 : t;
        k.value = "FG";
        t = tag.matches(k) ? 7 : t;
        k.value = "FF";
        t = tag.matches(k) ? 6 : t;
        return t;
    }

    /**
     * Fetched again on every getter call, so a change to color takes effect at once.
     */
    private UnitRecord getUnitRecord() {
        GameState cfg = GameState.getInstance();
        return cfg.colorStats.getColorStats(color);
    }

    @Override
    public final int getAttackBonus() {
        UnitRecord data = getUnitRecord();
        // Example: hp 10, hpAdd 3, level 4 gives 10 + 3 * 3 = 19. HeroCombatant.getHp adds this
        // value to hit points.
        int result = data.hp + data.hpAdd * (level - 1);
        return slotType != 1 ? 0 : result;
    }

    public final void load(JsonObject json) {
        Text k = new Text();
        k.value = "ResId";
        resId = json.getInt(k);
        k.value = "Level";
        level = json.getInt(k);
        k.value = "Color";
        color = json.getInt(k);
        k.value = "Type";
        // Unlike the three keys above, Type is optional; an absent key keeps slotType as it was.
        if (json.has(k)) slotType = json.getInt(k);
    }

    @Override
    public final int getDefenseBonus() {
        UnitRecord data = this.getUnitRecord();
        // Slot 2 only; HeroCombatant.getAttackValue sums this getter.
        int stat = data.pg + data.pgAdd * (this.level - 1);
        return this.slotType != 2 ? 0 : stat;
    }

    @Override
    public final int getCritBonus() {
        UnitRecord data = this.getUnitRecord();
        // Slot 4 only; summed by HeroCombatant.getCritAttack.
        int stat = data.jg + data.jgAdd * (this.level - 1);
        return this.slotType != 4 ? 0 : stat;
    }

    @Override
    public final int getHitBonus() {
        UnitRecord data = this.getUnitRecord();
        // Slot 7 only; summed by HeroCombatant.getMagicAttack.
        int stat = data.fg + data.fgAdd * (this.level - 1);
        return this.slotType != 7 ? 0 : stat;
    }

    @Override
    public final int getDodgeBonus() {
        UnitRecord data = this.getUnitRecord();
        // Slot 3 only; summed by HeroCombatant.getPhysicalDefense.
        int stat = data.pf + data.pfAdd * (this.level - 1);
        return this.slotType != 3 ? 0 : stat;
    }

    @Override
    public final int getSpeedBonus() {
        UnitRecord data = this.getUnitRecord();
        // Slot 5 only; summed by HeroCombatant.getCritDefense.
        int stat = data.jf + data.jfAdd * (this.level - 1);
        return this.slotType != 5 ? 0 : stat;
    }

    @Override
    public final int getCritDamageBonus() {
        UnitRecord data = this.getUnitRecord();
        // Slot 6 only; summed by HeroCombatant.getMagicDefense.
        int stat = data.ff + data.ffAdd * (this.level - 1);
        return this.slotType != 6 ? 0 : stat;
    }

    /**
     * An equipment item never adds to these eight sums, so the stats built from them, such as crit
     * rate and accuracy, gain nothing from equipment items.
     */
    @Override public final int getHpBonus() { return 0; }
    @Override public final int getMaxHpBonus() { return 0; }
    @Override public final int getMagicAttackBonus() { return 0; }
    @Override public final int getMagicDefenseBonus() { return 0; }
    @Override public final int getPhysicalDefenseBonus() { return 0; }
    @Override public final int getHealthBonus() { return 0; }
    @Override public final int getArmorBonus() { return 0; }
    @Override public final int getMpBonus() { return 0; }

    @Override
    public final int getPowerBonus() {
        // Example: color 3 at level 5 gives 2 * 20 + 5 * 2 = 50, which
        // HeroCombatant.getCombatPower adds.
        return (color - 1) * 20 + level * 2;
    }

    public final int getStatValue() {
        ColorStatsConfig colorStats = GameState.getInstance().colorStats;
        Text levelKey = Text.valueOf(this.level);
        // The level's gradePrices entry is parsed as an integer, so non-numeric text throws
        // NumberFormatException.
        int value = Integer.parseInt(((Text) colorStats.gradePrices.get(levelKey)).value);
        // Integer scaling truncates: 125 becomes 100 in slot 1 and 68 in slots 3 and 6. Slots 2
        // and 7 keep the full value.
        switch (this.slotType) {
        case 1:
            value = value * 80 / 100;
            break;
        case 3:
            value = value * 55 / 100;
            break;
        case 4:
            value *= 2;
            break;
        case 5:
            value = value * 50 / 100;
            break;
        case 6:
            value = value * 55 / 100;
            break;
        default:
            break;
        }

        return value;
    }

    public final Text getIconKey() {
        GameState state = GameState.getInstance();
        // Color 1 maps to id 50101, color 2 to 50102, and so on.
        int id = 50101 + this.color - 1;
        return state.nameTable.nameOf(id);
    }

    public final Text getTagKey() {
        Text text = new Text();
        // Shows the amount of the one stat this slot grants. An unknown slot returns the new Text
        // with nothing appended.
        switch (this.slotType) {
        case 1:
            text = text.append(this.getAttackBonus());
            break;
        case 2:
            text = text.append(this.getDefenseBonus());
            break;
        case 3:
            text = text.append(this.getDodgeBonus());
            break;
        case 4:
            text = text.append(this.getCritBonus());
            break;
        case 5:
            text = text.append(this.getSpeedBonus());
            break;
        case 6:
            text = text.append(this.getCritDamageBonus());
            break;
        case 7:
            text = text.append(this.getHitBonus());
            break;
        default:
            break;
        }

        return text;
    }

    public final Text getTemplateKey() {
        GameState state = GameState.getInstance();
        Text label = new Text();
        // Unknown slots return the new Text.
        switch (this.slotType) {
        case 1:
            label = state.texts.labels.hpLabel;
            break;
        case 2:
            label = state.texts.labels.normalAttackLabel;
            break;
        case 3:
            label = state.texts.labels.normalDefenseLabel;
            break;
        case 4:
            label = state.texts.labels.skillAttackLabel;
            break;
        case 5:
            label = state.texts.labels.skillDefenseLabel;
            break;
        case 6:
            label = state.texts.labels.magicDefenseLabel;
            break;
        case 7:
            label = state.texts.labels.magicAttackLabel;
            break;
        default:
            break;
        }

        return label;
    }
}
