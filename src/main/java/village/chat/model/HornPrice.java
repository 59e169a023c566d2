package village.chat.model;

import app.base.Actor;

/**
 * One horn purchase option: amount is read from "num" and fbMoney from "FBmoney".
 */
public final class HornPrice extends Actor
{
    public int amount;
    public int fbMoney;
}
