/*
 * Orders ServerInfo entries by serverId in reverse numeric order, with id 89 compared as if it
 * were 0, for use with ViewSorter.
 */
package app.game.session;

import engine.Actor;
import app.stack.ViewSorter;

public final class RoleOrderComparator extends ViewSorter {
    @Override public final int compare(Actor a, Actor b) {
        ServerInfo entryA = (ServerInfo) a;
        ServerInfo entryB = (ServerInfo) b;
        int valA = entryA.serverId;
        int valB = entryB.serverId;
        // Server id 89 is ordered as if its id were 0
        if (valA != 89) {
            if (valB == 89) {
                valB = 0;
            }
        } else {
            valA = 0;
        }
        // Example: ids 12 and 30 give 30 - 12 = 18; with a = 89 and b = 30 the result is 30 - 0 =
        // 30.
        return valB - valA;
    }
}
