package app.model3;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * Players found by a friend search (not yet friends), the friend invites received, and the
 * count of new invites shown on the friend button (cleared once the invites are read).
 */
public final class FriendSearch extends Actor {

    public ObjectList matchUsers = new ObjectList();
    public ObjectList invites = new ObjectList();
    public int inviteBadge;
}
