/*
 * Holds three behavior lists, all created empty in the constructor. Behaviors can be added to a
 * chosen slot or to slot 2, slot 1 can be read, and all slots can be merged into one list.
 */
package app.scene8;

import engine.Actor;
import app.mathutil.ObjectList;

public final class ActorSlots extends Actor
{
   public ObjectList slots;

   public ActorSlots()
   {
      this.slots = null;
      this.slots = new ObjectList();
      // setSize(3) creates the three indexes the loop fills, and addToLastSlot relies on index 2
      // existing.
      this.slots.setSize(3);
      
      for(int index = 0; index < 3; ++index)
      {
         ObjectList slot = new ObjectList();
         this.slots.set(index, slot);
      }

   }

   /**
    * Every behavior of every slot, slot 0 first, each slot in the order its behaviors were added.
    */
   public final ObjectList getBehaviors()
   {
      ObjectList all = new ObjectList();
      for(int index = 0; index < this.slots.size(); ++index)
      {
         // Builds a new list on each call, so adding to the result does not change any slot.
         all.addAll((ObjectList)this.slots.get(index));
      }
      return all;
   }

   public final ObjectList getSlot1()
   {
      return (ObjectList)this.slots.get(1);
   }

   public final void addToSlot(int slotIndex, ActorBehavior behavior)
   {
      ((ObjectList)this.slots.get(slotIndex)).add(behavior);
   }

   public final void addToLastSlot(ActorBehavior behavior)
   {
      ((ObjectList)this.slots.get(2)).add(behavior);
   }
}
