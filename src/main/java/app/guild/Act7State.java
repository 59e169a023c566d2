package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * The own guild'\''s seven-day task: the seven listed users and the reward flags.
 */
public final class Act7State extends Actor
{
    public int guildId;
    public boolean done;
    public boolean hasReward;
    public int repReward;
    public boolean selfListed;
    public boolean wasSelfListed;
    public boolean active;
    public boolean wasActive;
    public ObjectList userIds = new ObjectList();
}
