/*
 * Handles server replies to user requests. A response with code 561 carries an item list, and each
 * PlayerInfo in it is added to AppState's itemStore. A response with code 573 updates GameState's
 * blockList for targetId depending on the status, then shows any server message. targetId must be
 * set before the request goes out, since the 573 branch reads it.
 */
package app.social.store.net;

import app.api.UserApi;
import app.model3.PlayerInfo;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.ItemListHolder;

public final class MessageHandler extends BaseHandler {

    public int targetId;

    @Override
    public final void onError(int id) {
    }

    @Override
    public final void onResponse(Response response) {
        GameState state = GameState.getInstance();
        switch (response.code) {
            case 561: {
                AppState st = AppState.getInstance();
                ItemListHolder holder = (ItemListHolder) response;
                int size = holder.items.size();
                for (int i = 0; i < size; i = i + 1) {
                    PlayerInfo player = (PlayerInfo) holder.items.get(i);
                    st.itemStore.addRecord(player);
                }
                break;
            }
            case 573: {
                switch (response.status) {
                    case 13:
                    case 29: {
                        // Statuses 13 and 29 put targetId into blockList and then request that
                        // user's friend info with a fresh handler carrying the same targetId.
                        // Status 34 only updates blockList. The id is removed before it is added,
                        // so this step does not add a second copy of an id that is already listed.
                        state.blockList.remove(this.targetId);
                        state.blockList.add(this.targetId);
                        MessageHandler handler = new MessageHandler();
                        handler.targetId = this.targetId;
                        UserApi api = state.session.userApi;
                        UserApi.fetchFriendInfo(handler, this.targetId);
                        break;
                    }
                    case 34: {
                        state.blockList.remove(this.targetId);
                        state.blockList.add(this.targetId);
                        break;
                    }
                }
                // A non-empty server message is shown for every status, including statuses not
                // listed above.
                if (response.message.length() > 0) {
                    new MatchScreen().castSpell(response.message, 6, 1, null);
                }
                break;
            }
        }
    }

}
