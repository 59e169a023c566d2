/*
 * Takes the server reply to the village list request sent by VillageSelectScreen and moves that
 * screen on. On code 9710 it copies the visit's villages onto the screen; other codes and errors
 * are ignored.
 */
package ui.village;

import app.config.GameState;
import app.model3.BattleState;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageListHandler extends BaseHandler {

    public GameState game = (GameState) VillageListHandler.NONE;
    public VillageSelectScreen screen = (VillageSelectScreen) VillageListHandler.NONE;

    public VillageListHandler() {
        game = GameState.getInstance();
    }

    @Override
    public void onError(int event) {
    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            case 9710:
                screen.villages = screen.host.visit.villages;

                // An empty list sets pending state 1. Otherwise the first entry is selected, its
                // panels and counter are built, and pending state 2 is set.
                // VillageSelectScreen.runTasks takes over either state on its next call.
                if (screen.villages.size() == 0) {
                    screen.height = 1;
                } else {
                    screen.selectedVillage = (BattleState) screen.villages.get(0);
                    screen.rebuildPanels(screen.selectedVillage.hero);
                    screen.updateCounter();
                    screen.height = 2;
                }
                break;
            default:
                break;
        }
    }
}
