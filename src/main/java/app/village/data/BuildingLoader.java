/*
 * Builds the building list from a JSON array, with one BuildingRequirements per element in array
 * order. Each element's formula text is split on '|' into four parts that fill the requirement
 * fields. A null element still adds an entry with default values, and an element without a formula
 * keeps its cost fields at zero.
 */
package app.village.data;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class BuildingLoader extends Actor {
    public ObjectList buildings = null;

    public BuildingLoader() {
        this.buildings = new ObjectList();
    }

    public void loadBuildings(JsonArray array) {
        // A null array leaves the current list untouched; any non-null array replaces it.
        if (array == null) {
            return;
        }
        buildings.clear();
        int total = array.items.size();
        for (int i = 0; i < total; i++) {
            JsonObject obj = array.getObject(i);
            BuildingRequirements req = new BuildingRequirements();
            if (obj != null) {
                Text key = new Text();
                key.value = "";
                if (obj.has(key)) {
                    req.requiredResource = obj.getInt(key);
                }
                key.value = "formula";
                if (obj.has(key)) {
                    Text formula = obj.getText(key);
                    if (!GameState.isNullOrEmpty(formula)) {
                        ObjectList parts = formula.split('|');
                        // Part one, for example x:101,102, yields resourceId 101 and
                        // resourceAmount 102 from the text after the colon.
                        Text firstPart = (Text) parts.get(0);
                        // Texts that are no longer needed are reused as the separator
                        Text sep = formula;
                        sep.value = ":";
                        int colon = firstPart.indexOf(sep);
                        firstPart = firstPart.substringFrom(colon + 1);
                        sep.value = ",";
                        int comma = firstPart.indexOf(sep);
                        req.resourceId = Integer.parseInt(firstPart.substring(0, comma).value);
                        firstPart = firstPart.substringFrom(comma + 1);
                        req.resourceAmount = Integer.parseInt(firstPart.value);
                        // Part two has the form id:minimum, so 12:3 gives statId 12 and
                        // statMinimum 3; part three fills the second stat the same way.
                        Text secondPart = (Text) parts.get(1);
                        sep = firstPart;
                        sep.value = ":";
                        colon = secondPart.indexOf(sep);
                        req.statId = Integer.parseInt(secondPart.substring(0, colon).value);
                        secondPart = secondPart.substringFrom(colon + 1);
                        req.statMinimum = Integer.parseInt(secondPart.value);
                        Text thirdPart = (Text) parts.get(2);
                        sep = secondPart;
                        sep.value = ":";
                        colon = thirdPart.indexOf(sep);
                        req.secondStatId = Integer.parseInt(thirdPart.substring(0, colon).value);
                        thirdPart = thirdPart.substringFrom(colon + 1);
                        req.secondStatMinimum = Integer.parseInt(thirdPart.value);
                        Text fourthPart = (Text) parts.get(3);
                        sep = thirdPart;
                        sep.value = ":";
                        colon = fourthPart.indexOf(sep);
                        // Only the text after the colon in part four is read: x:7 gives
                        // cashRequired 7.
                        req.cashRequired = Integer.parseInt(fourthPart.substringFrom(colon + 1).value);
                    }
                }
            }
            buildings.add(req);
        }
    }
}
