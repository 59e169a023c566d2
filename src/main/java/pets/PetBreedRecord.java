/*
 * Config record for one parent pet, mapping its child ids to their text values.
 */
package pets;

import engine.Actor;
import app.mathutil.RenderContext;

public final class PetBreedRecord extends Actor {
   public RenderContext childIds = null;
   public int parentPId;

   public PetBreedRecord() {
      this.childIds = new RenderContext();
   }
}
