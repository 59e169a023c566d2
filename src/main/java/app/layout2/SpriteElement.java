/*
 * Draws a cached image centred in the element's rectangle, with rotation, mirroring, per-axis
 * scale and a tint blended with the draw alpha. In the stream, a flag byte says which optional
 * values follow, and a second flag byte covers frame, tint mode and blend mode. Absent values take
 * fixed defaults. The image is fetched only after every byte is read.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.resource.loader.ResourceBuffer;

public final class SpriteElement extends LayoutElement {
    public Response image;
    public int rotation;
    public boolean mirrored;
    public int scaleX;
    public int scaleY;
    public int tint;
    public short frameIndex;
    public byte tintMode;
    public byte blendMode;

    SpriteElement(UiWindow container) {
        super(container);
    }

    public SpriteElement() {
    }

    @Override
    final LayoutElement cloneFor(UiWindow window) {
        SpriteElement spriteElem = new SpriteElement();
        spriteElem.container = window;
        spriteElem.copyFrom(this);
        return spriteElem;
    }

    @Override
    final void render(Canvas2 canvas, int x, int y, int parentWidth, int parentHeight, int alpha) {
        Rect bounds = computeBounds(x, y, parentWidth, parentHeight);
        Response img = image;
        // The centre uses half the width and height. For example, bounds 10, 20, 100, 50 give a
        // centre at 60, 45.
        int cx = bounds.x + (bounds.width >> 1);
        int cy = bounds.y + (bounds.height >> 1);
        int rot = rotation;
        boolean mirror = mirrored;
        int sx = scaleX;
        int sy = scaleY;
        int tintColor = Canvas2.blend(alpha, tint);
        canvas.drawSprite(img, cx, cy, rot, mirror, sx, sy, tintColor);
    }

    @Override
    final void readLayout(ResourceBuffer buf) {
        super.readLayout(buf);
        byte source = buf.readByte();
        short imgId = buf.readShort();
        byte flags0 = buf.readByte();
        if ((flags0 & 1) != 0) {
            rotation = buf.readInt();
        } else {
            rotation = 0;
        }
        if ((flags0 & 2) != 0) {
            mirrored = true;
        } else {
            mirrored = false;
        }
        if ((flags0 & 4) != 0) {
            scaleX = buf.readInt();
        } else {
            // Without a stored value each scale defaults to 10000.
            scaleX = 10000;
        }
        if ((flags0 & 8) != 0) {
            scaleY = buf.readInt();
        } else {
            scaleY = 10000;
        }
        // A missing channel defaults to byte -1, that is 0xFF. An alpha of 0x80 alone gives tint
        // 0x80FFFFFF, and no channel bytes give 0xFFFFFFFF. The masks strip the sign extension of
        // each byte.
        byte a = (flags0 & 16) != 0 ? buf.readByte() : (byte) -1;
        byte r = (flags0 & 32) != 0 ? buf.readByte() : (byte) -1;
        byte g = (flags0 & 64) != 0 ? buf.readByte() : (byte) -1;
        byte b = (flags0 & 128) != 0 ? buf.readByte() : (byte) -1;
        tint = (a << 24) & ~0xFFFFFF | (r << 16) & 0xFF0000 | (g << 8) & 0xFF00 | (b & 0xFF);
        // This second flag byte is always present, even when the first is zero.
        byte flags1 = buf.readByte();
        if ((flags1 & 1) != 0) {
            frameIndex = buf.readShort();
        } else {
            frameIndex = 0;
        }
        if ((flags1 & 2) != 0) {
            tintMode = buf.readByte();
        } else {
            tintMode = 0;
        }
        if ((flags1 & 4) != 0) {
            blendMode = buf.readByte();
        } else {
            blendMode = 0;
        }
        // The cache lookup comes after all reads and needs container to be set already.
        image = container.owner.resources.imageCache.acquire(source, imgId, false);
    }

    @Override
    final void copyFrom(LayoutElement other) {
        super.copyFrom(other);
        SpriteElement source = (SpriteElement) other;
        rotation = source.rotation;
        mirrored = source.mirrored;
        scaleX = source.scaleX;
        scaleY = source.scaleY;
        tint = source.tint;
        frameIndex = source.frameIndex;
        tintMode = source.tintMode;
        blendMode = source.blendMode;
        image = source.image;
    }
}
