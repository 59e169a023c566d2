/*
 * Draws a cached image over the element's rectangle through drawTiled, with an alignment byte,
 * optional horizontal and vertical flips, and a tint blended with the draw alpha. The stream holds
 * the source and id, then a flag byte for alignment, flips, four tint channels and frame index. A
 * second flag byte follows for tint mode and blend mode.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.resource.loader.ResourceBuffer;

public final class TextureElement extends LayoutElement {
    public Response image;
    /**
     * This alignment goes only to drawTiled; the base alignFlags drives computeBounds.
     */
    public byte alignFlags2;
    public boolean flipX;
    public boolean flipY;
    public int tint;
    public short frameIndex;
    public byte tintMode;
    public byte blendMode;

    TextureElement(UiWindow container) {
        super(container);
    }

    public TextureElement() {
    }

    @Override
    final LayoutElement cloneFor(UiWindow window) {
        TextureElement textureElem = new TextureElement();
        textureElem.container = window;
        textureElem.copyFrom(this);
        return textureElem;
    }

    @Override
    final void render(Canvas2 canvas, int x, int y, int parentWidth, int parentHeight, int alpha) {
        Rect bounds = computeBounds(x, y, parentWidth, parentHeight);
        Response img = image;
        int bx = bounds.x;
        int by = bounds.y;
        int bw = bounds.width;
        int bh = bounds.height;
        byte align = alignFlags2;
        boolean flipHorz = flipX;
        boolean flipVert = flipY;
        int tintColor = Canvas2.blend(alpha, tint);
        canvas.drawTiled(img, bx, by, bw, bh, align, flipHorz, flipVert, tintColor);
    }

    @Override
    final void readLayout(ResourceBuffer buf) {
        super.readLayout(buf);
        byte source = buf.readByte();
        short imgId = buf.readShort();
        // Unlike SpriteElement, the image is fetched right after its id, before the flag bytes are
        // read.
        image = container.owner.resources.imageCache.acquire(source, imgId, false);
        byte flags0 = buf.readByte();
        if ((flags0 & 1) != 0) {
            alignFlags2 = buf.readByte();
        } else {
            alignFlags2 = 0;
        }
        if ((flags0 & 2) != 0) {
            flipX = true;
        } else {
            flipX = false;
        }
        if ((flags0 & 4) != 0) {
            flipY = true;
        } else {
            flipY = false;
        }
        // Bits 8, 16, 32 and 64 carry alpha, red, green and blue; an absent channel is 0xFF. Red
        // 0x40 alone gives tint 0xFF40FFFF.
        byte a = (flags0 & 8) != 0 ? buf.readByte() : (byte) -1;
        byte r = (flags0 & 16) != 0 ? buf.readByte() : (byte) -1;
        byte g = (flags0 & 32) != 0 ? buf.readByte() : (byte) -1;
        byte b = (flags0 & 64) != 0 ? buf.readByte() : (byte) -1;
        tint = (a << 24) & ~0xFFFFFF | (r << 16) & 0xFF0000 | (g << 8) & 0xFF00 | (b & 0xFF);
        if ((flags0 & 128) != 0) {
            frameIndex = buf.readShort();
        } else {
            frameIndex = 0;
        }
        // The second flag byte is always present.
        byte flags1 = buf.readByte();
        if ((flags1 & 1) != 0) {
            tintMode = buf.readByte();
        } else {
            tintMode = 0;
        }
        if ((flags1 & 2) != 0) {
            blendMode = buf.readByte();
        } else {
            blendMode = 0;
        }
    }

    @Override
    final void copyFrom(LayoutElement other) {
        super.copyFrom(other);
        TextureElement source = (TextureElement) other;
        image = source.image;
        alignFlags2 = source.alignFlags2;
        flipX = source.flipX;
        flipY = source.flipY;
        tint = source.tint;
        frameIndex = source.frameIndex;
        tintMode = source.tintMode;
        blendMode = source.blendMode;
    }
}
