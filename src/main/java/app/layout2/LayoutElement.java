/*
 * Stores where a layout element sits inside its parent and resolves that to a rectangle. Each axis
 * is either anchored (an offset plus a fixed size, placed at the start, centre or end by
 * alignFlags) or stretched (insets from both edges). Each stored value is either a plain number or
 * ten-thousandths of the parent size. readLayout fills these fields from the stream, computeBounds
 * turns them into a Rect, applyLayout writes a rectangle back, and copyFrom with cloneFor
 * duplicates them. Subclasses call the base readLayout and copyFrom before their own fields.
 */
package app.layout2;

import engine.BaseRenderer;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.resource.loader.ResourceBuffer;

public class LayoutElement extends BaseRenderer {
    UiWindow container;
    /**
     * readLayout sets each ratio byte to 0 or 1, choosing plain or fractional reading of the
     * matching value.
     */
    byte fixedHeightRatio;
    byte fixedWidthRatio;
    byte anchorLeftRatio;
    byte anchorTopRatio;
    byte offsetLeftRatio;
    byte offsetTopRatio;
    byte offsetRightRatio;
    byte offsetBottomRatio;
    int fixedHeight;
    int fixedWidth;
    short anchorLeftOffset;
    short anchorTopOffset;
    short offsetLeft;
    short offsetTop;
    short offsetRight;
    short offsetBottom;
    boolean horizontalAnchor;
    boolean verticalAnchor;
    public boolean visible = true;
    // Marked as the current pick (today's reward, the quest with an action waiting).
    public boolean hovered;
    int layoutIndex;
    public byte alignFlags;
    byte extraFlags = 0;

    LayoutElement(UiWindow container) {
        this.container = container;
    }

    public LayoutElement() {
    }

    // A non-zero ratio flag means the value is given in ten-thousandths of max.
    private static int scaleByRatio(int value, int max, int ratio) {
        // For example, value 2500 with max 640 gives 160. The integer division drops any
        // remainder.
        return ratio != 0 ? (max * value) / 10000 : value;
    }

    private static boolean hasFlag(int flags, int bit) {
        // bit is an index, so bit 4 tests mask 16.
        int mask = 1 << bit;
        return (mask & flags) != 0;
    }

    public final int getLayoutIndex() {
        return layoutIndex;
    }

    public final Rect computeBounds(int x, int y, int w, int h) {
        // Example: parent width 200 with fixedWidth 5000 as a fraction gives width 100. With
        // anchorLeftOffset 10, centring (bit 1) spans 60 to 160, end anchoring (bit 8) spans 90 to
        // 190, and otherwise the span is 10 to 110.
        int width = scaleByRatio(fixedWidth, w, fixedWidthRatio);
        int leftOffset = scaleByRatio(anchorLeftOffset, w, anchorLeftRatio);

        int x0, x1;
        if (horizontalAnchor) {
            if ((alignFlags & 1) != 0) {
                leftOffset += (w - width) / 2;
                x0 = leftOffset;
                x1 = leftOffset + width;
            } else if ((alignFlags & 8) != 0) {
                x1 = w - leftOffset;
                x0 = x1 - width;
            } else {
                x0 = leftOffset;
                x1 = leftOffset + width;
            }
        } else {
            // Stretched: insets of 10 and 20 in a width of 200 give edges 10 and 180.
            x0 = scaleByRatio(offsetLeft, w, offsetLeftRatio);
            x1 = w - scaleByRatio(offsetRight, w, offsetRightRatio);
        }

        // The vertical axis follows the same scheme, with bit 2 for centring and bit 32 for end
        // anchoring.
        int height = scaleByRatio(fixedHeight, h, fixedHeightRatio);
        int topOffset = scaleByRatio(anchorTopOffset, h, anchorTopRatio);

        int y0, y1;
        if (verticalAnchor) {
            if ((alignFlags & 2) != 0) {
                topOffset += (h - height) / 2;
                y0 = topOffset;
                y1 = topOffset + height;
            } else if ((alignFlags & 32) != 0) {
                y1 = h - topOffset;
                y0 = y1 - height;
            } else {
                y0 = topOffset;
                y1 = topOffset + height;
            }
        } else {
            y0 = scaleByRatio(offsetTop, h, offsetTopRatio);
            y1 = h - scaleByRatio(offsetBottom, h, offsetBottomRatio);
        }

        int rectX, rectY, rectW, rectH;
        // Adding x and y moves the parent-relative edges to absolute ones. The width is x1 minus
        // x0, so insets larger than the parent give a negative size.
        rectX = x0 + x;
        rectY = y0 + y;
        rectW = x1 + x - rectX;
        rectH = y1 + y - rectY;
        return new Rect(rectX, rectY, rectW, rectH);
    }

    /**
     * These defaults return null; elements that hold a sub-window override layoutBounds and
     * getChild.
     */
    Rect layoutBounds(int flags, int x, int y, int w, int h) {
        return null;
    }

