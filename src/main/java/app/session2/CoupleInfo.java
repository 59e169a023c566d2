package app.session2;

import engine.Actor;
import app.mathutil.Text;

/**
 * The player's couple as the server sends it ("myCouple"): partner, couple level and wedding
 * state; fields the reply leaves out keep their old values.
 */
public final class CoupleInfo extends Actor {
    public int sessionId;
    public int userId;
    public Text userName;
    public Text avatar;
    public int coupleId;
    public int state;
    public int giftId;
    public int levelCap;
    public int countValue;
    public int ring;
    public int money;
    public int costId;
    public int weddingState;
    public int coupleLevel;
    public int modeIndex;
    public int x;
    public int y;
    public int width;
    public int height;
    public int frame;
    public int status;
    public Text title;
    public Text subtitle;
    public Text avatarImage;
    public Text defaultImage;
    public Text nameText;
    public Text infoText;
    public Text desc1;
    public Text desc2;
}
