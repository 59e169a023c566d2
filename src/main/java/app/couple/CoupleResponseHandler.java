/*
 * Handles server replies for the owning couple screen. A response with code 9811 and status 0
 * resyncs the screen's list if one is open, while a non-zero status shows the server message in a
 * failure dialog. Other codes and errors are ignored.
 */
package app.couple;

import app.config.GameState;
import app.dialog.GameDialog;
import app.session.BaseHandler;
import app.session.Response;

public final class CoupleResponseHandler extends BaseHandler {
    public CoupleScreen owner = (CoupleScreen) CoupleResponseHandler.currentOwner;

    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response resp) {
        switch (resp.code) {
            case 9811:
                if (resp.status == 0) {
                    CoupleScreen screen = this.owner;
                    // The list may not be open yet, so the resync is skipped while it is null.
                    if (screen.dialog != null) {
                        screen.dialog.syncItems();
                    }
                    break;
                }
                GameDialog dlg = new GameDialog();
                dlg.showWithListener(game.texts.strings.failText, resp.message, 3, null);
                break;
            default:
                break;
        }
    }
}
