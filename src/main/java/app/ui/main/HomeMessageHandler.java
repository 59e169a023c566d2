/*
 * Handles reply 9808 for HomeScreen and ignores every other code. A success replaces the screen's
 * list view with a new one built from panel.items, using a HomeSubScreen template and a
 * HomeRefreshListener, and reselects the index kept in state. A failure shows the server's message
 * and closes the screen through sendPacket(null).
 */
package app.ui.main;

import app.dialog.GameDialog;
import app.dialog.ListView;
import app.layout2.LayoutNode;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class HomeMessageHandler extends BaseHandler {

    public HomeScreen home;

    public HomeMessageHandler() {
        home = (HomeScreen) placeholder;
    }

    @Override
    public final void onResponse(Response response) {
        int id = response.code;
        switch (id) {
            default:
                break;
            case 9808:
                handlePacketFameGeneral(response);
                break;
        }
    }

    @Override
    public final void onError(int event) {
    }

    // Rebuilds the list view on success, otherwise shows the error and closes the screen
    private void handlePacketFameGeneral(Response response) {
        int code = response.status;
        if (code == 0) {
            HomeScreen screen = home;
            // The old list is removed first so that only one list view stays attached.
            if (screen.scene != null) {
                screen.removeChild(screen.scene, null);
                screen.scene = null;
            }
            HomeSubScreen panel = new HomeSubScreen();
            {
                panel.canvas = panel.host.createUiCache();
                panel.canvas.loadScreen(159, -1);
                LayoutNode n = panel.canvas.createView(159);
                // Template cell with its own UI cache; the rows are copied from it.
                panel.bindLayout(n);
            }
            HomeRefreshListener listener = new HomeRefreshListener();
            {
                listener.home = screen;
                listener.tick = 0;
            }
            screen.scene = new ListView();
            {
                ListView.setBounds(screen.scene, screen.view.x, screen.view.y, screen.view.width, screen.view.height);
                ListView.setup(screen.scene, false, screen.panel.items, panel, listener);
                screen.scene.scrollOffset = 0;
                screen.scene.spacingX = 0;
                screen.scene.spacingY = 0;
                Group.addChild(screen, screen.scene, null);
                screen.scene.syncCells();
                // Restores the index saved by HomeRefreshListener, so a rebuild keeps the chosen
                // row.
                screen.scene.selectIndex(screen.state);
            }
        }
        else {
            new GameDialog().showWithListener(home.host.texts.strings.errorTitle, response.message, 3, null);
            home.sendPacket(null);
        }
    }
}
