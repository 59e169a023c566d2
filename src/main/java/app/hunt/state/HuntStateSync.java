/*
 * Holds hunt state from the server. readState copies the cooldown end, the red-cooldown flag and
 * the comma-separated "NPCStatus" values into statusSlots. A key that is absent leaves its earlier
 * value. readState writes no other field; petList is replaced by HuntActionHandler.
 */
package app.hunt.state;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class HuntStateSync extends Actor {

    public int cdEnd;
    public int cdIsRed;
    public int cdStart;
    public int huntCount;
    public IntList2 slotValues;
    public IntList2 statusSlots;
    public IntList petList;
    // The pets out hunting (HuntEntry), for the reminder of the soonest return.
    public ObjectList entries = new ObjectList();

    public void readState(JsonObject raw) {
        // A null object, as getObject may return, changes nothing.
        if (raw == null) return;
        // one key object is reused for every lookup
        Text key = new Text("cdEndTime");
        if (raw.has(key)) {
            cdEnd = raw.getInt(key);
        }
        key.value = "cdIsRed";
        if (raw.has(key)) {
            cdIsRed = raw.getInt(key);
        }
        key.value = "NPCStatus";
        if (raw.has(key)) {
            // "3,0,1" sets slots 0, 1 and 2 to 3, 0 and 1; later slots keep their values, and
            // statusSlots must already exist.
            ObjectList parts = raw.getText(key).split(',');
            int count = parts.size();
            for (int i = 0; i < count; i++) {
                int value = Integer.parseInt(((Text) parts.get(i)).value);
                statusSlots.set(i, value);
            }
        }
    }
}
