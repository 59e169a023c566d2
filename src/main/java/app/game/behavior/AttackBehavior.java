/*
 * Draws an effect sprite over every active, busy pet slot of the village while the view mode is 0,
 * placed on the target unit's frame for that slot. attach builds a private sprite from the
 * target's stage and fetches the effect sprite by name from the pak cache, so draw needs attach to
 * have run first. The first busy slot reached while attacking is false only waits for the effect
 * stage to load, then sets attacking and the effect scale; drawing starts with the next busy slot
 * or draw call. reset and finish toggle active, which also decides whether isVisibleIn checks the
 * target sprite.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import pets.PetSlot;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Margin;
import app.sprite.Sprite;

public final class AttackBehavior extends Effect {

   public Sprite sprite;
   public Sprite effect;
   /**
    * Stays false until the effect stage has loaded; while false, draw only checks loading and
    * draws nothing.
    */
   public boolean attacking;

   public AttackBehavior() {
      this.sprite = null;
      this.effect = null;
      this.kind = 10;
      this.active = true;
   }

   @Override
   public final void reset() {
      this.active = true;
   }

   @Override
   public final void attach(UnitAction state) {
      this.target = state;
      this.sprite = Sprite.create(state.sprite.stage);
      Text pakName = new Text("");
      this.effect = state.context.game.pakCache.getPakByName(pakName, null);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      if (this.active && this.sprite.stage.isLoaded()) {
         int viewX = this.target.context.viewport.cameraX - this.target.context.viewport.offsetX;
         int viewY = this.target.context.viewport.cameraY - this.target.context.viewport.offsetY;
         int count = this.target.context.game.village.slots.size();

         for(int i = 0; i < count; ++i) {
            if (((PetSlot)this.target.context.game.village.slots.get(i)).isActive()) {
               // Slot i uses frame i + 1, so the target's frame list must hold at least one more
               // entry than the slot list.
               Margin frame = (Margin)this.target.sprite.frameList.get(i + 1);
               this.sprite.setFrame(1, 0);
               if (this.target.context.viewMode == 0) {
                  PetSlot slot = (PetSlot)this.target.context.game.village.slots.get(i);
                  if (slot.isBusy()) {
                     if (this.attacking) {
                        int petId = slot.getPId();
                        // The pet's id minus 101 picks the effect frame, so a pet with id 103
                        // shows frame 2 of animation 0.
                        int frameIndex = this.target.context.game.petData.petSlots.getPetById(petId).id - 101;
                        this.effect.setFrame(0, frameIndex);
                        // The bottom field is halved and added to the left edge to centre the
                        // effect horizontally, and offsetX is added below the top edge.
                        int effectX = this.target.sprite.screenX + frame.left + frame.bottom / 2;
                        int frameTop = this.target.sprite.screenY + frame.top;
                        int effectY = frame.offsetX + frameTop;
                        int effectZ = this.target.sprite.screenZ;
                        this.effect.setScreenPosition(effectX, effectY, effectZ);
                        this.effect.drawScaled(canvas, this.target.context.viewport.originX, this.target.context.viewport.originY, viewX, viewY, this.target.context.viewport.zoomNum, this.target.context.viewport.zoomDen);
                     } else if (this.effect.stage.isLoaded()) {
                        // This branch runs only once, because attacking stays true afterwards; the
                        // scale is set here and not changed again in this class.
                        this.attacking = true;
                        this.effect.scaleX = 4000;
                        this.effect.scaleY = 4000;
                     }
                  }
               }
            }
         }
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean v = true;
      if (this.active) {
         // When inactive the effect reports itself visible without testing the target sprite.
         v = Viewport.overlapsView(this.target.sprite, vp);
      }

      return v;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
