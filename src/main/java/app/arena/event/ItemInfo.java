package app.arena.event;

import engine.Actor;
import app.mathutil.Text;

/**
 * Plain data holder with no parsing of its own.
 */
public final class ItemInfo extends Actor {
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
