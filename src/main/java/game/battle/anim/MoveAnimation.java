/*
 * Animates one sprite along a straight path, one step per update, and keeps it on screen until a
 * hold count runs out. start builds the sprite from a fresh UiCache, stores the path and calls
 * update once, so the sprite already sits at the start point before its first draw. Later updates
 * advance step, and draw reveals the skill effect once its stage has loaded. The cache is cleared
 * when the hold ends, and the sequence classes attach listener and listenerTarget to an instance
 * after calling start.
 */
package game.battle.anim;

import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.ui.Action;

/**
 * Moves a skill sprite between two screen points, then holds it for a number of frames before
 * finishing. A negative skill id uses a plain sprite that also fades in.
 */
public final class MoveAnimation extends Action {
    public UiCache cache;
    public LayoutNode sprite;
    public NestedEffectLayer view;
    public int length;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
    public int timer;
    public int holdCount;
    public int kind;
    public int ticks;
    public int holdFrames;
    public int step;

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        // Positions come from scaleBetween, which maps step from 0..length onto from..to. Half the
        // sprite size is then subtracted so that the point becomes the sprite's centre.
        if (this.step <= this.length) {
            int x = MathUtil.scaleBetween(this.step, 0, this.fromX, this.length, this.toX);
            int y = MathUtil.scaleBetween(this.step, 0, this.fromY, this.length, this.toY);
            this.sprite.posX = (short) (x - this.sprite.width2 / 2);
            this.sprite.posY = (short) (y - this.sprite.height2 / 2);
            if (this.kind < 0) {
                int alpha = MathUtil.scaleBetween(this.step, 0, 0, this.length, 255);
                this.sprite.alpha = Canvas2.blend(this.sprite.alpha, alpha);
            }
        }
        // With length 5 and holdFrames 0, step 5 comes on the sixth update, counting the one made
        // by start, and sets done at once. Each extra hold frame adds one more update.
        if (this.step >= this.length) {
            if (this.holdCount >= this.holdFrames) {
                this.done = true;
                if (this.cache != null) {
                    this.cache.clear();
                }
            }
            this.holdCount += 1;
        }
        this.step += 1;
    }

    public final void start(int fromX, int fromY, int toX, int toY, int skillId, int length, int holdFrames) {
        this.kind = skillId;
        this.timer = 0;
        this.ticks = 0;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        GameState gs = GameState.getInstance();
        this.cache = gs.createUiCache();
        this.cache.loadScreen(165, -1);
        this.sprite = this.cache.createView(165);
        // For a non-negative id, the effect pak name uses 9501 + skillId / 3 and text layer 26
        // shows skillId % 3: id 7 gives 9503 and "1".
        if (skillId >= 0) {
            this.sprite.resourceId = 13;
            this.sprite.hasPendingTasks();
            this.view = (NestedEffectLayer) this.sprite.findById(19);
            int effect = 9501 + skillId / 3;
            if (this.view != null) {
                Text text = new Text("xunskill").append(effect);
                this.view.effect = gs.pakCache.getPakByName(text, null);
                this.view.visible = false;
                int skillIndex = skillId % 3;
                TextLayer skillName = (TextLayer) this.sprite.findById(26);
                skillName.setShiftedText(Text.valueOf(skillIndex), '0');
            }
        } else {
            this.sprite.resourceId = 12;
            this.sprite.hasPendingTasks();
        }
        this.length = length;
        this.holdFrames = holdFrames;
        this.step = 0;
        update();
    }

    @Override
    public final void draw(Canvas2 c) {
        // The effect stays hidden until its stage has loaded, then is shown once, starting at
        // frame 1. This check reads view.effect whenever view is non-null.
        if ((this.view != null) && (!this.view.visible) && (this.view.effect.stage.isLoaded())) {
            this.view.visible = true;
            this.view.effect.setFrame(1, 0);
        }
        this.sprite.draw(c);
    }
}
