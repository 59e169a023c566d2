/*
 * Shows a popup list beside an invoking rectangle, built from layout screen 49 with a ScrollList
 * whose cells come from a caller-supplied TileCell. openMenu sizes the popup, places it on the
 * side of the invoker that has room, and fades it in. MenuHandler passes a chosen entry to
 * closeListener and closes the popup, and runTasks also closes it on a press outside. update pops
 * the pak cache layer that the constructor pushed and reports null to listener.
 */
package app.menu;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.dialog.ScrollList;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MenuScreen extends Group {

    public UiCache engine;
    public LayoutNode frame;
    /**
     * Copy of frame that openMenu sets to resource 1 or 2, depending on the side the popup opens
     * on; it is drawn at its own position.
     */
    public LayoutNode overlay;
    /** Cell whose size and copies set up the menu entries. */
    public TileCell source;

    public ObjectList items;
    public ScrollList menuLayout;
    /** Called with null when the screen is released. */
    public Listener listener;
    /** Receives the chosen item. */
    public Listener closeListener;

    /**
     * Rectangle of frame element 9 taken at open; runTasks uses only its x and y to place the
     * list.
     */
    public Rect selection;
    public boolean pendingMenu;
    /** Height held before the first open, reused on each open. */
    private Integer baseHeight;


    public MenuScreen() {
        items = null;
        host.pakCache.pushLayer();
        bounds = host.defaultBounds;
        engine = host.createUiCache();
    }


    @Override
    public Widget findChild(final Text id, final boolean includeNested) {
        return Group.findChildAt(this, id, includeNested);
    }


    @Override
    public Rect findById(final int id) {
        Rect rect;

        // Example: 1002 gives the third entry's rectangle in parent coordinates, sized to that
        // entry; an index past the list gives null.
        if (id < 1000) {
            rect = frame.computeRect(id);
        }
        else {
            // Ids from 1000 on address the menu entries.
            final int index = id - 1000;
            if (index < menuLayout.children.size()) {
                Widget view = (Widget) menuLayout.children.get(index);
                rect = new Rect();
                rect.x = Widget.toParentX(view, 0);
                rect.y = Widget.toParentY(view, 0);
                rect.width = view.screenX;
                rect.height = view.screenY;
            }
            else {
                rect = null;
            }
        }
        return rect;
    }


    @Override
    public void queueTask(final Action task) {
        Widget.addTask(this, task);
    }


    @Override
    public void addChild(final Widget child, final Action onAdded) {
        Group.addChild(this, child, onAdded);
    }


    @Override
    public void removeChild(final Widget child, final Action onRemoved) {
        Group.removeChild(this, child, onRemoved);
    }


    @Override
    public void update() {
        engine.clear();
        Group.updateChildren(this);

        host.pakCache.popLayer();

        if (listener != null) {
            listener.onComplete(null);
        }
    }


    @Override
    public void draw(final Canvas2 cnv) {
        final int alpha = Canvas2.blend(opacity, pointerState);

        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.alpha = alpha;
        frame.draw(cnv);

        overlay.alpha = alpha;
        overlay.draw(cnv);

        Group.drawChildren(this, cnv);
    }


    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }


    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // A positive renderFrame result short-circuits past frame.runTasks(). A positive result
        // from either call runs Input.reset before dispatchInput hands input to the children.
        boolean terminate = frame.renderFrame() > 0;

        if (terminate || frame.runTasks().getValue() > 0) {
            Input.reset();
        }

        // A press outside the menu closes it.
        short x = (short) Widget.originX(this);
        short y = (short) Widget.originY(this);
        if (Input.isPressed(134217728) && !Input.isInside(x, y, screenX, screenY)) {
            showMenu();
        }

        // The frame is resized before element 9 is measured, so the list takes the slot's current
        // size while keeping the position stored at open.
        frame.width2 = (short) screenX;
        frame.height2 = (short) screenY;

        Rect rect = frame.computeRect(9);
        Widget.setBounds(menuLayout, selection.x, selection.y, rect.width, rect.height);

        Group.dispatchInput(this);
    }


    public void showMenu() {
        // Fades from 255 to 0 with duration argument 6 and passes that fade with this screen to
        // DialogManager.show; reached from an outside press and from MenuHandler after a choice.
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);

        DialogManager.show(this, fade);
    }


    public void openMenu(final ObjectList list, final int x, final int y, final int width,
            final int height, final TileCell src, final Listener cbk) {
        items = list;
        source = src;
        // Each open clears listener, so update calls only a listener set after openMenu.
        listener = null;
        closeListener = cbk;
        pendingMenu = true;

        engine.loadScreen(49, -1);
        frame = engine.createView(49);
        frame.resourceId = 0;
        frame.hasPendingTasks();

        selection = frame.computeRect(9);
        // Width is the cell width plus the frame's border around slot 9. Example: cell 200, frame
        // 240 and slot 180 give 260.
        screenX = src.screenX + frame.width2 - selection.width;
        // Captured on the first open only, so every open starts from the same height less 20
        // rather than shrinking further.
        if (baseHeight == null) {
            baseHeight = screenY;
        }
        screenY = baseHeight - 20;

        // The list is built on the first open only; later opens reuse it with the items and source
        // it was built with.
        if (menuLayout == null) {
            MenuHandler cbkHandler = new MenuHandler();
            cbkHandler.menu = this;
            cbkHandler.mode = 1;
            menuLayout = new ScrollList();
            ScrollList.init(menuLayout, false, items, source, cbkHandler);
            menuLayout.spacing = 2;
            menuLayout.scrollPos = 0;
            menuLayout.resizeToContent();
        }

        Group.addChild(this, menuLayout, null);

        // If the list fits the slot, the cap is the frame height; otherwise it is the list height
        // plus the frame's border. Example: list 300, frame 200 and slot 150 give 350.
        int maxHeight =
                menuLayout.screenY <= selection.height ? frame.height2 : menuLayout.screenY
                        + frame.height2 - selection.height;

        if (screenY > maxHeight) {
            screenY = maxHeight;
        }

        overlay = frame.createCopy();

        int menuX;

        // Open to the right of the invoker if there is room, else to the left.
        final int scrWidth = ScreenMetrics.getScaledWidth();
        // Example: scaled width 800, x 600 and width 100 leave 100, which is less than screenX 260
        // plus overlay width 16. The popup therefore opens left at menuX 324, with the overlay at
        // 568.
        if (scrWidth - (x + width) > screenX + overlay.width2) {
            overlay.resourceId = 1;
            overlay.hasPendingTasks();
            menuX = x + width + overlay.width2;
            overlay.posX = (short) menuX;
        }
        else {
            overlay.resourceId = 2;
            overlay.hasPendingTasks();
            menuX = x - screenX - overlay.width2;
            overlay.posX = (short) (menuX + screenX - overlay.width2);
        }
        overlay.posY = (short) (y + (height - overlay.height2) / 2);

        // The popup is centred on the invoker, then kept 10 from the top or bottom. Example: y 5,
        // height 30 and screenY 200 give -80, which is raised to 10.
        int menuY = y + (height - screenY) / 2;
        final int safeSpace = 10;
        if (menuY < safeSpace) {
            menuY = safeSpace;
        }
        else {
            final int maxMenuY = ScreenMetrics.getScaledHeight() - (screenY + safeSpace);
            if (menuY > maxMenuY) {
                menuY = maxMenuY;
            }
        }

        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, false, 6, 0, 255);

        // Starts the fade-in with the popup at the computed position and size.
        Widget.beginInteraction(this, fade, menuX, menuY, screenX, screenY);
    }
}
