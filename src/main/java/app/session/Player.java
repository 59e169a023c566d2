package app.session;

import engine.Actor;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.net.ApiRequest;

/**
 * One request waiting in GameSession's queue. GameSession.sendNextPending sends it; its reply
 * comes back through ServerResponseAction, a failed send through RefreshAction.
 */
public final class Player extends Actor {
    /** How often a failed request is sent again before it is dropped. */
    static final int MAX_TRIES = 3;

    /** The server's address. */
    public Text api;
    /** The module (m) and the action (a). */
    public Text name;
    public Text targetApp;
    /** The request's opcode, the reply's type. */
    public int command;
    public JsonObject params;
    public boolean persist;
    /** Sent inside a beginBatch; its reply ends the batch. */
    public boolean batched;
    public BaseHandler handler;
    public int tries;

    /**
     * Signs the request and hands it to the session's connection.
     */
    public final void markSent() {
        GameSession session = GameState.getInstance().session;
        ApiRequest request = new ApiRequest();
        request.body = this.api;
        request.version = this.command;
        request.setParams(this.name, this.targetApp, Text.valueOf(session.signer.random.nextInt(65536)));
        request.params = this.params;
        session.signRequest(request);
        session.connection.send(request);
        this.tries++;
    }

    /**
     * After a failed send: a persistent request is sent again while tries remain. Returns true
     * when the request is given up, so that its slot can go to the next one.
     */
    public final boolean tryLogin() {
        if (this.persist && this.tries < MAX_TRIES) {
            markSent();
            return false;
        }
        return true;
    }
}
