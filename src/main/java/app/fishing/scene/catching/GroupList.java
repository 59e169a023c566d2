/*
 * Result of a fast catch: a count and the SpotGroup items that CatchScene reveals.
 */
package app.fishing.scene.catching;

import engine.Actor;
import app.mathutil.ObjectList;

public final class GroupList extends Actor
{
    public int count;
    public ObjectList items = null;

    public GroupList()
    {
        this.items = new ObjectList();
    }
}
