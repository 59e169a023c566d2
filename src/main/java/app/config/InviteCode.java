package app.config;

import engine.Actor;
import app.mathutil.Text;

/**
 * The invite code of the login reply, sent back with the next login; rewardReady when the
 * invite reward can be claimed.
 */
public final class InviteCode extends Actor {
   public boolean codeFound;
   public Text code = new Text();
   public boolean rewardReady;
}
