/*
 * Set of item ids recorded for one parent pet, each stored as a text key mapping to itself, so
 * duplicates are ignored.
 */
package pets;

import engine.Actor;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class PetBreedEntry extends Actor {
   public int petId;
   public RenderContext items = null;

   public PetBreedEntry() {
      this.items = new RenderContext();
   }

   public final void addItem(int itemId) {
      Text key = Text.valueOf(itemId);
      if(!this.items.hasKey(key)) {
         this.items.put(key, key);
      }

   }
}
