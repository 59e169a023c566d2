/*
 * Reacts to a completed item of the GameScreen side list while in mode 0. A type 0 GameCommand
 * opens WorshipView, and a type 1 command sends a village request for the screen's player. screen
 * is read from currentOwner when the handler is created, so that owner must be a GameScreen at
 * that moment.
 */
package m.bb.main;

import app.friendscreen.WorshipView;
import village.request2.VillageRequests;
import app.scene7.VillageResponseHandler;
import engine.Actor;
import app.ui.Listener;

public final class CommandHandler extends Listener {

    public GameScreen screen = (GameScreen) CommandHandler.currentOwner;

    public int mode;

    @Override
    public final void onComplete(Actor item) {
        switch (this.mode) {
            case 0: {
                GameCommand n = (GameCommand) item;
                switch (n.type) {
                    case 0:
                        new WorshipView().open();
                        break;
                    case 1:
                        VillageResponseHandler handler = new VillageResponseHandler();
                        handler.owner = null;
                        // serverId.value must hold a decimal integer, or Integer.parseInt throws
                        // NumberFormatException.
                        int id = Integer.parseInt(screen.player.serverId.value);
                        VillageRequests r = screen.game.session.villageRequests;
                        VillageRequests.sendRequestWithArgs(handler, id, screen.player.userId);
                        break;
                }
                break;
            }
        }
    }

}
