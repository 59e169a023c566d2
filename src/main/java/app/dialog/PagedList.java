/*
 * Touch-scrolled list of variable-length cells, one TileCell per item of an ObjectList adapter,
 * with drag, fling, edge easing, tap selection and a fading scrollbar. init wires the adapter,
 * prefab cell and listener. Each runTasks call then syncs cells to the adapter, measures content,
 * dispatches input, moves scrollPos and places cells through layoutItems, which also shows and
 * hides them. scrollPos is in hundredths of a pixel: 0 at the start, (visible - content) * 100 at
 * the end, and positive when pulled before the start. selectedIndex is the wanted selection and
 * lastSelected is the one last applied to the cells.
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

public final class PagedList extends Group
{
    public Listener selectListener;

    /**
     * Length of all cells plus spacing along the scroll axis, refreshed by computeContentSize;
     * with clamp on it is never below the visible size.
     */
    public int contentSize;
    /**
     * -1 means no selection. lastSelected starts at -2, so the first runTasks always calls
     * setSelected and clears every cell's flag.
     */
    public int selectedIndex = -1;
    public int lastSelected = -2;
    public boolean horizontal;
    /**
     * Set on each new press to whether the press began inside the list. It gates dragging, tap
     * selection and normal child input.
     */
    public boolean flinging;
    /**
     * With clamp on, contentSize is raised to the visible size, so the scrolling branch and
     * scrollbar run even when all cells fit. With it off, they need content strictly longer than
     * the view.
     */
    public boolean clamp = true;
    // Whether rows may be kept for reuse; the guild lists clear it.
    public boolean pooled = true;
    public int spacing = 0;
    public int scrollPos;
    /**
     * Per-tick change of scrollPos in the same hundredths units. It is set while dragging and
     * decays while idle.
     */
    public int scrollVelocity;
    /**
     * Prefab that builds each row through newCell; update is also called on it every frame.
     */
    public TileCell owner;
    public ObjectList adapter = null;

    public int scrollbarColor = 0;
    public int scrollbarAlpha = 0;
    public int scrollbarWidth = 4;

    /**
     * Reads screenX/screenY, so bounds must be set first. scrollPos starts one view length before
     * the start (screenY 200 gives 20000), and the idle easing in runTasks then slides the cells
     * in to 0.
     */
    public static void init(PagedList rlist,
        boolean h, ObjectList files, TileCell prefab, Listener cb)
    {
        rlist.horizontal = h;
        rlist.adapter = files;

        rlist.owner = prefab;
        rlist.owner.enabled = true;

        if (rlist.horizontal) {
            rlist.scrollPos = rlist.screenX * 100;
        }
        else { // vertical
            rlist.scrollPos = rlist.screenY * 100;
        }

        rlist.selectListener = cb;
    }

    public PagedList() { }

    /**
     * With clamp on, contentSize is at least the current size, so this can grow the list but never
     * shrink it. For example, content 120 in a 200-high list leaves screenY at 200.
     */
    public final void resizeToContent() {
        syncItems();
        computeContentSize();
        if (this.horizontal) {
            this.screenX = contentSize;
        } else { // vertical
            this.screenY = contentSize;
        }
    }

    /**
     * Jumps to the far end only when content overflows. For example, screenY 200 and content 500
     * set scrollPos to -30000; otherwise scrollPos is untouched.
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
        else { // vertical
            if (screenY < contentSize) {
                scrollPos = (screenY - contentSize) * 100;
            }
        }
    }

    public final boolean isAtEnd()
    {
        // Uses contentSize from the last computeContentSize call. For example, visible 200 and
        // content 500 give a minimum of -30000; when content fits, the minimum is 0 or more.
        int minimum = horizontal ? screenX - contentSize : screenY - contentSize;
        minimum *= 100;
        return scrollPos <= minimum;
    }

    /**
     * Hit-tests the touch in local coordinates against each cell's rect as last placed by
     * layoutItems. The first cell containing it becomes selectedIndex even with no listener, but
     * the sound and the callback with the cell's item happen only when a listener is set.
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
        // The clip keeps cells scrolled partly out of view inside the list bounds; restore at the
        // end removes it.
        g.save();
        int ox = originX(this);
        int oy = originY(this);
        g.clipRect(ox,oy,screenX,screenY);

        drawChildren(this,g);

        // The scrollbar fades out once scrolling stops.
        boolean enabled = scrollbarWidth > 0;
        int visibleSize = horizontal ? this.screenX : this.screenY;
        if (enabled && (clamp ? contentSize >= visibleSize : contentSize > visibleSize)) {
            if (scrollVelocity != 0) {
                // Any motion resets the bar alpha to 128, and each still draw lowers it by 8, so
                // it is gone after 16 draws.
                scrollbarAlpha = 128;
            }
            else {
                scrollbarAlpha -= 8;
                if (scrollbarAlpha < 0) {
                    scrollbarAlpha = 0;
                }
            }
            if (scrollbarAlpha > 0) {
                // Bar length follows the visible share: visible 200 and content 500 give 80.
                // travel is the scroll range in pixels (-300), and scaleBetween is given the pixel
                // offset scrollPos/100 with that range and the track length visible - barSize
                // (120).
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
        // The prefab is updated along with the real cells.
        if (owner != null) {
            owner.update();
        }
        updateChildren(this);
    }

    /**
     * Marks only the cell at index i as selected and records i as applied; an index outside the
     * cells, such as -1, clears every flag.
     */
    public final void setSelected(int i)
    {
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
        // Sync comes first because computeContentSize reads children.get(i) for every adapter
        // index.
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
            // Restores the previous LayoutNode flag rather than forcing it on, so an outer disable
            // survives.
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

                    // Drag deltas are scaled by 100 into scrollPos units. No bounds apply while
                    // dragging, so the list can be pulled past either end and eases back once
                    // idle.
                    int diff = horizontal ? Input.getDragDx() : Input.getDragDy();
                    int scrollDelta = diff * 100;
                    scrollPos += scrollDelta;
                    if (scrollDelta != 0) {
                        // Velocity takes the new delta on a reversal, from rest, or when the delta
                        // is larger; otherwise it averages the two. For example, velocity 300 with
                        // delta 200 gives 250.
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
                    // A tap while the list still moves only stops it. A tap at rest first
                    // repositions the cells, then selects the one under the touch.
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
                    // Coasting keeps 90% of the velocity per tick with integer truncation and
                    // stops at magnitude 25 or below, for example 1000, 900, 810.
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
            // When nothing can scroll, the list eases back to 0, and a tap selects only if the
            // press began inside.
            scrollPos = MathUtil.approach(scrollPos, 0, Integer.MAX_VALUE, 1);
            layoutItems();
            if (Input.isTapped() && flinging) {
                selectItemAtTouch();
            }
        }

        // Pushes a selection changed by a tap or by syncItems onto the cell flags.
        if (lastSelected != selectedIndex) {
            setSelected(selectedIndex);
        }
    }

    // Sums the item sizes plus spacing along the scroll axis and stretches
    // each item across the other axis.
    private void computeContentSize()
    {
        // n comes from the adapter when one is set, so the loops rely on syncItems having made
        // children that long. Example: cells 40, 50 and 60 long with spacing 4 give 150 + 8 = 158;
        // no items give 0 before clamping.
        int n = (adapter != null) ?
            adapter.size() : children.size();

        int ox = 0;
        if (n > 0) {
            Widget v;
            if (horizontal) {
                for (int i = 0; i < n; ++i) {
                    v = (Widget) children.get(i);
                    v.top = 0;
                    v.screenY = screenY;
                    ox += v.screenX +spacing;
                }
            }
            else {
                for (int i = 0; i < n; ++i) {
                    v = (Widget) children.get(i);
                    v.left = 0;
                    v.screenX = screenX;
                    ox += v.screenY +spacing;
                }
            }
            contentSize = ox - spacing;
        }
        else {
            contentSize = ox;
        }

        if (clamp) {
            if (horizontal) {
                if (contentSize < screenX)
                    contentSize = screenX;
            }
            else { // vertical
                if (contentSize  < screenY)
                    contentSize  = screenY;
            }
        }
    }

    // Places the cells along the scroll axis and shows or hides each one
    // as it enters or leaves the visible area.
    private void layoutItems()
    {
        // Each cell starts where the previous one ended plus spacing, shifted by scrollPos/100. A
        // cell is visible when it overlaps 0 to the list size, and ready makes onShow and onHide
        // fire once per entry or exit. For example, scrollPos -4500 puts a 40-long first cell at
        // -45 to -5, so it is hidden.
        int n = children.size();
        TileCell iv;
        int ox = 0;

        if (horizontal) {
            for (int i = 0; i < n; ++i) {
                iv = (TileCell) children.get(i);

                iv.left = ox + (scrollPos / 100);
                ox += iv.screenX + spacing;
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
            }
        }
        else {
            for (int i = 0; i < n; ++i) {
                iv = (TileCell) children.get(i);

                iv.top = ox + (scrollPos / 100);
                ox += iv.screenY + spacing;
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
            }
        }
    }

    /**
     * Acts only with an adapter; without one, the children stay as added.
     */
    public final void syncItems() {
        if (adapter != null) {
            int numFiles = adapter.size();
            TileCell iv;
            Actor rf;

            // drop cells beyond the item count
            int stale = children.size();
            if (stale != numFiles) {
                // Clickable cells past the new count get update() before the list is cut to size.
                // The loop below builds a cell for any slot that get returns as null.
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
                // A new cell gets this list as container and an offset fixed from the list's
                // left/top plus its own offset at creation.
                if ( (iv = (TileCell) children.get(i)) == null) {
                    TileCell node = owner.newCell();

                    node.enabled = true;
                    node.ready = false;
                    node.container = this;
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
            // Clears a selection that falls past a shrunken list.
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
