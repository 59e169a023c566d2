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
    // The channel-11 account of the login reply: its user id, name, open id, nickname, avatar,
    // session key (cleared when the login is refused) and region.
    public int userId;
    public Text userName;
    public int openId;
    public Text nickname;
    public Text avatar;
    public Text sessionKey;
    public Text region;

}
