package app.misc;

import engine.Actor;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.session.Response;

/**
 * The session's module for opcodes 9500-9599: hands the reply to the request's handler as it
 * came.
 */
public final class SimpleResponseHandler extends Actor {
    public static Response handle(JsonObject reply) {
        OwnerHolder holder = new OwnerHolder();
        holder.owner = reply;
        return holder;
    }
}
