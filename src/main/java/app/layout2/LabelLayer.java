/*
 * Draws a text block with a font from the owner's frame lists, using settings read from a buffer
 * in which bitmask bytes mark which optional fields are present. readLayout decodes them and
 * render hands text, bounds, alignment, flags, limits and the blended colour to canvas.drawFlow.
 * copyFrom gives the copy its own Text, so setText on one layer leaves the other unchanged.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;

public final class LabelLayer extends LayoutElement {
   Text text;
   public byte fontIndex;
   public byte align;
   public byte flags;
   public int width;
   public int height;
   public int color;
   public short shadowOffset;
   public byte outlineWidth;
   public byte outlineStyle;

   public LabelLayer() {
   }

   LabelLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      LabelLayer copy = new LabelLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   // Stores the message with every character shifted so that '0' becomes 1
   public final void setText(Text message) {
      char[] buffer = new char[message.value.length()];

      for(int i = 0; i < message.length(); ++i) {
         // Worked example: '5' (53) becomes 53 - 48 + 1 = 6.
         buffer[i] = (char)(message.charAt(i) - 48 + 1);
      }

      // Writes into the existing Text object, so readLayout or copyFrom must already have set
      // text.
      this.text.value = String.valueOf(buffer);
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect rect = this.computeBounds(anchorX, anchorY, width, height);
      ObjectList font = this.container.owner.getFrames(this.fontIndex);
      Text value = this.text;
      int x = rect.x;
      int y = rect.y;
      int textWidth = rect.width;
      int textHeight = rect.height;
      byte alignment = this.align;
      byte flag = this.flags;
      int maxWidth = this.width;
      int maxHeight = this.height;
      int colorValue = Canvas2.blend(style, this.color);
      short offset = this.shadowOffset;
      byte outline = this.outlineWidth;
      byte effect = this.outlineStyle;
      // The size argument is fixed at 1.
      canvas.drawFlow(font, 1, value, x, y, textWidth, textHeight, alignment, flag, maxWidth, maxHeight, colorValue);
   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      // As a byte, -1 is 0xFF, so each absent colour channel ends up fully set.
      byte unsetByte = -1;
      super.readLayout(meta);
      this.text = meta.readAd();
      this.align = meta.readByte();
      this.fontIndex = meta.readByte();
      // First mask, low bit to high: flags, width, height, the four colour channels, shadow
      // offset. Present fields are read in exactly this order, so the order of these checks must
      // match the buffer.
      byte masks0 = meta.readByte();
      if ((masks0 & 1) != 0) {
         this.flags = meta.readByte();
      } else {
         this.flags = 0;
      }

      if ((masks0 & 2) != 0) {
         this.width = meta.readInt();
      } else {
         // Absent limits default to 10000, the same limit TextLayer always passes.
         this.width = 10000;
      }

      if ((masks0 & 4) != 0) {
         this.height = meta.readInt();
      } else {
         this.height = 10000;
      }

      byte a = (masks0 & 8) != 0 ? meta.readByte() : unsetByte;
      byte r = (masks0 & 16) != 0 ? meta.readByte() : unsetByte;
      byte g = (masks0 & 32) != 0 ? meta.readByte() : unsetByte;
      byte b = (masks0 & 64) != 0 ? meta.readByte() : unsetByte;
      // Packs the channels as 0xAARRGGBB, and the masks strip sign extension from the bytes.
      // Example: only r present as 0x20 gives 0xFF20FFFF.
      this.color = a << 24 & -16777216 | r << 16 & 16711680 | g << 8 & '\uff00' | b & 255;
      if ((masks0 & 128) != 0) {
         this.shadowOffset = meta.readShort();
      } else {
         this.shadowOffset = 0;
      }

      // Second mask: bit 1 gates the outline width and bit 2 the outline style; absent values are
      // 0.
      byte mask1 = meta.readByte();
      if ((mask1 & 1) != 0) {
         this.outlineWidth = meta.readByte();
      } else {
         this.outlineWidth = 0;
      }

      if ((mask1 & 2) != 0) {
         this.outlineStyle = meta.readByte();
      } else {
         this.outlineStyle = 0;
      }

   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      LabelLayer origin = (LabelLayer)source;
      // A new Text, so setText on the copy does not change the origin.
      this.text = new Text(origin.text.value);
      this.align = origin.align;
      this.fontIndex = origin.fontIndex;
      this.flags = origin.flags;
      this.width = origin.width;
      this.height = origin.height;
      this.color = origin.color;
      this.shadowOffset = origin.shadowOffset;
      this.outlineWidth = origin.outlineWidth;
      this.outlineStyle = origin.outlineStyle;
   }
}
