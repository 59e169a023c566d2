/*
 * Holds crop entries, read from a JSON table as ManorSlot objects, and looks them up by level. The
 * constructor starts an empty list named crop. load appends one slot per table key, and findPage
 * scans that list.
 */
package app.view.crop;

import engine.Actor;
import app.json.JsonObject;
import app.manor.model.ManorSlot;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class CropPageList extends Actor {
    public ObjectList pages = null;
    public Text name;

    public CropPageList() {
        this.pages = new ObjectList();
        this.name = new Text();
        this.name.value = "crop";
    }

    /**
     * Reads the crops seed table: one object per crop under its id, with the fields of its
     * ManorSlot under their own names (the table's keys are not named in the client).
     */
    public final void load(JsonObject table) {
        // A null table yields no entries. Each key must be a decimal integer, because
        // Integer.parseInt throws NumberFormatException otherwise; the parsed key becomes the
        // slot's level.
        ObjectList ids = table == null ? new ObjectList() : table.keys();
        for (int i = 0; i < ids.size(); i++) {
            Text id = (Text) ids.get(i);
            JsonObject entry = table.getObject(id);
            ManorSlot slot = new ManorSlot();
            slot.level = Integer.parseInt(id.value);
            slot.start = entry.getInt(new Text("start"));
            slot.current = entry.getInt(new Text("current"));
            slot.count = entry.getInt(new Text("count"));
            slot.size = entry.getInt(new Text("size"));
            slot.seed = entry.getInt(new Text("seed"));
            slot.slots = entry.getInt(new Text("slots"));
            slot.capacity = entry.getInt(new Text("capacity"));
            slot.rate = entry.getInt(new Text("rate"));
            // Entries are appended, so loading twice leaves duplicate levels.
            this.pages.add(slot);
        }
    }

    /**
     * Linear search that returns the first slot whose level equals pageNo. It returns null when
     * none matches, for example before any load.
     */
    public ManorSlot findPage(int pageNo) {
        ManorSlot w;
        int n = pages.size();
        for (int i = 0; i < n; i++) {
            w = (ManorSlot)pages.get(i);
            if (w.level == pageNo) {
                return w;
            }
        }
        w = null;
        return w;
    }
}
