/*
 * Keeps one on-screen instance of a shared SpriteFile: its animation, frame and facing, a
 * fixed-point position with velocity, and the bounding box of the current frame's parts. Selecting
 * a frame reads the animation's mask byte, which picks a DirectionSet from stage.layers. That
 * set's groupId and the facing then pick the part list, and the box is rebuilt only when the mask
 * or the facing changes. Frame changes take effect only once the stage reports it is loaded, so
 * create records sprites of an unloaded stage in its instance list. Drawing hands the current
 * state to the stage and takes the rotating path when the static SpriteHeader.version is 10 or
 * more.
 */
package app.sprite;

import engine.BaseRenderer;
import app.mathutil.ByteReader;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;

public final class Sprite extends BaseRenderer {

    /**
     * Position in fixed-point units. The pixel setters store fix = screen << 6, so screen 5
     * becomes 320, and screenX/Y/Z are refreshed through FixedMath.toInt whenever a fix value
     * moves.
     */
    public int fixX;
    public int fixY;
    public int fixZ;
    public int screenX;
    public int screenY;
    public int screenZ;
    /**
     * Per-step velocity that stepVelocity and stepWithDepth add directly to fixX, fixY and fixZ,
     * in the same fixed-point units.
     */
    public short velX;
    public short velY;
    public short velZ;
    /**
     * Copied from the stage's trackCount and trackFlags in create.
     */
    public byte blendA;
    public byte blendB;
    public byte stepA;
    public byte stepB;
    public boolean flipX;
    public boolean flipY;
    /**
     * Index into stage.frames, taken from the current DirectionSet's groupId in selectFrame.
     */
    public short partIndex;
    public short animIndex;
    /**
     * Frame within the animation; valid values run from 0 to the length of that animation's mask
     * bytes minus one.
     */
    public short frameIndex;
    public SpriteFile stage;
    /**
     * Slot list for the current group and facing; its first Margin decides whether bounds are
     * recomputed.
     */
    public ObjectList frameList;
    public ByteReader tileRows;
    public ObjectList cellGrid;
    public IntList cellRows;
    /**
     * Box covering every part of the current frame in part-offset coordinates; selectFrame
     * rewrites it.
     */
    public Rect bounds;
    /**
     * Facing 0 to 7, indexing the eight lists of a DirectionSet and the rows of
     * SpriteHeader.rotationTable; -1 until a frame is first selected.
     */
    public byte direction;
    public int tick;
    /**
     * Scale where 10000 means unscaled, passed to drawRotated; drawScaled multiplies it by
     * num/den.
     */
    public int scaleX;
    public int scaleY;
    public int lastFrame;
    public short phase;
    public byte loopA;
    public byte loopB;
    /**
     * toggleMirror swaps this between 1 and 3 and leaves other values alone.
     */
    public byte mirrorMode;
    public int extraValue;
    public boolean visible;
    public int spareY;
    // ARGB tint a caller sets before drawing (-1: none)
    public int color = -1;

    /**
     * Sets defaults: no facing (-1), unit scale 10000, lastFrame -1 and mirror mode 1. The stage
     * and the per-stage buffers come from create.
     */
    public Sprite() {
        this.bounds = new Rect();
        this.direction = -1;
        this.tick = 0;
        this.scaleX = 10000;
        this.scaleY = 10000;
        this.lastFrame = -1;
        this.phase = (short)0;
        this.loopA = (byte)0;
        this.loopB = (byte)0;
        this.mirrorMode = (byte)1;
        this.visible = true;
    }

    /**
     * Holds the stage's lock for the whole setup, so the loaded check, the instance list and the
     * counts are read together. Buffers are allocated only for counts above zero and stay null
     * otherwise.
     */
    public static Sprite create(SpriteFile stage) {
        Sprite sprite = new Sprite();
        synchronized (stage) {
            // An unloaded stage keeps the sprite in its instance list, which is created on first
            // use; a loaded stage does not record it.
            if (!stage.isLoaded()) {
                if (stage.instances == null) {
                    stage.instances = new ObjectList();
                }
                stage.instances.add(sprite);
            }
            sprite.stage = stage;
            if (sprite.stage.blockCount > 0) {
                sprite.tileRows = new ByteReader(sprite.stage.blockCount);
            }
            if (sprite.stage.extraCount > 0) {
                sprite.cellGrid = new ObjectList(sprite.stage.extraCount);
            }
            if (sprite.stage.extraLayerCount > 0) {
                sprite.cellRows = new IntList(sprite.stage.extraLayerCount);
            }
            sprite.blendA = sprite.stage.trackCount;
            sprite.blendB = sprite.stage.trackFlags;
            // Selects animation 0, frame 0 and facing 0 at once when the stage is loaded.
            // Otherwise the sprite keeps direction -1 and has no frame list.
            sprite.refreshIfActive(0, 0, 0);
        }
        return sprite;
    }

