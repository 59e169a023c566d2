package app.mathutil;

import engine.Actor;

/**
 * Mutable int holder used to pass an amount to Listener.onComplete.
 */
public final class IntValue extends Actor {
   public int value;

   public IntValue() {
   }
}
