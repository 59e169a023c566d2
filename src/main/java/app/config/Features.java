package app.config;

import engine.Actor;

/**
 * Which of the game's modules are open to the player; the start's reminders are asked only for
 * open ones. All are open unless the server says otherwise.
 */
public final class Features extends Actor {
   public boolean huntEnabled = true;
   public boolean magicSpaceEnabled = true;
   public boolean villageEnabled = true;
   public boolean landEnabled = true;
   public boolean tradeEnabled = true;
}
