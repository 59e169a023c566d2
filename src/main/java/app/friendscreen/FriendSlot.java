package app.friendscreen;

import engine.Actor;

// Holds the user ID of a friend shown in the friend list.
public final class FriendSlot extends Actor {
  /**
   * Holds a user ID, not a list position.
   */
  public int index;
}
