package app.grid;

import engine.Actor;

/**
 * Price definition: base price, step per level and cap.
 */
public final class PriceEntry extends Actor {

    public int entryId;
    /** Base price. */
    public int price;
    public int priceSpan;
    public int priceMax;
    public int flag;
}
