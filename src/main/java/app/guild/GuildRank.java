package app.guild;

/**
 * A value that grows with the guild's level: level * step + offset.
 */
public final class GuildRank {
    public int step;
    public int offset;
}
