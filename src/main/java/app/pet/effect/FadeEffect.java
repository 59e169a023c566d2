/*
 * Shows a layout node as a delayed pop-up that drifts toward smaller y and then fades out. Phase 0
 * keeps it hidden until frame passes midFrame. Phase 1 shows it and moves it 2 units per frame
 * until slideEnd. Phase 2 keeps moving it while its alpha runs down to endFrame, then marks the
 * action done. frame restarts at 0 on each phase change, and draw centres the node on posX and
 * posY plus drift.
 */
package app.pet.effect;

import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.ui.Action;

public final class FadeEffect
extends Action {
    public LayoutNode target;
    public int posX;
    public int posY;
    public int drift;
    public int frame;
    public int endFrame;
    public int slideEnd;
    public int midFrame;
    public int phase;
    /**
     * Phase to enter on the next update, with a negative value meaning none; its default of 0
     * makes the first update enter phase 0.
     */
    public int nextPhase;

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        if (this.nextPhase >= 0) {
            this.phase = this.nextPhase;
            this.nextPhase = -1;
            this.frame = 0;
            switch (this.phase) {
                case 0: {
                    this.target.visible = false;
                    break;
                }
                case 1: {
                    this.target.visible = true;
                }
            }
        }
        switch (this.phase) {
            case 0: {
                if (this.frame <= this.midFrame) break;
                this.nextPhase = 1;
                break;
            }
            case 1: {
                this.drift -= 2;
                if (this.frame < this.slideEnd) break;
                this.nextPhase = 2;
                break;
            }
            case 2: {
                this.drift -= 2;
                // The alpha pairs frame 0 with 255 and endFrame with 0; the action is done when
                // frame reaches endFrame.
                int a = MathUtil.scaleBetween(this.frame, 0, 255, this.endFrame, 0);
                this.target.alpha = Canvas2.setAlpha(-1, a);
                if (this.frame != this.endFrame) break;
                this.done = true;
            }
        }
        ++this.frame;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (!this.target.visible) {
            return;
        }
        int offsetX = this.posX;
        int offsetY = this.posY;
        // Centres the node on posX and posY, using half its width2 and height2.
        this.target.posX = (short)(offsetX - this.target.width2 / 2);
        this.target.posY = (short)(offsetY + this.drift - this.target.height2 / 2);
        this.target.draw(canvas);
    }
}
