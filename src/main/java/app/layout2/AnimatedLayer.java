/*
 * Draws a text pager inside the element's bounds and rebuilds it only when the transformed text or
 * the bounds change. readLayout fills the settings from a resource buffer, and render turns them
 * into the pager's options. copyFrom and cloneFor duplicate those settings for another window but
 * drop the built pager, so each copy builds its own on its first draw. lastName and animation
 * carry the cache from one draw to the next.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.resource.loader.ResourceBuffer;

public final class AnimatedLayer extends LayoutElement {
   public Text name;
   public int frameWidth;
   public int frameHeight;
   public int frameCount;
   public byte direction;
   public short lineSpacing;
   public short speed;
   public TextPager animation;
   // The look its screen picks: the blacklist menu sets the sign of its entry count. Drawing does
   // not read it yet.
   public int displayMode;
   /**
    * Text the current pager was laid out from; each render compares it with the freshly
    * transformed name.
    */
   Text lastName = new Text();

   public AnimatedLayer() {
   }

   AnimatedLayer(UiWindow owner) {
      super(owner);
   }

   @Override
   final LayoutElement cloneFor(UiWindow newContainer) {
      AnimatedLayer copy = new AnimatedLayer();
      copy.container = newContainer;
      copy.copyFrom(this);
      return copy;
   }

   @Override
   final void render(Canvas2 canvas, int anchorX, int anchorY, int width, int height, int style) {
      Rect bounds = this.computeBounds(anchorX, anchorY, width, height);
      // The name goes through the owner's resource transform on every draw, so the cache check
      // compares the transformed result, not the raw field.
      Text source = this.container.owner.resources.applyTransform(this.name);
      // Rebuild the pager when the text or the available size changed
      if(!this.lastName.matches(source) || this.animation == null || this.animation.contentWidth != bounds.width || this.animation.viewHeight != bounds.height) {
         this.lastName = source;
         this.animation = new TextPager();
         this.animation.setSize(bounds.width, bounds.height);
         // Speed goes first and two zeros fill the next two options. frameWidth and frameHeight
         // hold packed colours from readLayout, not pixel sizes.
         this.animation.setOptions(this.speed, 0, 0, this.frameWidth, this.frameHeight, this.frameCount, this.direction, this.lineSpacing);
         this.animation.layoutText(source);
      }

      // Touch handling and density are applied on every draw, after any rebuild, so a newly built
      // pager gets them too.
      this.animation.handleTouch();
      this.animation.density = style;
      this.animation.draw(canvas, bounds.x, bounds.y);
   }

   @Override
   final void readLayout(ResourceBuffer meta) {
      super.readLayout(meta);
      this.name = meta.readAd();
      // One byte picks one of four fixed frameCount values; any other byte, including 0, gives 0.
      switch(meta.readByte()) {
      case 1:
         this.frameCount = 256;
         break;
      case 2:
         this.frameCount = 495;
         break;
      case 3:
         this.frameCount = 170;
         break;
      case 4:
         this.frameCount = '耀';
         break;
      default:
         this.frameCount = 0;
      }

      // The read order is the buffer's layout: name, count selector, direction, spacing, two
      // four-byte colours, speed.
      this.direction = meta.readByte();
      this.lineSpacing = meta.readShort();
      this.frameWidth = Canvas2.packColor(meta.readByte(), meta.readByte(), meta.readByte(), meta.readByte());
      this.frameHeight = Canvas2.packColor(meta.readByte(), meta.readByte(), meta.readByte(), meta.readByte());
      this.speed = meta.readShort();
   }

   @Override
   final void copyFrom(LayoutElement source) {
      super.copyFrom(source);
      AnimatedLayer origin = (AnimatedLayer)source;
      this.name = origin.name;
      this.frameWidth = origin.frameWidth;
      this.frameHeight = origin.frameHeight;
      this.frameCount = origin.frameCount;
      this.direction = origin.direction;
      this.lineSpacing = origin.lineSpacing;
      this.speed = origin.speed;
      // Clearing the pager makes the copy build its own. lastName is left as it is, but the null
      // check in render forces the rebuild anyway.
      this.animation = null;
   }
}
