/*
 * Pairs a horn amount with its FBmoney price; ChatState.readHornPrices creates it.
 */
package village.chat.model;

import engine.Actor;

public final class HornPrice extends Actor
{
    public int amount;
    public int fbMoney;
}