    /**
     * Gate for every frame or facing change: when the stage is unloaded the call does nothing and
     * all indices stay as they were.
     */
    private void refreshIfActive(int anim, int frame, int dir) {
        if (stage.isLoaded()) {
            selectFrame(anim, frame, dir);
        }
    }

    /**
     * Keeps the animation and facing and changes only the frame.
     */
    public final void setFrameIndex(int frame) {
        setFrame(animIndex, frame);
    }

    public final void setFrame(int anim, int frame) {
        refreshIfActive(anim, frame, direction);
    }

    /**
     * Reads the mask bytes of the current animation and of anim; each byte, 0 to 255 after & 0xFF,
     * names a DirectionSet in stage.layers. Preconditions: frame must lie within anim's mask bytes
     * and dir within the eight direction lists.
     */
    public final void selectFrame(int anim, int frame, int dir) {
        // The old mask must be read from animIndex before animIndex is overwritten below.
        ByteReader mask = (ByteReader) stage.maskData.get(animIndex);
        short oldFrame = frameIndex;
        int oldMask = mask.bytes[oldFrame] & 0xFF;
        byte oldDirection = direction;
        int newMask = ((ByteReader) stage.maskData.get(anim)).bytes[frame] & 0xFF;
        animIndex = (short) anim;
        frameIndex = (short) frame;
        direction = (byte) dir;
        // The same mask and facing mean the same part layout, so the part lists and box are kept;
        // for example, frames 3 and 4 that both have mask 2 skip the rebuild.
        if (!(newMask == oldMask && direction == oldDirection)) {
            partIndex = (byte) ((DirectionSet) stage.layers.get(newMask)).groupId;
            frameList = (ObjectList) ((SlotPanel) stage.frames.get(partIndex)).slots.get(dir);
            // An empty list or a first Margin with index -1 keeps the previous layout's bounds.
            if (frameList.size() > 0 && ((Margin) frameList.get(0)).index != -1) {
                int minX = Integer.MAX_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int maxY = Integer.MIN_VALUE;
                // Grow the bounding box part by part; bounds hold the box so far.
                for (int index = ((DirectionSet) stage.layers.get(newMask)).frameCount - 1; index >= 0; index--) {
                    // Parts come from the same DirectionSet's list for dir and are walked from
                    // frameCount-1 down to 0; with frameCount 0 the bounds stay unchanged.
                    SpritePart part = (SpritePart) ((ObjectList) ((DirectionSet) stage.layers.get(newMask)).directionFrames.get(dir)).get(index);
                    // Image width and height come from stage.imageRefs at the part's imageIndex.
                    Response response = (Response) stage.imageRefs.get(part.imageIndex);
                    int left;
                    int top;
                    int right;
                    // From version 10 the part offset is its centre and scale and rotation apply;
                    // earlier versions treat the offset as the top-left corner.
                    if (SpriteHeader.version >= 10) {
                        int px = part.offsetX;
                        int py = part.offsetY;
                        if (part.rotation % 900000 == 0) {
                            // Rotation is a multiple of 900000: the extents stay axis-aligned.
                            int halfW = (response.getWidth() * part.scaleX / 10000 + 1) / 2;
                            int halfH = (response.getHeight() * part.scaleY / 10000 + 1) / 2;
                            int bottom;
                            // Width and height keep their axes only for transformType below 4 at a
                            // multiple of 1800000. A quarter-turn remainder or a transform of 4 or
                            // more swaps them: halfW 16 and halfH 8 at rotation 900000 span 8 left
                            // and right and 16 up and down.
                            if (part.transformType < 4 && part.rotation % 1800000 == 0) {
                                left = px - halfW;
                                top = py - halfH;
                                right = halfW + px;
                                bottom = halfH + py;
                            } else {
                                left = px - halfH;
                                top = py - halfW;
                                right = halfH + px;
                                bottom = halfW + py;
                            }
                            // Each edge merges with the running box: left and top keep the smaller
                            // value, while right and the bottom, held in maxY, keep the larger.
                            if (left >= minX) {
                                left = minX;
                            }
                            if (right <= maxX) {
                                right = maxX;
                            }
                            if (top >= minY) {
                                top = minY;
                            }
                            if (bottom > maxY) {
                                maxY = bottom;
                            }
                        } else {
                            // Otherwise take the extents of the four rotated corners.
                            int halfW = (response.getWidth() * part.scaleX / 10000 + 1) / 2;
                            int halfH = (response.getHeight() * part.scaleY / 10000 + 1) / 2;
                            // Each corner lies at radius sqrt(halfW²+halfH²) from (px, py), at its
                            // unrotated atan2 angle plus the part rotation rot.
                            int rot = FixedMath.fromInt(part.rotation) / 10000;
                            int radius = FixedMath.toInt(FixedMath.sqrt(FixedMath.fromInt((halfW * halfW) + (halfH * halfH))));
                            int ang1 = FixedMath.atan2(-halfH, -halfW) + rot;
                            int x1 = FixedMath.toInt(FixedMath.cos(ang1) * radius) + px;
                            int y1 = FixedMath.toInt(FixedMath.sin(ang1) * radius) + py;
                            // Running minima go into left and top. Running maxima pass through
                            // maxX, then y1, x2 and x3, and end in right and maxY, so after the
                            // fourth corner right and maxY hold the largest x and y.
                            if (x1 < minX) {
                                left = x1;
                            } else {
                                left = minX;
                            }
                            if (x1 > maxX) {
                                maxX = x1;
                            }
                            if (y1 < minY) {
                                top = y1;
                            } else {
                                top = minY;
                            }
                            if (y1 <= maxY) {
                                y1 = maxY;
                            }
                            int ang2 = FixedMath.atan2(-halfH, halfW) + rot;
                            int x2 = FixedMath.toInt(FixedMath.cos(ang2) * radius) + px;
                            int y2 = FixedMath.toInt(FixedMath.sin(ang2) * radius) + py;
                            if (x2 < left) {
                                left = x2;
                            }
                            if (x2 <= maxX) {
                                x2 = maxX;
                            }
                            if (y2 < top) {
                                top = y2;
                            }
                            if (y2 > y1) {
                                y1 = y2;
                            }
                            int ang3 = FixedMath.atan2(halfH, -halfW) + rot;
                            int x3 = FixedMath.toInt(FixedMath.cos(ang3) * radius) + px;
                            int y3 = FixedMath.toInt(FixedMath.sin(ang3) * radius) + py;
                            if (x3 < left) {
                                left = x3;
                            }
                            if (x3 <= x2) {
                                x3 = x2;
                            }
                            if (y3 < top) {
                                top = y3;
                            }
                            if (y3 > y1) {
                                y1 = y3;
                            }
                            int ang4 = FixedMath.atan2(halfH, halfW) + rot;
                            right = FixedMath.toInt(FixedMath.cos(ang4) * radius) + px;
                            maxY = FixedMath.toInt(FixedMath.sin(ang4) * radius) + py;
                            if (right < left) {
                                left = right;
                            }
                            if (right <= x3) {
                                right = x3;
                            }
                            if (maxY < top) {
                                top = maxY;
                            }
                            if (maxY <= y1) {
                                maxY = y1;
                            }
                        }
                    } else {
                        // Before version 10 the box starts at the offset and spans the image size,
                        // with width and height swapped for transformType 4 or more.
                        left = part.offsetX;
                        top = part.offsetY;
                        int bottom;
                        if (part.transformType < 4) {
                            right = response.getWidth() + left;
                            bottom = response.getHeight() + top;
                        } else {
                            right = response.getHeight() + left;
                            bottom = response.getWidth() + top;
                        }
                        // Same merge as in the axis-aligned branch: smaller left and top, larger
                        // right and bottom.
                        if (left >= minX) {
                            left = minX;
                        }
                        if (right <= maxX) {
                            right = maxX;
                        }
                        if (top >= minY) {
                            top = minY;
                        }
                        if (bottom > maxY) {
                            maxY = bottom;
                        }
                    }
                    // After each part, bounds and the running extremes hold the union so far;
                    // parts spanning x 0..10 and 5..20 leave x 0 and width 20.
                    bounds.x = left;
                    bounds.y = top;
                    bounds.width = right - left;
                    bounds.height = maxY - top;
                    maxX = right;
                    minY = top;
                    minX = left;
                }
            }
        }
    }

