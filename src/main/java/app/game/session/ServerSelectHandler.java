/*
 * Callback that ServerSelectScene passes to menus and dialogs: setup stores the scene, a mode and
 * the GameState instance, and onComplete acts on that mode when the dialog finishes. setup has to
 * run first, since both references start as emptyRef.
 */
package app.game.session;

import engine.Actor;
import app.layout2.AnimatedLayer;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.ui.Listener;

public final class ServerSelectHandler extends Listener {
    public int mode;
    public ServerSelectScene scene = (ServerSelectScene) ServerSelectHandler.emptyRef;
    public GameState ui = (GameState) ServerSelectHandler.emptyRef;

    public final void setup(ServerSelectScene scene, int mode) {
        this.scene = scene;
        this.mode = mode;
        this.ui = GameState.getInstance();
    }

    @Override public final void onComplete(Actor result) {
        switch (mode) {
            // Mode 6 comes from the battle scene that element 27 opens, so finishing it tries to
            // enter the game.
            case 6:
                scene.enterGame();
                break;
            // Clears the notice on the GameState and lets the scene choose its next step again.
            case 3:
                ui.pendingNotice = null;
                scene.selectServer();
                break;
            case 5:
                ui.screens.setScene(2, 0, true);
                break;
            case 0: {
                // result is the server picked in the menu; the first role whose width equals its
                // serverId, or null, feeds the label shown in element 4.
                scene.selectedServer = (ServerInfo) result;
                AppState app = AppState.getInstance();
                int count = app.dataStore.items.size();
                RoleEntry matchRole = null;
                for (int i = 0; i < count; ++i) {
                    RoleEntry role = (RoleEntry) app.dataStore.items.get(i);
                    if (role.width == scene.selectedServer.serverId) {
                        matchRole = role;
                        break;
                    }
                }
                Text label = ServerSelectScene.buildServerLabel(scene.selectedServer, matchRole, true);
                AnimatedLayer textLayer = (AnimatedLayer) scene.view.findById(4);
                textLayer.name = label;
                break;
            }
            case 4:
                // Step 0 makes the scene's next runTasks send the role request again.
                scene.pendingStep = 0;
                break;
        }
    }
}
