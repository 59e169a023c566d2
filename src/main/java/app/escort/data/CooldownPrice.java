package app.escort.data;

import engine.Actor;

/**
 * The gold price of clearing a cooldown at once (escort and rob cooldowns, magic space cells,
 * trade runs): one price for every started minute of the time left, as the world boss prices
 * its clear, and nothing once the time has run out. For example 61 seconds left cost 2 prices.
 */
public final class CooldownPrice extends Actor
{
    public int pricePerMinute = 1;

    public final int costAt(int secondsLeft)
    {
        if (secondsLeft <= 0)
        {
            return 0;
        }
        return (secondsLeft + 59) / 60 * pricePerMinute;
    }
}
