package app.guild;

import engine.Actor;

/**
 * Guild pet settings from the guild config.
 */
public final class PetState extends Actor
{
    public int reqGuildLevel;
}
