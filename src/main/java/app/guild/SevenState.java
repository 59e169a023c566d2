package app.guild;

import engine.Actor;

/**
 * Seven-day task settings from the guild config.
 */
public final class SevenState extends Actor
{
    public int buyFb;
    public int reqGuildLevel;
    public int repA;
    public int repB;
}
