/*
 * Manages the player's pet list: activePets and reservePets stacks keyed by pet id as text, with
 * the active list capped by player attribute 10. addPet routes temp-status pets to reserve and the
 * others to active, registering their species ids in the roster's idSet. Yield code turns a
 * species' base stat, a pet's level and its star level into an hourly output using catalog
 * percentages, cut by crowding when several pets of one species work. Those yields are summed over
 * a settlement's pets to estimate pending output. addNewPets parses pets sent by the server and
 * queues announcement messages.
 */
package app.model2;

import app.pet.team.RuneSlots;
import app.manor.model.BuildingNames;
import app.request.queue.RequestQueue;
import app.ui.stage.SettlementStep;
import app.config.ColorPalette;
import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.dialog.MatchScreen;
import app.stack.ViewStack;

public final class PetPool extends Actor {
    public int levelStat;
    public int extraCount;
    public ViewStack activePets = null;
    public ViewStack reservePets = null;
    public RuneSlots petBook;
    // The pet list's last tab and page, restored when it opens again.
    public int savedTab;
    public int savedPage;

    public PetPool() {
        activePets = new ViewStack();
        reservePets = new ViewStack();
        petBook = new RuneSlots();
    }

    // Each further working pet of the same type lowers the yield, down to 50%.
    private int computeStat(HuntEntry hunt, int level, int starLevel, boolean aggregate) {
        GameState gs = GameState.getInstance();
        // Adds perLevel (used) percent per level to 100 percent of baseStat, then scales by the
        // star factor at index starLevel, dividing as integers after each step. For example,
        // baseStat 10, level 5, perLevel 20 and factor 150 give 2000/100 = 20, then 20*150/100 =
        // 30.
        int base = (hunt.baseStat * level * gs.petData.petSlots.used + hunt.baseStat * 100)
                / 100 * gs.petData.petSlots.slotMap.get(starLevel) / 100;
        // aggregate skips crowding. Otherwise count is the number of working pets of this species,
        // at least 1, so a lone or idle pet keeps 100%.
        int count = aggregate ? 1 : MathUtil.max(1, countWorkingPets(hunt.id));
        // crowding (capacity) percent comes off per extra working pet. Three working pets with
        // crowding 10 give 80, so 30 becomes 24.
        int factor = 100 - (count - 1) * gs.petData.petSlots.capacity;
        if (factor < 50) factor = 50;
        return base * factor / 100;
    }

    public static boolean addNewPets(JsonObject json) {
        GameState gs = GameState.getInstance();
        Text key = new Text("newPets");
        // Does nothing and returns false when the reply has no newPets.
        if (!json.has(key)) return false;
        ObjectList messages = new ObjectList();
        JsonArray arr = json.getArray(key);
        int count = arr.items.size();
        for (int i = 0; i < count; i++) {
            JsonObject petJson = arr.getObject(i);
            Pet p = new Pet();
            p.readFields(petJson);
            // Added with sortNow true, so the views refresh per pet, and with alert false, since
            // the full-list notice is queued below instead.
            gs.petData.pets.addPet(p, true, false);
            Text msg = BuildingNames.nameOf(141332);
            msg = msg.replace(gs.placeholder0, Text.valueOf(p.getStarLevel()));
            ColorPalette palette = null;
            Text color = ColorPalette.getColorHex(p.template.colorId);
            // The species name is coloured with the hex colour for its colorId.
            Text petName = gs.nameTable.getName(p.template.id, color);
            msg = msg.replace(gs.placeholder1, petName);
            messages.add(msg);
        }
        if (gs.petData.pets.isFull()) {
            messages.add(MessageLookup.getMessage(438913));
        }
        new RequestQueue().start(messages);
        return true;
    }

    public final int getActiveCount() {
        return activePets.views.size();
    }

