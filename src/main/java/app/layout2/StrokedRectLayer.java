/*
 * Outlines the element's bounds with canvas.strokeRect. It passes a corner style byte and a colour
 * packed from four buffer bytes, blended with the draw style on each render.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.resource.loader.ResourceBuffer;

public final class StrokedRectLayer extends LayoutElement {
   public int colorIndex;
   public byte cornerStyle;

   public StrokedRectLayer() {
   }

   StrokedRectLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      StrokedRectLayer copy = new StrokedRectLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect rect = this.computeBounds(anchorX, anchorY, width, height);
      canvas.strokeRect(rect.x, rect.y, rect.width, rect.height, this.cornerStyle, Canvas2.blend(style, this.colorIndex));
   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      this.colorIndex = Canvas2.packColor(meta.readByte(), meta.readByte(), meta.readByte(), meta.readByte());
      // The corner style byte comes right after the four colour bytes in the buffer.
      this.cornerStyle = meta.readByte();
   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      StrokedRectLayer origin = (StrokedRectLayer)source;
      this.colorIndex = origin.colorIndex;
      // Both fields are plain values, so the copy shares no state with the origin.
      this.cornerStyle = origin.cornerStyle;
   }
}
