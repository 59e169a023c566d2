package app.gacha2;

import engine.Actor;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.session.Response;

/**
 * The session's module for opcodes 8900-8999, the gacha's replies (the board's getInfo, 8900):
 * their "gacha", "mygacha" and "logs" sections go into GameState.gachaData, which the gacha board
 * (app/scene2/VillageScene; the first commit names no opener of it) lists; the reply is handed on
 * to the request's handler as it came.
 */
public final class GachaService extends Actor {
    public static Response handle(int opcode, JsonObject reply) {
        GameState.getInstance().gachaData.loadGacha(reply);
        OwnerHolder holder = new OwnerHolder();
        holder.owner = reply;
        return holder;
    }
}
