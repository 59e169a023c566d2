/*
 * Holds one prize slot: its key, ready flag, count and cost.
 */
package game.mission;

import engine.Actor;
import app.mathutil.Text;

public final class ItemSlot extends Actor {
    public Text key;
    public boolean ready;
    public int count;
    public int cost;
}
