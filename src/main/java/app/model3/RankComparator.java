/*
 * A sort comparator that orders players by distance from the current player's location, nearest
 * first. The player field must be set before sorting.
 */
package app.model3;

import engine.Actor;
import app.config.GameState;
import app.stack.ViewSorter;
import geo.location.LocationConfig;

public final class RankComparator extends ViewSorter {

    public GameState player;

    @Override
    public final int compare(Actor left, Actor right) {
        PlayerInfo entryA = (PlayerInfo) left;
        PlayerInfo entryB = (PlayerInfo) right;
        int diff = LocationConfig.distanceMeters(
                this.player.player.location.latitude, this.player.player.location.longitude,
                entryA.location.latitude, entryA.location.longitude) -
                LocationConfig.distanceMeters(
                        this.player.player.location.latitude, this.player.player.location.longitude,
                        entryB.location.latitude, entryB.location.longitude);
        // Equal distances put the larger attribute 9 first: A=12, B=5 gives 5-12 < 0, so A sorts
        // ahead.
        return diff == 0 ? entryB.attributes.get(9) - entryA.attributes.get(9) : diff;
    }
}
