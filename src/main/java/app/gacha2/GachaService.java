package app.gacha2;

import engine.Actor;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.session.Response;

/**
 * The session's module for opcodes 9000-9099: hands the reply to the request's handler as it
 * came.
 */
public final class GachaService extends Actor {
    public static Response handle(int opcode, JsonObject reply) {
        OwnerHolder holder = new OwnerHolder();
        holder.owner = reply;
        return holder;
    }
}
