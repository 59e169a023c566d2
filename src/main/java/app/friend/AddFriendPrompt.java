/*
 * Asks the player to confirm adding another player as a friend. The title means "add as friend",
 * and the message asks whether to add the named player. An InviteFriendCallback set to step 0
 * holds the target's id and sends the invite.
 */
package app.friend;

import app.config.GameState;
import app.dialog.GameDialog;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import engine.Actor;

public final class AddFriendPrompt extends Actor {

    public static void show(PlayerInfo playerInfo) {
        GameState gameState = GameState.getInstance();
        InviteFriendCallback callback = new InviteFriendCallback();
        callback.friendId = playerInfo.userId;
        callback.step = 0;

        Text title = new Text("加为好友");
        Text message = new Text("是否将$0加为好友？");
        // The target player's userName replaces the game's placeholder token in the message.
        message = message.replace(gameState.placeholder0, playerInfo.userName);

        GameDialog dlg = new GameDialog();
        dlg.showWithListeners(title, message, 6, callback, null);
    }
}
