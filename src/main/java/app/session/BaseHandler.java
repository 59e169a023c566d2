package app.session;

import engine.Actor;

/**
 * Receives the reply to one request (onResponse), or the request's opcode when the request is
 * sent again after a refresh (onError).
 */
public abstract class BaseHandler extends Actor {
    /** Handed on to the reply as its payload. */
    public Actor listener;

    public abstract void onResponse(Response response);

    public abstract void onError(int code);
}
