/*
 * A level-scaled value table loaded from JSON. It stores exponent B, offset D, a value C and a
 * list of level ranges from "C1". valueAt computes level to the power B, times the value of the
 * first matching range, plus D. load must run first, or valueAt uses zeros and no ranges.
 */
package app.model3;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class ScalingTable extends Actor {

    public int scaleD;

    public int scaleB;

    public int scaleC;

    public ObjectList ranges = null;

    public ScalingTable() {
        this.ranges = new ObjectList();
    }

    /**
     * Example: B=2, one range 1..10 with value 3, D=5. Level 4 gives 16*3+5 = 53. Level 11 matches
     * no range, so the value is -1, giving -121+5 = -116.
     */
    public final int valueAt(int level) {
        int base = MathUtil.power(level, this.scaleB);
        int found = -1;
        for (int i = 0; i < this.ranges.size(); i++) {
            Counters range = (Counters) this.ranges.get(i);
            // Both range ends are inclusive, and the first range that matches wins.
            if (range.total <= level && level <= range.used) {
                found = range.remain;
                break;
            }
        }
        return base * found + this.scaleD;
    }

    /**
     * Returns false only for null data. A missing key keeps its field's old value. ranges is
     * replaced only when "C1" is present, and each entry's three keys are read without a presence
     * check.
     */
    public final boolean load(JsonObject data) {
        boolean ok = false;
        if (data != null) {
            Text B = new Text();
            B.value = "B";
            if (data.has(B)) {
                this.scaleB = data.getInt(B);
            }
            B.value = "C";
            if (data.has(B)) {
                this.scaleC = data.getInt(B);
            }
            B.value = "D";
            if (data.has(B)) {
                this.scaleD = data.getInt(B);
            }
            B.value = "C1";
            if (data.has(B)) {
                this.ranges.clear();
                JsonArray list = data.getArray(B);
                int size = list.items.size();
                for (int i = 0; i < size; i++) {
                    JsonObject entry = list.getObject(i);
                    Counters range = new Counters();
                    Text k = new Text();
                    k.value = "levelStart";
                    range.total = entry.getInt(k);
                    k.value = "levelEnd";
                    range.used = entry.getInt(k);
                    k.value = "value";
                    range.remain = entry.getInt(k);
                    this.ranges.add(range);
                }
            }
            ok = true;
        }
        return ok;
    }
}
