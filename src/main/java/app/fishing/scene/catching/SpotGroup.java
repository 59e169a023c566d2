/*
 * One result group: a count, shown plus one in its header, and its CatchEntry items.
 */
package app.fishing.scene.catching;

import engine.Actor;
import app.mathutil.ObjectList;

public final class SpotGroup extends Actor
{
    public int count;
    public ObjectList items = null;

    public SpotGroup()
    {
        this.items = new ObjectList();
    }
}
