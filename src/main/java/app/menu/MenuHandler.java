/*
 * Forwards a chosen menu entry to MenuScreen.closeListener. Then, while pendingMenu is set, it
 * starts closing the menu through showMenu; it acts only in mode 1.
 */
package app.menu;

import engine.Actor;
import app.ui.Listener;

public final class MenuHandler extends Listener {
    public MenuScreen menu;
    /** 1 = menu entry chosen */
    public int mode;


    public MenuHandler() {
        // Holds the placeholder until openMenu sets menu.
        menu = (MenuScreen) Listener.placeholder;
    }


    @Override
    public void onComplete(final Actor item) {
        switch (mode) {
        case 1:
            if (menu.closeListener != null) {
                menu.closeListener.onComplete(item);
            }
            if (menu.pendingMenu) {
                menu.showMenu();
            }
            break;

        default:
            // Nothing to do.
            break;
        }
    }
}
