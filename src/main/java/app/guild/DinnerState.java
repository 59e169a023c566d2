/*
 * Guild dinner settings held as plain int fields with no behavior of their own; each field stays
 * zero until something assigns it.
 */
package app.guild;

import engine.Actor;

/**
 * Guild dinner settings from the guild config.
 */
public final class DinnerState extends Actor
{
    public int reqGuildLevel;
    public int reqVip;
    public int fb;
    public int lastTime;
    public int manaA;
    public int manaB;
    public int repA;
    public int repB;
    public int repExA;
    public int repExB;
    public int repExC;
    public int dayIndex;
}
