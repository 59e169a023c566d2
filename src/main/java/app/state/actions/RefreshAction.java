/*
 * Finishes a request on the refresh path. If the session has a pending request and tryLogin on it
 * succeeds, the slot is cleared and the next queued request sent.
 */
package app.state.actions;

import app.config.GameState;
import app.session.BaseHandler;
import app.session.GameSession;
import app.net.ApiRequest;

public final class RefreshAction extends Action
{
    @Override
    public final void execute()
    {
        GameSession session = GameState.getInstance().session;

        int requestType = request.version;

        boolean flag = false;
        if (session.pendingRequest != null)
        {
            flag = session.pendingRequest.tryLogin();
            if (flag) {
                session.pendingRequest = null;
                session.sendNextPending();
            }
        }

        // request.config must be null or a BaseHandler; its onError gets the request's version.
        BaseHandler handler = (BaseHandler) request.config;
        if (handler != null) {
            handler.onError(request.version);
        }
    }

    public ApiRequest request = null;
}
