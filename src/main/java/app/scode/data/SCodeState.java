package app.scode.data;

import engine.Actor;
import app.mathutil.Text;

/**
 * The player's security code as the login reply and the saved role file give it: whether the
 * account has one, the code, and whether the player chose to remember it.
 */
public final class SCodeState extends Actor
{
    public boolean active;
    public Text code = new Text();
    public boolean remembered;
    // False again when the server refuses the code given.
    public boolean verified;
}
