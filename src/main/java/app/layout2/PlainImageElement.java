/*
 * Draws one cached image over the element's whole rectangle through drawTiled, placed by
 * anchorFlags with no flips. The draw alpha is passed straight through. readLayout reads origin,
 * index and anchor bytes after the base geometry, then fetches the image from the owner's cache.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.resource.loader.ResourceBuffer;

public final class PlainImageElement extends LayoutElement {
    public byte anchorFlags;
    public Response image;

    PlainImageElement(UiWindow owner) {
        super(owner);
    }

    public PlainImageElement() {
    }

    @Override
    final LayoutElement cloneFor(UiWindow window) {
        PlainImageElement element = new PlainImageElement();
        element.container = window;
        element.copyFrom(this);
        return element;
    }

    @Override
    final void render(Canvas2 canvas, int px, int py, int parentWidth, int parentHeight, int alpha) {
        Rect bounds = computeBounds(px, py, parentWidth, parentHeight);
        int imgX = bounds.x;
        int imgY = bounds.y;
        int imgWidth = bounds.width;
        int imgHeight = bounds.height;
        // Unlike TextureElement, the last argument here is the raw alpha, not a blended tint.
        canvas.drawTiled(image, imgX, imgY, imgWidth, imgHeight, anchorFlags, false, false, alpha);
    }

    @Override
    final void readLayout(ResourceBuffer buf) {
        super.readLayout(buf);
        byte origin = buf.readByte();
        short imageIndex = buf.readShort();
        anchorFlags = buf.readByte();
        // The container must be set before this runs, because the lookup goes through
        // container.owner.
        image = container.owner.resources.imageCache.acquire(origin, imageIndex, false);
    }

    @Override
    final void copyFrom(LayoutElement other) {
        super.copyFrom(other);
        PlainImageElement otherImg = (PlainImageElement) other;
        anchorFlags = otherImg.anchorFlags;
        image = otherImg.image;
    }
}