    public final int calcPetYield(int petId, boolean forceSingle) {
        // Searches the active list first, then reserve; a pet in neither yields 0.
        Pet p = findActivePet(petId);
        if (p == null) {
            p = findReservePet(petId);
            if (p == null) return 0;
        }
        int level = p.getLevel();
        int star = p.getStarLevel();
        // forceSingle is passed as aggregate, which skips the crowding cut.
        return computeStat(p.template, level, star, forceSingle);
    }

    public final int calcYieldAtLevel(HuntEntry hunt, int level, int starLevel) {
        // Yield of a given species at a given level and star, without crowding.
        return computeStat(hunt, level, starLevel, true);
    }

    // Output gathered since the last settlement, capped at the building's total.
    public final int calcPendingOutput(SettlementStep settlement) {
        GameState gs = GameState.getInstance();
        int elapsed = gs.clock.now() - settlement.settlementDate;
        int rate = calcTotalYield(settlement.settlementData);
        int cap = settlement.getTotal(settlement.progress);
        if (rate <= 0) {
            rate = 0;
        } else {
            // selectedIndex acts as a percent bonus: rate 100 with 20 gives 120.
            rate = settlement.selectedIndex * rate / 100 + rate;
            // Time to fill the cap, rounded up to whole hours and given in seconds; rate is
            // positive here. For example, cap 500 at 120 per hour gives 5 hours, which is 18000 s,
            // and elapsed time past that adds nothing.
            int interval = (cap + rate - 1) / rate * 3600;
            if (elapsed > interval) elapsed = interval;
            int hours = elapsed / 3600;
            // Whole hours count at the full rate and the part hour pro rata: 5400 s at 120 gives
            // 120 + 60 = 180.
            rate = elapsed % 3600 * rate / 3600 + hours * rate;
        }
        // totalInfluRatio is added on top and the sum is clamped to 0..cap, so with no yield only
        // that ratio counts.
        int total = rate + settlement.totalInfluRatio;
        return MathUtil.clamp(total, 0, cap);
    }

    /**
     * Hourly yield of petIds plus the settlement's selectedIndex percent bonus, with no elapsed
     * time. For example, 200 with 10 gives 220, and a sum of zero or below gives 0.
     */
    public final int calcPendingOutputWithBonus(SettlementStep settlement, IntList petIds) {
        int base = calcTotalYield(petIds);
        if (base > 0) {
            base = settlement.selectedIndex * base / 100 + base;
        } else {
            base = 0;
        }
        return base;
    }

