package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * The guild shop: the player's shop points, the items on sale and the items already bought.
 */
public final class GuildShopState extends Actor
{
    public int points;
    public ObjectList regularItems = new ObjectList();
    public ObjectList specialItems = new ObjectList();
    public ObjectList itemsHad = new ObjectList();
    public ObjectList specialItemsHad = new ObjectList();

    /** A regular item is sold out once the player has bought one like it. */
    public final boolean isSoldOut(Reward item)
    {
        return contains(itemsHad, item);
    }

    /** A special item is sold out once the player has bought one like it. */
    public final boolean isSpecialSoldOut(Reward item)
    {
        return contains(specialItemsHad, item);
    }

    private static boolean contains(ObjectList had, Reward item)
    {
        for (int i = 0, n = had.size(); i < n; ++i) {
            if (((Reward) had.get(i)).sameAs(item)) {
                return true;
            }
        }
        return false;
    }
}
