/*
 * Runs a numeric entry dialog built from layout screen 141. open loads the layout, builds a
 * twelve-key grid drawn by PreviewScreen cells, and fades the dialog in. KeyHandler edits buffer
 * as keys are tapped. draw shows buffer and sets the element 52 flag once the text reaches limit.
 * runTasks turns a hit on element 6 or 52 into a cancel or a confirm, then fades the dialog out
 * and removes it from the root screen; after a confirm, update passes buffer to listener.
 */
package app.editor;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ListView;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class EditorScreen extends Group {

    public UiCache engine;
    public LayoutNode page;
    /**
     * Layout element 4; draw sets its image to buffer on every frame.
     */
    public TiledImageLayer view;
    /**
     * Layout element 52; draw recomputes its hasStates flag each frame from buffer length against
     * limit.
     */
    public GroupElement toolbar;
    public Listener listener;
    /**
     * KeyHandler reassigns this field after each edit, so draw reads it afresh every frame.
     */
    public Text buffer;
    /**
     * Length from which the toolbar flag is set; it does not stop typing, which capacity does.
     */
    public int limit;
    /**
     * Most characters KeyHandler accepts; a further digit plays sound 13 instead.
     */
    public int capacity;
    /** 0 = none, 1 = cancelled, 2 = confirmed */
    public int mode;

    public EditorScreen() {
        engine = GameState.getInstance().createUiCache();
        buffer = new Text();
    }


    @Override
    public Widget findChild(final Text id, final boolean includeNested) {
        return Group.findChildAt(this, id, includeNested);
    }


    @Override
    public Rect findById(final int id) {
        return page.computeRect(id);
    }


    @Override
    public void update() {
        engine.clear();
        Group.updateChildren(this);

        // Only a confirm reaches the listener, and a cancel reports nothing. runTasks resets mode
        // to 0 each pass, so mode is 2 here only when the last runTasks matched element 52.
        switch (mode) {
        case 2:
            if (listener != null) {
                listener.onComplete(buffer);
            }
            break;

        default:
            break;
        }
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


    /**
     * If bmp is null, the layout's own image is kept.
     */
    public void open(Text bmp, Text text, int max, int cap, Listener cbks) {
        // Must run before draw or runTasks, because page, view and toolbar are set only here.
        listener = cbks;
        limit = max;
        capacity = cap;

        // The dialog and the template key cell each load screen 141 into their own UiCache; the
        // page is stretched to the widget's current size.
        engine.loadScreen(141, -1);
        page = engine.createView(141);
        page.width2 = (short) screenX;
        page.height2 = (short) screenY;
        view = (TiledImageLayer) page.findById(4);
        toolbar = (GroupElement) page.findById(52);
        if (bmp != null) {
            ((TiledImageLayer) page.findById(1)).image = bmp;
        }
        // A null text keeps the buffer from the constructor or from an earlier open.
        if (text != null) {
            buffer = text;
        }

        // Template key cell handed to the grid; cells made by its newCell get no engine.
        PreviewScreen controller = new PreviewScreen();
        controller.engine = controller.host.createUiCache();
        controller.engine.loadScreen(141, -1);
        controller.attach(controller.engine.createView(141));

        ObjectList list = new ObjectList();

        // Digit keys, then backspace (-1), zero and clear (-2).
        int i = 1;
        // Twelve entries in grid order 1 to 9, then -1, 0 and -2; PreviewScreen.onShow and
        // KeyHandler both switch on these values.
        while (i <= 9) {
            HeatList entry = new HeatList();
            entry.value = i++;
            list.add(entry);
        }
        HeatList entry = new HeatList();
        entry.value = -1;
        list.add(entry);
        entry = new HeatList();
        entry.value = 0;
        list.add(entry);
        entry = new HeatList();
        entry.value = -2;
        list.add(entry);

        KeyHandler cbkHandler = new KeyHandler();
        cbkHandler.editor = this;
        cbkHandler.mode = 0;
        ListView grid = new ListView();
        ListView.setup(grid, false, list, controller, cbkHandler);
        grid.spacingX = 1;
        grid.spacingY = 1;
        grid.scrollOffset = 0;

        Group.addChild(this, grid, null);
        Rect rect = page.computeRect(3);
        Widget.setBounds(grid, rect.x, rect.y, rect.width, rect.height);

        FadeAction fade = new FadeAction();
        // Fades from alpha 0 to 255 with duration argument 6, starting with the dialog at 0,0 at
        // its own size.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, screenX, screenY);
    }


    @Override
    public void draw(final Canvas2 cnv) {
        page.posX = (short) Widget.originX(this);
        page.posY = (short) Widget.originY(this);
        page.alpha = Canvas2.blend(opacity, pointerState);

        view.image = buffer;
        // Example: with limit 4, "123" clears the flag and "1234" sets it.
        if (buffer.length() >= limit) {
            toolbar.hasStates = true;
        }
        else {
            toolbar.hasStates = false;
        }
        page.draw(cnv);
        Group.drawChildren(this, cnv);
    }


    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }


    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // renderFrame's result is matched against layout ids 6 and 52, where 52 is the toolbar
        // element.
        mode = 0;
        switch (page.renderFrame()) {
        case 6:
            mode = 1;
            GameState.getInstance().sound.play(0);
            break;

        case 52:
            mode = 2;
            GameState.getInstance().sound.play(0);
            break;

        default:
            // Nothing to do.
            break;
        }

        // Either outcome fades from 255 to 0 and removes the dialog through the root screen with
        // that fade.
        if (mode != 0) {
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, this, true, 6, 255, 0);
            host.rootScreen.removeChild(this, fade);
        }

        Group.dispatchInput(this);
    }

}
