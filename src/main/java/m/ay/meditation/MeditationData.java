/*
 * Holds the meditation configuration and progress, and derives costs, slot status and rewards from
 * them. loadConfig fills in the prices, limits, the default reward and each item's reward bundles.
 * loadProgress fills in the counters and the six slot values that the other methods read. Empty
 * slots hold -1, set by the constructor and resetSlots; any other value is an index into items.
 * collectRewards reads items, so loadConfig must run before it.
 */
package m.ay.meditation;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class MeditationData extends Actor {
    /**
     * Price of the first paid change; fbPriceSpan is added once for each paid change after it.
     */
    public int fbPriceBase;
    public int fbPriceSpan;
    /**
     * Meditation limit; the screen refuses a start once meditationTimes reaches it.
     */
    public int times;
    /**
     * Number of changes that cost nothing before the price applies.
     */
    public int freeChangeTimes;
    public int meditationTimes;
    public int changeTimes;
    /**
     * Default reward, paid when slots are filled but no item fills three or more of them.
     */
    public RewardBundle rewardBundle;
    /**
     * Configured items; a slot value is an index into this list. It stays null until loadConfig
     * runs.
     */
    public ObjectList items = null;
    /**
     * Slot positions recorded by loadProgress and animated by the screen after a change reply.
     */
    public IntList fileIndices = new IntList();
    /**
     * Six slot values: -1 for empty, otherwise an item index.
     */
    public IntList2 slots = new IntList2();

    /**
     * Starts with six slots, which resetSlots sets to -1.
     */
    public MeditationData() {
        slots.setSize(6);
        resetSlots();
    }

    /**
     * Changes below the free allowance cost 0; after that the price is the base plus one span for
     * each change past the allowance. E.g. with free 2, base 10 and span 5: changeTimes 1 costs 0,
     * 2 costs 10 and 4 costs 20.
     */
    public final int getCurrentCost() {
        int currentChanges = changeTimes;
        int freeChanges = freeChangeTimes;
        if (currentChanges < freeChanges) {
            return 0;
        }
        return fbPriceBase + (currentChanges - freeChanges) * fbPriceSpan;
    }

    /**
     * Returns false and changes nothing when config is null. Otherwise it reads prices, limits,
     * the default reward and one MeditationItem per entry of Items, replaces any earlier items
     * list, and returns true.
     */
    public final boolean loadConfig(JsonObject config) {
        boolean result = false;
        if (config != null) {
            Text key = new Text("ChangeFBPrice");
            this.fbPriceBase = config.getInt(key);

            key.value = "ChangeFBPriceSpan";
            this.fbPriceSpan = config.getInt(key);

            key.value = "Times";
            this.times = config.getInt(key);

            key.value = "FreeChangeTimes";
            this.freeChangeTimes = config.getInt(key);

            key.value = "reward";
            Text rewardText = config.getText(key);
            this.rewardBundle = new RewardBundle();
            this.rewardBundle.parseRewards(rewardText);

            key.value = "Items";
            JsonArray itemsArray = config.getArray(key);

            int itemCount = itemsArray.items.size();
            this.items = new ObjectList();
            this.items.setSize(itemCount);

            // Item i is stored at index i, so slot values refer to the position in the Items
            // array, not to the item's Id.
            for (int i = 0; i < itemCount; i++) {
                JsonObject itemJson = itemsArray.getObject(i);

                MeditationItem item = new MeditationItem();
                Text idKey = new Text("Id");
                item.id = itemJson.getInt(idKey);

                Text reward3Text = itemJson.getText(new Text("reward3"));
                item.reward3 = new RewardBundle();
                item.reward3.parseRewards(reward3Text);

                Text reward4Text = itemJson.getText(new Text("reward4"));
                item.reward4 = new RewardBundle();
                item.reward4.parseRewards(reward4Text);

                Text reward5Text = itemJson.getText(new Text("reward5"));
                item.reward5 = new RewardBundle();
                item.reward5.parseRewards(reward5Text);

                Text reward6Text = itemJson.getText(new Text("reward6"));
                item.reward6 = new RewardBundle();
                item.reward6.parseRewards(reward6Text);

                this.items.set(i, item);
            }
            result = true;
        }
        return result;
    }

    public final void resetSlots() {
        int length = slots.values.length;
        for (int i = 0; i < length; i++) {
            slots.set(i, -1);
        }
    }

  /**
   * Returns false for a null root. Otherwise it returns true and loads only the keys that are
   * present, so a missing counter keeps its previous value.
   */
  public final boolean loadProgress(JsonObject root) {
    if (root != null) {
        Text meditableKey = new Text("meditationTimes");
        if (root.has(meditableKey)) {
            this.meditationTimes = root.getInt(meditableKey);
        }

        meditableKey.value = "changeTimes";
        if (root.has(meditableKey)) {
            this.changeTimes = root.getInt(meditableKey);
        }

        Text fileKey = new Text("file");
        if (root.has(fileKey)) {
            // fileIndices is cleared only when the file key is present; a blank value leaves it
            // empty and leaves the slots untouched.
            fileIndices.values = new int[0];

            Text fileValue = root.getText(fileKey);
            Text segment = fileValue.trim();
            if (segment.length() > 0) {
                ObjectList segments = segment.split('|');
                int trackedCount = segments.size();

                // Entry i of the '|' list goes to slot i, and slots past the entry count keep
                // their values. E.g. '3|3|-1' sets slots 0 to 2 and leaves slots 3 to 5 as they
                // were.
                for (int i = 0; i < trackedCount; i++) {
                    Text separator = (Text) segments.get(i);
                    int separatorValue = Integer.parseInt(separator.value);

                    // The old value is read before it is overwritten. Index i is recorded whenever
                    // that old value is not 0, which includes -1 for an empty slot.
                    int existingValue = slots.get(i);
                    if (existingValue != 0) {
                        fileIndices.add(i);
                    }

                    slots.set(i, separatorValue);
                }
            }
        }

        return true;
    }
    return false;
}

    /**
     * Counts slots holding exactly 0; the -1 written by resetSlots is not counted. E.g.
     * [0,-1,2,0,0,-1] gives 3.
     */
    public final int countFreeSlots() {
        int freeCount = 0;
        int rawLength = slots.values.length;

        for (int freeIdx = 0; freeIdx < rawLength; freeIdx++) {
            int slotValue = slots.get(freeIdx);
            if (slotValue == 0) {
                freeCount++;
            }
        }
        return freeCount;
    }

    /**
     * True only when every slot is negative, as right after resetSlots; a single slot at 0 or
     * above makes it false.
     */
    public final boolean isFinished() {
        int arrayLength = slots.values.length;
        boolean emptyMarker = true;

        for (int slotIdx = 0; slotIdx < arrayLength; slotIdx++) {
            int slotEntry = slots.get(slotIdx);
            if (slotEntry >= 0) {
                emptyMarker = false;
            }
        }
        return emptyMarker;
    }

    /**
     * Tallies how many slots name each item, then adds that item's reward3 to reward6 list for a
     * count of 3 to 6; counts of 1 or 2 add nothing. E.g. slots [1,1,1,4,4,4] add the reward3
     * lists of items 1 and 4. Needs loadConfig first, and every non-negative slot value must be
     * below items.size().
     */
    public final ObjectList collectRewards() {
        boolean hasRewards = false;
        ObjectList collected = new ObjectList();

        // Count how many slots hold each item.
        IntList tally = new IntList();
        tally.resize(this.items.size());
        int slotCount = this.slots.values.length;

        for (int i = 0; i < slotCount; i++) {
            int nextValue = this.slots.get(i);
            if (nextValue >= 0) {
                tally.values[nextValue] = tally.values[nextValue] + 1;
                hasRewards = true;
            }
        }

        int itemCount = tally.values.length;
        for (int i = 0; i < itemCount; i++) {
            int value = tally.values[i];

            MeditationItem item = (MeditationItem) this.items.get(i);
            RewardBundle rewardBundle;
            switch (value) {
                case 3:
                    rewardBundle = item.reward3;
                    break;
                case 4:
                    rewardBundle = item.reward4;
                    break;
                case 5:
                    rewardBundle = item.reward5;
                    break;
                case 6:
                    rewardBundle = item.reward6;
                    break;
                default:
                    rewardBundle = null;
                    break;
            }

            if (rewardBundle != null) {
                collected.addAll(rewardBundle.rewards);
            }
        }

        // Filled slots without any matching combination yield the default reward.
        if (hasRewards && collected.size() <= 0) {
            // E.g. slots [0,1,2,-1,-1,-1] match nothing and return the default reward, while all
            // slots at -1 return an empty list.
            collected.addAll(this.rewardBundle.rewards);
        }
        return collected;
    }
}
