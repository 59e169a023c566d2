/*
 * Draws a nine-patch region of a bitmap stretched over the element's bounds, tinted by a colour
 * blended with the draw style. readLayout reads page and bitmap indices and an option mask with
 * optional colour channels and extra fields. It then reads the source rectangle and gets the
 * bitmap from the owner's image cache. Copies share both the bitmap and the Rect object.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.resource.loader.ResourceBuffer;

public final class SpriteLayer extends LayoutElement {
   public int colorIndex;
   public short frameIndex;
   public byte flipMode;
   public byte alpha;
   public Response bitmap;
   public Rect sourceRect;

   public SpriteLayer() {
   }

   SpriteLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      SpriteLayer copy = new SpriteLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect rect = this.computeBounds(anchorX, anchorY, width, height);
      canvas.drawNinePatch(this.bitmap, this.sourceRect.x, this.sourceRect.y, this.sourceRect.width, this.sourceRect.height, rect.x, rect.y, rect.width, rect.height, Canvas2.blend(style, this.colorIndex));
   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      byte pageIndex = meta.readByte();
      short bitmapIndex = meta.readShort();
      byte opts = meta.readByte();
      // Colour components that are not present default to 0xFF
      byte a = (opts & 1) != 0 ? meta.readByte() : -1;
      byte r = (opts & 2) != 0 ? meta.readByte() : -1;
      byte g = (opts & 4) != 0 ? meta.readByte() : -1;
      byte b = (opts & 8) != 0 ? meta.readByte() : -1;
      // Same 0xAARRGGBB packing as the label layer; with all four channels absent the result is
      // 0xFFFFFFFF.
      this.colorIndex = a << 24 & -16777216 | r << 16 & 16711680 | g << 8 & '\uff00' | b & 255;
      // Bits 16, 32 and 64 gate frameIndex, flipMode and alpha; absent ones are set to 0.
      if ((opts & 16) != 0) {
         this.frameIndex = meta.readShort();
      } else {
         this.frameIndex = 0;
      }

      if ((opts & 32) != 0) {
         this.flipMode = meta.readByte();
      } else {
         this.flipMode = 0;
      }

      if ((opts & 64) != 0) {
         this.alpha = meta.readByte();
      } else {
         this.alpha = 0;
      }

      // The source rectangle is always four shorts that follow the optional fields.
      this.sourceRect = new Rect();
      this.sourceRect.x = meta.readShort();
      this.sourceRect.y = meta.readShort();
      this.sourceRect.width = meta.readShort();
      this.sourceRect.height = meta.readShort();
      // The bitmap is acquired last, after all buffer reads, through the owner reached via
      // container.
      this.bitmap = this.container.owner.resources.imageCache.acquire(pageIndex, bitmapIndex, false);
   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      SpriteLayer origin = (SpriteLayer)source;
      this.colorIndex = origin.colorIndex;
      this.frameIndex = origin.frameIndex;
      this.flipMode = origin.flipMode;
      this.alpha = origin.alpha;
      this.bitmap = origin.bitmap;
      // This is the same Rect instance, so changing sourceRect fields on one layer changes the
      // other.
      this.sourceRect = origin.sourceRect;
   }
}
