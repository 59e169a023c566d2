/*
 * Sorts actors, cast to ServerInfo, by roleLevel from highest to lowest.
 */
package m.ar.b.ah.sprite;

import app.game.session.ServerInfo;
import engine.Actor;
import app.stack.ViewSorter;

public final class DepthComparator extends ViewSorter {

    @Override
    public final int compare(Actor a, Actor b) {
        ServerInfo first = (ServerInfo) a;
        return ((ServerInfo) b).roleLevel - first.roleLevel;
    }
}
