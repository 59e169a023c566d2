package app.guild;

import engine.Actor;

/**
 * Mana and reputation won at the last guild dinner.
 */
public final class DinnerReward extends Actor
{
    public int primaryAmount;
    public int secondaryAmount;
}
