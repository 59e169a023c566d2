package app.guild;

import engine.Actor;

/**
 * One match of a finals round.
 */
public final class FinalReportStep extends Actor
{
    public int guildId1;
    public int guildId2;
    public int reportId;
    public int win;
}
