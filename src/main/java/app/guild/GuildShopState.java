package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * The guild shop: shop exp, the items on sale and the items already bought.
 */
public final class GuildShopState extends Actor
{
    public int exp;
    public ObjectList items = new ObjectList();
    public ObjectList specialItems = new ObjectList();
    public ObjectList itemsHad = new ObjectList();
    public ObjectList specialItemsHad = new ObjectList();
}
