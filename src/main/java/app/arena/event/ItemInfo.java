package app.arena.event;

import engine.Actor;
import app.mathutil.Text;

/**
 * Plain data holder with no parsing of its own.
 */
public final class ItemInfo extends Actor {
    // A mass-round result: the round, its report, the opponent, and whether it was won or a bye.
    public int roundNo;
    public int reportId;
    public int userId;
    public int serverId;
    public Text userName;
    public Text avatar;
    public boolean won;
    public boolean bye;

    public Text icon;
    public Text label;
    public int cost;
    public int price;
    public int count;
    public int stock;
    public int level;
    public boolean visible;
    public boolean owned;
}
