/*
 * Wraps a message's JSON body in an OwnerHolder response when the id is 8400; every other id
 * returns null.
 */
package app.lucky.message;

import app.json.JsonObject;
import app.session.Response;
import app.holder.OwnerHolder;

public final class PrizeMessageFactory {
    public static Response createMessage(int msgId, JsonObject json) {
        OwnerHolder msg = null;
        switch (msgId) {
            case 8400: // 抽奖结果
                OwnerHolder m8400 = new OwnerHolder();
                m8400.owner = json;
                msg = m8400;
                break;
        }
        return msg;
    }
}
