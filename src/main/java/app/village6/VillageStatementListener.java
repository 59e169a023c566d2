/*
 * Handles the reply to the village statement request sent by VillageScene. For code 0x417 with a
 * non-negative status, it caches the returned key in GameState and enters the village. A negative
 * status or a transport error closes the scene instead.
 */
package app.village6;

import app.config.GameState;
import app.holder.KeyHolder;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageStatementListener extends BaseHandler {
    public GameState game = (GameState) PLACEHOLDER;
    public VillageScene village = (VillageScene) PLACEHOLDER;

    public VillageStatementListener() {
        this.game = GameState.getInstance();
    }

    @Override
    public final void onResponse(Response response) {
        // Replies with any other code are ignored.
        switch (response.code) {
            case 0x417:
                if (response.status < 0) {
                    this.village.showDialog();
                } else {
                    KeyHolder result = (KeyHolder) response;
                    this.game.villageAccessKey = result.key;
                    this.village.loadVillage();
                }
                break;
        }
    }

    @Override
    public final void onError(int code) {
        this.village.showDialog();
    }
}
