/*
 * Routes server replies for a ProposeScreen. Code 9802, the propose request sent by ProposeSender,
 * opens the owner's dialog on success. Code 9805 on success queues mode 1 by setting the owner's
 * height field, which runTasks applies on its next call. A non-zero status on either code shows
 * the server message in a failure dialog; other codes and errors are ignored.
 */
package app.proposal;

import app.config.GameState;
import app.dialog.GameDialog;
import app.session.BaseHandler;
import app.session.Response;

public final class ProposeResponseHandler extends BaseHandler {
    public ProposeScreen owner = (ProposeScreen) ProposeResponseHandler.currentOwner;

    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response resp) {
        switch (resp.code) {
            case 9802:
                if (resp.status == 0) {
                    this.owner.openDialog();
                    return;
                }
                GameDialog dlg = new GameDialog();
                dlg.showWithListener(game.texts.strings.failText, resp.message, 3, null);
                return;
            case 9805:
                if (resp.status == 0) {
                    this.owner.height = 1;
                    return;
                }
                GameDialog dlg2 = new GameDialog();
                dlg2.showWithListener(game.texts.strings.failText, resp.message, 3, null);
                return;
            default:
                return;
        }
    }
}
