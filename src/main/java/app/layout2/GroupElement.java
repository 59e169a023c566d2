/*
 * Shows one of several sub-windows from the owner's screen table and draws a text over it, with
 * both choices made by the hasStates and altStateActive pair. Layout, hit testing and child lookup
 * use the same selection, so a state change switches what is drawn and what can be hit together.
 * readLayout parses the state code, the window ids, an optional link kind that adjusts stateFlags
 * and alignFlags, and then the text, size and colour settings. copyFrom duplicates every field.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.StateFlags;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;

public final class GroupElement extends LayoutElement {
    /**
     * The pair hasStates/altStateActive picks one of four window and value pairs. True/true uses
     * resIdState1 with the B values, true/false uses defaultResId with A, false/true uses
     * resIdState3 with D, and false/false uses resIdState2 with C.
     */
    public boolean hasStates;
    public boolean altStateActive;
    boolean hasAltState;
    short defaultResId;
    short resIdState1;
    short resIdState2;
    short resIdState3;
    short resIdState4;
    short resIdState5;
    public Text imageRef;
    public int scaleValue;
    public byte blendMode;
    public short effectId;
    /**
     * Each of the eight offset fields is built by Canvas2.packColor from four stream bytes. It is
     * passed through Canvas2.blend with the draw alpha before the text is drawn.
     */
    public int offsetXA;
    public int offsetYA;
    public int offsetXB;
    public int offsetYB;
    public int offsetXC;
    public int offsetYC;
    public int offsetXD;
    public int offsetYD;
    /**
     * These four ids are keys into container.children, and isLinkChanged compares them against
     * this element.
     */
    short linkedId1;
    short linkedId2;
    short linkedId3;
    short linkedId4;
    /**
     * Holds the stored int, and readLayout may OR one kind bit into it.
     */
    int stateFlags;

    GroupElement(UiWindow container) {
        super(container);
    }

    public GroupElement() {
    }

    // Picks the sub-window matching the current state flags.
    private UiWindow selectResource() {
        if (hasStates) {
            if (altStateActive) {
                return (UiWindow) container.owner.screens.get(resIdState1);
            }
            return (UiWindow) container.owner.screens.get(defaultResId);
        } else {
            if (altStateActive) {
                return (UiWindow) container.owner.screens.get(resIdState3);
            }
            return (UiWindow) container.owner.screens.get(resIdState2);
        }
    }

    @Override
    final Rect layoutBounds(int flags, int x, int y, int w, int h) {
        // Resolves this element's rectangle inside the given parent area and lets the currently
        // selected window search for a hit there, so hits follow the state.
        Rect bounds = computeBounds(x, y, w, h);
        UiWindow child = selectResource();
        return child.findHit(flags, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    @Override
    final LayoutElement getChild(int identifier) {
        // Ids are looked up in the currently selected window, so the same id can find a different
        // element after altStateActive flips.
        UiWindow child = selectResource();
        return child.getChildById(identifier);
    }

    @Override
    final LayoutElement cloneFor(UiWindow window) {
        GroupElement groupElem = new GroupElement();
        groupElem.container = window;
        groupElem.copyFrom(this);
        return groupElem;
    }

    @Override
    final void render(Canvas2 canvas, int x, int y, int parentWidth, int parentHeight, int alpha) {
        Rect bounds = computeBounds(x, y, parentWidth, parentHeight);
        UiWindow child = selectResource();
        // The window is drawn first and the text after it, so the text sits on top.
        child.draw(canvas, bounds.x, bounds.y, bounds.width, bounds.height, alpha);
        // The font is set after the child window has drawn and just before the text.
        Canvas2.setFont(effectId);
        // The text goes through the owner's resource transform on every draw rather than being
        // stored already transformed.
        Text text = container.owner.resources.applyTransform(imageRef);
        if (hasStates) {
            if (altStateActive) {
                int dx = Canvas2.blend(alpha, offsetXB);
                int dy = Canvas2.blend(alpha, offsetYB);
                canvas.drawTextAligned(text, dx, dy, bounds.x, bounds.y, bounds.width, bounds.height, scaleValue, blendMode);
            } else {
                int dx = Canvas2.blend(alpha, offsetXA);
                int dy = Canvas2.blend(alpha, offsetYA);
                canvas.drawTextAligned(text, dx, dy, bounds.x, bounds.y, bounds.width, bounds.height, scaleValue, blendMode);
            }
        } else {
            if (altStateActive) {
                int dx = Canvas2.blend(alpha, offsetXD);
                int dy = Canvas2.blend(alpha, offsetYD);
                canvas.drawTextAligned(text, dx, dy, bounds.x, bounds.y, bounds.width, bounds.height, scaleValue, blendMode);
            } else {
                int dx = Canvas2.blend(alpha, offsetXC);
                int dy = Canvas2.blend(alpha, offsetYC);
                canvas.drawTextAligned(text, dx, dy, bounds.x, bounds.y, bounds.width, bounds.height, scaleValue, blendMode);
            }
        }
    }

    @Override
    final void readLayout(ResourceBuffer buf) {
        super.readLayout(buf);
        byte linkKind = buf.readByte();
        byte stateCode = buf.readByte();
        // Codes other than 0, 1 and 2 leave both flags as they were, which is false on a freshly
        // built element.
        switch (stateCode) {
            case 0:
                hasAltState = false;
                altStateActive = false;
                break;
            case 1:
                hasAltState = true;
                altStateActive = false;
                break;
            case 2:
                hasAltState = true;
                altStateActive = true;
                break;
        }
        hasStates = buf.readByte() != 0;
        stateFlags = buf.readInt();
        // Ten window and link ids follow in fixed order, each read unsigned and narrowed to short.
        defaultResId = (short) buf.readUnsignedShort();
        resIdState1 = (short) buf.readUnsignedShort();
        resIdState2 = (short) buf.readUnsignedShort();
        resIdState3 = (short) buf.readUnsignedShort();
        resIdState4 = (short) buf.readUnsignedShort();
        resIdState5 = (short) buf.readUnsignedShort();
        linkedId1 = (short) buf.readUnsignedShort();
        linkedId2 = (short) buf.readUnsignedShort();
        linkedId3 = (short) buf.readUnsignedShort();
        linkedId4 = (short) buf.readUnsignedShort();
        // A link kind from 1 to 5 ORs that kind's bit into stateFlags and chooses a mask. Any
        // other non-zero kind gives mask 0, which only clears bits 4 and 8 below.
        if (linkKind != 0) {
            int targetMask;
            switch (linkKind) {
                case 1:
                    targetMask = StateFlags.kind1Mask();
                    stateFlags |= StateFlags.kind1Bit();
                    break;
                case 2:
                    targetMask = StateFlags.kind2Mask();
                    stateFlags |= StateFlags.kind2Bit();
                    break;
                case 3:
                    targetMask = StateFlags.kind3Mask();
                    stateFlags |= StateFlags.kind3Bit();
                    break;
                case 4:
                    targetMask = StateFlags.kind4Mask();
                    stateFlags |= StateFlags.kind4Bit();
                    break;
                case 5:
                    targetMask = StateFlags.kind5Mask();
                    stateFlags |= StateFlags.kind5Bit();
                    break;
                default:
                    targetMask = 0;
                    break;
            }
            // This runs only when bit 1 (horizontal centring in computeBounds) is clear. Bits 4
            // and 8 are cleared, then 4 is set if the mask has 4, else 8 if it has 8. For example,
            // alignFlags 8 with a mask holding 4 becomes 4, and alignFlags 9 is left alone. It
            // relies on super.readLayout having read alignFlags already.
            if ((alignFlags & 1) == 0) {
                alignFlags &= ~12;
                if ((targetMask & 4) != 0) {
                    alignFlags |= 4;
                } else if ((targetMask & 8) != 0) {
                    alignFlags |= 8;
                }
            }
        }
        imageRef = buf.readAd();
        byte sizeMode = buf.readByte();
        // Size codes 1 to 4 map to fixed scale values; any other code gives 0.
        switch (sizeMode) {
            case 1:
                scaleValue = 256;
                break;
            case 2:
                scaleValue = 495;
                break;
            case 3:
                scaleValue = 170;
                break;
            case 4:
                scaleValue = 32768;
                break;
            default:
                scaleValue = 0;
                break;
        }
        blendMode = buf.readByte();
        effectId = buf.readShort();
        // Each value consumes four bytes in call order, so the eight values take 32 bytes.
        offsetXA = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
        offsetYA = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
        offsetXB = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
        offsetYB = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
        offsetXC = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
        offsetYC = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
        offsetXD = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
        offsetYD = Canvas2.packColor(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
    }

    @Override
    final void copyFrom(LayoutElement other) {
        super.copyFrom(other);
        GroupElement source = (GroupElement) other;
        stateFlags = source.stateFlags;
        hasAltState = source.hasAltState;
        altStateActive = source.altStateActive;
        hasStates = source.hasStates;
        defaultResId = source.defaultResId;
        resIdState1 = source.resIdState1;
        resIdState2 = source.resIdState2;
        resIdState3 = source.resIdState3;
        resIdState4 = source.resIdState4;
        resIdState5 = source.resIdState5;
        linkedId1 = source.linkedId1;
        linkedId2 = source.linkedId2;
        linkedId3 = source.linkedId3;
        linkedId4 = source.linkedId4;
        // The text reference is shared with the source, not rebuilt.
        imageRef = source.imageRef;
        scaleValue = source.scaleValue;
        blendMode = source.blendMode;
        effectId = source.effectId;
        offsetXA = source.offsetXA;
        offsetYA = source.offsetYA;
        offsetXB = source.offsetXB;
        offsetYB = source.offsetYB;
        offsetXC = source.offsetXC;
        offsetYC = source.offsetYC;
        offsetXD = source.offsetXD;
        offsetYD = source.offsetYD;
    }

    public final UiWindow getResourceById(int stateId) {
        // Ids 1 to 5 select resIdState1 to resIdState5. Any other id, including 0 and negatives,
        // falls back to defaultResId.
        switch (stateId) {
            case 1:
                return (UiWindow) container.owner.screens.get(resIdState1);
            case 2:
                return (UiWindow) container.owner.screens.get(resIdState2);
            case 3:
                return (UiWindow) container.owner.screens.get(resIdState3);
            case 4:
                return (UiWindow) container.owner.screens.get(resIdState4);
            case 5:
                return (UiWindow) container.owner.screens.get(resIdState5);
            default:
                return (UiWindow) container.owner.screens.get(defaultResId);
        }
    }

    public final boolean isLinkChanged() {
        // The ids are checked in order 1 to 4. The first whose entry in container.children is
        // anything other than this element returns true, so false means all four point back here.
        if (container.children.get(linkedId1) == this) {
            if (container.children.get(linkedId2) == this) {
                if (container.children.get(linkedId3) == this) {
                    return container.children.get(linkedId4) != this;
                }
                return true;
            }
            return true;
        }
        return true;
    }
}
