package app.model3;

import engine.Actor;
import app.json.JsonArray;
import app.mathutil.ObjectList;

/**
 * The player's friends as the login and friend replies list them, with the most friends the
 * server allows ("MaxNum" of the friends seed).
 */
public final class FriendList extends Actor {

    public ObjectList members = new ObjectList();
    public int maxCount;

    /** Adds a PlayerInfo for each entry of the reply's friend array. */
    public final void load(JsonArray friends) {
        int count = friends.length();
        for (int i = 0; i < count; i++) {
            PlayerInfo info = new PlayerInfo();
            info.loadFrom(friends.getObject(i), false);
            this.members.add(info);
        }
    }

    /** The friend with this user id, or null when the player is no friend. */
    public final PlayerInfo findByUid(int userId) {
        for (int i = 0; i < this.members.size(); i++) {
            PlayerInfo info = (PlayerInfo) this.members.get(i);
            if (info.userId == userId) {
                return info;
            }
        }
        return null;
    }
}
