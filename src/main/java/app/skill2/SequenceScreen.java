/*
 * Loops forever through five timed stages. On entering each stage, animations are started at
 * points derived from `bounds`. `tick` counts `runTasks` calls within a stage, and reaching the
 * stage's limit sets `nextMode` for the next call. Stage 4 adds a cost view for skill info 9501,
 * and stage 4 ending clears the children and restarts at stage 0. Layout tag 7 plays a sound and
 * fades the screen out through DialogManager. The constructor pushes a pak layer that `update`
 * pops, and `layout` and `bounds` must be assigned before the first `draw` or `runTasks`.
 */
package app.skill2;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillEntry;
import game.battle.anim.FlyingSpriteTask;
import game.battle.anim.MoveAnimation;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

// 모드 0~4를 시간에 따라 차례로 돌며 애니메이션을 재생하는 화면
public final class SequenceScreen extends Group {
    /**
     * Starting with mode -1 and nextMode 0 makes the first `runTasks` enter stage 0. A nextMode of
     * -1 means no stage change is pending.
     */
    public int mode = -1;
    public int nextMode = 0;
    // - state / lifecycle plumbing ----------------------
    public UiCache uiCache;
    public Listener target;
    public Rect bounds;
    /**
     * Reset to 0 on each stage entry and incremented at the end of every `runTasks` call.
     */
    public int tick;

    // - instance fields ---------------------------------
    public LayoutNode layout;

    public SequenceScreen() {
        game.pakCache.pushLayer();
        this.uiCache = game.createUiCache();
    }

    // - behavior ----------------------------------------

    @Override
    public void draw(Canvas2 canvas) {
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);

        this.layout.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        layoutChildren(this);
        int tag = this.layout.renderFrame();
        // Tag 7 starts the fade-out, but the stage logic below still runs in the same call.
        switch (tag) {
            case 7: {
                game.sound.play(0);
                FadeAction localAction3 = new FadeAction();
                FadeAction.start(localAction3, this, true, 6, 255, 0);
                DialogManager.show(this, localAction3);
                break;
            }
        }

