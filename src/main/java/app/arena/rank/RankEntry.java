package app.arena.rank;

import app.mathutil.Text;
import engine.Actor;

/**
 * Arena ranking entry for the top-rank leaderboard.
 *
 * <p>Holds the parsed data for a single arena standings row: player name, level,
 * fight force, arena rank position, and avatar.
 */
public final class RankEntry extends Actor {

    /** Arena rank position; the list is sorted by it. */
    public int rank;

    /** Player display name. */
    public Text uName;

    /** Player level. */
    public int level;

    /** Player fight-force rating. */
    public int fightForce;

    /** Player avatar. */
    public Text uAvatar;
}
