/*
 * Renders one keypad key for the EditorScreen grid from a layout set to resource 4. setItem stores
 * the key entry, and onShow writes its label into layout element 2: the digit itself, an arrow for
 * -1, or "C" for -2. newCell makes further cells from a copy of the template's page, and the cells
 * report themselves as not tappable.
 */
package app.editor;

import app.dialog.TileCell;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PreviewScreen extends TileCell {
    /**
     * Set only on the template cell created in EditorScreen.open; cells from newCell leave it
     * null, which update checks.
     */
    public UiCache engine;
    public LayoutNode page;
    public HeatList currentKey;


    @Override
    public Widget findChild(final Text id, final boolean includeNested) {
        return Group.findChildAt(this, id, includeNested);
    }


    @Override
    public Rect findById(final int id) {
        return null;
    }


    @Override
    public void update() {
        if (engine != null) {
            engine.clear();
        }
        Group.updateChildren(this);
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
    public void draw(final Canvas2 cnv) {
        page.posX = (short) Widget.originX(this);
        page.posY = (short) Widget.originY(this);
        // The page size follows the cell size on every draw; it starts from the layout size copied
        // in attach.
        page.width2 = (short) screenX;
        page.height2 = (short) screenY;
        page.alpha = Canvas2.blend(opacity, pointerState);
        page.draw(cnv);

    }


    @Override
    public void onLayout(final Canvas2 cnv, final int width, final int height) {
    }


    @Override
    public void setItem(final Actor item) {
        currentKey = (HeatList) item;
    }


    public void attach(final LayoutNode layout) {
        page = layout;
        // Selects resource 4 and calls hasPendingTasks before width2 and height2 are read, so the
        // cell takes the page size as it stands after that call.
        page.resourceId = 4;
        page.hasPendingTasks();
        screenX = page.width2;
        screenY = page.height2;
    }


    @Override
    public void runTasks() {
        page.renderFrame();
    }


    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }


    @Override
    public boolean isTappable() {
        return false;
    }


    @Override
    public Actor getItem() {
        return currentKey;
    }


    @Override
    public TileCell newCell() {
        // Each new cell draws from its own createCopy of the page and has no engine.
        LayoutNode lay = page.createCopy();
        PreviewScreen val = new PreviewScreen();
        val.attach(lay);
        return val;
    }


    @Override
    public void onHide() {
    }


    @Override
    public void onShow() {
        // Values 0 to 9 show as digits; negative values other than -1 and -2 leave the label
        // unchanged.
        if (currentKey.value >= 0) {
            ((GroupElement) page.findById(2)).imageRef =
                    Text.valueOf(currentKey.value);
        }
        else {
            switch (currentKey.value) {
            case -1:
                ((GroupElement) page.findById(2)).imageRef =
                        new Text("\u2190");
                break;

            case -2:
                ((GroupElement) page.findById(2)).imageRef =
                        new Text("C");
                break;

            default:
                break;
            }
        }
    }
}
