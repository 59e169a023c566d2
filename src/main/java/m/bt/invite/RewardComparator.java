/*
 * Serves as the comparator that InviteInfo.readFrom hands to ViewSorter to order reward tiers.
 */
package m.bt.invite;

import engine.Actor;
import app.stack.ViewSorter;

public final class RewardComparator extends ViewSorter {
    // orders rewards by required count, highest first
    @Override
    public final int compare(Actor v1, Actor v2) {
        InviteReward first = (InviteReward) v1;
        InviteReward second = (InviteReward) v2;
        // Counts 3 and 5 give 2, which places the tier needing 5 first.
        return second.count - first.count;
    }
}
