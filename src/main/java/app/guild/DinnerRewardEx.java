package app.guild;

import engine.Actor;

/**
 * Mana and reputation won as the guild dinner'\''s host.
 */
public final class DinnerRewardEx extends Actor
{
    public int primaryAmount;
    public int secondaryAmount;
}
