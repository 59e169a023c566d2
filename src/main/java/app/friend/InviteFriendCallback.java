/*
 * A listener that, at step 0, sends an inviteFriend request for friendId under the user/friend
 * path with a fuid parameter. It is registered by AddFriendPrompt. A FriendEventHandler holding
 * the same id handles the reply.
 */
package app.friend;

import app.api.UserApi;
import app.config.AppState;
import app.config.GameState;
import app.mathutil.Text;
import app.ui.Listener;
import engine.Actor;
import app.json.JsonObject;

public final class InviteFriendCallback extends Listener {
    public int friendId;
    public int step;

    @Override
    public final void onComplete(Actor sender) {
        switch (step) {
            case 0: {
                GameState gameState = GameState.getInstance();

                FriendEventHandler handler = new FriendEventHandler();
                // The handler needs the id so that its reply branch knows which conversation to
                // clear and reopen.
                handler.userId = this.friendId;

                UserApi userApi = gameState.session.userApi;
                int id = this.friendId;

                GameState gs = GameState.getInstance();
                Text userKey = new Text("user");
                Text friendKey = new Text("friend");
                Text inviteFriendKey = new Text("inviteFriend");

                JsonObject params = new JsonObject();
                Text fuidKey = new Text();
                fuidKey.value = "fuid";
                params.put(fuidKey, id);

                AppState appState = AppState.getInstance();
                gs.session.send(
                    appState.localeTag,
                    userKey,
                    friendKey,
                    inviteFriendKey,
                    571,
                    params,
                    false,
                    true,
                    true,
                    handler
                );

                break;
            }
        }
    }
}
