package app.skill2;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Point2;
import app.ui.Widget;

/**
 * The role-skill hand marker of the shard screen: shows the slot being placed, counts the pool
 * and slides in by progress (0 to 0xC0).
 */
public final class ShardHandView extends Widget {
    public Actor item;
    public int selectedIndex = -1;
    public int poolNum;
    public int progress;
    public int state;

    public void setItem(Actor item) {
        this.item = item;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void enterState(int state) {
        this.state = state;
    }

    // Moves the view on by step, up to 0xC0.
    public void advance(int step) {
        this.progress = Math.min(0xC0, this.progress + step);
    }

    // The view's centre in screen coordinates: where slots fly to and from.
    public Point2 getPoint() {
        Point2 p = new Point2();
        p.x = Widget.toParentX(this, 0) + this.screenX / 2;
        p.y = Widget.toParentY(this, 0) + this.screenY / 2;
        return p;
    }

    // The view's top left corner in screen coordinates.
    public Point2 getPosition() {
        Point2 p = new Point2();
        p.x = Widget.toParentX(this, 0);
        p.y = Widget.toParentY(this, 0);
        return p;
    }

    @Override
    public void draw(Canvas2 canvas) {
    }
}