        // Stage setup runs only on the call where the stage changes, so each stage's animations
        // are started once.
        if (this.nextMode != -1) {
            mode = nextMode;
            nextMode = -1;
            tick = 0;
            switch (mode) {
                case 0: {
                    int mX = this.bounds.x + (this.bounds.width / 2);
                    int mY = this.bounds.y + (this.bounds.height / 2);
                    MoveAnimation move = new MoveAnimation();
                    // Start and end points are equal, so the animation stays at the centre of
                    // `bounds`.
                    move.start(mX, mY, mX, mY, 0, 5, 20);
                    addTask(this, move);
                    break;
                }
                case 1: {
                    // Two points 23 either side of the centre. For example, bounds x 0 and width
                    // 200 give 77 and 123.
                    int lX = this.bounds.x + (this.bounds.width / 2) - 23;
                    int lY = this.bounds.y + (this.bounds.height / 2);
                    MoveAnimation left = new MoveAnimation();
                    left.start(lX, lY, lX, lY, 0, 5, 20);
                    addTask(this, left);

                    int rX = this.bounds.x + (this.bounds.width / 2) + 23;
                    int rY = this.bounds.y + (this.bounds.height / 2);
                    MoveAnimation right = new MoveAnimation();
                    right.start(rX, rY, rX, rY, 1, 5, 20);
                    addTask(this, right);
                    break;
                }
                case 2: {
                    // The three x positions are x+23, x+69 and x+width−23. With width 138 they are
                    // 23, 69 and 115, evenly spaced 46 apart. The middle one is the centre only at
                    // that width.
                    int lX = this.bounds.x + 23;
                    int lY = this.bounds.y + (this.bounds.height / 2);
                    MoveAnimation left = new MoveAnimation();
                    left.start(lX, lY, lX, lY, 0, 5, 20);
                    addTask(this, left);

                    int midX = this.bounds.x + 23 + 46;
                    int midY = this.bounds.y + (this.bounds.height / 2);
                    MoveAnimation middle = new MoveAnimation();
                    middle.start(midX, midY, midX, midY, 1, 5, 20);
                    addTask(this, middle);

                    int rX = (this.bounds.x + this.bounds.width) - 23;
                    int rY = this.bounds.y + (this.bounds.height / 2);
                    MoveAnimation right = new MoveAnimation();
                    right.start(rX, rY, rX, rY, 2, 5, 20);
                    addTask(this, right);
                    break;
                }
                case 3: {
                    FlyingSpriteTask leftFlight = new FlyingSpriteTask();
                    // The outer sprites start at stage 2's left and right points and end at the
                    // centre of `bounds`. The middle animation is started with 15 where stage 2
                    // used 20.
                    leftFlight.start(0, this.bounds.x + 23, this.bounds.y + (this.bounds.height / 2), this.bounds.x + (this.bounds.width / 2), this.bounds.y + (this.bounds.height / 2));
                    addTask(this, leftFlight);
                    int midX = this.bounds.x + 23 + 46;
                    int midY = this.bounds.y + (this.bounds.height / 2);
                    MoveAnimation middle = new MoveAnimation();
                    middle.start(midX, midY, midX, midY, 1, 5, 15);
                    addTask(this, middle);
                    FlyingSpriteTask rightFlight = new FlyingSpriteTask();
                    rightFlight.start(2, (this.bounds.x + this.bounds.width) - 23, this.bounds.y + (this.bounds.height / 2), this.bounds.x + (this.bounds.width / 2), this.bounds.y + (this.bounds.height / 2));
                    addTask(this, rightFlight);
                    break;
                }
                case 4: {
                    Rect bounds = new Rect();
                    // The rect is 46 wide and centred on screenX/2 rather than on `bounds`, and it
                    // takes `bounds`' vertical extent. For example, screenX 240 gives x 97.
                    bounds.x = (this.screenX / 2) - 23;
                    bounds.y = this.bounds.y;
                    bounds.width = 46;
                    bounds.height = this.bounds.height;
                    SkillEntry entry = new SkillEntry();
                    entry.info = GameState.getInstance().skillData.getSkillInfo(9501);
                    // The entry has only `info` and `level` set, and the view shows it.
                    entry.level = 1;
                    XunSkillCostView child5 = new XunSkillCostView();
                    child5.initPanel();
                    child5.setItem(entry);
                    child5.onShow();
                    Group.addChild(this, child5, null);
                    Widget.setBounds(child5, bounds.x, bounds.y, bounds.width, bounds.height);

                    break;
                }
            }
        }

        // The limits are 25, 25, 25, 20 and 40. Since the check sees tick 0 on the entry call, a
        // limit of 25 keeps a stage for 26 calls, and the switch happens on the 27th.
        switch (mode) {
            case 0:
                if (this.tick >= 25) {
                    this.nextMode = 1;
                }
                break;
            case 1:
                if (this.tick >= 25) {
                    this.nextMode = 2;
                }
                break;
            case 2:
                if (this.tick >= 25) {
                    this.nextMode = 3;
                }
                break;
            case 3:
                if (this.tick >= 20) {
                    this.nextMode = 4;
                }
                break;
            case 4:
                if (this.tick >= 40) {
                    // Removes the view added in stage 4 before stage 0 restarts, so each loop does
                    // not add another one on top.
                    this.children.clear();
                    this.nextMode = 0;
                }
                break;
        }
        this.tick++;

        dispatchInput(this);
    }

    // - lifecycle ---------------------------------------

    @Override
    public void update() {
        // Same teardown order as on entry, but reversed: clear the cache, update the children, pop
        // the layer, then notify `target` with null.
        this.uiCache.clear();
        updateChildren(this);
        game.pakCache.popLayer();
        if (this.target != null) {
            this.target.onComplete(null);
        }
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
    public void removeChild(Widget part, Action next) {
        Group.removeChild(this, part, next);
    }
}
