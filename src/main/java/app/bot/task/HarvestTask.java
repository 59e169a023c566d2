/*
 * Guides the player through harvesting from the building of type 3010 with an overlay that
 * highlights one target per step. runTasks adopts a pending step from depth into width, checks
 * which screens are open to choose the next step, then consumes input unless it is aimed at the
 * highlighted rectangle. findTarget supplies that rectangle to both runTasks and draw.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.config.GameState;
import app.game.behavior.CityScene;
import game.village.model.LandObject;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class HarvestTask extends Widget {
    // The step asked for next; -1 when none is pending
    public int depth;

    /**
     * Frames since the current step was adopted; reset to 0 on each step change and incremented
     * after the step checks.
     */
    public int ticks;

    public Listener callback;

    public GameState context;

    /**
     * Set by a 0x08000000 press while a target exists, and cleared when the pointer is off the
     * target; while set, non-drag input on the target passes through.
     */
    public boolean active10;

    public HarvestTask() {
        this.context = (GameState) Widget.defaultContext;
        this.enabled = true;
        this.context = GameState.getInstance();
        this.depth = 0;
    }

    /**
     * Step 1 highlights the city item of the cached type-3010 building and step 2 highlights HUD
     * item 20; other steps, a pending step change, a detached widget or busy screens give null.
     */
    private Rect findTarget() {
        Rect r = null;
        if (this.depth >= 0 || this.detached == true || this.context.screens.hasPendingTasks() || Widget.hasPending(this.context.screens)) {
            return r;
        }

        switch (this.width) {
            case 1:
                LandObject b = this.context.buildingsCache.findByType(3010);
                if (b != null) {
                    r = Group.getItemAt(this.context.screens, this.context.cityScreenId, b.itemId);
                }
                break;

            case 2:
                r = Group.getItemAt(this.context.screens, this.context.hudKey, 20);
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
     * Calls the listener that WaitTask supplied, passing null.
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

        // Turns a requested step into the current one; resetting depth to -1 also re-enables
        // findTarget, which returns null while depth >= 0.
        if (this.depth >= 0) {
            this.width = this.depth;
            this.depth = -1;
            this.ticks = 0;

            switch (this.width) {
                // Entering step 0 centres the city view on the type-3010 building, or opens a
                // dialog when the cache holds none.
                case 0:
                    LandObject b = this.context.buildingsCache.findByType(3010);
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

        // Steps: 0 waits for the UI layer to empty, 1 checks what lies under the HUD center, 2
        // waits for the skip panel, 3 waits for claim or next, 4 waits for claim to close, 6 ends. Steps 1
        // and 2 return to 0 when the building under the HUD is not type 3010.
        switch (this.width) {
            case 0:
                // Requires more than two ticks, then advances once the screen stack is empty; with
                // children still present, displays are refreshed once, at tick 30.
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
                Widget hud = this.context.screens.findChild(this.context.hudKey, true);
                if (hud != null) {
                    CityScene loc = (CityScene) Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                    // Probes the building at the HUD's centre: left plus half of screenX, top plus
                    // half of screenY; left 0 and screenX 640 give x 320.
                    LandObject b = loc.getBuildingAt(hud.left + (hud.screenX / 2), hud.top + (hud.screenY / 2));
                    if (b != null) {
                        if (b.type.id == 3010) {
                            this.depth = 2;
                        } else {
                            this.depth = 0;
                        }
                    } else {
                        this.depth = 0;
                    }
                }
                break;

            case 2:
                Widget wk = this.context.screens.findChild(this.context.skipKey, true);
                if (wk != null) {
                    this.depth = 3;
                } else {
                    hud = this.context.screens.findChild(this.context.hudKey, true);
                    if (hud != null) {
                        CityScene loc = (CityScene) Group.findChildAt(this.context.screens, this.context.cityScreenId, true);
                        if (loc != null) {
                            LandObject b = loc.getBuildingAt(hud.left + (hud.screenX / 2), hud.top + (hud.screenY / 2));
                            if (b != null && b.type.id != 3010) {
                                this.depth = 0;
                            }
                        }
                    }
                }
                break;

            case 3:
                // An open claim screen leads to step 4; if there is none but the next screen is
                // open, the flow goes straight to step 6 and skips waiting for claim.
                Widget wc = this.context.screens.findChild(this.context.claimKey, true);
                if (wc != null) {
                    this.depth = 4;
                } else {
                    wc = this.context.screens.findChild(this.context.nextKey, true);
                    if (wc != null) {
                        this.depth = 6;
                    }
                }
                break;

            case 4:
                Widget wt = this.context.screens.findChild(this.context.claimKey, true);
                if (wt == null) {
                    // Step 6 finishes the dialog.
                    this.depth = 6;
                }
                break;

            case 6:
                // Shows the dialog on every frame spent in this step, as no further depth is set.
                DialogManager.show(this, null);
                break;
        }

        this.ticks++;

        // Only steps 1 and 2 can yield a rectangle, so input in every other step is consumed
        // below.
        Rect r = this.findTarget();
        if (r != null) {
            if (Input.isPressed(0x08000000)) {
                this.active10 = true;
            }

            if (this.active10) {
                if (Rect.contains(r.x, r.y, r.width, r.height, Input.getX(), Input.getY())) {
                    // on target
                    if (!Input.isDragging() && (Input.isPressed(0x08000000) || Input.isHeld(0x08000000) || Input.isReleased(0x08000000))) {
                        // Returning skips Input.consume, letting the press, hold or release reach
                        // the real control.
                        return;
                    }
                } else {
                    // not on target
                    this.active10 = false;
                }
            }
        }

        Input.consume();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
