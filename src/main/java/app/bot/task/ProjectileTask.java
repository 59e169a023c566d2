/*
 * Walks the player through opening a settlement of type tileId and using its manor screen. Entry
 * to step 0 centres the city view on the cached settlement of that type and quits unless it has no
 * values yet. Steps 1 and 2 follow the popup opened on the city until the manor screen appears,
 * falling back to step 0 when the popup belongs to another object. Steps 3 and 4 animate a pointer
 * between two manor items and react to the active item, and step 5 waits for the manor screen to
 * close. computeBounds supplies the rectangle that draw highlights and runTasks lets input
 * through, and in step 3 it also sets the pointer path that draw reads.
 */
package app.bot.task;

import app.config.GameState;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.stage.SettlementStep;
import app.view.scene.ManorScene;
import game.village.model.LandObject;

/**
 * Guided step that centres the city view on the settlement {@link #tileId},
 * highlights it and the popup control that opens the manor screen, then
 * animates a pointer between two manor controls until the manor screen
 * has items and is closed again.
 *
 * <p>{@code width} holds the current step, {@code height} the step to
 * enter on the next tick (negative when there is none).
 */
public final class ProjectileTask extends Widget {
    public GameState client = (GameState) sharedState;
    public int ticks;
    /**
     * Frames left in the pointer sweep; -1 means the per-frame step has not been computed yet.
     */
    public int slots;
    /**
     * Length of one pointer sweep in frames.
     */
    public int totalSteps;
    /**
     * Set by a press inside the highlight; outside a drag it is cleared when the pointer leaves,
     * and while set, input is let through.
     */
    public boolean moving;
    /**
     * Manor item 2000, the sweep start, read again on every step 3 bounds call.
     */
    public Rect startBounds;
    /**
     * Manor item 33, resized to the size of startBounds about its own centre, used as the sweep
     * end.
     */
    public Rect endBounds;
    public int stepX;
    public int stepY;
    public int tileId;
    public Listener target;
    public ProjectileTask() {
        this.enabled = true;
        this.client = GameState.getInstance();
        this.height = 0;
        this.slots = -1;
        this.totalSteps = 30;
    }
    @Override
    public final void update() {
        if (this.target != null)
            this.target.onComplete(null);
    }
    @Override
    public final Widget findChild(Text targetName, boolean searchAll) {
        return null;
    }
    @Override
    public final Rect findById(int id) {
        return null;
    }
    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }
    /**
     * Returns null while a step change is queued, the widget is detached or the client screens
     * have pending tasks, so transitions neither highlight nor pass input.
     */
    private Rect computeBounds() {
        Rect bounds = null;
        if (this.height < 0 && !this.detached && !this.client.screens.hasPendingTasks() && !Widget.hasPending(this.client.screens)) {
            switch (this.width) {
                case 1: {
                    // The settlement is looked up by its type id, and its rectangle is its item in
                    // the city scene.
                    LandObject lv = this.client.buildingsCache.findByType(this.tileId);
                    if (lv != null)
                        bounds = Group.getItemAt(this.client.screens, this.client.cityScreenId, lv.itemId);
                    break;
                }
                case 2: {
                    // Step 2 highlights item 13 of the popup.
                    bounds = Group.getItemAt(this.client.screens, this.client.popupId, 13);
                    break;
                }
                case 3: {
                    bounds = Group.getItemAt(this.client.screens, this.client.manorScreenId, 2000);
                    this.startBounds = bounds;
                    if (bounds != null) {
                        this.endBounds = Group.getItemAt(this.client.screens, this.client.manorScreenId, 33);
                        // endBounds takes the start size around its own centre. With a start width
                        // of 80 and an end item at x 300 of width 40, x becomes 300 - (80 - 40) /
                        // 2 = 280 and the width 80, so the pointer keeps one size along the sweep.
                        this.endBounds.x -= (this.startBounds.width - this.endBounds.width) / 2;
                        this.endBounds.y -= (this.startBounds.height - this.endBounds.height) / 2;
                        this.endBounds.width = this.startBounds.width;
                        this.endBounds.height = this.startBounds.height;
                        // The step is computed only while slots is -1; later calls refresh start
                        // and end but keep the step. Example: start x 100, end x 160 and 30 steps
                        // give ((160 - 100) << 6) / 30 = 128, which is 2 pixels per frame.
                        if (this.slots == -1) {
                            // per-frame step in 1/64 pixel units
                            this.slots = this.totalSteps;
                            this.stepX = (this.endBounds.x - this.startBounds.x << 6) / this.slots;
                            this.stepY = (this.endBounds.y - this.startBounds.y << 6) / this.slots;
                        }
                    }
                    break;
                }
                case 4: {
                    bounds = Group.getItemAt(this.client.screens, this.client.manorScreenId, 33);
                    break;
                }
                case 5: {
                    // Step 5 highlights rectangle 10 of the screens' layer.
                    bounds = this.client.screens.layer.computeRect(10);
                    break;
                }
            }
        }
        return bounds;
    }
    @Override
    public final void draw(Canvas2 canvas) {
        // Steps 3 and 4 draw the moving pointer instead of a frame. When start or end is missing,
        // control falls into the default case and frames r.
        Rect r = this.computeBounds();
        switch (this.width) {
            case 3:
            case 4:
                if (this.startBounds != null && this.endBounds != null) {
                    // The position is summed in 1/64 pixels and shifted back. With start x 100,
                    // step 128 and slots 30 the pointer is at 100; at slots 0 it is at (6400 + 30
                    // * 128) >> 6 = 160.
                    int px = (this.startBounds.x << 6) + (this.totalSteps - this.slots) * this.stepX >> 6;
                    int py = (this.startBounds.y << 6) + (this.totalSteps - this.slots) * this.stepY >> 6;
                    Rect pt = new Rect();
                    pt.x = px;
                    pt.y = py;
                    pt.width = this.startBounds.width;
                    pt.height = this.startBounds.height;
                    // Each draw moves the pointer one frame on. After reaching the end at 0 slots
                    // it jumps back to the start, so the sweep repeats every totalSteps + 1 draws.
                    if (this.slots > 0)
                        --this.slots;
                    else
                        this.slots = this.totalSteps;
                    int color = Canvas2.blend(opacity, pointerState);
                    this.client.highlighter.pointerSprite.color = color;
                    // Frame 4 is used for this draw only, and the sprite is set back to frame 0
                    // afterwards.
                    this.client.highlighter.pointerSprite.setFrame(4, 0);
                    // The sprite is drawn at the centre of the interpolated rectangle.
                    int cx = pt.x + pt.width / 2;
                    int cy = pt.y + pt.height / 2;
                    this.client.highlighter.pointerSprite.draw(canvas, cx, cy);
                    this.client.highlighter.pointerSprite.setFrame(0, 0);
                    break;
                }
            default:
                if (r != null) {
                    int color2 = Canvas2.blend(opacity, pointerState);
                    this.client.highlighter.drawFrame(canvas, r.x, r.y, r.width, r.height, color2);
                }
                break;
        }
    }
    @Override
    public final void runTasks() {
        Widget.updateTasks(this);
        // A queued step in height becomes the current step in width, height goes back to -1 and
        // ticks to 0, so entry actions run once.
        if (this.height >= 0) {
            this.width = this.height;
            this.height = -1;
            this.ticks = 0;
            switch (this.width) {
                case 0: {
                    // The cache entry for tileId is treated as a settlement step. If it exists and
                    // has no values, the task stays with the view centred on it; a missing entry,
                    // or one that already has values, removes the task at once.
                    SettlementStep settlement1 = (SettlementStep) this.client.buildingsCache.findByType(this.tileId);
                    if (settlement1 != null) {
                        CityScene screen = (CityScene) Group.findChildAt(this.client.screens, this.client.cityScreenId, true);
                        if (screen != null) screen.centerOn(settlement1.posX, settlement1.posY);
                        if (settlement1.settlementData.values.length <= 0)
                            break;
                    }
                    this.container.removeChild(this, null);
                    break;
                }
            }
        }
        switch (this.width) {
            case 0: {
                // From the fourth call of step 0 the task waits for the client screens to have no
                // children, refreshing the displays once at tick 30 while they do; an empty list
                // queues step 1.
                if (this.ticks > 2) {
                    if (this.client.screens.children.size() > 0) {
                        if (this.ticks == 30)
                            this.client.refreshDisplays();
                    } else
                        this.height = 1;
                }
                break;
            }
            case 1: {
                // While the popup is open, the object under its centre (left plus half of screenX,
                // top plus half of screenY) decides the step. The matching type goes to step 2,
                // while nothing or another object goes back to step 0, which centres the view
                // again.
                Widget popup = this.client.screens.findChild(this.client.popupId, true);
                if (popup != null) {
                    CityScene screen = (CityScene) Group.findChildAt(this.client.screens, this.client.cityScreenId, true);
                    LandObject lv = screen.getObjectAt(popup.left + popup.screenX / 2, popup.screenY / 2 + popup.top);
                    if (lv == null) {
                        this.height = 0;
                        break;
                    }
                    if (lv.type.id == this.tileId) {
                        this.height = 2;
                        break;
                    }
                    this.height = 0;
                }
                break;
            }
            case 2: {
                // An open manor screen starts step 3. Otherwise, a popup whose object has another
                // type sends the task back to step 0; an empty spot under the popup, or no popup,
                // leaves step 2 as it is.
                Widget screen = Group.findChildAt(this.client.screens, this.client.manorScreenId, true);
                if (screen != null) {
                    this.height = 3;
                    break;
                }
                Widget screen2 = this.client.screens.findChild(this.client.popupId, true);
                if (screen2 != null) {
                    CityScene screen3 = (CityScene) Group.findChildAt(this.client.screens, this.client.cityScreenId, true);
                    if (screen3 != null) {
                        LandObject lv2 = screen3.getObjectAt(screen2.left + screen2.screenX / 2, screen2.screenY / 2 + screen2.top);
                        if (lv2 != null && lv2.type.id != this.tileId)
                            this.height = 0;
                    }
                }
                break;
            }
            case 3: {
                ManorScene screen = (ManorScene) Group.findChildAt(this.client.screens, this.client.manorScreenId, true);
                // Input 131072 is consumed and clears the active item of the screens, both here
                // and in step 4.
                if (Input.isPressed(131072)) {
                    Input.consume();
                    this.client.screens.activeItem = null;
                }
                Rect r = this.computeBounds();
                if (r != null) {
                    // Presses outside the pointer start item are swallowed here already, and an
                    // active item on the screens queues step 4.
                    if (Input.isPressed(134217728) && !Input.isInside(r.x, r.y, r.width, r.height))
                        Input.consume();
                    if (this.client.screens.activeItem != null)
                        this.height = 4;
                }
                // Values in the manor's settlement data queue step 5; as this check comes last, it
                // wins over step 4 in the same tick.
                if (screen.manorData.settlementData.values.length > 0)
                    this.height = 5;
                break;
            }
            case 4: {
                ManorScene screen = (ManorScene) Group.findChildAt(this.client.screens, this.client.manorScreenId, true);
                if (Input.isPressed(131072)) {
                    Input.consume();
                    this.client.screens.activeItem = null;
                }
                // Once the active item is cleared, step 4 ends: step 5 follows when the manor data
                // has values, else step 3 shows the pointer again.
                if (this.client.screens.activeItem == null)
                    if (screen.manorData.settlementData.values.length > 0)
                        this.height = 5;
                    else
                        this.height = 3;
                break;
            }
            case 5: {
                // Step 5 ends the task once the manor screen is gone.
                Widget troop = Group.findChildAt(this.client.screens, this.client.manorScreenId, true);
                if (troop == null)
                    this.container.removeChild(this, null);
                break;
            }
        }
        ++this.ticks;
        Rect r = this.computeBounds();
        // In steps 3 and 4, a drag that began with a press inside the highlight is let through
        // wherever it moves, while in other steps such a drag is consumed. Without a drag, a held
        // or released press inside the highlight is let through, and leaving the highlight clears
        // moving.
        if (r != null) {
            if (Input.isPressed(134217728))
                this.moving = true;
            if (this.moving) {
                if (Input.isDragging()) {
                    switch (this.width) {
                        case 3:
                        case 4:
                            return;
                    }
                } else {
                    int pointerX = Input.getX();
                    int pointerY = Input.getY();
                    if (Rect.contains(r.x, r.y, r.width, r.height, pointerX, pointerY)) {
                        if (Input.isHeld(134217728) || Input.isReleased(134217728))
                            return;
                    } else
                        this.moving = false;
                }
            }
        }
        // All other input of the tick is swallowed.
        Input.consume();
    }
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