    public final int calcTotalYield(IntList petIds) {
        // Sums each id's crowded yield; ids found in neither list add 0.
        int len = petIds.values.length;
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += calcPetYield(petIds.values[i], false);
        }
        return sum;
    }

    public final void removeActivePet(int petId) {
        Text key = Text.valueOf(petId);
        activePets.removeByKey(key);
    }

    public final void addPet(Pet pet, boolean sortNow, boolean alert) {
        GameState gs = GameState.getInstance();
        // Temp-status pets go to reserve with no cap check and no species registration.
        if (!pet.isTempStatus()) {
            // When the list is full, the cap is raised to the count plus one, so one pass always
            // ends the loop and the add never exceeds the cap. For example, 20 of 20 becomes a cap
            // of 21.
            while (isFull()) {
                int newMax = getActiveCount() + 1;
                gs.player.attributes.set(10, newMax);
            }
            Text key = Text.valueOf(pet.petId);
            activePets.add(pet, key);
            // After the add the list may be full again, and alert then shows the full-list notice.
            if (alert && isFull()) {
                Text msg = MessageLookup.getMessage(438913);
                new MatchScreen().castSpell(msg, 6, 1, null);
            }
            PetRoster ctx = gs.petData;
            Text tid = Text.valueOf(pet.template.id);
            // Registers the pet's species id in the roster's idSet only the first time it is seen.
            if (!ctx.idSet.hasKey(tid)) {
                ctx.idSet.put(tid, tid);
            }
            if (sortNow) {
                gs.view.refreshPets();
            }
        } else {
            Text key = Text.valueOf(pet.petId);
            reservePets.add(pet, key);
        }
        // Slot and total views refresh for both lists, the pet view only for active adds.
        if (sortNow) {
            gs.view.refreshSlots();
            gs.view.refreshTotals();
        }
    }

    public final int getReserveCount() {
        return reservePets.views.size();
    }

    public final void removeReservePet(int petId) {
        Text key = Text.valueOf(petId);
        reservePets.removeByKey(key);
    }

    public final int countPetsOfType(int typeId) {
        // Counts active pets only.
        int count = getActiveCount();
        int total = 0;
        for (int i = 0; i < count; i++) {
            Pet p = (Pet) activePets.getView(i);
            if (p.template.id == typeId) total++;
        }
        return total;
    }

    public final boolean isFull() {
        GameState gs = GameState.getInstance();
        // The list is full once the active count reaches or passes the cap.
        return getActiveCount() >= gs.player.attributes.get(10);
    }

    public final Pet findActivePet(int petId) {
        Text key = Text.valueOf(petId);
        return (Pet) activePets.getViewByKey(key);
    }

    /** The player's pet with this id, active or in reserve; null when there is none. */
    public final Pet find(int petId) {
        Pet pet = findActivePet(petId);
        return pet != null ? pet : findReservePet(petId);
    }

    public final Pet findReservePet(int petId) {
        Text key = Text.valueOf(petId);
        return (Pet) reservePets.getViewByKey(key);
    }

    public final int countWorkingPets(int typeId) {
        GameState gs = GameState.getInstance();
        int count = activePets.views.size();
        int working = 0;
        for (int i = 0; i < count; i++) {
            Pet p = (Pet) activePets.getView(i);
            // Counts only active pets of this species that are in habitat and whose battleId
            // resolves to a cached building.
            if (!p.isHabitat()) continue;
            if (p.template.id != typeId) continue;
            Object building = gs.buildingsCache.findById(p.battleId);
            if (building != null) working++;
        }
        return working;
    }

    // Slots of the active list: the cap at key 10, as isFull reads it.
    public final int activeCapacity() {
        GameState gs = GameState.getInstance();
        return gs.player.attributes.get(10);
    }

    // Slots of the storage (reserve) list; the storage tab is offered only when this is positive.
    public final int storageCapacity() {
        return extraCount;
    }

    /** How many of petIds are active pets working in settlement's building. */
    public final int findMatchingPets(SettlementStep settlement, IntList petIds) {
        int count = 0;
        for (int i = 0; i < petIds.values.length; i++) {
            // Only the active list is searched, so reserve pets never count.
            Pet pet = findActivePet(petIds.values[i]);
            if (pet != null && pet.battleId == settlement.itemId) {
                count++;
            }
        }
        return count;
    }

    /**
     * The output pending in all of the player's settlements, read before a reply's user data
     * replaces the figures it is counted from.
     */
    public static int calcPendingOutput(JsonObject reply) {
        // Sums the per-settlement calcPendingOutput over every SettlementStep cell in the
        // buildings cache; other cells are skipped.
        GameState gs = GameState.getInstance();
        ObjectList cells = gs.buildingsCache.cells;
        int total = 0;
        for (int i = 0; i < cells.size(); i++) {
            Object cell = cells.get(i);
            if (cell instanceof SettlementStep) {
                total += gs.petData.pets.calcPendingOutput((SettlementStep) cell);
            }
        }
        return total;
    }

    // True while the pet list holds a pet whose species is not yet in the roster's idSet (the
    // ones PetRoster.submitNewPets sends).
    public final boolean hasNewPets() {
        PetRoster roster = GameState.getInstance().petData;
        for (int i = 0; i < activePets.views.size(); i++) {
            if (!roster.hasId(((Pet) activePets.getView(i)).template.id)) return true;
        }
        for (int i = 0; i < reservePets.views.size(); i++) {
            if (!roster.hasId(((Pet) reservePets.getView(i)).template.id)) return true;
        }
        return false;
    }
}
