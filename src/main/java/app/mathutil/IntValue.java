package app.mathutil;

import app.actor.Actor;

/**
 * Mutable int holder used to pass an amount to Listener.onComplete.
 */
public final class IntValue extends Actor {
   public int value;

   public IntValue() {
   }
}
