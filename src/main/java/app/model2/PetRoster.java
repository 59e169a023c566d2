/*
 * Holds the player's pet state: the PetPool of owned pets, the PetCatalog of species and level
 * tables, and idSet. idSet holds the species ids already registered; PetPool.addPet fills it, and
 * hasId, lacksId and submitNewPets read it. The queries here walk the pool's active and reserve
 * stacks directly. submitNewPets reports unregistered species to the server in a single manorcp
 * request.
 */
package app.model2;

import app.manor.net.ManorRequests;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class PetRoster extends Actor {
    public boolean dirty;
    /**
     * Species ids as text keys mapped to themselves; only the presence of a key is checked.
     */
    public RenderContext idSet = null;
    public PetPool pets = new PetPool();
    public PetCatalog petSlots = new PetCatalog();
    // Cost of moving one pet in or out of a manor building.
    public int moveCost;

    public PetRoster() {
        pets = new PetPool();
        idSet = new RenderContext();
    }

    /**
     * True for pets whose species status is 8.
     */
    public static boolean isInactive(Pet p) {
        return p.template.status == 8;
    }

    /**
     * Collects, in list order, the active pets for which isInactive holds; reserve pets are not
     * included.
     */
    public final ObjectList getActivePets() {
        ObjectList result = new ObjectList();
        int count = pets.activePets.views.size();
        for (int i = 0; i < count; i++) {
            Pet view = (Pet) pets.activePets.getView(i);
            if (isInactive(view)) {
                result.add(view);
            }
        }
        return result;
    }

    public final boolean hasId(int id) {
        Text key = Text.valueOf(id);
        return idSet.hasKey(key);
    }

    /**
     * The cap at attribute 10 minus the active count: 0 when full, negative if the cap is below
     * the count.
     */
    public final int getFreeSlots() {
        GameState gs = GameState.getInstance();
        int used = pets.activePets.views.size();
        return gs.player.attributes.get(10) - used;
    }

    public final boolean lacksId(int id) {
        Text key = Text.valueOf(id);
        return !idSet.hasKey(key);
    }

    /**
     * Distinct ids, as text, of cached buildings where active pets of this species are placed.
     * Pets with battleId 0 or below, or whose building is not cached, are skipped.
     */
    public final ViewStack collectByType(int type) {
        GameState gs = GameState.getInstance();
        Text tmp = new Text();
        ViewStack result = new ViewStack();
        int count = pets.activePets.views.size();
        for (int i = 0; i < count; i++) {
            Pet p = (Pet) pets.activePets.getView(i);
            if (p.template.id == type) {
                if (p.battleId > 0) {
                    Object b = gs.buildingsCache.findById(p.battleId);
                    if (b != null) {
                        Text key = Text.valueOf(p.battleId);
                        if (!result.contains(key)) {
                            result.add(key, key);
                        }
                    }
                }
            }
        }
        return result;
    }

    // Sends the template ids that are not yet in idSet to the server as new pets.
    public final void submitNewPets() {
        IntList newIds = new IntList();
        int activeCount = pets.activePets.views.size();
        for (int i = 0; i < activeCount; i++) {
            Pet p = (Pet) pets.activePets.getView(i);
            // Each species is listed once even when several pets share it; active pets are scanned
            // before reserve.
            if (!hasId(p.template.id) && newIds.indexOf(p.template.id) < 0) {
                newIds.add(p.template.id);
            }
        }
        int reserveCount = pets.reservePets.views.size();
        for (int i = 0; i < reserveCount; i++) {
            Pet r = (Pet) pets.reservePets.getView(i);
            if (!hasId(r.template.id) && newIds.indexOf(r.template.id) < 0) {
                newIds.add(r.template.id);
            }
        }
        // No request is sent when every species is already registered.
        if (newIds.values.length > 0) {
            ManorRequests mr = GameState.getInstance().session.manor;
            GameState gs = GameState.getInstance();
            Text cmd = new Text("manorcp");
            Text mod = new Text("pet");
            Text act = new Text("addPetsOnce");
            JsonObject params = new JsonObject();
            Text key = new Text();
            key.value = "isNew";
            params.put(key, 1);
            key.value = "pids";
            Text joined = null;
            int len = newIds.values.length;
            for (int i = 0; i < len; i++) {
                int id = newIds.values[i];
                // Builds a comma list, so ids 3 and 7 give "3,7".
                Text t = joined == null ? new Text() : joined.append(",");
                joined = t.append(id);
            }
            params.put(key, joined);
            AppState as = AppState.getInstance();
            // Sent with isNew 1 and the joined ids under pids.
            gs.session.send(as.baseUrl, cmd, mod, act, 1111, params, true, true, true, null);
        }
    }
}
