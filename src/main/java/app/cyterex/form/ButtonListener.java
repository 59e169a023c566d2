/*
 * Forwards list callbacks to the owning CyteRexForm. Mode 0 only rebuilds the page for the current
 * tab, and mode 1 first makes the chosen pet current and then rebuilds.
 */
package app.cyterex.form;

import engine.Actor;
import app.model2.Pet;
import app.ui.Listener;

public final class ButtonListener extends Listener {
   public int mode;
   public CyteRexForm owner = (CyteRexForm)ButtonListener.placeholder;

   public ButtonListener() {
   }

   /**
    * Must be called before any callback, since onComplete dereferences owner.
    */
   public final void setOwner(CyteRexForm owner, int mode) {
      this.owner = owner;
      this.mode = mode;
   }

   @Override
   public final void onComplete(Actor item) {
      switch(this.mode) {
      case 0:
         this.owner.refreshPages();
         return;
      case 1:
         Pet pet = (Pet)item;
         this.owner.setPage(pet);
         this.owner.refreshPages();
         CyteRexForm form = this.owner;
         return;
      default:
      }
   }
}
