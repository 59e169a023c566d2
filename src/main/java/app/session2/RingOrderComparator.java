/*
 * Sorts RingMember records so that those whose type equals the wedding type come after all others.
 * Wedding records order by descending waitSendTime, and other records by descending chatTime.
 * Example: a wedding record compared with a non-wedding one returns 1, placing it later.
 */
package app.session2;

import engine.Actor;
import app.config.GameState;
import app.stack.ViewSorter;

public final class RingOrderComparator extends ViewSorter {
    @Override
    public final int compare(Actor objA, Actor objB) {
        GameState state = GameState.getInstance();
        return state.weddingManager.weddingType.equals(((RingMember)objA).type)
                     ? (!state.weddingManager.weddingType.equals(((RingMember)objB).type)
                              ? 1
                              : ((RingMember)objB).waitSendTime - ((RingMember)objA).waitSendTime)
                     : (!state.weddingManager.weddingType.equals(((RingMember)objB).type)
                                ? ((RingMember)objB).chatTime - ((RingMember)objA).chatTime
                                : -1);
    }
}
