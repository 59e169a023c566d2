/*
 * Draws one cached image inside the element's laid-out rectangle, at a stored orientation, either
 * centred or pinned to one edge on each axis by anchorFlags. readLayout parses the shared geometry
 * through the base class, then this element's own bytes, and then fetches the image from the
 * owner's image cache.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.resource.loader.ResourceBuffer;

public final class CenteredImageElement extends LayoutElement {
    public byte orientation;
    public byte anchorFlags;
    public Response image;

    CenteredImageElement(UiWindow container) {
        super(container);
    }

    public CenteredImageElement() {
    }

    @Override
    final LayoutElement cloneFor(UiWindow window) {
        CenteredImageElement centeredElem = new CenteredImageElement();
        centeredElem.container = window;
        centeredElem.copyFrom(this);
        return centeredElem;
    }

    @Override
    final void render(Canvas2 canvas, int x, int y, int parentWidth, int parentHeight, int alpha) {
        Rect bounds = computeBounds(x, y, parentWidth, parentHeight);
        int imgW, imgH;
        // Orientations from 4 on are rotated, so width and height swap.
        if (orientation < 4) {
            imgW = image.getWidth();
            imgH = image.getHeight();
        } else {
            imgW = image.getHeight();
            imgH = image.getWidth();
        }
        // Bit 4 puts the image's left edge on the bounds and bit 8 its right edge; otherwise the
        // image is centred. With bounds x 10, width 100 and an image 40 wide, the centre lands at
        // 30, 90 or 60. Bits 16 and 32 do the same vertically.
        int cx = bounds.x + ((anchorFlags & 4) != 0 ? imgW >> 1 : (anchorFlags & 8) != 0 ? (imgW >> 1) + (bounds.width - imgW) : bounds.width >> 1);
        int cy = bounds.y + ((anchorFlags & 16) != 0 ? imgH >> 1 : (anchorFlags & 32) != 0 ? (imgH >> 1) + (bounds.height - imgH) : bounds.height >> 1);
        canvas.drawOriented(image, cx, cy, orientation, 10000, 10000, alpha);
    }

    @Override
    final void readLayout(ResourceBuffer buf) {
        super.readLayout(buf);
        // The fields are read in fixed stream order: source byte, image id, orientation, then
        // anchor flags. The container must already be set, because the image is looked up through
        // container.owner.
        byte source = buf.readByte();
        short imageId = buf.readShort();
        orientation = buf.readByte();
        anchorFlags = buf.readByte();
        image = container.owner.resources.imageCache.acquire(source, imageId, false);
    }

    @Override
    final void copyFrom(LayoutElement other) {
        super.copyFrom(other);
        CenteredImageElement source = (CenteredImageElement) other;
        orientation = source.orientation;
        anchorFlags = source.anchorFlags;
        image = source.image;
    }
}
