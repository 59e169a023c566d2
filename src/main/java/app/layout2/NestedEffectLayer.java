/*
 * Draws a sprite taken from the owner's resource sound bank, fitted to the element's bounds. When
 * loop is set, it advances the sprite's frame after each draw. readLayout loads and configures the
 * sprite, and render blends the style into the sprite's lastFrame value for the one draw only.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.resource.loader.ResourceBuffer;
import app.sprite.Sprite;

public final class NestedEffectLayer extends LayoutElement {
   public Sprite effect;
   public boolean loop = true;

   public NestedEffectLayer() {
   }

   NestedEffectLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      NestedEffectLayer copy = new NestedEffectLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      // With no sprite, for example on a default-constructed layer that never read a layout,
      // nothing is drawn.
      if(this.effect != null) {
         Rect rect = this.computeBounds(anchorX, anchorY, width, height);
         // Apply the style only for this draw, then restore the sprite's own value
         int previousTint = this.effect.lastFrame;
         this.effect.lastFrame = Canvas2.blend(style, this.effect.lastFrame);
         this.effect.drawAligned(canvas, rect.x, rect.y, rect.width, rect.height);
         this.effect.lastFrame = previousTint;
         // The frame advances after drawing, so the frame set in readLayout is the first one
         // shown.
         if(this.loop) {
            this.effect.cycleFrame();
         }

      }
   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      short spriteIndex = meta.readShort();
      byte frame = meta.readByte();
      byte direction = meta.readByte();
      // ensureLoaded runs before getFrame so the sprite can be fetched. container must be set
      // before readLayout, since the owner is reached through it.
      this.container.owner.resources.soundBank.ensureLoaded(spriteIndex);
      this.effect = this.container.owner.resources.soundBank.getFrame(spriteIndex);
      this.effect.setFrame(frame, 0);
      this.effect.setDirection(direction);
   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      NestedEffectLayer origin = (NestedEffectLayer)source;
      // The copy gets a new sprite built from the origin's stage rather than sharing it; the
      // origin must have a non-null effect.
      this.effect = Sprite.create(origin.effect.stage);
      this.loop = origin.loop;
   }
}
