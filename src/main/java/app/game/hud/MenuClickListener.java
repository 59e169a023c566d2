/*
 * Handles menu responses for the mass fight and arena features, selected by response code. For
 * either code, a status of -1 shows an alert dialog and stops. Otherwise the mass fight path tries
 * to enroll, while the arena path either asks the server for fresh times or opens the scene that
 * matches the current clock against the event's start and end. Other codes and errors are ignored.
 */
package app.game.hud;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.arena.event.ArenaEvent;
import app.arena.event.ArenaRefreshHandler;
import app.arena.event.ArenaTexts;
import app.request2.FightRequests;
import game.massfight.MassFightUtil;
import app.session.BaseHandler;
import app.session.Response;

public final class MenuClickListener extends BaseHandler {
    public GameHud menu;

    public MenuClickListener() {
        menu = (GameHud) placeholder;
    }

    @Override
    public final void onError(int elapsed) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
        case 10300: {
            if (menu.game.massFight.status == -1) {
                final Text message = menu.game.texts.common.alertTitle;
                Text item = MassFightUtil.getShopItem(424873);
                new GameDialog().showWithListener(message, item, 6, null);
                return;
            }
            menu.game.massFight.tryEnroll();
        }
            break;
        case 10800: {
            if (menu.game.arenaEvent.status == -1) {
                final Text message = menu.game.texts.common.alertTitle;
                Text item = ArenaTexts.getText(354723);
                new GameDialog().showWithListener(message, item, 6, null);
                return;
            }
            final ArenaEvent event = menu.game.arenaEvent;
            // A closed event ends here without any dialog or scene change.
            if (!event.open) {
                return;
            }
            GameState state = GameState.getInstance();
            final int now = state.clock.now();
            // Once the clock reaches nextEnroll, a request with response code 10803 is sent
            // instead of opening a scene, and ArenaRefreshHandler receives the reply.
            if (now >= event.nextEnroll) {
                ArenaRefreshHandler handler = new ArenaRefreshHandler();
                FightRequests pull = state.session.luckyModule;
                GameState gameState = GameState.getInstance();
                Text path = new Text("villagecp "), format = new Text(
                        "mfight");
                Text action = new Text("getmfTime");
                JsonObject params = new JsonObject();
                AppState s = AppState.getInstance();
                gameState.session.send(s.baseUrl, path, format, action,
                        10803, params, false, true, true, handler);
            } else {
                // Example: with mfMassStart 100 and mfMassEnd 200, now 50 opens scene 62, now 150
                // opens 63, and now 200 or later opens 64.
                if (now < event.mfMassStart) {
                    state.screens.setScene(62, 1, false);
                } else if (now >= event.mfMassEnd) {
                    state.screens.setScene(64, 1, false);
                } else {
                    state.screens.setScene(63, 1, false);
                }
            }
        }
        default:
            break;
        }
    }
}
