/*
 * Base UI node with a position (left and top plus the offsets taken from its parent), an extent in
 * screenX and screenY, state flags that Group reads, and two action lists. Actions are queued in
 * tasks and moved into activeTasks by updateTasks, which also retires finished ones and updates
 * the rest. Helpers convert between parent and local coordinates, and two entry points attach a
 * widget to the game state's root screen as a dirty, input-blocking layer.
 */
package app.ui;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;

public class Widget extends Actor {
    public boolean enabled;
    public int width;
    public int height;
    public Group container;
    public ObjectList tasks;
    public ObjectList activeTasks;
    public Text bounds;
    public int left;
    public int top;
    /**
     * screenX and screenY hold the extent used for hit testing, and setBounds writes width and
     * height into them. They default to the scaled screen size, which Group.drawChildren compares
     * against to detect full-screen children.
     */
    public int screenX;
    public int screenY;
    public int offsetX;
    public int offsetY;
    public int opacity;
    public boolean dirty;
    public boolean detached;
    /**
     * ready gates drawing and input, active gates input enabling and hit testing, autoUpdate gates
     * running tasks during input dispatch, and dirty blocks input for the widgets beneath.
     */
    public boolean ready;
    public boolean active;
    public boolean paused;
    public boolean autoUpdate;
    public boolean focusable;
    public boolean clickable;
    public boolean hovered;
    public int pointerState;

    public Widget() {
        container = null;
        tasks = new ObjectList();
        activeTasks = new ObjectList();
        bounds = new Text();
        left = 0;
        top = 0;
        screenX = ScreenMetrics.getScaledWidth();
        screenY = ScreenMetrics.getScaledHeight();
        offsetX = 0;
        offsetY = 0;
        opacity = -1;
        dirty = false;
        detached = false;
        ready = true;
        active = true;
        paused = false;
        autoUpdate = true;
        focusable = false;
        clickable = true;
        hovered = false;
        pointerState = -1;
    }

    public void update() {
    }

    public Widget findChild(Text name, boolean recursiveSearch) {
        return null;
    }

    public void queueTask(Action action) {
        addTask(this, action);
    }

    public void draw(Canvas2 g) {
    }

    public void runTasks() {
        updateTasks(this);
    }

    public boolean hasPendingTasks() {
        return hasPending(this);
    }

    public Rect findById(int id2) {
        return null;
    }

    public static void addTask(Widget widget, Action action) {
        widget.tasks.add(action);
    }

    public static void setBounds(Widget widget, int left, int top, int width, int height) {
        widget.left = left;
        widget.top = top;
        widget.screenX = width;
        widget.screenY = height;
    }

    public static void updateTasks(Widget widget) {
        ObjectList active = widget.activeTasks;
        // Finished actions are retired before new ones join. An action that sets done during an
        // update is therefore reported to its listener on the following call, while a newly queued
        // action gets its first update in the same call.
        for (int i = active.size() - 1; i >= 0; i--) {
            Action action = (Action) active.get(i);
            if (action.done) {
                if (action.listener != null) {
                    action.listener.onComplete(action.listenerTarget);
                }
                active.removeAt(i);
            }
        }
        active.addAll(widget.tasks);
        widget.tasks.clear();
        for (int i = active.size() - 1; i >= 0; i--) {
            Action action = (Action) active.get(i);
            action.update();
        }
    }

    public static boolean hasPending(Widget widget) {
        return widget.activeTasks.size() > 0 || widget.tasks.size() > 0;
    }

    public static int originX(Widget widget) {
        return widget.left + widget.offsetX;
    }

    public static int originY(Widget widget) {
        return widget.top + widget.offsetY;
    }

    /**
     * Adds the widget's origin to a coordinate; toLocalX is its inverse.
     */
    public static int toParentX(Widget widget, int localX) {
        return widget.left + widget.offsetX + localX;
    }

    public static int toParentY(Widget widget, int localY) {
        return widget.top + widget.offsetY + localY;
    }

    /**
     * For example, left 10 and offsetX 5 turn parentX 40 into 25.
     */
    public static int toLocalX(Widget widget, int parentX) {
        return parentX - (widget.left + widget.offsetX);
    }

    public static int toLocalY(Widget widget, int parentY) {
        return parentY - (widget.top + widget.offsetY);
    }

    /**
     * Goes through rootScreen's overridable addChild, whereas beginInteraction calls the static
     * Group.addChild directly.
     */
    public static void beginTask(Widget widget, Action action, int left, int top, int width, int height) {
        widget.dirty = true;
        widget.left = left;
        widget.top = top;
        widget.screenX = width;
        widget.screenY = height;
        GameState.getInstance().rootScreen.addChild(widget, action);
    }

    public static void beginInteraction(Widget widget, Action action, int left, int top, int width, int height) {
        widget.dirty = true;
        widget.left = left;
        widget.top = top;
        widget.screenX = width;
        widget.screenY = height;
        Group.addChild(GameState.getInstance().rootScreen, widget, action);
    }
}
