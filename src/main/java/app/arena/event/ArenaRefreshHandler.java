/*
 * Response callback that switches the screen manager to scene 62 (with arguments 1 and false) when
 * a response with code 10800 arrives; other codes and errors are ignored.
 */
package app.arena.event;

import app.config.GameState;
import app.session.BaseHandler;
import app.session.Response;

public final class ArenaRefreshHandler extends BaseHandler {
    @Override
    public final void onResponse(Response msg) {
        switch (msg.code) {
            case 10800: {
                GameState game = GameState.getInstance();
                game.screens.setScene(62, 1, false);
                break;
            }
        }
    }
    @Override
    public final void onError(int dt) {}
}
