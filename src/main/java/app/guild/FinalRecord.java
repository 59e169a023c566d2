package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * One round of the guild fight finals with its reports.
 */
public final class FinalRecord extends Actor
{
    public int round;
    public boolean done;
    public ObjectList reports = new ObjectList();
}
