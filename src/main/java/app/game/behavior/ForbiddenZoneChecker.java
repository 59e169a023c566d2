package app.game.behavior;

import app.mathutil.Point2;
import app.mathutil.ObjectList;
import app.resource.loader.ResourceBuffer;
import app.mathutil.Text;
import engine.Actor;

/**
 * Holds the island tiles where building is forbidden, loaded from resources.
 */
public final class ForbiddenZoneChecker extends Actor {

    public ObjectList forbiddenZones;

    /**
     * Reads a short count followed by that many x,y short pairs; if loading fails the list stays
     * empty and every tile is allowed.
     */
    public ForbiddenZoneChecker() {
        this.forbiddenZones = null;
        Text key = new Text();
        key.value = "islandforbiddenzone";
        // Initialize the list and read data from resources.
        this.forbiddenZones = new ObjectList();
        ResourceBuffer buf = new ResourceBuffer();
        buf.position = 0;
        if (buf.loadItem(key)) {
            short count = buf.readShort();
            this.forbiddenZones.setSize(count);
            for (int i = 0; i < count; i++) {
                Point2 zone = new Point2();
                zone.x = buf.readShort();
                zone.y = buf.readShort();
                this.forbiddenZones.set(i, zone);
            }
        }
    }

    /**
     * Returns true if the given (x, y) is allowed (not forbidden).
     * Returns false if the coordinate is in the forbidden zones list.
     */
    public final boolean isAllowed(int x, int y) {
        int count = this.forbiddenZones.size();
        for (int i = 0; i < count; i++) {
            Point2 zone = (Point2) this.forbiddenZones.get(i);
            if (zone.x == x && zone.y == y) {
                return false;
            }
        }
        return true;
    }
}
