/*
 * Base for frame-counted animations that holds the current frame and its start and end frames; its
 * update and draw do nothing.
 */
package app.anim2;

import app.mathutil.Canvas2;
import app.ui.Action;

/**
 * 基于帧的动画基类。
 */
public class FrameAnimation extends Action {
    public int frame;
    public int startFrame;
    public int endFrame;

    @Override
    public void update() {
    }

    @Override
    public void draw(final Canvas2 canvas) {
    }
}
