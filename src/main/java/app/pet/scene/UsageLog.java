package app.pet.scene;

import engine.Actor;
import app.mathutil.IntList2;

/**
 * Stand-in for the usage report service: it keeps the ids of the events the screens report
 * (shop opened, pet bought, refresh paid, ...) in order instead of sending them anywhere.
 */
public final class UsageLog extends Actor {
   public IntList2 events = new IntList2();

   public final void logEvent(int id) {
      this.events.add(id);
   }
}
