/*
 * Handles friend-related replies by response code. For an invite (571), statuses 16, 30, 34, 29
 * and 13 clear and reopen the chat with the user. Statuses 29 and 13 also request that user's
 * friend info through a fresh handler. For a friend-info reply (561), it caches every returned
 * player in itemStore. Any non-empty server message on an invite reply is shown on screen,
 * whatever the status. Errors are ignored.
 */
package app.friend;

import app.api.UserApi;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.holder.ItemListHolder;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.session.BaseHandler;
import app.session.Response;

public final class FriendEventHandler extends BaseHandler {
    public int userId;

    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response response) {
        GameState gameState = GameState.getInstance();

        switch (response.code) {

            case 571: {
                switch (response.status) {
                    case 16:
                    case 30: {
                        // Clearing before opening starts the chat with this user from an empty
                        // conversation.
                        gameState.chat.clearConversation(this.userId);
                        gameState.chat.openConversation(this.userId);
                        break;
                    }
                    case 29:
                    case 13: {
                        gameState.chat.clearConversation(this.userId);
                        gameState.chat.openConversation(this.userId);

                        // A new handler with the same userId receives the friend-info reply, which
                        // lands in this class's 561 branch.
                        FriendEventHandler self = new FriendEventHandler();
                        self.userId = this.userId;

                        UserApi api = gameState.session.userApi;
                        UserApi.fetchFriendInfo(self, this.userId);
                        break;
                    }
                    case 34: {
                        gameState.chat.clearConversation(this.userId);
                        gameState.chat.openConversation(this.userId);
                        break;
                    }
                }

                // This runs after the status switch for every invite reply, including statuses not
                // listed above.
                Text messageText = response.message;
                if (messageText.length() > 0) {
                    MatchScreen screen = new MatchScreen();
                    screen.castSpell(messageText, 6, 1, null);
                }
                break;
            }

            case 561: {
                ItemListHolder holder = (ItemListHolder)response;
                AppState appState = AppState.getInstance();

                int size = holder.items.size();
                // Caching into itemStore lets Conversation.load later find these profiles without
                // a network fetch.
                for (int i = 0; i < size; i++) {
                    PlayerInfo playerInfo = (PlayerInfo)holder.items.get(i);
                    appState.itemStore.addRecord(playerInfo);
                }
                break;
            }

            default:
                break;
        }
    }
}
