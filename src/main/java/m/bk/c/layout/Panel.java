/*
 * Keeps a scroll list of Command entries in step with the host's mode and a set of configuration
 * flags. On each runTasks pass, once the list frame is ready, the current mode and flags are
 * compared with cached copies. On any difference a fresh entry list is built. The frame is then
 * sized to its content and right-aligned in a host layout region. The show fields and started are
 * the cache that decides when to rebuild, and first forces the very first pass to build. findById
 * locates the on-screen rectangle of the entry of a given type.
 */
package m.bk.c.layout;

import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.ScrollList;
import app.model2.MessageLookup;
import app.model2.PetRoster;
import app.screen.GameScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/*
 * Panel holding a row of command entries, rebuilt whenever one of its option flags changes.
 */
public final class Panel extends Group {
    public LayoutNode scene;
    /**
     * host is read from the inherited creator field at construction. Its mode handler, current
     * model and layout all feed runTasks.
     */
    public GameScreen host = (GameScreen) Panel.creator;
    public ScrollList frame;
    public UiCache layout;
    /**
     * first stays true until the first rebuild decision, which guarantees an initial list in
     * either mode.
     */
    public boolean first;
    public boolean showMenu;
    public boolean showBadge;
    public boolean showBorder;
    public boolean showHelp;
    public boolean showShadow;
    public boolean showIcon;
    public boolean showLabel;
    /**
     * started records whether the last build was the mode 7 list, so switching into or out of mode
     * 7 forces a rebuild.
     */
    public boolean started;

    public Panel() {
        bounds = game.screenBounds;
        enabled = true;
        layout = game.createUiCache();
        first = true;
    }

    /*
     * Rebuilds the command list when a flag changes, then places the frame in the host's region 8.
     */
    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // Nothing is rebuilt or repositioned until the frame reports ready, but input is still
        // dispatched on every pass.
        if (frame.ready) {
            ObjectList commands = null;

            if (host.modeHandler.type == 7) {
                // Mode 7 lists only the type 7 entry.
                boolean changed = first;

                if (first) {
                    first = false;
                }

                // started is set on the first mode 7 pass, so the single-entry list is built once
                // and then kept while the mode stays 7.
                if (true != started) {
                    started = true;
                    changed = true;
                }

                if (changed) {
                    commands = new ObjectList();
                    if (started) {
                        Command command = new Command();
                        command.type = 7;
                        command.value = -1;
                        commands.add(command);
                    }
                }
            } else {
                boolean changed = first;

                if (first) {
                    first = false;
                }

                // Leaving mode 7 clears started and forces the full list to come back.
                if (started) {
                    started = false;
                    changed = true;
                }

                // Each flag below is compared with its cached copy. Any difference updates the
                // cache and marks the list for rebuild, and the whole list is rebuilt for a single
                // change.
                boolean wants = game.activityConfig.activityToggleJ;
                if (wants != showMenu) {
                    showMenu = wants;
                    changed = true;
                }

                boolean fit = PetRoster.isInactive(host.currentModel);
                if (fit != showBorder) {
                    showBorder = fit;
                    changed = true;
                }

                boolean shadow = game.activityConfig.activityToggleA;
                if (shadow != showShadow) {
                    showShadow = shadow;
                    changed = true;
                }

                boolean label = game.activityConfig.activityToggleC;
                if (label != showLabel) {
                    showLabel = label;
                    changed = true;
                }

                boolean b3 = game.activityConfig.activityFlagC;
                if (b3 != showHelp) {
                    showHelp = b3;
                    changed = true;
                }

                // b4 is always true, so showIcon becomes true on the first pass and the type 5
                // entry is in every list built outside mode 7.
                boolean b4 = true;
                if (b4 != showIcon) {
                    showIcon = b4;
                    changed = true;
                }

                boolean b5 = game.activityConfig.activityToggleZ;
                if (b5 != showBadge) {
                    showBadge = b5;
                    changed = true;
                }

                if (changed) {
                    commands = new ObjectList();

                    // Entries are added in a fixed order of types 5, 0, 2, 3, 1, 4, 6. Each has
                    // value -1 and a message text as its label.
                    if (showIcon) {
                        Command command = new Command();
                        command.type = 5;
                        command.value = -1;
                        command.payload = MessageLookup.getMessage(438919);
                        commands.add(command);
                    }

                    if (showLabel) {
                        Command command = new Command();
                        command.type = 0;
                        command.value = -1;
                        command.payload = MessageLookup.getMessage(438909);
                        commands.add(command);
                    }

                    if (showShadow) {
                        Command command = new Command();
                        command.type = 2;
                        command.value = -1;
                        command.payload = MessageLookup.getMessage(438926);
                        commands.add(command);
                    }

                    if (showMenu) {
                        Command command = new Command();
                        command.type = 3;
                        command.value = -1;
                        command.payload = MessageLookup.getMessage(438897);
                        commands.add(command);
                    }

                    if (showBorder) {
                        Command command = new Command();
                        command.type = 1;
                        command.value = -1;
                        command.payload = MessageLookup.getMessage(438934);
                        commands.add(command);
                    }

                    if (showHelp) {
                        Command command = new Command();
                        command.type = 4;
                        command.value = -1;
                        command.payload = MessageLookup.getMessage(438928);
                        commands.add(command);
                    }

                    if (showBadge) {
                        Command command = new Command();
                        command.type = 6;
                        command.value = -1;
                        command.payload = MessageLookup.getMessage(438927);
                        commands.add(command);
                    }
                }
            }

            frame.adapter = commands;
            // Content size is measured from the adapter just assigned, and the width below is
            // derived from it.
            frame.computeContentSize();
            Rect anchor = host.layout.computeRect(8);
            int width = anchor.width;

            // Example: if region 8 is at x 0 with width 300 and the content measures 180, the
            // frame gets width 180 at x 120, flush with the region's right edge. Content wider
            // than 300 is cut to 300 at x 0.
            if (width > frame.contentSize) {
                width = frame.contentSize;
            }

            int x = anchor.x + anchor.width - width;
            Widget.setBounds(frame, x, anchor.y, width, anchor.height);
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void addChild(Widget child, Action listener) {
        Group.addChild(this, child, listener);
    }

    @Override
    public final void removeChild(Widget child, Action listener) {
        Group.removeChild(this, child, listener);
    }

    @Override
    public final void update() {
        layout.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 surface) {
        Group.drawChildren(this, surface);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Widget findChild(Text name, boolean fuzzy) {
        return Group.findChildAt(this, name, fuzzy);
    }

    /**
     * Returns a rectangle for the first slot whose command has the given type. It returns null
     * when paused or when no slot matches, and every child of the frame is cast to Slot.
     */
    @Override
    public final Rect findById(int id) {
        Rect rect = null;

        if (!paused) {
            int count = frame.children.size();

            for (int i = 0; i < count; i += 1) {
                Slot slot = (Slot) frame.children.get(i);
                if (slot.command.type == id) {
                    rect = new Rect();
                    // x and y are the slot's origin in parent coordinates. Width and height come
                    // from screenX and screenY, which Slot uses to hold its layout's size.
                    rect.x = Widget.toParentX(slot, 0);
                    rect.y = Widget.toParentY(slot, 0);
                    rect.width = slot.screenX;
                    rect.height = slot.screenY;
                    return rect;
                }
            }
        }

        return rect;
    }
}
