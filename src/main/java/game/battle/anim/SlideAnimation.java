/*
 * Runs a three-leg flight for one skill sprite, switching legs through nextPhase and timer in the
 * same pattern as the sequence classes. The caller fills in the sprite, effect view, cache and
 * path fields and calls update once. Each later update advances timer, and draw reveals the effect
 * once its stage has loaded. Phase 3 clears the cache when it finishes.
 */
package game.battle.anim;

import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.ui.Action;

/**
 * Shard sprite that rises to 60 pixels above the target's height, moves across at that height,
 * then drops onto the target point.
 */
public final class SlideAnimation extends Action {
    public int tileType;
    public int timer;
    public int phase;
    /**
     * Starts at 0, so the first update enters phase 0 and resets timer.
     */
    public int nextPhase;
    public UiCache cache;
    public LayoutNode sprite;
    public NestedEffectLayer view;
    public int startX;
    public int startY;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
    /**
     * With endFrame left at 0, phase 3 finishes on its first update.
     */
    public int endFrame;

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        Input.consume();
        if (this.nextPhase != -1) {
            this.phase = this.nextPhase;
            this.nextPhase = -1;
            this.timer = 0;
        }
        // Counting the caller's first update, a run with endFrame 0 takes 18 updates: five for the
        // rise, seven for the crossing, five for the drop and one to finish.
        switch (this.phase) {
            case 3:
                if (this.timer >= this.endFrame) {
                    this.done = true;
                    if (this.cache != null) {
                        this.cache.clear();
                    }
                }
                break;
            case 2:
                // Timer values 0 to 3 move the sprite. At 4 the update only requests the next leg,
                // so each leg ends with one update that does not move it.
                if (this.timer <= 3) {
                    // toY 300 gives a cruise height of 240. With fromY 400, the sprite rises 160
                    // pixels and then drops 60.
                    int y1 = this.toY - 60;
                    int x = MathUtil.scaleBetween(this.timer, 0, this.toX, 3, this.toX);
                    int y = MathUtil.scaleBetween(this.timer, 0, y1, 3, this.toY);
                    this.sprite.posX = (short) (x - this.sprite.width2 / 2);
                    this.sprite.posY = (short) (y - this.sprite.height2 / 2);
                } else {
                    this.nextPhase = 3;
                }
                break;
            case 1:
                // The crossing leg is the only one that changes x; it spans six positioned updates
                // at a constant height.
                if (this.timer <= 5) {
                    int y1 = this.toY - 60;
                    int x = MathUtil.scaleBetween(this.timer, 0, this.fromX, 5, this.toX);
                    int y = MathUtil.scaleBetween(this.timer, 0, y1, 5, y1);
                    this.sprite.posX = (short) (x - this.sprite.width2 / 2);
                    this.sprite.posY = (short) (y - this.sprite.height2 / 2);
                } else {
                    this.nextPhase = 2;
                }
                break;
            case 0:
                if (this.timer <= 3) {
                    int y1 = this.toY - 60;
                    int x = MathUtil.scaleBetween(this.timer, 0, this.fromX, 3, this.fromX);
                    int y = MathUtil.scaleBetween(this.timer, 0, this.fromY, 3, y1);
                    this.sprite.posX = (short) (x - this.sprite.width2 / 2);
                    this.sprite.posY = (short) (y - this.sprite.height2 / 2);
                } else {
                    this.nextPhase = 1;
                }
                break;
        }
        this.timer += 1;
    }

    @Override
    public final void draw(Canvas2 c) {
        // The effect is revealed only after its stage loads, and it starts at frame 1 once.
        if ((this.view != null) && (!this.view.visible) && (this.view.effect.stage.isLoaded())) {
            this.view.visible = true;
            this.view.effect.setFrame(1, 0);
        }
        this.sprite.draw(c);
    }
}
