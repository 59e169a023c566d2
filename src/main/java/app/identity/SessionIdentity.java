package app.identity;

/**
 * The uid of the player logged in on this session, set once the user's base info arrives.
 */
public final class SessionIdentity {
    public static int uid;

    public static void setUid(int value) {
        uid = value;
    }
}
