package game.village;

import engine.Actor;

/**
 * One reel digit. digit is -1 until the reward reply arrives, then 0..9.
 */
public final class DigitSlot extends Actor {
    // shown digit times 10000 plus the scroll offset towards the next digit
    public int value;
    public int digit;

    public final int getLeadingDigits() {
        return value / 10000;
    }

    public final int getTrailingDigits() {
        return value % 10000;
    }
}
