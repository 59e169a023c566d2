/*
 * Runs a step-by-step overlay that highlights one on-screen target per step and lets only input
 * aimed at that target through. Each frame, runTasks adopts a pending step from depth into width
 * and checks screen state to choose the next step. It then asks findTarget for the rectangle to
 * highlight and consumes input unless the pointer is acting on that rectangle. draw uses the same
 * findTarget result to paint a frame, or, in step 11, an animated pointer moving between two
 * points. Steps 3 and 5 branch on count, which the creating quest action sets.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.config.GameState;
import app.game.behavior.CityScene;
import game.town.view.BuildingSlot;
import game.town.view.TownScene;
import game.village.model.LandObject;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.village.ui2.ResourceScene;
import app.village.ui2.VillageScene;

public final class CombatTask extends Widget {
    // The step asked for next; -1 when none is pending
    public int depth;

    /**
     * Ticks in one sweep of the step-11 pointer animation; draw uses ticks modulo range+1, so with
     * the default 30 the pointer crosses from 'from' to 'to' over 31 frames.
     */
    public int range;

    public Listener callback;

    public GameState context;

    /**
     * Start and end points of the step-11 pointer animation, set by findTarget from the centres of
     * the cost and reward items.
     */
    public Point2 from;

    public Point2 to;

    /**
     * Branch selector read in steps 3 and 5: 2 jumps to step 10, 1 goes to step 5, and any other
     * value waits on the gem slots.
     */
    public int count;

    /**
     * Frames since the current step was adopted; runTasks resets it to 0 on every step change and
     * increments it once per frame.
     */
    public int ticks;

    /**
     * Set by a 0x08000000 press while a target exists, and cleared when the pointer is off the
     * target; while set, input on the target passes through.
     */
    public boolean active11;

    public CombatTask() {
        this.context = (GameState) Widget.defaultContext;
        this.enabled = true;
        this.context = GameState.getInstance();
        this.depth = 0;
        this.range = 30;
    }

    /**
     * Returns null while a step change is pending (depth >= 0), while the widget is detached, or
     * while the screen stack or its task queue is busy; a step with no case below also yields
     * null.
     */
    private Rect findTarget() {
        Rect r = null;
        if (this.depth >= 0 || this.detached == true || this.context.screens.hasPendingTasks() || Widget.hasPending(this.context.screens)) {
            return r;
        }

        // The current step number is kept in the inherited width field, not a size.
        switch (this.width) {
            case 1:
                LandObject b = this.context.buildingsCache.findByType(3009);
                if (b != null) {
                    r = Group.getItemAt(this.context.screens, this.context.cityScreenId, b.itemId);
                }
                break;

            case 2:
                r = Group.getItemAt(this.context.screens, this.context.hudKey, 18);
                break;

            case 3:
                r = Group.getItemAt(this.context.screens, this.context.buildKey, 200);
                break;

            case 5:
                r = Group.getItemAt(this.context.screens, this.context.buildKey, 1000);
                break;

            case 6:
                r = Group.getItemAt(this.context.screens, this.context.villageKey, 52);
                break;

            case 8:
                r = Group.getItemAt(this.context.screens, this.context.villageKey, 52);
                break;

            case 10:
                r = Group.getItemAt(this.context.screens, this.context.buildKey, 6);
                break;

            // Besides returning the cost item, records the centres of the cost and reward items as
            // the animation endpoints; a rect at x 100 with width 40 gives a centre x of 120.
            case 11:
                r = Group.getItemAt(this.context.screens, this.context.costKey, 2000);
                if (r != null) {
                    this.from = new Point2();
                    this.from.x = r.x + r.width / 2;
                    this.from.y = r.y + r.height / 2;

                    Rect it2 = Group.getItemAt(this.context.screens, this.context.rewardKey, 1000);
                    this.to = new Point2();
                    this.to.x = it2.x + it2.width / 2;
                    this.to.y = it2.y + it2.height / 2;
                }
                break;

            case 15:
                r = Group.getItemAt(this.context.screens, this.context.costKey, 1000);
                break;

            case 16:
                r = this.context.screens.layer.computeRect(10);
                break;
        }
        return r;
    }

    @Override
    public final Widget findChild(Text _key, boolean _recurse) {
        return null;
    }

    @Override
    public final Rect findById(int _key) {
        return null;
    }

    /**
     * Hands completion back to the listener that the creating quest action supplied, passing null.
     */
    @Override
    public final void update() {
        if (this.callback != null) {
            this.callback.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action _action) {
        Widget.addTask(this, _action);
    }

    /**
     * Step 11 draws the moving pointer when both endpoints exist; every other step, and step 11
     * without endpoints, draws a frame around the findTarget rectangle.
     */
    @Override
    public final void draw(Canvas2 gfx) {
        Rect r = findTarget();

        switch (this.width) {
            case 11:
                if (this.from != null && this.to != null) {
                    // s cycles from 0 to range: with range 30 and ticks 45, s = 45 % 31 = 14,
                    // which is passed with the span 0..range and the two endpoint coordinates to
                    // place the pointer.
                    int s = this.ticks % (this.range + 1);
                    int x = MathUtil.scaleBetween(s, 0, this.from.x, this.range, this.to.x);
                    int y = MathUtil.scaleBetween(s, 0, this.from.y, this.range, this.to.y);
                    int c = Canvas2.blend(this.opacity, this.pointerState);
                    this.context.highlighter.pointerSprite.color = c;
                    // Frame 4 is set only for this draw and reset to 0 right after, so other users
                    // of the shared pointer sprite keep seeing frame 0.
                    this.context.highlighter.pointerSprite.setFrame(4, 0);
                    this.context.highlighter.pointerSprite.draw(gfx, x, y);
                    this.context.highlighter.pointerSprite.setFrame(0, 0);
                    break;
                }
                // without both points, fall back to the frame highlight

            default:
                if (r != null) {
                    int c = Canvas2.blend(this.opacity, this.pointerState);
                    this.context.highlighter.drawFrame(gfx, r.x, r.y, r.width, r.height, c);
                }
                break;
        }
    }

    /**
     * Per-frame driver: it runs queued actions, adopts any pending step, runs the current step's
     * check, then decides whether input reaches the highlighted target.
     */
    @Override
    public final void runTasks() {
        Widget.updateTasks(this);

        // A pending depth becomes the current step in width, and depth returns to -1, so each
        // request is adopted once; ticks restarts so step checks count from the step's start.
        if (this.depth >= 0) {
            this.width = this.depth;
            this.depth = -1;
            this.ticks = 0;

            switch (this.width) {
                // On entering step 0, centres the city view on the cached building of type 3009,
                // or opens a dialog when the cache has none.
                case 0:
                    LandObject b = this.context.buildingsCache.findByType(3009);
                    if (b != null) {
                        CityScene r = (CityScene) Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                        if (r != null) {
                            r.centerOn(b.posX, b.posY);
                        }
                    } else {
                        DialogManager.show(this, null);
                    }
                    break;
            }
        }

        switch (this.width) {
            case 0:
                // Waits more than two ticks, then moves to step 1 once the screen stack has no
                // children; while children remain, displays are refreshed once, at tick 30.
                if (this.ticks > 2) {
                    if (this.context.screens.children.size() > 0) {
                        if (this.ticks == 30) {
                            this.context.refreshDisplays();
                        }
                        break;
                    }
                    this.depth = 1;
                }
                break;

            // Nothing changes while the HUD is absent; otherwise a type-3009 building under the
            // HUD centre advances to step 2, and any other building, or none, returns to step 0.
            case 1:
                Widget hud = this.context.screens.findChild(this.context.hudKey, true);
                if (hud != null) {
                    CityScene loc = (CityScene) Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                    // The probe point is the HUD's left plus half its screenX, and its top plus
                    // half its screenY; left 0 and screenX 800 give x 400.
                    LandObject b = loc.getBuildingAt(hud.left + (hud.screenX / 2), hud.top + (hud.screenY / 2));
                    if (b != null) {
                        if (b.type.id == 3009) {
                            this.depth = 2;
                        } else {
                            this.depth = 0;
                        }
                    } else {
                        this.depth = 0;
                    }
                }
                break;

            // Advances to step 3 once the build screen exists; otherwise it drops back to step 0
            // when the HUD centre now lies over a building of another type.
            case 2:
                Widget wk = Group.findChildAt(this.context.screens, this.context.buildKey, true);
                if (wk != null) {
                    this.depth = 3;
                    break;
                }

                hud = this.context.screens.findChild(this.context.hudKey, true);
                if (hud != null) {
                    CityScene loc = (CityScene) Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                    if (loc != null) {
                        LandObject b = loc.getBuildingAt(hud.left + (hud.screenX / 2), hud.top + (hud.screenY / 2));
                        if (b != null && b.type.id != 3009) {
                            this.depth = 0;
                        }
                    }
                }
                break;

            // With count 2 the flow goes to step 10 and with count 1 to step 5; any other count
            // waits until one of the first two gem slots holds something, then goes to step 5.
            case 3:
                if (this.count == 2) {
                    this.depth = 0xA;
                } else if (this.count == 1) {
                    this.depth = 5;
                } else {
                    boolean occupied = this.context.gemSlots.slots.get(0) != null;
                    if (!occupied) {
                        occupied = this.context.gemSlots.slots.get(1) != null;
                    }
                    if (occupied) {
                        this.depth = 5;
                    }
                }
                break;

            // With count 2 the flow goes to step 10; otherwise an open village screen selects step
            // 6. An empty first gem slot then overrides that choice with step 10, since it is
            // assigned last.
            case 5:
                if (this.count == 2) {
                    this.depth = 0xA;
                    break;
                }

                wk = (VillageScene) this.context.screens.findChild(this.context.villageKey, true);
                if (wk != null) {
                    this.depth = 6;
                }

                if (this.context.gemSlots.slots.get(0) == null) {
                    this.depth = 0xA;
                }
                break;

            // Waits for the village screen to close, then shows a dialog and moves to step 10.
            case 6:
                wk = (VillageScene) this.context.screens.findChild(this.context.villageKey, true);
                if (wk == null) {
                    DialogManager.show(this, null);
                    this.depth = 0xA;
                }
                break;

            // Waits for the build screen to close, then moves to step 11.
            case 0xA:
                wk = (ResourceScene) Group.findChildAt(this.context.screens, this.context.buildKey, true);
                if (wk == null) {
                    this.depth = 0xB;
                }
                break;

            // Swallows any press and clears the screens' active item. It moves to step 16 once the
            // town panel has at least one card slot holding a card that is not full.
            case 0xB:
                if (Input.isPressed()) {
                    Input.consume();
                    this.context.screens.activeItem = null;
                }

                TownScene loc = (TownScene) Group.findChildAt(this.context.screens, this.context.townKey, true);
                if (loc != null) {
                    int n = 0;
                    for (int i = 0; i < loc.panelLayer.cardGrid.children.size(); i++) {
                        BuildingSlot c = (BuildingSlot) loc.panelLayer.cardGrid.children.get(i);
                        if (c.card != null && !c.isFull()) {
                            n++;
                        }
                    }

                    if (n > 0) {
                        this.depth = 0x10;
                    }
                }
                break;

            // Calls DialogManager.show twice while the gate screen is absent; this step sets no
            // further depth.
            case 0x10:
                Widget gt = Group.findChildAt(this.context.screens, this.context.gateKey, true);
                if (gt == null) {
                    DialogManager.show(this, null);
                    DialogManager.show(this, null);
                }
                break;
        }

        // Incremented after the step checks, so the first frame of a step runs its check with
        // ticks 0.
        this.ticks++;

        // On a frame where a step check set depth, findTarget returns null, so no pass-through
        // happens and input is consumed.
        Rect r = this.findTarget();
        if (r != null) {
            if (Input.isPressed(0x08000000)) {
                this.active11 = true;
            }

            // While active, a drag in step 11 returns before consuming, so the drag reaches the
            // screen. Drags in other steps fall through to consume. With no drag, a press, hold or
            // release inside the target passes through, and a pointer outside clears the flag.
            if (this.active11) {

                if (Input.isDragging()) {
                    switch (this.width) {
                        case 11:
                            return;
                    }
                } else {
                    if (Rect.contains(r.x, r.y, r.width, r.height, Input.getX(), Input.getY())) {
                        // on target
                        if (Input.isPressed(0x08000000) || Input.isHeld(0x08000000) || Input.isReleased(0x08000000)) {
                            return;
                        }
                    } else {
                        // not on target
                        this.active11 = false;
                    }
                }

            }
        }

        // Reached on every path that did not return above, so input not aimed at the current
        // target is consumed.
        Input.consume();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

}
