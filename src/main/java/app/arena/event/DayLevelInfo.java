/*
 * Holds one level group of the mass fight, read from a JSON object; a key that is absent leaves
 * its field at the previous value, and a null object changes nothing.
 */
package app.arena.event;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class DayLevelInfo extends Actor {
    public Text name;
    public int mday;
    /**
     * FightLayer treats both bounds as inclusive when it matches a player level to a group.
     */
    public int minLv;
    public int maxLv;

    public void parse(JsonObject obj) {
        if (obj == null) return;
        Text key = new Text();
        key.value = "name";
        if (obj.has(key))
            this.name = obj.getText(key);
        key.value = "mday";
        if (obj.has(key))
            this.mday = obj.getInt(key);
        key.value = "MinLv";
        if (obj.has(key))
            this.minLv = obj.getInt(key);
        key.value = "MaxLv";
        if (obj.has(key))
            this.maxLv = obj.getInt(key);
    }
}