    /**
     * Draws at the screen position plus (x, y). Version 10 or more also passes the tick, scale and
     * lastFrame. Neither path uses screenZ.
     */
    public final void draw(Canvas2 canvas, int x, int y) {
        if (SpriteHeader.version >= 10) {
            this.stage.drawRotated(canvas, this.screenX + x, this.screenY + y, this.animIndex, this.frameIndex, this.direction, this.tick, this.scaleX, this.scaleY, this.lastFrame);
            return;
        }
        this.stage.drawFrame(canvas, this.screenX + x, this.screenY + y, this.animIndex, this.frameIndex, this.direction);
    }

    /**
     * Shifts x and y through MathUtil's flag helpers, using flag value 3 and the given width or
     * height, then draws as draw does.
     */
    public final void drawAligned(Canvas2 canvas, int x, int y, int width, int height) {
        draw(canvas, MathUtil.adjustByFlags(0, x, width, 3), MathUtil.adjustByAltFlags(0, y, height, 3));
    }

    /**
     * Scales the sprite's offset from the pivot by num/den, with screenZ subtracted from y, then
     * adds (x, y). For example, screenX 100, pivotX 40, num 1, den 2 and x 10 give 40. Integer
     * division truncates, and den must not be zero.
     */
    public final void drawScaled(Canvas2 canvas, int x, int y, int pivotX, int pivotY, int num, int den) {
        if (SpriteHeader.version >= 10) {
            this.stage.drawRotated(canvas, ((this.screenX - pivotX) * num / den) + x, (((this.screenY - this.screenZ) - pivotY) * num / den) + y, this.animIndex, this.frameIndex, this.direction, this.tick, (this.scaleX * num) / den, (this.scaleY * num) / den, this.lastFrame);
            return;
        }
        this.stage.drawFrame(canvas, ((this.screenX - pivotX) * num / den) + x, (((this.screenY - this.screenZ) - pivotY) * num / den) + y, this.animIndex, this.frameIndex, this.direction);
    }

