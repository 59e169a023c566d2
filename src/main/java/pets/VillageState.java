/*
 * Village breeding state held in GameState: the PetSlot list, per-cell prices, breed records from
 * the config, and breed entries listing which items each parent has produced. loadPetConfig reads
 * the static config, then calls loadVillageCells with null to build default slots from the prices.
 * A later call with cell data replaces those slots. addBreedItem and hasBreedItem write and read
 * breedEntries for PetActionHandler and BreedScreen.
 */
package pets;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class VillageState extends Actor {
   public IntList fbMoneyList;
   public ObjectList slots = null;
   public ViewStack breedRecords = null;
   public RenderContext breedEntries = null;
   public int minPLevel;
   public int breedTime;

   public VillageState() {
      this.slots = new ObjectList();
      this.fbMoneyList = new IntList();
      this.breedRecords = new ViewStack();
      this.breedEntries = new RenderContext();
   }

   /**
    * Returns the index of the first inactive slot, or -1 when every slot is active or the list is
    * empty.
    */
   public final int findFreeSlot() {
      int slotCount = this.slots.size();

      int index;
      for(index = 0; index < slotCount; ++index) {
         if(!((PetSlot)this.slots.get(index)).isActive()) {
            return index;
         }
      }

      index = -1;
      return index;
   }

   /**
    * True once any slot is busy with its cooldown ended, or active and idle. A busy slot still
    * cooling never counts, even if active: with now 100 and cdEndTime 150 it is skipped. An empty
    * list gives false.
    */
   public final boolean canHatch(int now) {
      int slotCount = this.slots.size();

      for(int index = 0; index < slotCount; ++index) {
         PetSlot slot = (PetSlot)this.slots.get(index);
         if(slot.isBusy()) {
            if(now >= slot.getCdEndTime()) {
               return true;
            }
         } else if(slot.isActive()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Creates the parent's entry on first use, then adds the item id, which PetBreedEntry ignores
    * if already present.
    */
   public final void addBreedItem(int parentId, int itemId) {
      Text key = Text.valueOf(parentId);
      PetBreedEntry entry;
      if(this.breedEntries.hasKey(key)) {
         entry = (PetBreedEntry)this.breedEntries.get(key);
      } else {
         entry = new PetBreedEntry();
         entry.petId = parentId;
         this.breedEntries.put(key, entry);
      }

      entry.addItem(itemId);
   }

   public final boolean loadPetConfig(JsonObject config) {
      // The price list is emptied even when config is null. In that case the method returns false
      // and leaves the previous slots and records untouched.
      this.fbMoneyList.values = new int[0];
      if(config != null) {
         Text key = new Text("pLevelMin");
         this.minPLevel = config.getInt(key);
         key.value = "breedTime";
         this.breedTime = config.getInt(key);
         key.value = "CellFBPrice";
         JsonArray array = config.getArray(key);
         // The arrays are used without null checks, so the config is expected to contain both
         // CellFBPrice and ItemPet.
         int count = array.items.size();

         int index;
         for(index = 0; index < count; ++index) {
            JsonObject priceEntry = array.getObject(index);
            key.value = "FBMoney";
            int money = priceEntry.getInt(key);
            this.fbMoneyList.add(money);
         }

         // Records from an earlier load are dropped before the new ones are added under the parent
         // id as text.
         this.breedRecords.clear();
         key.value = "ItemPet";
         array = config.getArray(key);
         index = array.items.size();

         for(int recordIndex = 0; recordIndex < index; ++recordIndex) {
            JsonObject petEntry = array.getObject(recordIndex);
            PetBreedRecord record = new PetBreedRecord();
            key = new Text("parentpId");
            record.parentPId = petEntry.getInt(key);
            key.value = "childpId";
            // "childpId" holds "id:value" pairs separated by ';'
            ObjectList children = petEntry.getText(key).split(';');
            int childCount = children.size();

            for(int childIndex = 0; childIndex < childCount; ++childIndex) {
               // For "5:1;7:2" the record maps key "5" to "1" and key "7" to "2".
               ObjectList pair = ((Text)children.get(childIndex)).split(':');
               key = (Text)pair.get(0);
               Text value = (Text)pair.get(1);
               record.childIds.put(key, value);
            }

            key = Text.valueOf(record.parentPId);
            this.breedRecords.add(record, key);
         }

         // Builds default slots from the new prices.
         this.loadVillageCells(null);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns true whenever cell data is given, and false when default slots are built.
    */
   public final boolean loadVillageCells(JsonObject cells) {
      boolean loaded = true;
      this.slots.clear();
      if(cells != null) {
         int cellNumber = 1;

         Text key;
         // Reads cell1, cell2 and so on until the first missing number, so a gap ends the list.
         // Each slot's cellIndex is its number minus one.
         while(true) {
            key = (new Text("cell")).append(cellNumber);
            if(!cells.has(key)) {
               break;
            }

            PetSlot slot = new PetSlot();
            slot.cellIndex = cellNumber - 1;
            if(cells.getInt(key) == 0) {
               slot.setActive(false);
            } else {
               slot.setActive(true);
            }

            key.value = "cdEndTime";
            // Each field name is a base plus the cell number, for example cdEndTime3 and status3
            // for cell 3.
            key = key.append(cellNumber);
            slot.setCdEndTime(cells.getInt(key));
            key.value = "status";
            key = key.append(cellNumber);
            if(cells.getInt(key) == 0) {
               slot.setBusy(false);
            } else {
               slot.setBusy(true);
            }

            key.value = "pId";
            key = key.append(cellNumber);
            slot.setPId(cells.getInt(key));
            key.value = "starLevel";
            key = key.append(cellNumber);
            if(cells.has(key)) {
               slot.setStarLevel(cells.getInt(key));
            } else {
               slot.setStarLevel(1);
            }

            this.slots.add(slot);
            ++cellNumber;
         }

         // breedEntries is not cleared first, so parents missing from this object keep their
         // earlier entries, and parents present get a fresh entry.
         key = new Text("breed");
         if(!cells.has(key)) {
            return loaded;
         }

         JsonObject breed = cells.getObject(key);
         if(breed != null) {
            ObjectList parentKeys = breed.keys();
            int parentCount = parentKeys.size();

            for(cellNumber = 0; cellNumber < parentCount; ++cellNumber) {
               key = (Text)parentKeys.get(cellNumber);
               JsonArray items = breed.getArray(key);
               if(items != null) {
                  PetBreedEntry entry = new PetBreedEntry();
                  // Parent keys must be numeric text, or parseInt throws NumberFormatException.
                  entry.petId = Integer.parseInt(key.value);
                  int itemCount = items.items.size();

                  for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                     entry.addItem(items.getInt(itemIndex));
                  }

                  this.breedEntries.put(key, entry);
               }
            }

            return loaded;
         }

         return loaded;
      } else {
         // Without saved cells, create one slot per price entry; free cells start active
         int cellCount = this.fbMoneyList.values.length;

         while(true) {
            int slotIndex = this.slots.size();
            if(slotIndex >= cellCount) {
               break;
            }

            PetSlot slot = new PetSlot();
            slot.cellIndex = slotIndex;
            // Prices [0, 0, 50] give three slots: the first two active and the third inactive.
            if(this.fbMoneyList.values[slotIndex] > 0) {
               slot.setActive(false);
            } else {
               slot.setActive(true);
            }

            this.slots.add(slot);
         }
      }

      loaded = false;
      return loaded;
   }

   /**
    * False when the parent has no entry or its entry lacks the item id.
    */
   public final boolean hasBreedItem(int parentId, int itemId) {
      Text key = Text.valueOf(parentId);
      if(this.breedEntries.hasKey(key)) {
         PetBreedEntry entry = (PetBreedEntry)this.breedEntries.get(key);
         Text itemKey = Text.valueOf(itemId);
         boolean found;
         if(entry.items.hasKey(itemKey)) {
            found = true;
         } else {
            found = false;
         }

         if(found) {
            return true;
         }
      }

      return false;
   }
}
