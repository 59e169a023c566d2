/*
 * A plain holder for three integer counts: total, used and remain.
 */
package app.model3;

import engine.Actor;

public final class Counters extends Actor {
   public int total;
   public int used;
   public int remain;
}
