/*
 * Glides a city view from its current left/top toward a point derived from the screen center, one
 * frame per update. init records the start position, the offsets and the frame range. Each update
 * clamps the destination through the view, interpolates by frame and recenters the view. On finish
 * it packs resultId into a HeatList as the listener payload.
 */
package app.battle.task;

import app.anim2.FrameAnimation;
import app.city.view.BattleMapView;
import app.city.view.CityView;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.mathutil.ScreenMetrics;
import app.ui.Listener;
import app.ui.Widget;

public final class FollowTask extends FrameAnimation {
    // controller params

    public CityView target = (CityView) placeholder;
    public BattleMapView fade;
    public int originX, originY;
    public int offsetX, offsetY;
    public int x, y;
    public int resultId;

    public FollowTask() {
    }

    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        int width = ScreenMetrics.getScaledWidth();
        int height = ScreenMetrics.getScaledHeight();

        // get end x/y and let the view clamp it
        x = width / 2 - offsetX;
        // The destination is recomputed on every update: a 480-wide screen with offsetX 40 gives x
        // 200 before clamping.
        y = height / 2 - offsetY;
        Point2 p = target.clampPosition(x, y);
        x = p.x;
        y = p.y;

        int xx = MathUtil.scaleBetween(frame, startFrame, originX, endFrame, x);
        int yy = MathUtil.scaleBetween(frame, startFrame, originY, endFrame, y);
        target.centerOn(xx, yy);

        boolean finished = false;

        if (frame == endFrame) {
            finished = true;
        } else {

            // Reaching the clamped destination before endFrame also finishes the move, though
            // frame still advances once more.
            if (xx == x && yy == y)
                finished = true;
            // continue to next frame
            frame++;
        }

        if (finished) {
            HeatList list = new HeatList();
            list.value = resultId;
            listenerTarget = list;
            done = true;
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {

    }

    public final void init(Listener listener, Widget pawn, BattleMapView fade, int frames, int ex, int ey, int resultId) {
        this.listener = listener;
        this.target = (CityView) pawn;
        this.fade = fade;
        frame = 0;
        startFrame = 0;
        endFrame = frames;
        this.resultId = resultId;
        originX = pawn.left;
        originY = pawn.top;
        offsetX = ex;
        offsetY = ey;
    }
}
