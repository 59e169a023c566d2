/*
 * Touch-scrolled list of equal-length cells, one TileCell per item in an ObjectList adapter, each
 * as long along the scroll axis as the prefab given to init. Each runTasks call syncs cells to the
 * adapter, computes content length from the item count, dispatches input, and moves scrollPos by
 * dragging, flinging or edge easing. It then calls layoutItems to place, size and show or hide
 * every cell. scrollPos is in hundredths of a pixel, 0 at the start and (visible - content) * 100
 * at the end. draw clips to the list bounds, draws the cells and a scrollbar that fades after
 * motion stops.
 */
package app.dialog;

import engine.Actor;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ScrollList extends Group
{
    public Listener selectListener;

    /**
     * Length of every cell along the scroll axis, copied from the prefab in init. layoutItems
     * forces each cell to this length and computeContentSize multiplies by it.
     */
    public int itemSize;
    /**
     * n * (itemSize + spacing) - spacing, raised to the visible size when clamp is on.
     */
    public int contentSize;
    public int selectedIndex = -1;
    /**
     * -1 means no selection. lastSelected starts at -2, different from any index or -1, so the
     * first runTasks applies the selection to all cells.
     */
    public int lastSelected = -2;
    public boolean horizontal;
    /**
     * Whether the latest press started inside the list; it gates dragging, taps and child input.
     */
    public boolean flinging;
    /**
     * With clamp on, contentSize never drops below the view, so the scroll branch and scrollbar
     * always run. Without clamp, they need content strictly longer than the view.
     */
    public boolean clamp = true;
    public int spacing = 0;
    // Rows shown at once.
    public int visibleRows;
    /**
     * Positive means pulled before the start; below (visible - content) * 100 means past the end.
     * Idle easing pulls it back in both cases.
     */
    public int scrollPos;
    /**
     * Set from drag deltas and decayed while idle, in scrollPos units.
     */
    public int scrollVelocity;
    public TileCell owner;
    public ObjectList adapter = null;

    public int scrollbarColor = 0;
    public int scrollbarAlpha = 0;
    public int scrollbarWidth = 4;

    /**
     * Without a prefab, owner and itemSize stay unchanged, yet syncItems needs owner to build
     * cells for adapter items. Either way scrollPos ends one view length before the start (screenX
     * 300 gives 30000), and idle easing then brings the cells in.
     */
    public static void init(ScrollList rlist,
        boolean h, ObjectList files, TileCell prefab, Listener cb)
    {
        rlist.horizontal = h;
        rlist.adapter = files;

        if (prefab != null) {
            rlist.owner = prefab;
            rlist.owner.enabled = true;
            if (rlist.horizontal) {
                rlist.itemSize = prefab.screenX;
                rlist.scrollPos = rlist.screenX * 100;
            }
            else {
                rlist.itemSize = prefab.screenY;
                rlist.scrollPos = rlist.screenY * 100;
            }
        }

        if (rlist.horizontal) {
            rlist.scrollPos = rlist.screenX * 100;
        }
        else {
            rlist.scrollPos = rlist.screenY * 100;
        }

        rlist.selectListener = cb;
    }

    public ScrollList() { }

    /**
     * With clamp on, the result is never below the current size, so the list only grows. For
     * example, 3 items of 40 with spacing 5 give 130, and a 200-high list stays 200.
     */
    public final void resizeToContent() {
        syncItems();
        computeContentSize();
        if (horizontal)
            screenX = contentSize;
        else
            screenY = contentSize;
    }

    /**
     * Moves to the far end only when content overflows. For example, screenX 250 and content 400
     * give -15000.
     */
    public final void scrollToEnd()
    {
        syncItems();
        computeContentSize();

        if (horizontal) {
            if (screenX < contentSize) {
                scrollPos = (screenX - contentSize) * 100;
            }
        }
        else {
            if (screenY < contentSize) {
                scrollPos = (screenY - contentSize) * 100;
            }
        }
    }

    /**
     * The first cell whose last laid-out rect contains the touch becomes selectedIndex, with or
     * without a listener; the sound and callback run only when a listener is set.
     */
    private void selectItemAtTouch() {
        int tx = toLocalX(this,Input.getX());
        int ty = toLocalY(this,Input.getY());

        if (Rect.contains(0,0,screenX,screenY,tx,ty))
        {
            tx = toLocalX(this,Input.getX());
            ty = toLocalY(this,Input.getY());

            int n = children.size();
            TileCell row;
            for (int i = 0; i < n; ++i) {
                row = (TileCell)children.get(i);
                if (Rect.contains(row.left,row.top,row.screenX,row.screenY,tx,ty)) {
                    // Claim the touch so nothing else handles it.
                    Input.consume();
                    selectedIndex = i;
                    if (selectListener != null) {
                        game.sound.play(0);
                        TileCell tilecell = (TileCell)children.get(selectedIndex);
                        selectListener.onComplete(tilecell.getItem());
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void draw(Canvas2 g)
    {
        g.save();
        int ox = originX(this);
        int oy = originY(this);
        g.clipRect(ox,oy,screenX,screenY);

        drawChildren(this,g);

        // The scrollbar fades out once scrolling stops.
        boolean enabled = scrollbarWidth > 0;
        int visibleSize = horizontal ? this.screenX : this.screenY;
        if (enabled && (clamp ? contentSize >= visibleSize : contentSize > visibleSize)) {
            // Alpha returns to 128 while scrolling and falls 8 per still draw, reaching 0 after 16
            // draws.
            if (scrollVelocity != 0) {
                scrollbarAlpha = 128;
            }
            else {
                scrollbarAlpha -= 8;
                if (scrollbarAlpha < 0) {
                    scrollbarAlpha = 0;
                }
            }
            if (scrollbarAlpha > 0) {
                // Example: visible 100 and content 400 give a 25-long bar, a scroll range of -300
                // pixels and a 75-long track for scaleBetween to place the bar on.
                int barSize = visibleSize * visibleSize / contentSize;
                int travel = visibleSize - contentSize;
                int barPos = MathUtil.scaleBetween(scrollPos / 100, 0, 0, travel, visibleSize - barSize);
                int argb = Canvas2.setAlpha(scrollbarColor,scrollbarAlpha);
                if (horizontal) {
                    g.fillRect(ox + barPos,oy + screenY - scrollbarWidth,barSize,scrollbarWidth,argb);
                }
                else {
                    g.fillRect(ox + screenX - scrollbarWidth,oy + barPos,scrollbarWidth,barSize,argb);
                }
            }
        }

        g.restore();
    }

    @Override
    public final void addChild(Widget w, Action a) { addChild(this,w,a); }
    @Override
    public final Widget findChild(Text tag, boolean recursive) { return findChildAt(this,tag,recursive); }
    @Override
    public final Rect findById(int id) { return null; }
    @Override
    public final void queueTask(Action task) { addTask(this,task); }

    @Override
    public final void update() {
        // The prefab cell is updated alongside the live cells.
        if (owner != null) {
            owner.update();
        }
        updateChildren(this);
    }

    /**
     * Only cell i is flagged as selected, and i is recorded as applied; -1 clears all flags.
     */
    public final void setSelected(int i) {
        selectedIndex = i;
        lastSelected = selectedIndex;
        int n = children.size();
        TileCell iv;
        for (int j = 0; j < n; ++j) {
            iv = (TileCell)children.get(j);
            iv.selected = MathUtil.equal(selectedIndex, j);
        }
    }

    @Override
    public final void runTasks()
    {
        // Syncing first makes children match the adapter before layout and measuring.
        syncItems();
        layoutChildren(this);

        computeContentSize();

        // Children get input normally only while the press began inside the list.
        if (Input.isPressed(134217728)) {
            flinging = Input.isInside(originX(this),originY(this),screenX,screenY);
        }

        if (flinging) {
            dispatchInput(this);
        }
        else {
            // The earlier LayoutNode flag is put back as it was, not simply re-enabled.
            boolean wereEnabled = LayoutNode.isEnabled();
            LayoutNode.setEnabled(false);
            dispatchInput(this);
            LayoutNode.setEnabled(wereEnabled);
        }

        int visibleSize = horizontal ? this.screenX : this.screenY;
        if (clamp ? contentSize >= visibleSize : contentSize > visibleSize) {
            boolean idle;
            if (flinging) {
                if (Input.isDragging()) {
                    toLocalX(this,Input.getX());
                    toLocalY(this,Input.getY());

                    // Drag motion moves scrollPos directly, scaled by 100 and unbounded; the ends
                    // are enforced only by easing once idle.
                    int diff = horizontal ? Input.getDragDx() : Input.getDragDy();
                    int scrollDelta = diff * 100;
                    scrollPos += scrollDelta;
                    if (scrollDelta != 0) {
                        // Example of the averaging case: velocity -500 and delta -200 keep the
                        // same sign with a smaller delta, giving -350.
                        if (scrollDelta > 0 && scrollVelocity <= 0) {
                            scrollVelocity = scrollDelta;
                        }
                        else if (scrollDelta < 0 && scrollVelocity >= 0) {
                            scrollVelocity = scrollDelta;
                        }
                        else if (MathUtil.abs(scrollDelta) > MathUtil.abs(scrollVelocity)) {
                            scrollVelocity = scrollDelta;
                        }
                        else {
                            // same direction as the current velocity
                            scrollVelocity = (scrollVelocity + scrollDelta)/2;
                        }
                    }
                    else {
                        scrollVelocity = 0;
                    }
                    layoutItems();
                    Input.consume();
                    idle = false;
                }
                else if (Input.isTapped()) {
                    // A tap during a fling stops it; a tap at rest selects.
                    if (scrollVelocity == 0) {
                        layoutItems();
                        selectItemAtTouch();
                    }
                    else {
                        scrollVelocity = 0;
                    }
                    idle = false;
                }
                else if (Input.isReleased(134217728)) {
                    layoutItems();
                    idle = false;
                }
                else {
                    idle = true;
                }
            }
            else {
                idle = true;
            }
            if (idle) {
                // Ease back when scrolled past either end, otherwise coast.
                if (scrollPos > 0) {
                    int limit = visibleSize * 100;
                    if (scrollPos > limit) {
                        scrollPos = limit;
                    }
                    scrollPos = MathUtil.approach(scrollPos,0, Integer.MAX_VALUE,1);
                    idle = false;
                }
                else {
                    int limit = (visibleSize - contentSize) * 100;
                    if (scrollPos < limit) {
                        scrollPos = MathUtil.approach(scrollPos,limit, Integer.MAX_VALUE,1);
                        idle = false;
                    }
                }
                if (idle) {
                    // For example, velocity 400 becomes 360 and then 324 on following idle ticks,
                    // and it snaps to 0 once its magnitude is 25 or less.
                    scrollVelocity = (scrollVelocity * 90)/100;
                    if (MathUtil.abs(scrollVelocity) <= 25) {
                        scrollVelocity = 0;
                    }
                    scrollPos += scrollVelocity;
                } else {
                    scrollVelocity = 0;
                }
                layoutItems();
            }
        }
        else {
            // With nothing to scroll, the offset eases to 0, and taps select only when the press
            // started inside.
            scrollPos = MathUtil.approach(scrollPos, 0, Integer.MAX_VALUE, 1);
            layoutItems();
            if (Input.isTapped() && flinging) {
                selectItemAtTouch();
            }
        }

        // Applies a selection changed by a tap or cleared by syncItems.
        if (lastSelected != selectedIndex) {
            setSelected(selectedIndex);
        }
    }

    /**
     * Example: 5 items of 30 with spacing 2 give 5 * 32 - 2 = 158. With no items the result is
     * -spacing, which only clamp lifts back to the visible size.
     */
    public final void computeContentSize()
    {
        int n = (adapter != null) ?
            adapter.size() : children.size();
        contentSize = n * (itemSize + spacing) - spacing;
        if (clamp) {
            if (horizontal) {
                if (contentSize < screenX)
                    contentSize = screenX;
            }
            else { // vertical
                if (contentSize < screenY)
                    contentSize = screenY;
            }
        }
    }

    // Places the cells along the scroll axis and shows or hides each one
    // as it enters or leaves the visible area.
    public final void layoutItems()
    {
        int n = children.size();
        TileCell iv;
        // Cells sit at fixed steps of P, each resized to itemSize along the axis and stretched
        // across the list on the other. For example, itemSize 30, spacing 2 and scrollPos -5000
        // put cell 0 at -50 (hidden), cell 1 at -18 and cell 2 at 14 (both shown).
        int P = itemSize + spacing;
        int ox = 0;

        if (horizontal) {
            for (int i = 0; i < n; ++i) {
                iv = (TileCell) children.get(i);

                iv.left = ox + (scrollPos / 100);
                // The axis length is set before the visibility test, so the test uses itemSize
                // rather than the cell's old size.
                iv.screenX = itemSize;
                if (iv.left < screenX) {
                    if (iv.left + iv.screenX > 0) {
                        if (!iv.ready) {
                            iv.onShow();
                            iv.ready = true;
                        }
                    }
                    else {
                        if (iv.ready) {
                            iv.onHide();
                            iv.ready = false;
                        }
                    }
                }
                else {
                    if (iv.ready) {
                        iv.onHide();
                        iv.ready = false;
                    }
                }
                iv.top = 0;
                iv.screenY = screenY;
                ox += P;
            }
        }
        else {
            for (int i = 0; i < n; ++i) {
                iv = (TileCell) children.get(i);

                iv.screenY = itemSize;
                iv.top = ox + (scrollPos / 100);
                if (iv.top < screenY) {
                    if (iv.top + iv.screenY > 0) {
                        if (!iv.ready) {
                            iv.onShow();
                            iv.ready = true;
                        }
                    }
                    else {
                        if (iv.ready) {
                            iv.onHide();
                            iv.ready = false;
                        }
                    }
                }
                else {
                    if (iv.ready) {
                        iv.onHide();
                        iv.ready = false;
                    }
                }
                iv.left = 0;
                iv.screenX = screenX;
                ox += P;
            }
        }
    }

    /**
     * Trims or extends children to the adapter size, calling update() first on dropped clickable
     * cells. It then builds a cell from owner for each null slot and rebinds cells whose item
     * changed by identity. A selection on a rebound or removed cell is cleared.
     */
    public final void syncItems() {
        if (adapter != null) {
            int numFiles = adapter.size();
            TileCell iv;
            Actor rf;

            // drop cells beyond the item count
            int stale = children.size();
            if (stale != numFiles) {
                for (int i = numFiles; i < stale; ++i) {
                    iv = (TileCell) children.get(i);
                    if (iv.clickable) {
                        iv.update();
                    }
                }
                children.setSize(numFiles);
            }

            for (int i = 0; i < numFiles; ++i) {
                rf = adapter.get(i);
                if ( (iv = (TileCell) children.get(i)) == null) {
                    TileCell node = owner.newCell();

                    node.enabled = true;
                    node.ready = false;
                    node.container = this;
                    // The offset is fixed from the list's position when the cell is built.
                    node.offsetX = left + offsetX;
                    node.offsetY = top + offsetY;
                    node.setItem(rf);
                    children.set(i,node);
                }
                else if (rf != iv.getItem()) {
                    iv.setItem(rf);
                    if (iv.selected) {
                        iv.selected = false;
                        selectedIndex = -1;
                    }
                }
            }

            if (selectedIndex >= numFiles) {
                selectedIndex = -1;
            }
        }
    }

    @Override
    public final void removeChild(Widget w, Action a) { Group.removeChild(this, w, a); }
    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }
}
