package app.skill2;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.ui.Widget;

/**
 * The discard pile of the shard screen: the slots pushed on it, newest last, and their count.
 */
public final class ShardPileView extends Widget {
    public ObjectList stack = new ObjectList();
    public int pileCount;

    public void push(Actor slot) {
        this.stack.add(slot);
    }

    // The pile's centre in screen coordinates: where discarded slots fly to.
    public Point2 getPoint() {
        Point2 p = new Point2();
        p.x = Widget.toParentX(this, 0) + this.screenX / 2;
        p.y = Widget.toParentY(this, 0) + this.screenY / 2;
        return p;
    }

    @Override
    public void draw(Canvas2 canvas) {
    }
}