    LayoutElement getChild(int index) {
        return null;
    }

    LayoutElement cloneFor(UiWindow window) {
        LayoutElement elem = new LayoutElement();
        elem.container = window;
        elem.copyFrom(this);
        return elem;
    }

    /**
     * Inverse of computeBounds. It stores plain values, cast to short, and leaves the ratio flags
     * untouched, so the result round-trips only where those flags are zero. Example: w 200, width
     * 100 and left 60 with centring give anchorLeftOffset 10, which computeBounds turns back into
     * 60.
     */
    public final void applyLayout(int w, int h, int left, int top, int width, int height) {
        if (horizontalAnchor) {
            fixedWidth = (short) width;
            if ((alignFlags & 1) != 0) {
                anchorLeftOffset = (short) (left - (w - width) / 2);
            } else if ((alignFlags & 8) != 0) {
                anchorLeftOffset = (short) (w - left - width);
            } else {
                anchorLeftOffset = (short) left;
            }
        } else {
            offsetLeft = (short) left;
            offsetRight = (short) (w - left - width);
        }
        if (verticalAnchor) {
            fixedHeight = (short) height;
            if ((alignFlags & 2) != 0) {
                anchorTopOffset = (short) (top - (h - height) / 2);
            } else if ((alignFlags & 32) != 0) {
                anchorTopOffset = (short) (h - top - height);
            } else {
                anchorTopOffset = (short) top;
            }
        } else {
            offsetTop = (short) top;
            offsetBottom = (short) (h - top - height);
        }
    }

    void render(Canvas2 canvas, int x, int y, int w, int h, int alpha) {
    }

    void readLayout(ResourceBuffer buf) {
        // Bit 0 marks a horizontal anchor, with bits 1 and 2 as its two ratio flags. Bit 4 marks a
        // vertical anchor, with bits 5 and 6 as its ratio flags.
        byte flags = buf.readByte();
        horizontalAnchor = hasFlag(flags, 0);
        if (horizontalAnchor) {
            anchorLeftRatio = (byte) (hasFlag(flags, 1) ? 1 : 0);
            fixedWidthRatio = (byte) (hasFlag(flags, 2) ? 1 : 0);
        } else {
            offsetLeftRatio = (byte) (hasFlag(flags, 1) ? 1 : 0);
            offsetRightRatio = (byte) (hasFlag(flags, 2) ? 1 : 0);
        }
        verticalAnchor = hasFlag(flags, 4);
        if (verticalAnchor) {
            anchorTopRatio = (byte) (hasFlag(flags, 5) ? 1 : 0);
            fixedHeightRatio = (byte) (hasFlag(flags, 6) ? 1 : 0);
        } else {
            offsetTopRatio = (byte) (hasFlag(flags, 5) ? 1 : 0);
            offsetBottomRatio = (byte) (hasFlag(flags, 6) ? 1 : 0);
        }
        // The align byte is present only when at least one axis is anchored; otherwise alignFlags
        // keeps its previous value.
        if (horizontalAnchor || verticalAnchor) {
            alignFlags = buf.readByte();
        }
        if (horizontalAnchor) {
            anchorLeftOffset = buf.readShort();
            // Sizes are read unsigned, while offsets and insets are read signed.
            fixedWidth = buf.readUnsignedShort();
        } else {
            offsetLeft = buf.readShort();
            offsetRight = buf.readShort();
        }
        if (verticalAnchor) {
            anchorTopOffset = buf.readShort();
            fixedHeight = buf.readUnsignedShort();
        } else {
            offsetTop = buf.readShort();
            offsetBottom = buf.readShort();
        }
    }

    void copyFrom(LayoutElement other) {
        // container and hovered are not copied; cloneFor sets container itself.
        extraFlags = other.extraFlags;
        horizontalAnchor = other.horizontalAnchor;
        anchorLeftRatio = other.anchorLeftRatio;
        fixedWidthRatio = other.fixedWidthRatio;
        offsetLeftRatio = other.offsetLeftRatio;
        offsetRightRatio = other.offsetRightRatio;
        verticalAnchor = other.verticalAnchor;
        anchorTopRatio = other.anchorTopRatio;
        fixedHeightRatio = other.fixedHeightRatio;
        offsetTopRatio = other.offsetTopRatio;
        offsetBottomRatio = other.offsetBottomRatio;
        anchorLeftOffset = other.anchorLeftOffset;
        fixedWidth = other.fixedWidth;
        offsetLeft = other.offsetLeft;
        offsetRight = other.offsetRight;
        anchorTopOffset = other.anchorTopOffset;
        fixedHeight = other.fixedHeight;
        offsetTop = other.offsetTop;
        offsetBottom = other.offsetBottom;
        alignFlags = other.alignFlags;
        visible = other.visible;
        layoutIndex = other.layoutIndex;
    }
}
