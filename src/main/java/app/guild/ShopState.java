package app.guild;

import engine.Actor;

/**
 * Guild shop settings from the guild config.
 */
public final class ShopState extends Actor
{
    public int reqGuildLevel;
    public int fb;
}
