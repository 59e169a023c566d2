/*
 * Keeps the pet type templates and the player's couple pets in ViewStacks keyed by id text.
 * loadTemplates replaces the whole template table, while loadCouplePets merges pets by id,
 * updating existing PetInfo objects in place. canUnlock, canReward and updateState derive status
 * from the loaded times, reward flags and intimacy.
 */
package app.pet.data2;

import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class PetManager extends Actor {
    public ViewStack couplePets;
    public ViewStack templates;

    public PetManager() {
        this.couplePets = null;
        this.templates = null;
        this.couplePets = new ViewStack();
        this.templates = new ViewStack();
    }

    public final void loadTemplates(JsonArray js) {
        if (js != null) {
            // The template table is replaced, not merged.
            this.templates.clear();
            int size = js.items.size();

            for(int i = 0; i < size; ++i) {
                JsonObject p = js.getObject(i);
                PetTemplate t = new PetTemplate();
                // A null entry still adds a default template, keyed by its default id 0 as text.
                if (p != null) {
                    Text key = new Text();
                    key.value = "Id";
                    if (p.has(key)) {
                        t.id = p.getInt(key);
                    }

                    key.value = "Name";
                    if (p.has(key)) {
                        t.name = p.getText(key);
                    }

                    key.value = "reqLv";
                    if (p.has(key)) {
                        t.reqLevel = p.getInt(key);
                    }
                }

                // Keyed by the id as text, the same form PetInfo.loadFrom builds from "pId" for
                // its lookup.
                Text key = Text.valueOf(t.id);
                this.templates.add(t, key);
            }

        }
    }

    public final void loadCouplePets(JsonObject js) {
        if (js != null) {
            Text key = new Text();
            key.value = "myCouplePets";
            if (js.has(key)) {
                JsonArray array = js.getArray(key);
                if (array != null) {
                    int size = array.items.size();

                    for(int i = 0; i < size; ++i) {
                        JsonObject jm = array.getObject(i);
                        key = new Text();
                        key.value = "pId";
                        // The key object is replaced by the pet id text; each iteration starts
                        // from a fresh key object for the lookup.
                        key = jm.getText(key);
                        // Existing pets are updated in place, so fields absent from this JSON keep
                        // their earlier values.
                        PetInfo old = (PetInfo)this.couplePets.getViewByKey(key);
                        if (old == null) {
                            PetInfo pet = new PetInfo();
                            pet.loadFrom(jm);
                            this.couplePets.add(pet, key);
                        } else {
                            old.loadFrom(jm);
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns true as soon as any pet has reached its hatch, start or feed-end time, and false
     * when there are no pets. For example, with the clock at 500, hatchTime 600 and startTime 400,
     * it returns true through startTime.
     */
    public final boolean canUnlock() {
        GameState gs = GameState.getInstance();
        int t = gs.clock.now();
        int count = this.couplePets.views.size();

        for(int i = 0; i < count; ++i) {
            PetInfo e = (PetInfo)this.couplePets.getView(i);
            if (t >= e.hatchTime) {
                return true;
            }

            if (t >= e.startTime) {
                return true;
            }

            if (t >= e.feedEndTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the player's own claim blocks the reward; the partner's claim is ignored.
     */
    public static boolean canReward(PetInfo pet) {
        return !pet.rewardedByMe && pet.reward != 0;
    }

    /**
     * Below 100 intimacy the state is 0. Otherwise status 0 gives state 2 when a reward is
     * claimable, with param kind.id - 20801 (id 20803 gives 2), or state 1 when not. Any other
     * status gives state 1 with that status as param.
     */
    public static void updateState(PetInfo pet) {
        pet.stateCode = 1;
        pet.stateParam = 0;
        if (pet.intimacy < 100) {
            pet.stateCode = 0;
            pet.stateParam = 0;
        } else {
            // The byte cast wraps values outside -128..127; for example, status 300 becomes 44.
            pet.actionType = (byte)pet.status;
            switch(pet.actionType) {
                case 0:
                    if (canReward(pet)) {
                        pet.stateCode = 2;
                        pet.stateParam = pet.kind.id - 20801;
                    } else {
                        pet.stateCode = 1;
                        pet.stateParam = 0;
                    }
                    break;
                default:
                    pet.stateCode = 1;
                    pet.stateParam = pet.actionType;
            }
        }

    }
}
