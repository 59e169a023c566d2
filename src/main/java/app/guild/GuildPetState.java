package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * The pets the player keeps in the guild, one pet id a slot ("0" for an empty slot).
 */
public final class GuildPetState extends Actor
{
    public int ownerId;
    public ObjectList pets = new ObjectList();
}
