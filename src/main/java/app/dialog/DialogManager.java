package app.dialog;

import app.ui.Action;
import app.ui.Widget;

/**
 * Shows a widget over the screens, or closes one that is shown: a popup, a scene that fades out
 * or an overlay step that has finished. A shown widget leaves its parent group; its own update()
 * then runs as the removal hook.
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
        } else {
            // not shown yet (the crop page, ActionHandler mode 9 entry 11): it opens on the game's
            // root, its transition bringing it in
            app.config.GameState.getInstance().rootScreen.addChild(widget, transition);
        }
    }
}
