/*
 * Parses a reward text of the form key|amount and resolves its display name. parse splits on '|'
 * (code 124), trims the key into data and puts the amount in value. getDescription maps each of
 * nine resource names to a fixed name id, and sends any other key through getAmount as a numeric
 * id. isBasic is true exactly when the key is none of those nine names.
 */
package app.treasure;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.config.GameState;
import app.config.NameResolver;

/** Reward entry parsed from a "key|amount" text; the key is a resource name or a numeric id. */
public final class ResourceCost extends Actor
{
    public Text data;
    public int value;

    private boolean hasGold()       { return this.data.matches(new Text("gold")) ; }
    private boolean hasExp()        { return this.data.matches(new Text("exp")) ; }
    private boolean hasYueli()      { return this.data.matches(new Text("yueli")) ; }
    private boolean hasReputation() { return this.data.matches(new Text("reputation")) ; }
    private boolean hasMana()       { return this.data.matches(new Text("mana")) ; }
    private boolean hasSoul()       { return this.data.matches(new Text("soul")) ; }
    private boolean hasFood()       { return this.data.matches(new Text("food")) ; }
    private boolean hasDiamond()    { return this.data.matches(new Text("diamond")) ; }
    private boolean hasMonball()    { return this.data.matches(new Text("monball")) ; }

    public final Text getDescription()
    {
        if (this.hasGold())       return NameResolver.nameOf(22044);
        if (this.hasExp())        return NameResolver.nameOf(22122);
        if (this.hasYueli())      return NameResolver.nameOf(22100);
        if (this.hasReputation()) return NameResolver.nameOf(22058);
        if (this.hasMana())       return NameResolver.nameOf(22046);
        if (this.hasSoul())       return NameResolver.nameOf(22009);
        if (this.hasFood())       return NameResolver.nameOf(22110);
        if (this.hasDiamond())    return NameResolver.nameOf(22063);
        if (this.hasMonball())    return NameResolver.nameOf(22018);
        // Any key that is not one of the nine names must be a decimal integer, or getAmount throws
        // NumberFormatException; for example "1042|3" looks up name 1042.
        return GameState.getInstance().nameTable.nameOf(this.getAmount());
    }

    public final void parse(Text s)
    {
        // Only parts 0 and 1 are read, so any further '|' fields are ignored.
        ObjectList parts = s.split((char) 124);
        this.data = (Text) parts.get(0);
        this.data = this.data.trim();
        // The amount is not trimmed, and Integer.parseInt rejects surrounding spaces, as in "gold|
        // 5".
        this.value = Integer.parseInt(((Text) parts.get(1)).value);
    }

    public final int getAmount()
    {
        // Parses the key, not the amount.
        return Integer.parseInt(this.data.value);
    }

    /**
     * True while the reward still gives something (a positive amount).
     */
    public final boolean isActive()
    {
        return this.value > 0;
    }

    public final boolean isBasic()
    {
        return !this.hasGold() && !this.hasExp() && !this.hasYueli()
            && !this.hasReputation() && !this.hasMana() && !this.hasSoul()
            && !this.hasFood() && !this.hasDiamond() && !this.hasMonball();
    }
}
