/*
 * Plain data holder on Actor: mode starts at 1 and the other fields keep Java defaults.
 */
package app.velrator.ui;

import engine.Actor;

public final class PlaybackState extends Actor
{
   public boolean muted;
   public int mode = 1;
   public int currentIndex;
   public int pageCount;
   public boolean paused;
   public int maxRetries;
   public int retryCount;
}
