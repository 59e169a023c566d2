package app.records;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

/**
 * The records kept for pets, found by record id. A request that changes a pet sends the pet's
 * record along with it (see MagicPanel's magic experience request).
 */
public final class RecordTable extends Actor {
    public ObjectList entries = new ObjectList();

    /** The record with this id, or null when there is none. */
    public final RecordEntry findEntry(int id) {
        for (int i = 0; i < this.entries.size(); i++) {
            RecordEntry entry = (RecordEntry) this.entries.get(i);
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /** The record's values keyed by their parameter names, in the record's order. */
    public final ViewStack collect(RecordEntry entry, ObjectList params, ObjectList options) {
        ViewStack values = new ViewStack();
        int count = Math.min(params.size(), options.size());
        for (int i = 0; i < count; i++) {
            values.add(options.get(i), (Text) params.get(i));
        }
        return values;
    }

    /** The record as sent: its kind under "kind" and each value under its parameter name. */
    public static JsonObject toJson(int kind, ViewStack values) {
        JsonObject json = new JsonObject();
        json.put(new Text("kind"), kind);
        ObjectList keys = values.indexMap.keys();
        for (int i = 0; i < values.size(); i++) {
            Text key = (Text) keys.get(i);
            json.put(key, (Text) values.getViewByKey(key));
        }
        return json;
    }
}
