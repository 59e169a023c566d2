/*
 * One reward entry: a resource type code and an amount, as parsed by RewardBundle.
 */
package m.ay.meditation;

import engine.Actor;

public final class ResourceChange extends Actor {
    public int type;
    public int amount;
}
