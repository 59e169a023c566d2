/*
 * Groups a part layout: eight per-facing lists, each created empty, plus the part count and the
 * group id that Sprite.selectFrame reads.
 */
package app.sprite;

import engine.BaseRenderer;
import app.mathutil.ObjectList;

public final class DirectionSet extends BaseRenderer {

    public ObjectList directionFrames;
    public short frameCount;
    public short groupId;

    public DirectionSet() {
        this.directionFrames = new ObjectList(8);
        for (int i = 0; i < 8; i++) {
            this.directionFrames.insert(i, (Object) new ObjectList());
        }
    }
}
