/*
 * Draws text with a font chosen from the owner's frame lists, aligned within the bounds with no
 * flags and fixed 10000 limits. Unlike the other layers, it passes style straight through as the
 * colour argument rather than blending it. copyFrom gives each copy its own Text.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;

public final class TextLayer extends LayoutElement {
   public Text text;
   public byte align;
   public byte fontIndex;
   public int size;

   public TextLayer() {
      // Only this constructor sets size to 1. cloneFor uses it and then copies size from the
      // source.
      this.size = 1;
   }

   TextLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      TextLayer copy = new TextLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   // Stores the message with every character shifted down by (offset - 1)
   public final void setShiftedText(Text message, char offset) {
      char[] buffer = new char[message.value.length()];

      for(int i = 0; i < message.length(); ++i) {
         buffer[i] = (char)(message.charAt(i) - offset + 1);
      }

      // Writes into the existing Text, which readLayout or copyFrom must already have set.
      // Example: with offset '0', '3' (51) becomes 51 - 48 + 1 = 4.
      this.text.value = String.valueOf(buffer);
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect rect = this.computeBounds(anchorX, anchorY, width, height);
      canvas.drawFlow(this.container.owner.getFrames(this.fontIndex), this.size, this.text, rect.x, rect.y, rect.width, rect.height, this.align, 0, 10000, 10000, style);
   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      this.text = meta.readAd();
      this.align = meta.readByte();
      this.fontIndex = meta.readByte();
   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      TextLayer origin = (TextLayer)source;
      // A separate Text, so setShiftedText on the copy leaves the origin alone.
      this.text = new Text(origin.text.value);
      this.align = origin.align;
      this.fontIndex = origin.fontIndex;
      this.size = origin.size;
   }
}
