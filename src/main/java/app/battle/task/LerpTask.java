package app.battle.task;

import app.city.view.VillageScene;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.treasure.TileMove;
import app.ui.Action;
import app.ui.Listener;

/**
 * Moves the pawn from startPoint to endPoint over twice the duration.
 * Halfway through, the pawn's marker is replaced by the route's tile;
 * at the end, count - 1 is handed to the listener.
 */
public final class LerpTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;

    public TileMove route; // supplies the marker set halfway
    // linear interpolation
    public Point2 startPoint, endPoint;
    public int count;      // the listener receives count - 1
    public int elapsed;   // elapsed ticks since start
    public int duration;   // half the length of the move in ticks
    public Listener callback;

    public LerpTask() {
    }

    /**
     * elapsed is increased before use, so the first update is already at 1/(2*duration) of the
     * path. With duration 0, elapsed never equals 0, and the task ends on the first update.
     */
    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        elapsed++;
        int twice = duration * 2;
        // The marker is swapped exactly once. It relies on elapsed reaching duration precisely,
        // which holds because it goes up by one per update.
        if (elapsed == duration) { // halfway: switch the marker
            scene.host.treasure.grid.cursor.tile = route.tile;
        } else if (elapsed >= twice) {
            done = true;
            HeatList list = new HeatList();
            // count - 1 is handed over. A count of 0 gives -1.
            list.value = count - 1;
            listenerTarget = list;
        }
        // The position is still written on the final update, so the pawn ends exactly on endPoint.
        scene.host.treasure.grid.cursor.x = MathUtil.scaleBetween(elapsed, 0, startPoint.x, twice, endPoint.x);
        scene.host.treasure.grid.cursor.y = MathUtil.scaleBetween(elapsed, 0, startPoint.y, twice, endPoint.y);
        // callback is called every update and is separate from listener, which only receives the
        // result at the end.
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {

    }
}