    /**
     * Steps one frame without wrapping. It returns true only when the stage is loaded and the
     * frame was already the last one; the frame count is the length of the animation's mask bytes.
     */
    public final boolean advanceFrame() {
        boolean finished = false;
        if (stage.isLoaded()) {
            if (frameIndex < ((ByteReader) stage.maskData.get(animIndex)).bytes.length - 1) {
                setFrame(animIndex, frameIndex + 1);
            } else {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Steps one frame and wraps to 0 past the last, so with 4 frames, frame 3 goes to 0; nothing
     * happens when the stage is unloaded.
     */
    public final void cycleFrame() {
        if (stage.isLoaded()) {
            int last = ((ByteReader) stage.maskData.get(animIndex)).bytes.length - 1;
            if (stage.isLoaded()) {
                int next = frameIndex + 1;
                if (next > last || next >= ((ByteReader) stage.maskData.get(animIndex)).bytes.length) {
                    next = 0;
                }
                setFrame(animIndex, next);
            }
        }
    }

    /**
     * Takes dy in whole pixels and shifts it into fixed-point units first: dy 2 adds 128 to fixY.
     */
    public final void moveVertical(int dy) {
        this.fixX += 0;
        this.fixY += dy << 6;
        this.screenX = FixedMath.toInt(this.fixX);
        this.screenY = FixedMath.toInt(this.fixY);
    }

    /**
     * Unlike moveVertical, dx and dy are already fixed-point units; screen coordinates follow
     * through toInt.
     */
    public final void moveBy(int dx, int dy) {
        this.fixX += dx;
        this.fixY += dy;
        this.screenX = FixedMath.toInt(this.fixX);
        this.screenY = FixedMath.toInt(this.fixY);
    }

    /**
     * Sets both representations, so later fixed-point moves start from these pixels; sx 5 stores
     * fixX 320.
     */
    public final void setScreenPosition(int sx, int sy, int sz) {
        this.screenX = sx;
        this.screenY = sy;
        this.screenZ = sz;
        this.fixX = this.screenX << 6;
        this.fixY = this.screenY << 6;
        this.fixZ = this.screenZ << 6;
    }

    /**
     * Like draw, but subtracts screenZ from the drawn y.
     */
    public final void drawOffset(Canvas2 canvas, int x, int y) {
        if (SpriteHeader.version >= 10) {
            this.stage.drawRotated(canvas, this.screenX + x, (this.screenY + y) - this.screenZ, this.animIndex, this.frameIndex, this.direction, this.tick, this.scaleX, this.scaleY, this.lastFrame);
            return;
        }
        this.stage.drawFrame(canvas, this.screenX + x, (this.screenY + y) - this.screenZ, this.animIndex, this.frameIndex, this.direction);
    }

    public final void setScreenX(int sx) {
        this.screenX = sx;
        this.fixX = sx << 6;
    }

    public final void setScreenXY(int sx, int sy) {
        this.screenX = sx;
        this.screenY = sy;
        this.fixX = sx << 6;
        this.fixY = sy << 6;
    }

    /**
     * Inverse of setScreenPosition: stores the fixed-point values and derives all three screen
     * coordinates from them.
     */
    public final void setFixedPosition(int fx, int fy, int fz) {
        this.fixX = fx;
        this.fixY = fy;
        this.fixZ = fz;
        this.screenX = FixedMath.toInt(this.fixX);
        this.screenY = FixedMath.toInt(this.fixY);
        this.screenZ = FixedMath.toInt(this.fixZ);
    }

    /**
     * False when the stage is unloaded or before the final frame; true from the last index, the
     * mask-byte length minus one, onward.
     */
    public final boolean isLastFrame() {
        if (!stage.isLoaded() || frameIndex < ((ByteReader) stage.maskData.get(animIndex)).bytes.length - 1) {
            return false;
        }
        return true;
    }

    /**
     * Applies one step of velX and velY; unlike stepWithDepth, it leaves fixZ and screenZ
     * untouched.
     */
    public final void stepVelocity() {
        this.fixX += this.velX;
        this.fixY += this.velY;
        this.screenX = FixedMath.toInt(this.fixX);
        this.screenY = FixedMath.toInt(this.fixY);
    }

    public final void setFixX(int fx) {
        this.fixX = fx;
        this.screenX = FixedMath.toInt(fx);
    }

    public final void setFixPosition(int fx, int fy) {
        this.fixX = fx;
        this.fixY = fy;
        this.screenX = FixedMath.toInt(fx);
        this.screenY = FixedMath.toInt(fy);
    }

    public final void setScreenY(int sy) {
        this.screenY = sy;
        this.fixY = sy << 6;
    }

    public final void setFixY(int fy) {
        this.fixY = fy;
        this.screenY = FixedMath.toInt(fy);
    }

    /**
     * Rebuilds the frame state only when the facing actually changes and the stage is loaded;
     * otherwise direction keeps its old value.
     */
    public final void setDirection(int dir) {
        if (this.direction != dir) {
            refreshIfActive(this.animIndex, this.frameIndex, dir);
        }
    }

    public final void stepWithDepth() {
        this.fixX += this.velX;
        this.fixY += this.velY;
        this.screenX = FixedMath.toInt(this.fixX);
        this.screenY = FixedMath.toInt(this.fixY);
        this.fixZ += this.velZ;
        this.screenZ = FixedMath.toInt(this.fixZ);
    }

    /**
     * Moves to the paired facing in column 2 of rotationTable, which pairs 0 with 2, 1 with 3, 4
     * with 5 and 6 with 7, and flips mirrorMode between 1 and 3. A sprite with facing -1 is left
     * untouched, and the mode flips even if the stage is unloaded and the facing stays put.
     */
    public final void toggleMirror() {
        if (this.direction >= 0) {
            setDirection(SpriteHeader.rotationTable[this.direction][2]);
            switch (this.mirrorMode) {
                case (byte)1:
                    this.mirrorMode = (byte)3;
                    return;
                case (byte)3:
                    this.mirrorMode = (byte)1;
                    return;
                default:
                    return;
            }
        }
    }
}
