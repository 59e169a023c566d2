package app.guild;

import engine.Actor;

/**
 * Member settings from the guild config.
 */
public final class MemState extends Actor
{
    public int reqGuildLevel;
}
