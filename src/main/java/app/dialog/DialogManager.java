package app.dialog;

import app.ui.Action;
import app.ui.Widget;

/**
 * Closes a widget that is shown over the screens: a popup, a scene that fades out or an overlay
 * step that has finished. The widget leaves its parent group; its own update() then runs as the
 * removal hook.
 */
public final class DialogManager {

    private DialogManager() {
    }

    /**
     * With a transition (a reverse fade, a bounds action) the transition ends the widget; without
     * one it is dropped at the parent's next layout pass.
     */
    public static void show(Widget widget, Action transition) {
        if (widget.container != null) {
            widget.container.removeChild(widget, transition);
        }
    }
}
