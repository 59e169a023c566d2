/*
 * Runs a tile-based guided step through three states. runTasks applies a queued step from height,
 * polls the current step and then filters input against the rectangle from computeBounds, which
 * draw also frames. The task quits at once when the tile holds no building or the building's state
 * is not 1. Otherwise it ends after the popup, opened while step 1 highlights the object, is
 * closed again during step 2.
 */
package app.bot.task;

import app.config.GameState;
import app.game.behavior.CityScene;
import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

/**
 * Guided step that centres the city view on a tile, then highlights the
 * object on that tile and afterwards a control of the popup it opens.
 * While a highlight is shown, pointer input only passes inside it.
 *
 * <p>{@code width} holds the current step, {@code height} the step to
 * enter on the next tick (negative when there is none).
 */
public final class WalkToTileTask extends Widget {
    public GameState client = (GameState) sharedState;
    public int targetX;
    public int targetY;
    /**
     * Ticks since the current step was entered; step 0 uses it to wait and to time its one
     * refresh.
     */
    public int elapsed;
    /**
     * Set by a press inside the highlight and cleared when the pointer leaves it; while set, held
     * or released input inside is let through.
     */
    public boolean tracking;
    public Listener target;
    public WalkToTileTask() {
        this.enabled = true;
        this.client = GameState.getInstance();
        // Step 0 is queued, so the first runTasks call centres the view.
        this.height = 0;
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
    private Rect computeBounds() {
        Rect bounds = null;
        // Returns null while a step change is queued, the widget is detached or the client screens
        // have pending tasks, so transitions show no highlight and pass no input.
        if (this.height < 0 && !this.detached && !this.client.screens.hasPendingTasks() && !Widget.hasPending(this.client.screens)) {
            switch (this.width) {
                case 1: {
                    LandObject lv = this.client.buildingsCache.findAt(this.targetX, this.targetY);
                    if (lv != null) {
                        bounds = Group.getItemAt(this.client.screens, this.client.cityScreenId, lv.itemId);
                        // The object's rectangle is doubled around its centre, so highlight and
                        // input area grow: x 100 and width 40 become x 80 and width 80, keeping
                        // the centre at 120.
                        bounds.x -= bounds.width / 2;
                        bounds.y -= bounds.height / 2;
                        bounds.width *= 2;
                        bounds.height *= 2;
                    }
                    break;
                }
                case 2: {
                    // Step 2 highlights item 6 of the popup.
                    bounds = Group.getItemAt(this.client.screens, this.client.popupId, 6);
                    break;
                }
            }
        }
        return bounds;
    }
    @Override
    public final void draw(Canvas2 canvas) {
        Rect r = this.computeBounds();
        if (r != null) {
            int color = Canvas2.blend(opacity, pointerState);
            this.client.highlighter.drawFrame(canvas, r.x, r.y, r.width, r.height, color);
        }
    }
    @Override
    public final void runTasks() {
        Widget.updateTasks(this);
        // A queued step in height becomes the current step in width, height goes back to -1 and
        // elapsed to 0, so entry actions run once.
        if (this.height >= 0) {
            this.width = this.height;
            this.height = -1;
            this.elapsed = 0;
            switch (this.width) {
                case 0: {
                    CityScene screen = (CityScene) Group.findChildAt(this.client.screens, this.client.cityScreenId, true);
                    screen.centerOn(this.targetX, this.targetY);
                    UnitAction building = screen.getBuildingAtTile(this.targetX, this.targetY);
                    // A tile without a building, or with one whose state is not 1, removes the
                    // task in the tick it starts; the step 0 polling below still runs once in that
                    // tick.
                    if (building == null) {
                        this.container.removeChild(this, null);
                        break;
                    }
                    if (building.state != 1)
                        this.container.removeChild(this, null);
                    break;
                }
            }
        }
        switch (this.width) {
            case 0: {
                // From the fourth call of step 0 the task waits for the client screens to have no
                // children, calling refreshDisplays once at tick 30 while they do; an empty list
                // queues step 1.
                if (this.elapsed > 2)
                    if (this.client.screens.children.size() > 0) {
                        if (this.elapsed == 30)
                            this.client.refreshDisplays();
                    } else
                        this.height = 1;
                break;
            }
            case 1: {
                Widget popup = this.client.screens.findChild(this.client.popupId, true);
                // Opening the popup moves to step 2, and closing it there removes the task.
                if (popup != null)
                    this.height = 2;
                break;
            }
            case 2: {
                Widget popup = this.client.screens.findChild(this.client.popupId, true);
                if (popup == null)
                    this.container.removeChild(this, null);
                break;
            }
        }
        this.elapsed++;
        Rect r = this.computeBounds();
        if (r != null) {
            if (Input.isPressed(134217728))
                this.tracking = true;
            if (this.tracking) {
                int pointerX = Input.getX();
                int pointerY = Input.getY();
                if (Rect.contains(r.x, r.y, r.width, r.height, pointerX, pointerY)) {
                    if (!Input.isDragging()) {
                        // Only a held or released press that began inside the highlight and is not
                        // a drag returns before Input.consume; moving outside clears tracking
                        // until the next press.
                        if (Input.isHeld(134217728) || Input.isReleased(134217728))
                            return;
                    }
                } else
                    this.tracking = false;
            }
        }
        // All other input of this tick is swallowed, so only the highlighted target can be used.
        Input.consume();
    }
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
