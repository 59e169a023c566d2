package m.bc.pm;

import engine.Actor;

/**
 * The pets' auto-feed asked with the poll: lastFeed is the first time (server seconds) it may be
 * asked again, feedInterval the wait after each ask.
 */
public final class AutoFeed extends Actor {
   public int lastFeed;
   public int feedInterval = 600;
}
