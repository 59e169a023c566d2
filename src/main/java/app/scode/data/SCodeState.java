package app.scode.data;

import engine.Actor;
import app.mathutil.Text;

/**
 * The player's security code as the login reply and the saved codes give it: whether the account
 * has one, the code, whether it was checked this session and whether the player asked to keep it.
 */
public final class SCodeState extends Actor {
   public boolean active;
   public Text code = new Text();
   public boolean verified;
   public boolean remembered;
}
