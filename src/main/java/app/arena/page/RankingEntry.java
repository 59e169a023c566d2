/*
 * One ranked player's rank, name, level, honor and avatar, filled by RankingLoader.
 */
package app.arena.page;

import app.mathutil.Text;
import engine.Actor;

public final class RankingEntry extends Actor {

    public int arenaRank;
    public Text userName;
    public int level;

    public int honor;
    public Text avatar;

    public RankingEntry() {
    }
}
