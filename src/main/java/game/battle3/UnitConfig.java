/*
 * Loads a unit's settings from JSON and copies some of them onto a Fighter. Name, level, resId and
 * kind are read every time, while hpMax, index, extra and scale are read only when present. A
 * missing scale is taken from the pet model found by modelId.
 */
package game.battle3;

import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.pet.team.PropKeys;

public final class UnitConfig {
    public int bonus;
    public Text nameKey;
    public int level;
    public int modelId;
    public int kind;
    public int extra;
    public int scale;
    public int hpMax;
    public int hpStart;
    // the unit's class, named in its info panel
    public int classId;

    /**
     * Looks the model up in the global pet slots by modelId, so it only finds one after load has
     * set that id.
     */
    public final HuntEntry getModel() {
        return GameState.getInstance().petData.petSlots.getPetById(this.modelId);
    }

    public final void applyTo(Fighter unit) {
        // Copies kind into the fighter's level field, bonus into index and hpMax into hp; level,
        // modelId and hpStart are not used here.
        unit.level = this.kind;
        unit.index = this.bonus;
        unit.hp = this.hpMax;
    }

    public final void load(JsonObject json) {
        Text key;
        this.nameKey = json.getText(PropKeys.name());
        this.level = json.getInt(PropKeys.level());
        this.modelId = json.getInt(PropKeys.resId());
        this.kind = json.getInt(PropKeys.kindKey());
        key = PropKeys.hpMax();
        if (json.has(key)) {
            this.hpMax = json.getInt(key);
        }
        // hpStart follows hpMax, so when the JSON has no hpMax both keep the value hpMax held
        // before this call.
        this.hpStart = this.hpMax;
        key = PropKeys.index();
        if (json.has(key)) {
            this.bonus = json.getInt(key);
        }
        key = PropKeys.extraKey();
        if (json.has(key)) {
            this.extra = json.getInt(key);
        }
        key = PropKeys.scaleKey();
        if (json.has(key)) {
            this.scale = json.getInt(key);
        } else {
            // modelId is read earlier in this method, so the fallback looks up the model named by
            // this same JSON.
            HuntEntry huntEntry = getModel();
            this.scale = huntEntry.scale;
        }
    }
}
