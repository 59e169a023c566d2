package app.newyear;

import engine.Actor;

/**
 * The New Year greeting event's four numbers, read from the "BaiNian" festival config (a|b|c|d).
 */
public final class BaiNianConfig extends Actor {
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
}
