/*
 * Keeps the client-side pet exchange state in three view stacks: exchange offers (CardInfo), owned
 * amounts per pet (PetProgress) and fragment entries. Each stack is keyed by the pet id turned
 * into Text, so every lookup goes through Text.valueOf. The load methods empty a stack and refill
 * it from a JSON array. The count accessors go through getPetEntry, which creates an entry on
 * demand, so reading or changing a count for an unknown id never misses.
 */
package app.pet.data;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class PetExchangeData extends Actor {
    public Text titleText;
    public ViewStack exchangeItems = null;
    public ViewStack petEntries = null;
    public ViewStack fragmentEntries = null;

    public PetExchangeData() {
        exchangeItems = new ViewStack();
        petEntries = new ViewStack();
        fragmentEntries = new ViewStack();
        // The title is read from the shared name table, so GameState must be set up before this
        // constructor runs.
        titleText = PetTextLookup.get(411815);
    }

    public int getPetCount(int petId) {
        return getPetEntry(petId).bonus;
    }

    /**
     * The stack is cleared before the null check, so a null array leaves no offers at all and
     * returns false.
     */
    public boolean loadExchangeItems(JsonArray data) {
        exchangeItems.clear();
        if (data != null) {
            int count = data.items.size();
            for (int i = 0; i < count; i++) {
                JsonObject item = data.getObject(i);
                CardInfo info = new CardInfo();
                // One Text key is reused for every field by changing its value, instead of
                // allocating a key per field.
                Text key = new Text("psId");
                info.petId = item.getInt(key);
                key.value = "exchangepId";
                info.exchangePetId = item.getInt(key);
                key.value = "takeType";
                info.takeType = item.getInt(key);
                key.value = "exchangeNum";
                info.exchangeNum = item.getInt(key);
                key.value = "starLevel";
                info.starLevel = item.getInt(key);
                key.value = "buyType";
                info.buyType = item.getInt(key);
                key.value = "psPrice";
                info.psPrice = item.getInt(key);
                key.value = "minNum";
                info.minNum = item.getInt(key);
                Text ku = Text.valueOf(info.petId);
                exchangeItems.add(info, ku);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A negative delta subtracts; completeExchange passes minus the exchange cost, so 12 owned
     * with a cost of 10 leaves 2.
     */
    public void addPetCount(int petId, int delta) {
        PetProgress progress = getPetEntry(petId);
        progress.bonus += delta;
    }

    public boolean loadPetCounts(JsonArray data) {
        petEntries.clear();
        if (data != null) {
            int count = data.items.size();
            for (int i = 0; i < count; i++) {
                JsonObject item = data.getObject(i);
                PetProgress progress = new PetProgress();
                Text key = new Text("psId");
                progress.petId = item.getInt(key);
                key.value = "psNum";
                progress.bonus = item.getInt(key);
                Text ku = Text.valueOf(progress.petId);
                petEntries.add(progress, ku);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing id gets a new entry with count 0 that is stored in petEntries, so plain reads also
     * grow the stack; the exchange tab later drops entries whose count is not positive.
     */
    public PetProgress getPetEntry(int petId) {
        Text key = Text.valueOf(petId);
        if (petEntries.contains(key)) {
            return (PetProgress) petEntries.getViewByKey(key);
        } else {
            PetProgress progress = new PetProgress();
            progress.petId = petId;
            petEntries.add(progress, key);
            return progress;
        }
    }

    public void setPetCount(int petId, int count) {
        getPetEntry(petId).bonus = count;
    }

    public boolean loadFragmentEntries(JsonArray data) {
        fragmentEntries.clear();
        if (data != null) {
            int count = data.items.size();
            for (int i = 0; i < count; i++) {
                JsonObject item = data.getObject(i);
                FragmentEntry entry = new FragmentEntry();
                Text key = new Text("pId");
                entry.petId = item.getInt(key);
                key.value = "uniFrag";
                entry.fragmentCount = item.getInt(key);
                Text ku = Text.valueOf(entry.petId);
                fragmentEntries.add(entry, ku);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callers use the result without a null check, so the id must be among the offers loaded by
     * loadExchangeItems.
     */
    public CardInfo getExchangeItem(int petId) {
        Text key = Text.valueOf(petId);
        return (CardInfo) exchangeItems.getViewByKey(key);
    }
}
