/*
 * Reward bundles for one configured item, chosen by how many slots hold that item.
 */
package m.ay.meditation;

import engine.Actor;

public final class MeditationItem extends Actor {
    public int id;
    public RewardBundle reward3;
    public RewardBundle reward4;
    public RewardBundle reward5;
    public RewardBundle reward6;
}
