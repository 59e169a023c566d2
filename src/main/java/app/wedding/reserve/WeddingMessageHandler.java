/*
 * Handles server replies for WeddingScene. Code 9805 checks the proposal: with a proposal and
 * weddingState 0 or less it sets active7, so runTasks starts handling tabs and buttons. A positive
 * state closes the scene and opens WeddingScreen with a notice, and no proposal closes it with a
 * different notice. Code 9807, the reservation sent by WeddingReplyCallback mode 2, shows success
 * text on status 0 or the server message otherwise, and closes the scene in both cases. Other
 * codes are ignored.
 */
package app.wedding.reserve;

import app.dialog.GameDialog;
import app.session2.TextLookup;
import app.wedding.WeddingScreen;
import app.session.BaseHandler;
import app.session.Response;

public final class WeddingMessageHandler extends BaseHandler {
    public WeddingScene owner;

    public WeddingMessageHandler() {
        owner = (WeddingScene) WeddingMessageHandler.currentScreen;
    }

    @Override
    public void onError(int value) {
    }

    @Override
    public void onResponse(Response res) {
        switch (res.code) {
            case 9805: {
                WeddingScene screen = owner;
                if (screen.game.weddingManager.hasProposal()) {
                    if (screen.game.weddingManager.coupleInfo.weddingState > 0) {
                        screen.close();
                        new WeddingScreen().buildLayout();
                        new GameDialog().showWithListener(screen.game.texts.strings.noticeTitle, TextLookup.lookup(340662), 3, null);
                        return;
                    }
                    // Until this is set, WeddingScene.runTasks skips all label updates and button
                    // handling.
                    screen.active7 = true;
                } else {
                    screen.close();
                    new GameDialog().showWithListener(screen.game.texts.strings.noticeTitle, TextLookup.lookup(340681), 3, null);
                }
                return;
            }
            case 9807:
                if (res.status == 0) {
                    new GameDialog().showWithListener(owner.game.texts.strings.noticeTitle, TextLookup.lookup(340665), 3, null);
                    owner.close();
                } else {
                    new GameDialog().showWithListener(owner.game.texts.strings.noticeTitle, res.message, 3, null);
                    owner.close();
                }
                return;
            default:
        }
    }
}
