/*
 * Moves a layout node and changes its packed alpha over a range of frames. start sets the node,
 * endFrame and the ranges. Each update interpolates the position and four colour components for
 * the current frame and writes them to the node. It then advances the frame, or sets done once the
 * frame equals endFrame.
 */
package app.anim2;

import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;

/**
 * 精灵移动动画。
 */
public final class SpriteMoveAnimation extends FrameAnimation {
    public int alphaStart;
    public int xStart;
    public int xEnd;
    public int rotStart;
    public int rotEnd;
    public int yStart;
    public int yEnd;
    public int scaleStart;
    public int scaleEnd;
    public int alphaEnd;
    public int widthStart;
    public int widthEnd;


    public LayoutNode sprite;

    /**
     * 未完成时按当前帧插值位置与颜色分量并推进一帧。
     */
    @Override
    public final void update() {
        if (!done) {
            // Values are cast to short, so results outside the short range wrap.
            sprite.posX = (short)MathUtil.scaleBetween(frame, startFrame, xStart, endFrame, xEnd);
            sprite.posY = (short)MathUtil.scaleBetween(frame, startFrame, yStart, endFrame, yEnd);

            // After start only the width pair varies; start fixes the other three components at
            // 255.
            int a0 = MathUtil.scaleBetween(frame, startFrame, widthStart, endFrame, widthEnd);
            int a1 = MathUtil.scaleBetween(frame, startFrame, alphaStart, endFrame, alphaEnd);
            int a2 = MathUtil.scaleBetween(frame, startFrame, rotStart, endFrame, rotEnd);
            int a3 = MathUtil.scaleBetween(frame, startFrame, scaleStart, endFrame, scaleEnd);
            sprite.alpha = Canvas2.packColor(a0, a1, a2, a3);

            // done is set only on equality, and frame counts up from 0, so endFrame must be 0 or
            // more. With endFrame 0, the update inside start writes the end values and finishes at
            // once.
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
     * 绑定目标节点，设置起止位置与颜色并立即刷新一帧。
     */
    public final void start(final LayoutNode sprite,
                            final int endFrame,
                            final int xstart,
                            final int xend,
                            final int ystart,
                            final int yend,
                            final int width1,
                            final int width2) {
        this.sprite = sprite;
        frame = 0;
        startFrame = 0;
        this.endFrame = endFrame;

        xStart = xstart;
        xEnd = xend;
        yStart = ystart;
        yEnd = yend;

        widthStart = width1;
        widthEnd = width2;
        alphaStart = 255;
        alphaEnd = 255;
        rotStart = 255;
        rotEnd = 255;
        scaleStart = 255;
        scaleEnd = 255;
        // Applies frame 0 at once; with endFrame 10 the node reaches its end position after ten
        // more updates.
        update();
    }

}
