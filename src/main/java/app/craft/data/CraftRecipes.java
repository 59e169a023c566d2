/*
 * Parses the recipe list from JSON into CraftCursor objects stored in skills, one per array entry
 * at the same index. Each entry gives skillId, level and the keys stage0, stage1 and so on;
 * reading stops at the first missing key. load returns false and leaves skills untouched for a
 * null array.
 */
package app.craft.data;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class CraftRecipes extends Actor {
    public ObjectList skills;
    public ViewStack stages;

    public CraftRecipes() {
        this.skills = null;
        this.stages = null;

        this.skills = new ObjectList();
        this.stages = new ViewStack();
    }

    public final boolean load(JsonArray array) {
        boolean bRet = false;
        if (array != null) {
            int size = array.items.size();
            // The list is sized first so that set(i, ...) can fill every slot.
            this.skills.setSize(size);
            for (int i = 0; i < size; i++) {
                JsonObject obj = array.getObject(i);
                CraftStep step = new CraftStep();
                // The same key object is reused for both lookups.
                Text fieldKey = new Text("skillId");
                step.skillId = obj.getInt(fieldKey);
                fieldKey.value = "level";
                step.level = obj.getInt(fieldKey);
                Text stageKey = new Text("stage");
                int stageIndex = 0;
                while (true) {
                    // Keys are "stage" with the index appended, so a gap in the numbering ends the
                    // stages.
                    Text key = stageKey.append(stageIndex);
                    if (!obj.has(key)) {
                        break;
                    }
                    Text value = obj.getText(key);
                    // A stage value has the form number:list; for example "2:10|20" sets stage to
                    // 2 and adds the list [10, 20]. The stage field ends up holding the number
                    // from the last entry read.
                    ObjectList pair = value.split(':');
                    step.stage = Integer.parseInt(((Text)pair.get(0)).value);
                    value = (Text)pair.get(1);
                    ObjectList split = value.split('|');
                    int splitSize = split.size();
                    IntList sublist = new IntList();
                    sublist.resize(splitSize);
                    for (int j = 0; j < splitSize; ++j) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric part,
                        // which ends the whole load with that exception.
                        int number = Integer.parseInt(((Text)split.get(j)).value);
                        sublist.values[j] = number;
                    }
                    step.requirements.add(sublist);
                    ++stageIndex;
                }
                // The list's cells (CraftDialog) take a cursor on the recipe, at its first step.
                CraftCursor cursor = new CraftCursor();
                cursor.recipe = step;
                this.skills.set(i, cursor);
            }
            bRet = true;
        }
        return bRet;
    }
}
