/*
 * Tracks a fixed row of fourteen gem slots, a queue of pending records and a short list of digit
 * counts. addRecord folds in one record: it first reparses the counts from the record's key, then
 * either puts its gem into the first free slot or adds its expBonus to the shared gem bag.
 * loadSlots rebuilds the whole row from a comma-separated list of gem types, and isFull reports
 * when all fourteen are occupied.
 */
package app.gem.slot;

import app.config.GameState;
import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import game.gem.Gem;
import game.gem.GemBag;
import app.pet.team.DataUtil;

public final class GemSlots extends Actor {
   public ObjectList slots = null;
   public ObjectList pending = null;
   public IntList counts = null;
   public boolean loaded;

   /**
    * Starts with fourteen empty slots and five counts whose first entry is 1; parseCounts later
    * overwrites entries from the front.
    */
   public GemSlots() {
      this.counts = new IntList();
      this.slots = new ObjectList();
      this.slots.setSize(14);
      this.counts.resize(5);
      this.counts.values[0] = 1;
      this.pending = new ObjectList();
   }

   public final void addRecord(GemRecord record) {
      if (record != null) {
         // Counts are replaced before the gem or bonus is applied, so they reflect the latest
         // record even when no free slot is found.
         this.parseCounts(record.key);
         if (record.gem != null) {
            int count = this.slots.size();

            // A gem goes into the lowest-index null slot; when all fourteen are taken the loop
            // ends and the gem is not kept.
            for (int index = 0; index < count; ++index) {
               Gem gem = (Gem)this.slots.get(index);
               if (gem == null) {
                  this.slots.set(index, record.gem);
                  return;
               }
            }
         } else if (record.value <= 0 && record.expBonus > 0) {
            GameState state = GameState.getInstance();
            GemBag bag = state.gems.bag;
            bag.count = record.expBonus + bag.count;
         }
      }
   }

   public final void loadSlots(Text ids) {
      // An empty list leaves the current slots untouched instead of clearing them.
      if (!DataUtil.isEmptyText(ids)) {
         this.slots.clear();
         this.slots.setSize(14);
         ObjectList parts = ids.split(',');
         int count = parts.size();

         // Each part's position in the split list is its slot index, so a blank part leaves that
         // slot null; every gem is built fresh from its type number.
         for (int index = 0; index < count; ++index) {
            Text part = (Text)parts.get(index);
            if (!DataUtil.isEmptyText(part)) {
               Gem gem = new Gem();
               gem.initType(Integer.parseInt(part.value));
               this.slots.set(index, gem);
            }
         }
      }

   }

   public final boolean isFull() {
      int filled = 0;
      int count = this.slots.size();

      for (int index = 0; index < count; ++index) {
         Gem gem = (Gem)this.slots.get(index);
         if (gem != null) {
            ++filled;
         }
      }

      // Fourteen matches the row size set in the constructor and in loadSlots.
      return filled >= 14;
   }

   // Reads one digit per entry, skipping a following comma
   public final void parseCounts(Text value) {
      // Example: "1,0,3" reads 1 at index 0, skips the comma, then reads 0 and 3, giving counts 1,
      // 0, 3 in entries 0 to 2; later entries keep their old values, and any other non-digit
      // character makes Integer.parseInt throw.
      int count = value.length();
      int slot = 0;

      for (int index = 0; index < count; ++index) {
         int digit = Integer.parseInt(value.substring(index, index + 1).value);
         this.counts.values[slot] = digit;
         if (index + 1 < count && value.charAt(index + 1) == ',') {
            ++index;
         }

         ++slot;
      }

   }
}
