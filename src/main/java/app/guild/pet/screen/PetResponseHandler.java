/*
 * Routes server replies for the guild pet panel by reply code, after finding the panel under the
 * name "Subscreen_GuildPet" in the root screen. If the panel is not found, the reply is ignored. A
 * non-zero status switches to scene 4 and shows the server message in an error dialog. Success for
 * codes 1074, 7025 and 7026 rebuilds the roster, and code 7025 also marks the panel as loaded.
 */
package app.guild.pet.screen;

import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.ItemNames;
import app.mathutil.Text;
import m.bc.pm.PmSyncDispatcher;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

/**
 * Handles server responses for guild pet assignment actions.
 *
 * The handler refreshes the pet panel on success and surfaces backend failure
 * messages through the standard game dialog.
 */
public final class PetResponseHandler extends BaseHandler {
    public PetResponseHandler() {
    }

    @Override
    public final void onError(int i) {
    }

    @Override
    public final void onResponse(Response messageConst) {
        GameState gameState = GameState.getInstance();
        Text n_Subscreen_GuildPet = new Text("Subscreen_GuildPet");
        GuildPetScreen screen = (GuildPetScreen) Group.findChildAt(gameState.rootScreen, n_Subscreen_GuildPet, true);
        if (screen != null) {
            // Codes other than these four are ignored.
            switch (messageConst.code) {
                case 1074:
                    if (messageConst.status != 0) {
                        gameState.screens.setScene(4, 1, true);
                        new GameDialog().showWithListener(gameState.texts.common.errorTitle, messageConst.message, 3, null);
                        screen.resetPanel();
                        break;
                    } else {
                        // On code 1074 success, lastSyncTime is set just behind now and a sync
                        // request goes out at once. The panel's throttle moves a full interval
                        // ahead before the roster is rebuilt.
                        int now = screen.game.clock.now();
                        screen.game.guild.lastSyncTime = now - 1;
                        PmSyncDispatcher pmSync = screen.game.session.pmSync;
                        PmSyncDispatcher.requestNewPm();
                        screen.nextRefreshTime = now + screen.refreshInterval;
                        screen.refreshPets();
                        break;
                    }
                case 7018:
                    if (messageConst.status == 0) {
                        // On code 7018 success, the looked-up message is shown instead of a
                        // refresh. Its failure path does not reset the panel.
                        new MatchScreen().castSpell(ItemNames.lookup(212475), 6, 1, null);
                        break;
                    } else {
                        gameState.screens.setScene(4, 1, true);
                        new GameDialog().showWithListener(gameState.texts.common.errorTitle, messageConst.message, 3, null);
                        break;
                    }
                case 7025:
                    if (messageConst.status != 0) {
                        gameState.screens.setScene(4, 1, true);
                        new GameDialog().showWithListener(gameState.texts.common.errorTitle, messageConst.message, 3, null);
                        screen.resetPanel();
                        break;
                    } else {
                        // This is the only place infoLoaded becomes true, and it enables the frame
                        // logic in runTasks.
                        screen.infoLoaded = true;
                        screen.refreshPets();
                        break;
                    }
                case 7026:
                    if (messageConst.status != 0) {
                        gameState.screens.setScene(4, 1, true);
                        new GameDialog().showWithListener(gameState.texts.common.errorTitle, messageConst.message, 3, null);
                        screen.resetPanel();
                        break;
                    } else {
                        // On code 7026 success, only the roster is rebuilt.
                        screen.refreshPets();
                        break;
                    }
                default:
                    return;
            }
        }
    }
}
