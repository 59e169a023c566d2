package app.auth;

import app.mathutil.Text;

/**
 * The auth token that signs the request being built: the login token, the game token or none,
 * picked by GameSession.signRequest per opcode.
 */
public final class AuthToken {
    private static Text current = new Text();

    public static void set(Text token) {
        current = token;
    }

    public static Text get() {
        return current;
    }
}
