/*
 * Runs a short overlay that centres the city view, waits for the screen stack to clear, and then
 * highlights the city's skyDoor. runTasks adopts a pending step from depth into width each frame,
 * checks screen state, and consumes input unless the pointer is acting on the highlighted
 * rectangle, which draw frames. Once the city screen is gone, the flow reaches step 4, which opens
 * dialogs.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.game.behavior.CityScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class FarmTask extends Widget {
    // The step asked for next; -1 when none is pending
    public int depth;

    public int phase;
    public int ticks;

    public Listener callback;

    public GameState context;

    /**
     * Set by a 0x08000000 press while the skyDoor target exists, and cleared when the pointer
     * leaves it; while set, non-drag input on the target passes through.
     */
    public boolean active9;

    public int timeout;

    public FarmTask() {
        this.context = (GameState) Widget.defaultContext;
        this.enabled = true;
        this.context = GameState.getInstance();
        this.depth = 0;
        this.timeout = 3019;
    }

    /**
     * Yields the skyDoor bounds only in step 1 with the city screen present; it returns null while
     * a step change is pending, while the widget is detached, or while the screens are busy.
     */
    private Rect findTarget() {
        Rect r = null;
        if (this.depth >= 0 || this.detached == true || this.context.screens.hasPendingTasks() || Widget.hasPending(this.context.screens)) {
            return r;
        }

        switch (this.width) {
            case 1:
                CityScene loc = (CityScene) Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                if (loc != null) {
                    r = loc.skyDoor.getBounds();
                }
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
     * Passes completion, with null, to the listener set by SetupTask.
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

    @Override
    public final void draw(Canvas2 gfx) {
        Rect r = this.findTarget();
        if (r != null) {
            int c = Canvas2.blend(this.opacity, this.pointerState);
            this.context.highlighter.drawFrame(gfx, r.x, r.y, r.width, r.height, c);
        }
    }

    @Override
    public final void runTasks() {
        Widget.updateTasks(this);

        // Adopts a pending step into width and resets depth to -1 and ticks to 0, so each step's
        // checks count frames from its start.
        if (this.depth >= 0) {
            this.width = this.depth;
            this.depth = -1;
            this.ticks = 0;

            switch (this.width) {
                case 0:
                    CityScene loc = (CityScene) Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                    // Entering step 0 centres the city view on the fixed coordinates 16, -7.
                    loc.centerOn(16, -7);
                    break;
            }
        }

        switch (this.width) {
            case 0:
                // Waits more than two ticks, then moves to step 1 once the screen stack is empty;
                // if children remain at tick 30, displays are refreshed once.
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

            case 1:
                Text s = this.context.cityScreenId;
                CityScene loc = (CityScene) Group.findChildAt(this.context.screens, s, true);
                // Step 1 lasts while the city screen exists and is highlighted; when the city
                // screen disappears, the flow moves to step 4.
                if (loc == null) {
                    this.depth = 4;
                }
                break;

            case 4:
                // Step 4 calls DialogManager.show on every frame it runs, since it sets no new
                // depth.
                DialogManager.show(this, null);
                break;
        }

        this.ticks++;

        Rect r = this.findTarget();
        if (r != null) {
            if (Input.isPressed(0x08000000)) {
                this.active9 = true;
            }

            if (this.active9) {
                if (Rect.contains(r.x, r.y, r.width, r.height, Input.getX(), Input.getY())) {
                    // on target
                    if (!Input.isDragging() && (Input.isPressed(0x08000000) || Input.isHeld(0x08000000) || Input.isReleased(0x08000000))) {
                        return;
                    }
                } else {
                    // not on target
                    this.active9 = false;
                }
            }
        }

        // Consumes input on every path that did not return, blocking interaction away from the
        // highlight.
        Input.consume();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
