/*
 * Draws one one-pixel line at an edge or at the centre of the element's bounds, chosen by
 * edgeMask. The colour is packed from four buffer bytes and blended with the draw style on each
 * render.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.resource.loader.ResourceBuffer;

public final class EdgeLineLayer extends LayoutElement {
   public int paletteIndex;
   /**
    * Only the exact values 1, 2, 4, 8, 16 and 32 draw anything; combined bits or any other value
    * draw nothing.
    */
   public byte edgeMask;

   public EdgeLineLayer() {
   }

   EdgeLineLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      EdgeLineLayer copy = new EdgeLineLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect bounds = this.computeBounds(anchorX, anchorY, width, height);
      int color = Canvas2.blend(style, this.paletteIndex);
      switch(this.edgeMask) {
      case 1:
         // Vertical centre line at the floor of the midpoint of the first and last column, e.g.
         // x=10, width=5 gives (10+14)/2 = 12.
         canvas.fillRect((bounds.x + (bounds.x + bounds.width) - 1) / 2, bounds.y, 1, bounds.height, color);
         break;
      case 2:
         // Horizontal centre line, worked the same way, e.g. y=0, height=4 gives (0+3)/2 = 1.
         canvas.fillRect(bounds.x, (bounds.y + (bounds.y + bounds.height) - 1) / 2, bounds.width, 1, color);
         break;
      case 4:
         canvas.fillRect(bounds.x, bounds.y, 1, bounds.height, color);
         break;
      case 8:
         // Right and bottom lines sit on the last pixel inside the bounds, which is why 1 is
         // subtracted.
         canvas.fillRect((bounds.x + bounds.width) - 1, bounds.y, 1, bounds.height, color);
         break;
      case 16:
         canvas.fillRect(bounds.x, bounds.y, bounds.width, 1, color);
         break;
      case 32:
         canvas.fillRect(bounds.x, (bounds.y + bounds.height) - 1, bounds.width, 1, color);
      }

   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      this.paletteIndex = Canvas2.packColor(meta.readByte(), meta.readByte(), meta.readByte(), meta.readByte());
      this.edgeMask = meta.readByte();
   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      EdgeLineLayer origin = (EdgeLineLayer)source;
      this.paletteIndex = origin.paletteIndex;
      this.edgeMask = origin.edgeMask;
   }
}
