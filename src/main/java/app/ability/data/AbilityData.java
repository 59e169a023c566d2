/*
 * Holds an ability description: load reads the Desc text from a JSON object, and returns false
 * without changing anything when the object is null.
 */
package app.ability.data;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class AbilityData extends Actor {
    public int value;
    public Text text;

    public final boolean load(JsonObject obj) {
        boolean succeeded = false;
        if (obj != null) {
            this.text = obj.getText(new Text("Desc"));
            succeeded = true;
        }
        return succeeded;
    }
}
