package app.battle.hero;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * A fighter's stats: the fields every kind shares plus one getter per combat stat. HeroStats reads
 * them flat from a record, HeroCombatant computes them from level and bonuses.
 */
public abstract class HeroStatsBase extends Actor {
    public int configId;
    public int level;
    public int profession;
    public int category;
    public int currentHp;
    public Text name;

    public abstract Text getConfigKey();
    public abstract int getLevel();
    public abstract int getHp();
    public abstract int getPhysicalPower();
    public abstract int getSkillPower();
    public abstract int getMagicPower();
    public abstract int getCritRate();
    public abstract int getAccuracy();
    public abstract int getCritBreak();
    public abstract int getKillChance();
    public abstract int getToughness();
    public abstract int getDodge();
    public abstract int getBlock();
    public abstract int getAttackValue();
    public abstract int getPhysicalDefense();
    public abstract int getCritAttack();
    public abstract int getCritDefense();
    public abstract int getMagicAttack();
    public abstract int getMagicDefense();
    public abstract int getMorale();
    public abstract int getCombatPower();

    /**
     * Reads the shared fields; a missing key keeps the field's current value.
     */
    public static void readStats(HeroStatsBase stats, JsonObject json) {
        Text k = new Text();
        k.value = "pId";
        if (json.has(k)) stats.configId = json.getInt(k);
        k.value = "pLevel";
        if (json.has(k)) stats.level = json.getInt(k);
        k.value = "Name";
        if (json.has(k)) stats.name = json.getText(k);
    }
}
