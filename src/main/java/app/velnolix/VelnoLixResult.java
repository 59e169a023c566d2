package app.velnolix;

import engine.Actor;
import app.mathutil.Text;

/**
 * Holder for the account fields returned by the getbpuser reply.
 */
public final class VelnoLixResult extends Actor {

    public Text accessToken;
    public Text accountId;
    public Text bpAccount;
    public int expiresIn;
    public Text name;
    public Text notifyUri;
    public Text refreshToken;
    public int scope;

}
