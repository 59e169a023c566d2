/*
 * Moves MeditationScreen forward when a meditation request returns. 7400 queues state 3; 7401
 * stores slot flashes for the indices loadProgress recorded and queues state 7. Every reply then
 * refreshes the labels, and errors are ignored.
 */
package m.ay.meditationscreen;

import app.session.BaseHandler;
import app.session.Response;

public final class MeditationResponseHandler extends BaseHandler {
    /**
     * Taken from pendingScreen at construction; MeditationScreen also assigns this field directly
     * before sending a request.
     */
    public MeditationScreen screen = (MeditationScreen) pendingScreen;

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 7400:
                screen.nextState = 3;
                break;
            case 7401:
                screen.animateSlots(screen.game.meditation.fileIndices, true);
                screen.nextState = 7;
                break;
            default:
                break;
        }
        screen.refreshView();
    }

    @Override
    public final void onError(int code) {
    }
}
