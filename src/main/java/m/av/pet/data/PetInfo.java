/*
 * Holds one pet's ids, levels, catch rate and angle as read from a JSON object by loadPet. The
 * angle is not kept as read: loadPet always ends by setting it to a random multiple of 50000 drawn
 * from GameState's shared random source. On null input loadPet returns at once and keeps the
 * earlier values.
 */
package m.av.pet.data;

import app.config.GameState;

import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.Text;

public final class PetInfo extends engine.Actor {
    public int id;
    public int starLevel;
    public int pLevel;
    public int pId;
    public int catchRate;
    public int angle;

    public final int getCatchRate() {
        // Passes the raw catchRate and fixed bounds to MathUtil.scaleBetween and returns its
        // result.
        return MathUtil.scaleBetween(catchRate, 10, 1000, 100, 1);
    }

    public final void loadPet(JsonObject object) {
        if (object == null) {
            return;
        }

        Text key = new Text("Id");
        id = object.getInt(key);
        key.value = "pId";
        pId = object.getInt(key);
        key.value = "pLevel";
        pLevel = object.getInt(key);
        key.value = "starLevel";
        starLevel = object.getInt(key);
        key.value = "catchRate";
        catchRate = object.getInt(key);
        key.value = "angle";
        angle = object.getInt(key);

        // Subtracts 3600000 until the angle is at most 3600000. For example, 8000000 becomes
        // 4400000 and then 800000. A negative angle passes through unchanged.
        while (true) {
            if (angle <= 3600000) break;
            angle -= 3600000;
        }

        // The angle read above is replaced by a random multiple of 50000.
        angle = GameState.getInstance().random.nextInt(0, 72) * 50000;
    }
}
