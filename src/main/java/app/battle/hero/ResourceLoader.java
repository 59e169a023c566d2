/*
 * Loads every entry of data/fightres.pak as text into resourceList, keeping pack order, then
 * parses the entry at index 1 into resourceData as JSON. All of this runs in the constructor, so
 * the fight data is ready once an instance exists.
 */
package app.battle.hero;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.resource.loader.ResourceTable;

public final class ResourceLoader extends Actor {
    public ObjectList resourceList = null;
    public JsonObject resourceData;

    public ResourceLoader() {
        resourceList = new ObjectList();
        ObjectList list;
        ResourceTable table;
        (table = new ResourceTable()).loadAd(new Text("data/fightres.pak"));
        int count = table.size();

        Text entry;
        for (int i = 0; i < count; ++i) {
            entry = Text.fromBytes(table.getEntry(i).bytes);
            list = this.resourceList;
            list.add(entry);
        }

        // The second packed entry is parsed as the fight data
        entry = (Text) this.resourceList.get(1);
        this.resourceData = new JsonObject();
        this.resourceData.parse(entry);
    }
}
