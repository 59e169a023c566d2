/*
 * Holds one level-scaling rule read from JSON. ProgressCalc uses the levelMax, levelStep and
 * addTotalNum of the rule whose stored bType matches.
 */
package m.village;

import app.mathutil.Text;
import engine.Actor;
import app.json.JsonObject;

public final class LevelConfig extends Actor {

    /** Stored one lower than the configured value. */
    public int bType;

    public int addEachNum;

    public int levelStep;

    public int addTotalNum;

    public int levelMax;

    /**
     * Reads only the keys that are present, so absent keys keep their earlier values. bType is
     * decremented after reading, so a configured 2 is stored as 1.
     */
    public final void load(JsonObject json) {
        Text key = new Text();
        key.value = "levelStep";
        if (json.has(key)) { levelStep = json.getInt(key); }
        key.value = "bType";
        if (json.has(key)) { bType = json.getInt(key); bType -= 1; }
        key.value = "addEachNum";
        if (json.has(key)) { addEachNum = json.getInt(key); }
        key.value = "levelMax";
        if (json.has(key)) { levelMax = json.getInt(key); }
        key.value = "addTotalNum";
        if (json.has(key)) { addTotalNum = json.getInt(key); }
    }
}
