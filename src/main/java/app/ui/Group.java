/*
 * Holds an ordered list of child widgets and drives them each frame. runTasks first lays out the
 * children: it runs the group's own actions, drops children marked detached and copies the rest
 * into activeChildren. It then dispatches input over that copy, and draw also renders from it.
 * Children added or removed between runTasks calls reach drawing and input only after the next
 * layoutChildren. Drawing goes first to last, so later children paint on top, while input goes
 * last to first, so later children see the pointer first.
 */
package app.ui;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;

public class Group extends Widget {
    public GameState host;
    /**
     * children is the live list that addChild and layoutChildren change; activeChildren is the
     * per-frame copy that drawing and input iterate.
     */
    public ObjectList children;
    public ObjectList activeChildren;

    public Group() {
        host = GameState.getInstance();
        children = null;
        activeChildren = null;
        children = new ObjectList();
        activeChildren = new ObjectList();
    }

    public void update() {
        updateChildren(this);
    }

    public Widget findChild(Text name, boolean recursiveSearch) {
        return findChildAt(this, name, recursiveSearch);
    }

    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    public void addChild(Widget child, Action action) {
        addChild(this, child, action);
    }

    public void draw(Canvas2 g) {
        drawChildren(this, g);
    }

    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public void runTasks() {
        layoutChildren(this);
        dispatchInput(this);
    }

    public void removeChild(Widget child, Action action) {
        removeChild(this, child, action);
    }

    public Rect findById(int id) {
        return null;
    }

    /**
     * Depth-first search that tests each child's bounds text before descending into it, and
     * returns null when nothing matches.
     */
    public static Widget findChildAt(Group group, Text name, boolean recursiveSearch) {
        int count2 = group.children.size();
        for (int i2 = 0; i2 < count2; i2++) {
            Widget child = (Widget) group.children.get(i2);
            if (child.bounds.matches(name)) {
                return child;
            }
            if (recursiveSearch) {
                Widget found = child.findChild(name, true);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null both when no widget matches name and when the match's findById returns null,
     * which Group's own findById always does.
     */
    public static Rect getItemAt(Group group, Text name, int id) {
        Widget container = findChildAt(group, name, true);
        if (container != null) {
            return container.findById(id);
        }
        return null;
    }

    public static void updateChildren(Group group) {
        ObjectList active = group.children;
        int count = active.size();
        for (int i = 0; i < count; i++) {
            Widget child = (Widget) active.get(i);
            child.container = null;
            if (child.clickable) {
                child.update();
            }
        }
    }

    /**
     * The action is queued on the group, not the child. The child's offsets come from the group's
     * origin, e.g. group left 10 and offsetX 5 give offsetX 15.
     */
    public static void addChild(Group group, Widget child, Action action) {
        if (action != null) {
            group.tasks.add(action);
        }
        child.detached = false;
        child.container = group;
        child.offsetX = group.left + group.offsetX;
        child.offsetY = group.top + group.offsetY;
        group.children.add(child);
    }

    public static void drawChildren(Group group, Canvas2 g) {
        int offsetX2 = group.offsetX + group.left;
        int offsetY2 = group.offsetY + group.top;
        // The group's opacity and pointerState are combined once here, and every drawn child gets
        // the result as its opacity.
        int state = Canvas2.blend(group.opacity, group.pointerState);
        ObjectList active = group.activeChildren;
        int count = active.size();
        for (int i = 0; i < count; i++) {
            Widget child = (Widget) active.get(i);
            if (child.ready) {
                // While host.captureStack is set, only children listed in it are drawn. Drawing
                // its first entry clears it, so children after that one are drawn normally.
                if (group.host.captureStack == null || group.host.captureStack.indexOf(child) >= 0) {
                    if (group.host.captureStack != null && group.host.captureStack.get(0) == child) {
                        group.host.captureStack = null;
                    }
                    // A full-screen, fully opaque child at the origin records the chain of groups up to the root
                    if (child.hovered && child.screenX == ScreenMetrics.getScaledWidth() && child.screenY == ScreenMetrics.getScaledHeight() && Canvas2.getAlpha(child.pointerState) == 255 && Widget.originX(child) == 0 && Widget.originY(child) == 0) {
                        // The path is rebuilt on each match, so the last such child drawn decides
                        // it: index 0 is the child, 1 this group, then each container up to the
                        // root.
                        group.host.eventPath = new ObjectList();
                        group.host.eventPath.setSize(2);
                        group.host.eventPath.set(0, child);
                        group.host.eventPath.set(1, group);
                        for (Group ancestor = group.container; ancestor != null; ancestor = ancestor.container) {
                            group.host.eventPath.add(ancestor);
                        }
                        group.host.eventPathPending = true;
                    }
                    child.offsetX = offsetX2;
                    child.offsetY = offsetY2;
                    child.opacity = state;
                    child.draw(g);
                }
            }
        }
        ObjectList active2 = group.activeTasks;
        int taskCount = active2.size();
        for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
            Action action = (Action) active2.get(taskIndex);
            action.draw(g);
        }
    }

    public static void layoutChildren(Group group) {
        Widget.updateTasks(group);
        ObjectList active = group.children;
        // Walking backwards lets removeAt drop entries without skipping the next one. Group tasks
        // run first, so a reverse animation that detaches its widget in this call is pruned in the
        // same call.
        for (int i = active.size() - 1; i >= 0; i--) {
            Widget child = (Widget) active.get(i);
            if (child.detached) {
                child.container = null;
                active.removeAt(i);
                if (child.clickable) {
                    child.update();
                }
            }
        }
        group.activeChildren.clear();
        group.activeChildren.addAll(group.children);
    }

    /**
     * With an action, the child stays attached until that action detaches it, as the reverse
     * animations do on their last step. Without one, the child is marked and pruned by the next
     * layoutChildren.
     */
    public static void removeChild(Group group, Widget child, Action action) {
        if (action != null) {
            group.tasks.add(action);
        } else {
            child.detached = true;
        }
    }

    public static void dispatchInput(Group group) {
        ObjectList active = group.activeChildren;
        // A dirty child disables input for the children visited after it, which are the earlier
        // ones in the list, so it acts as a modal layer.
        for (int i = active.size() - 1; i >= 0; i--) {
            Widget child = (Widget) active.get(i);
            if (child.ready) {
                boolean oldEnable = Input.isEnabled();
                // An inactive child runs its tasks with input disabled, and input is restored
                // afterwards only if the child is still inactive.
                if (child.autoUpdate) {
                    if (oldEnable) {
                        Input.setEnabled(child.active);
                    }
                    child.runTasks();
                    if (!child.active) {
                        Input.setEnabled(oldEnable);
                    }
                }
                // The pointer is consumed only if it lies inside both this group's and the child's
                // extent, each passed to Rect.contains from 0,0 to screenX,screenY in that
                // widget's local coordinates.
                if (Input.isEnabled() && !child.enabled && child.active) {
                    boolean hover = Input.isHeld(134217728);
                    if (!hover && Input.isPressed(134217728)) {
                        hover = true;
                    }
                    if (hover) {
                        int x = Input.getX();
                        int y = Input.getY();
                        int prevX = Widget.toLocalX(group, x);
                        int prevY = Widget.toLocalY(group, y);
                        if (Rect.contains(0, 0, group.screenX, group.screenY, prevX, prevY) && Rect.contains(0, 0, child.screenX, child.screenY, Widget.toLocalX(child, x), Widget.toLocalY(child, y))) {
                            Input.consume();
                        }
                    }
                }
            }
            if (child.dirty) {
                Input.setEnabled(false);
            }
        }
    }
}
