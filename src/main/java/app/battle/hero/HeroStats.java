/*
 * Holds fixed stat values for a fighter, read from JSON, whereas HeroCombatant derives its values.
 * Each getter returns its field as is, and the three powers and combat power are always 0. load
 * reads the shared fields through HeroStatsBase.readStats and then each optional key. It then
 * resolves the config key text and copies the category from the pet record with the same configId.
 * currentHp starts equal to the loaded hp.
 */
package app.battle.hero;

import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class HeroStats extends HeroStatsBase {
    public int critRate;
    public int toughness;
    public int accuracy;
    public int dodge;
    public int critBreak;
    public int block;
    public int killChance;
    public int attack;
    public int physicalDefense;
    public int critAttack;
    public int critDefense;
    public int magicAttack;
    public int magicDefense;
    public int hp;
    public int morale;

    // Config key text, set when loading
    public Text typeRef;

    public Text enemyId;

    @Override
    public final Text getConfigKey() {
        GameState state = GameState.getInstance();
        return state.nameTable.nameOf(configId);
    }

    @Override public final int getLevel() { return profession; }
    @Override public final int getHp() { return hp; }
    @Override public final int getPhysicalPower() { return 0; }
    @Override public final int getSkillPower() { return 0; }
    @Override public final int getMagicPower() { return 0; }
    @Override public final int getCritRate() { return critRate; }
    @Override public final int getAccuracy() { return accuracy; }
    @Override public final int getCritBreak() { return critBreak; }
    @Override public final int getKillChance() { return killChance; }
    @Override public final int getToughness() { return toughness; }
    @Override public final int getDodge() { return dodge; }
    @Override public final int getBlock() { return block; }
    @Override public final int getAttackValue() { return attack; }
    @Override public final int getPhysicalDefense() { return physicalDefense; }
    @Override public final int getCritAttack() { return critAttack; }
    @Override public final int getCritDefense() { return critDefense; }
    @Override public final int getMagicAttack() { return magicAttack; }
    @Override public final int getMagicDefense() { return magicDefense; }
    @Override public final int getMorale() { return morale; }
    @Override public final int getCombatPower() { return 0; }

    public final void load(JsonObject json) {
        HeroStatsBase.readStats(this, json);

        Text k = new Text();
        k.value = "EnemyId";
        if (json.has(k)) enemyId = json.getText(k);

        // Every key below is optional; an absent key leaves its field unchanged, which is 0 for a
        // new object.
        k.value = "ZhiYe";
        if (json.has(k)) profession = json.getInt(k);
        k.value = "PuTongGongJi";
        if (json.has(k)) attack = json.getInt(k);
        k.value = "JueJiGongJi";
        if (json.has(k)) critAttack = json.getInt(k);
        k.value = "FaShuGongJi";
        if (json.has(k)) magicAttack = json.getInt(k);
        k.value = "PuTongFangYu";
        if (json.has(k)) physicalDefense = json.getInt(k);
        k.value = "JueJiFangYu";
        if (json.has(k)) critDefense = json.getInt(k);
        k.value = "FaShuFangYu";
        if (json.has(k)) magicDefense = json.getInt(k);
        k.value = "BaoJi";
        if (json.has(k)) critRate = json.getInt(k);
        k.value = "RenXing";
        if (json.has(k)) toughness = json.getInt(k);
        k.value = "MingZhong";
        if (json.has(k)) accuracy = json.getInt(k);
        k.value = "ShanBi";
        if (json.has(k)) dodge = json.getInt(k);
        k.value = "PoJi";
        if (json.has(k)) critBreak = json.getInt(k);
        k.value = "GeDang";
        if (json.has(k)) block = json.getInt(k);
        k.value = "BiSha";
        if (json.has(k)) killChance = json.getInt(k);
        k.value = "QiShi";
        if (json.has(k)) morale = json.getInt(k);
        k.value = "HP";
        if (json.has(k)) hp = json.getInt(k);

        // configId must already be set here, since both the key text and the pet lookup below
        // depend on it.
        typeRef = getConfigKey();
        GameState state = GameState.getInstance();
        app.config.ConfigHolder loader = state.fightData;

        // Category comes from the pet record with the same config id
        int eid = configId;
        GameState game = GameState.getInstance();
        // The result of getPetById is used without a null check, so a pet entry with this configId
        // must exist before load runs.
        category = game.petData.petSlots.getPetById(eid).record.category;

        // The fighter starts at the full loaded hp.
        currentHp = hp;
    }
}
