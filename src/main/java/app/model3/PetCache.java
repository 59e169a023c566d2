package app.model3;

import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.model2.Pet;
import engine.Actor;

/**
 * The pets of a visited player, in reply order and by pet id.
 */
public final class PetCache {
   public ObjectList list = new ObjectList();
   public RenderContext byId = new RenderContext();

   public final void put(Pet pet, Text key) {
      this.list.add(pet);
      this.byId.put(key, pet);
   }

   public final Actor get(int index) {
      return this.list.get(index);
   }

   /** The pet with petId, or null. */
   public final Pet find(int petId) {
      return (Pet) this.byId.get(Text.valueOf(petId));
   }

   public final void clear() {
      this.list.clear();
      this.byId.clear();
   }
}
