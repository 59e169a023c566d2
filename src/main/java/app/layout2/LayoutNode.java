/*
 * Places one screen of a UiFile, looked up in owner.screens by resourceId, at a stored rectangle.
 * It draws that screen through the owner and runs its pointer handling once per frame. The static
 * enabled2 switch is shared by every node, and while it is false renderFrame does nothing and
 * returns 0.
 */
package app.layout2;

import engine.BaseRenderer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;

public final class LayoutNode extends BaseRenderer {
    public boolean visible = true;
    /**
     * draw passes this value unchanged to the owner; the default is -1.
     */
    public int alpha = -1;
    public UiFile owner;
    public short resourceId;
    public short posX;
    public short posY;
    public short width2;
    public short height2;
    // Alignment of the node on its screen (8 and 16 centre it); set by the screens that show it.
    public int align;
    private static boolean enabled2 = true;

    LayoutNode(UiFile owner) {
        this.owner = owner;
    }

    public LayoutNode() {
    }

    public static void setEnabled(boolean flag) {
        enabled2 = flag;
    }

    public static boolean isEnabled() {
        return enabled2;
    }

    public final LayoutElement findById(int childId) {
        UiWindow screen = (UiWindow) owner.screens.get(resourceId);
        return screen.getChildById(childId);
    }

    public final void setBounds(int x, int y, int w, int h) {
        posX = (short) x;
        posY = (short) y;
        width2 = (short)w;
        height2 = (short)h;
    }

    public final void draw(Canvas2 canvas) {
        drawAt(canvas, posX, posY, width2, height2, alpha);
    }

    public final void drawAt(Canvas2 canvas, int x, int y, int w, int h, int alphaVal) {
        if (visible) {
            owner.draw(canvas, resourceId, x, y, w, h, alphaVal);
        }
    }

    public final boolean update() {
        // Uses resourceId as a countdown: each call lowers it by one and returns false, until it
        // is 0 or less and the call returns true. Other methods look up the screen by resourceId,
        // so each step changes which screen they use.
        if (resourceId > 0) {
            resourceId -= 1;
            return false;
        }
        return true;
    }

    public final UiWindow runTasks() {
        return (UiWindow) owner.screens.get(resourceId);
    }

    /** The node's own rectangle on screen. */
    public final Rect getBounds() {
        return new Rect(posX, posY, width2, height2);
    }

    public final Rect computeRect(int flags) {
        UiWindow screen = (UiWindow) owner.screens.get(resourceId);
        return screen.findHit(flags, posX, posY, width2, height2);
    }

    public final void hasPendingTasks() {
        UiWindow screen = (UiWindow) owner.screens.get(resourceId);
        // Copies the screen's flags and style into the node's width and height fields.
        width2 = screen.flags;
        height2 = screen.style;
    }

    public final int renderFrame() {
        if (!enabled2) {
            return 0;
        }
        UiWindow screen = (UiWindow) owner.screens.get(resourceId);
        short x = posX;
        short y = posY;
        short w = width2;
        short h = height2;
        int result = 0;
        // Order per frame: reset, then press handling, then either the release or the idle step.
        // While the input is held, neither runs and the result is 0.
        screen.reset();
        if (Input.isPressedOrHeld(134217728)) {
            screen.processPress(x, y, w, h);
        }
        if (Input.isReleased(134217728)) {
            // A release takes priority; only when the pointer is neither released nor held does
            // the window advance its selection.
            result = screen.handleRelease(x, y, w, h);
        } else if (!Input.isHeld(134217728)) {
            screen.selectNext();
            result = screen.activate();
        }
        return result;
    }

    public final LayoutNode createCopy() {
        // Only the owner is copied. The new node starts visible, with alpha -1, resourceId 0 and a
        // zero rectangle.
        return new LayoutNode(owner.copy());
    }
}
