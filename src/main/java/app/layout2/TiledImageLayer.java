/*
 * Draws transformed text in two colours within the element's bounds. When tiled is set and the
 * text is wider than the bounds, it scrolls the text left inside a clip, moving offset by
 * stepWidth on each render and wrapping it. readLayout decodes the settings. copyFrom also copies
 * the current scroll offset, so a copy continues from the same position.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;

public final class TiledImageLayer extends LayoutElement {
   public Text image;
   public int originX;
   public int originY;
   public int mode;
   public byte opacity;
   public short frameIndex;
   public boolean tiled;
   public short stepWidth;
   /**
    * Current horizontal scroll position relative to bounds.x; only render in tiled mode changes
    * it.
    */
   public short offset;

   public TiledImageLayer() {
   }

   TiledImageLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      TiledImageLayer copy = new TiledImageLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect bounds = this.computeBounds(anchorX, anchorY, width, height);
      // Sets the font on Canvas2 before measuring, so measureText below uses this layer's
      // frameIndex.
      Canvas2.setFont(this.frameIndex);
      Text source = this.container.owner.resources.applyTransform(this.image);
      if (this.tiled) {
         // save, clip and restore keep the scrolled text inside the bounds and remove the clip
         // before later layers draw.
         canvas.save();
         canvas.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
         int cycleWidth = Canvas2.measureText(source);
         // Text no wider than the bounds is drawn in place, and offset stays unchanged.
         if (cycleWidth > bounds.width) {
            int firstColor = Canvas2.blend(style, this.originX);
            int secondColor = Canvas2.blend(style, this.originY);
            canvas.drawTextAligned(source, firstColor, secondColor, this.offset + bounds.x, bounds.y, cycleWidth, bounds.height, this.mode, this.opacity);
            // Scroll left each frame and wrap back to the right edge once fully out of view
            this.offset = (short)(this.offset - this.stepWidth);
            // Example: text 120 wide, bounds 80 wide, step 1. Offset goes 0, -1, and so on; at
            // -120 the text's right end reaches bounds.x, so offset resets to 80, just past the
            // right edge.
            if (this.offset <= -cycleWidth) {
               this.offset = (short)bounds.width;
            }
         } else {
            int firstColor = Canvas2.blend(style, this.originX);
            int secondColor = Canvas2.blend(style, this.originY);
            canvas.drawTextAligned(source, firstColor, secondColor, bounds.x, bounds.y, bounds.width, bounds.height, this.mode, this.opacity);
         }

         canvas.restore();
      } else {
         int firstColor = Canvas2.blend(style, this.originX);
         int secondColor = Canvas2.blend(style, this.originY);
         canvas.drawTextAligned(source, firstColor, secondColor, bounds.x, bounds.y, bounds.width, bounds.height, this.mode, this.opacity);
      }

   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      this.image = meta.readAd();
      // One byte picks one of four fixed mode values, the same mapping as AnimatedLayer's
      // frameCount; any other byte gives 0.
      switch(meta.readByte()) {
      case 1:
         this.mode = 256;
         break;
      case 2:
         this.mode = 495;
         break;
      case 3:
         this.mode = 170;
         break;
      case 4:
         this.mode = '耀';
         break;
      default:
         this.mode = 0;
      }

      this.opacity = meta.readByte();
      this.frameIndex = meta.readShort();
      this.originX = Canvas2.packColor(meta.readByte(), meta.readByte(), meta.readByte(), meta.readByte());
      this.originY = Canvas2.packColor(meta.readByte(), meta.readByte(), meta.readByte(), meta.readByte());
      // Bit 1 turns scrolling on; bit 2 means a step value follows, and without it the step is 1.
      byte flags = meta.readByte();
      if ((flags & 1) != 0) {
         this.tiled = true;
      } else {
         this.tiled = false;
      }

      if ((flags & 2) != 0) {
         this.stepWidth = meta.readShort();
      } else {
         this.stepWidth = 1;
      }

   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      TiledImageLayer origin = (TiledImageLayer)source;
      this.image = origin.image;
      this.originX = origin.originX;
      this.originY = origin.originY;
      this.mode = origin.mode;
      this.opacity = origin.opacity;
      this.frameIndex = origin.frameIndex;
      this.tiled = origin.tiled;
      this.stepWidth = origin.stepWidth;
      this.offset = origin.offset;
   }
}
