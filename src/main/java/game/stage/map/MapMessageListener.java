/*
 * Handles replies to rig requests: response code 10620 sets the owner's nextState to 10, so
 * MapScreen rebuilds both grids, while errors and other codes are ignored.
 */
package game.stage.map;

import app.session.BaseHandler;
import app.session.Response;

public final class MapMessageListener extends BaseHandler {
    public MapScreen owner;

    public MapMessageListener() {
        this.owner = (MapScreen) MapMessageListener.placeholder;
    }

    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 10620: {
                this.owner.nextState = 10;
                break;
            }
        }
    }
}
