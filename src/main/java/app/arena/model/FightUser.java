/*
 * Holds the level and avatar that ArenaData reads from fightUser.
 */
package app.arena.model;

import app.mathutil.Text;

public final class FightUser
{
    public int level;
    public Text avatar;
}
