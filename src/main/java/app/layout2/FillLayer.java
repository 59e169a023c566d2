/*
 * Fills the element's bounds with one solid colour. The colour is packed from four buffer bytes
 * when loading and blended with the draw style on each render; copies carry only that colour
 * value.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.resource.loader.ResourceBuffer;

public final class FillLayer extends LayoutElement {
   public int colorIndex;

   public FillLayer() {
   }

   FillLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      FillLayer copy = new FillLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect bounds = this.computeBounds(anchorX, anchorY, width, height);
      // Blending happens at draw time, so colorIndex keeps the unblended colour as loaded.
      int color = Canvas2.blend(style, this.colorIndex);
      canvas.fillRect(bounds.x, bounds.y, bounds.width, bounds.height, color);
   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      this.colorIndex = Canvas2.packColor(meta.readByte(), meta.readByte(), meta.readByte(), meta.readByte());
   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      FillLayer origin = (FillLayer)source;
      this.colorIndex = origin.colorIndex;
   }
}
