/*
 * Fades a target sprite's packed colour over a range of frames. start binds the sprite and the
 * ranges. Each update interpolates four components for the current frame, packs them into the
 * sprite's lastFrame, then advances the frame, or sets done once the frame equals endFrame.
 */
package app.anim2;

import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.sprite.Sprite;

/**
 * 调色动画。
 */
public final class ColorFadeAnimation extends FrameAnimation {
    /**
     * After start only corner 0 varies, from a0 to a1, because start fixes corners 1 to 3 at 255
     * at both ends.
     */
    public int corner0Start;
    public int corner1Start;
    public int corner0End;
    public int corner1End;
    public int corner2Start;
    public int corner2End;
    public int corner3Start;
    public int corner3End;

    public Sprite target = null;

    /**
     * 未完成时按当前帧插值各分量并推进一帧。
     */
    @Override
    public final void update() {
        if (!done) {
            int a0 = MathUtil.scaleBetween(frame, startFrame, corner0Start, endFrame, corner0End);
            int a1 = MathUtil.scaleBetween(frame, startFrame, corner1Start, endFrame, corner1End);
            int a2 = MathUtil.scaleBetween(frame, startFrame, corner2Start, endFrame, corner2End);
            int a3 = MathUtil.scaleBetween(frame, startFrame, corner3Start, endFrame, corner3End);
            target.lastFrame = Canvas2.packColor(a0, a1, a2, a3);
            // start sets the frame range to 0..30, so start's own call writes frame 0 and thirty
            // more updates reach the end values at frame 30.
            if (frame == endFrame) {
                done = true;
            } else {
                frame++;
            }
        }
    }

    @Override
    public final void draw(final Canvas2 canvas) {
    }

    /**
     * 绑定目标精灵，设置 30 帧内的起止值并立即刷新一帧。
     */
    public final void start(final Sprite target, final int a0, final int a1) {
        this.target = target;
        frame = 0;
        startFrame = 0;
        endFrame = 30;
        corner0Start = a0;
        corner0End = a1;
        corner1Start = 255;
        corner1End = 255;
        corner2Start = 255;
        corner2End = 255;
        corner3Start = 255;
        corner3End = 255;

        // Applies the start colour at once, before the first regular update.
        update();
    }

}
