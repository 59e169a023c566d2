package game.tutorial;

import app.anim2.FrameAnimation;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ScreenMetrics;
import app.game.behavior.Viewport;
import app.ui.Widget;

/**
 * An animation that moves a widget over six frames from its current
 * position to a target computed from the screen centre and the scaled
 * width and height.
 */
public final class CenterViewAnimation extends FrameAnimation {

    /** Camera */
    public Widget camera = (Widget) placeholder;

    /** Starting camera position */
    public int startX;

    public int startY;

    /** Target camera position */
    public int targetX;

    public int targetY;

    /** Values scaled by the viewport */
    public int width;

    public int height;

    public Viewport view;

    // --- Lifecycle ---
    @Override
    public final void update() {
        if (!done) {

            /* screen size */
            int center_sx = ScreenMetrics.getScaledWidth();
            int center_sy = ScreenMetrics.getScaledHeight();

            /* scaled offsets */
            int center_bx = view.scaleToScreen(this.width);
            int center_by = view.scaleToScreen(this.height);

            /* target position */
            targetX = center_sx / 2 - center_bx - 50;
            targetY = center_sy / 2 - center_by - 200;

            /* interpolate between the start and target positions over the frame range */
            camera.left = MathUtil.scaleBetween(frame, this.startFrame, startX, this.endFrame, targetX);
            camera.top = MathUtil.scaleBetween(frame, this.startFrame, startY, this.endFrame, targetY);

            if (frame == this.endFrame)
                done = true;
            else
                frame++;

        }
    }

    /**
     * Configure the center target.
     *
     * @param camera The widget to move
     * @param view The viewport used for scaling
     * @param width Value scaled for the x target
     * @param height Value scaled for the y target
     */
    public final void setup(Widget camera, Viewport view, int width, int height) {
        Widget cam = camera;

        /* store reference */
        this.camera = camera;
        this.view = view;

        /* setting state */
        frame = 0;
        startFrame = 0;
        endFrame = 6;

        /* capture the starting camera position */
        startX = cam.left;
        startY = cam.top;

        this.width = width;
        this.height = height;

        /* evaluate */
        update();
    }

    @Override
    public final void draw(Canvas2 g) {}
}
