package app.model2;

import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

/**
 * The item and pet templates of the seed tables, by id as text.
 */
public final class TemplateCatalog {

    public RenderContext itemTemplates = new RenderContext();
    public RenderContext petTemplates = new RenderContext();

    /**
     * The skills a pet's power names (PetLookup.getPetPower gives a skill id; getPetName and
     * getPetNameById look it up here): one record per entry of the seed table Skill, keyed by the
     * skill id, with the entry's Name. A missing table keeps what is held.
     */
    public void load(JsonObject skills) {
        if (skills == null) {
            return;
        }
        ObjectList ids = skills.keys();
        for (int i = 0; i < ids.size(); i++) {
            Text id = (Text) ids.get(i);
            JsonObject entry = skills.getObject(id);
            NameRecord rec = new NameRecord();
            rec.id = Integer.parseInt(id.value);
            rec.name = entry == null ? null : entry.getText(new Text("Name"));
            petTemplates.put(id, rec);
        }
    }
}
