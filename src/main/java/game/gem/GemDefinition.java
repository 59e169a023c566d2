package game.gem;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;
import app.mathutil.ObjectList;

/**
 * One row of the gem table (GemInventory.typeMap, by gem id): its colour level, quality, the
 * exp growth table it levels by, its name id and each stat at level 1 and per level after.
 */
public final class GemDefinition extends Actor {
    public int id;
    public int level;
    public int quality;
    public int growthType;
    public int nameId;
    public int baseHp;
    public int hpPerLevel;
    public int baseAttack;
    public int attackPerLevel;
    public int baseDefense;
    public int defensePerLevel;
    public int baseMagic;
    public int magicPerLevel;
    public int baseResist;
    public int resistPerLevel;
    public int baseSpeed;
    public int speedPerLevel;
    public int baseCritical;
    public int criticalPerLevel;
    public int baseEvasion;
    public int evasionPerLevel;
    public int baseAccuracy;
    public int accuracyPerLevel;
    public int baseBlock;
    public int blockPerLevel;
    public int baseLuck;
    public int luckPerLevel;
    public int baseCharm;
    public int charmPerLevel;
    public int baseWisdom;
    public int wisdomPerLevel;
    public int baseVitality;
    public int vitalityPerLevel;
    public int baseStamina;
    public int staminaPerLevel;
    // The gem's tags; two gems sharing one may not be set on the same pet.
    public ObjectList tags = new ObjectList();

    // The gem's name from the text table.
    public final Text getName() {
        return GameState.getInstance().nameTable.nameOf(this.nameId);
    }
}
