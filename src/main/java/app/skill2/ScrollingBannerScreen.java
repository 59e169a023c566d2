/*
 * A tile cell draws a fill bar whose height follows `offset`, clamped to 0..energyMax. The bar is
 * laid out again only when `offset` has changed since the last `onShow`. `loadLayout` must run
 * first to set `layout`, `bounds` and `animation`, and `newCell` does this for copies. While
 * active and full, the bar's alpha bounces between 100 and 255 in steps of 10 per draw, with
 * `mode` holding the direction. A tap inside the cell while `target` is set either notifies
 * `target` or shows message text 58200 through MatchScreen, depending on `active` and the skill
 * status.
 */
package app.skill2;

import engine.Actor;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

// 값에 따라 높이가 바뀌는 채움 막대 셀. 활성 상태에서 최대치에 이르면 막대의 밝기가 깜빡인다.
public final class ScrollingBannerScreen extends TileCell {
    /**
     * 0 means the alpha is falling and 1 means it is rising. Each value flips to the other when
     * the alpha reaches its bound.
     */
    public int mode;
    // - state / lifecycle plumbing ----------------------
    public UiCache uiCache;
    public LayoutNode layout;
    public Listener target;
    public Rect bounds;

    /**
     * `previousOffset` is the value `onShow` last saw. `draw` compares the two to decide whether
     * to lay the bar out again.
     */
    public int offset;
    public int previousOffset;
    // true면 최대치에서 밝기가 깜빡이고, false면 밝기를 100으로 고정한다.
    public boolean active;
    public FillLayer animation;

    // - behavior ----------------------------------------

    @Override
    public void draw(Canvas2 canvas) {
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.width2 = (short) this.screenX;
        this.layout.height2 = (short) this.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);

        if (this.offset != this.previousOffset) {
            // `onShow` records the unclamped value and then clamps it. For example, offset
            // energyMax+5 is stored as previousOffset and clamped to energyMax, which differs
            // again on the next draw, so a second `onShow` runs and the values settle.
            onShow();
        }

        if (this.active) {
            // The pulse runs only when the value equals `game.skillData.energyMax`, which is the upper
            // bound that `onShow` clamps to.
            if (this.offset == game.skillData.energyMax) {
                // Each draw moves one step. Starting at 255 in mode 0, the alpha goes 245, 235, …,
                // 105, then 95, which is raised to 100 and switches to mode 1. It then rises 110,
                // …, 250, then 260, which is lowered to 255 and switches back to mode 0.
                switch (this.mode) {
                    case 0: {
                        int color = Canvas2.getAlpha(this.animation.colorIndex);
                        color -= 10;
                        if (color < 100) {
                            color = 100;
                            this.mode = 1;
                        }
                        this.animation.colorIndex = Canvas2.setAlpha(this.animation.colorIndex, color);
                        break;
                    }
                    case 1: {
                        int color = Canvas2.getAlpha(this.animation.colorIndex);
                        color += 10;
                        if (color > 255) {
                            color = 255;
                            this.mode = 0;
                        }
                        this.animation.colorIndex = Canvas2.setAlpha(this.animation.colorIndex, color);
                        break;
                    }
                }
            }
        } else {
            // When inactive, the alpha is held at 100 and `mode` is left unchanged, so a later
            // pulse resumes in whatever direction it had.
            this.animation.colorIndex = Canvas2.setAlpha(this.animation.colorIndex, 100);
        }

        this.layout.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        layoutChildren(this);

        if (this.target != null) {
            if (Input.isPressed()) {
                // The origin is refreshed here so the hit test uses the current position. Width
                // and height still come from `loadLayout` or the last draw.
                this.layout.posX = (short) Widget.originX(this);
                this.layout.posY = (short) Widget.originY(this);
                int px = Input.getX();
                int py = Input.getY();

                if (Rect.contains(this.layout.posX, this.layout.posY, this.layout.width2, this.layout.height2, px, py)) {
                    if (this.active) {
                        // Only status 1, 3 or 4 plays the sound and notifies `target`. Any other
                        // status, like an inactive cell, shows the message instead.
                        switch (game.skillData.status) {
                            case 1:
                            case 3:
                            case 4: {
                                game.sound.play(0);
                                this.target.onComplete(null);
                                break;
                            }
                            default: {
                                Text word = SkillNames.getSkillName(58200);
                                MatchScreen match = new MatchScreen();
                                match.castSpell(word, 6, 1, null);
                                break;
                            }
                        }
                    } else {
                        Text word = SkillNames.getSkillName(58200);
                        MatchScreen match = new MatchScreen();
                        match.castSpell(word, 6, 1, null);
                    }
                }
            }
        }

        dispatchInput(this);
    }

    @Override
    public boolean isTappable() {
        // Taps are handled by the hit test in `runTasks`, not by the tile's own tap handling.
        return false;
    }

    @Override
    public void setItem(Actor data) {
    }

    @Override
    public Actor getItem() {
        return null;
    }

    @Override
    public TileCell newCell() {
        // Each copy gets its own layout node, and so its own element 21 to resize. The new cell
        // starts with offset 0 and no `target` or `uiCache`.
        LayoutNode view = this.layout.createCopy();
        ScrollingBannerScreen scanner = new ScrollingBannerScreen();
        scanner.loadLayout(view);
        return scanner;
    }

    @Override
    public void onLayout(Canvas2 canvas, int unitX, int unitY) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        this.previousOffset = this.offset;
        this.offset = MathUtil.clamp(this.offset, 0, game.skillData.energyMax);

        // `newY` keeps the bar's bottom edge at bounds.y + bounds.height, so a taller bar grows
        // upward. For example, bounds y 10 and height 60 with a computed height of 30 give newY
        // 40.
        int newHeight = MathUtil.scaleBetween(this.offset, 0, 0, game.skillData.energyMax, this.bounds.height);
        int newY = (this.bounds.y + this.bounds.height) - newHeight;
        this.animation.applyLayout(this.screenX, this.screenY, this.bounds.x, newY, this.bounds.width, newHeight);
    }

    public void loadLayout(LayoutNode resource) {
        this.layout = resource;
        this.layout.resourceId = 27;
        this.layout.hasPendingTasks();
        // Element 21's rect is captured once as the bar's full extent, and `onShow` fits the fill
        // inside it.
        this.bounds = this.layout.computeRect(21);

        this.animation = (FillLayer) this.layout.findById(21);

        // The cell's size is taken from the layout, so `draw` writes the same size back each
        // frame.
        this.screenX = this.layout.width2;
        this.screenY = this.layout.height2;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public Widget findChild(Text p, boolean deep) {
        return findChildAt(this, p, deep);
    }

    @Override
    public void queueTask(Action command) {
        addTask(this, command);
    }

    @Override
    public boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public void addChild(Widget part, Action next) {
        Group.addChild(this, part, next);
    }

    @Override
    public void update() {
        // The null check is needed because cells built by `newCell` never create a UI cache.
        if (this.uiCache != null) {
            this.uiCache.clear();
        }
        updateChildren(this);
    }

    @Override
    public void removeChild(Widget part, Action next) {
        Group.removeChild(this, part, next);
    }
}
