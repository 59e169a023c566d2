/*
 * One village breeding cell. Its five state values are packed by fixed index into an IntList2, and
 * its zero-based cellIndex is kept separately. The active and busy flags are written as 0 or 1,
 * and any non-zero value reads back as true. VillageState builds slots from the config or the
 * player's cell data, and PetActionHandler marks a slot busy on id 7701.
 */
package pets;

import engine.Actor;
import app.mathutil.IntList2;

public final class PetSlot extends Actor {
   // Indices: 0 cooldown end time, 1 pet id, 2 star level, 3 active flag, 4 busy flag
   public IntList2 data = new IntList2();
   public int cellIndex;

   public PetSlot() {
      data.setSize(5);
   }

   public final int getCdEndTime() {
      return this.data.get(0);
   }

   public final void setCdEndTime(int cdEndTime) {
      this.data.set(0, cdEndTime);
   }

   public final int getPId() {
      return this.data.get(1);
   }

   public final void setPId(int pId) {
      this.data.set(1, pId);
   }

   public final void setActive(boolean active) {
      if(active) {
         this.data.set(3, 1);
      } else {
         this.data.set(3, 0);
      }

   }

   public final void setStarLevel(int starLevel) {
      this.data.set(2, starLevel);
   }

   public final void setBusy(boolean busy) {
      if(busy) {
         this.data.set(4, 1);
      } else {
         this.data.set(4, 0);
      }

   }

   public final boolean isActive() {
      return this.data.get(3) != 0;
   }

   public final boolean isBusy() {
      return this.data.get(4) != 0;
   }
}
