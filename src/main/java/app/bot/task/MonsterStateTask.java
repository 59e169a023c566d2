/*
 * Guides the player to a door in the city scene. It centres the city view on fixed coordinates and
 * waits for the client screens to empty. It then highlights the sky door until the door world
 * screen's width reads 4, and highlights that screen's first item until the screen closes or opens
 * its detail screen, after which it removes itself. runTasks advances the steps and filters input,
 * while draw frames the same rectangle that computeBounds returns. Both rely on height being
 * negative once a step has been entered.
 */
package app.bot.task;

import app.config.GameState;
import app.event.handlers.DoorWorldScreen;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Guided step that centres the city view, highlights the door of the city
 * scene and then a control of the {@link DoorWorldScreen} until that screen
 * has opened its detail screen.
 *
 * <p>{@code width} holds the current step, {@code height} the step to
 * enter on the next tick (negative when there is none).
 */
public final class MonsterStateTask extends Widget {
    public GameState client = (GameState) sharedState;
    public int ticks;
    public Listener target;
    public int effectId;
    public int index;
    /**
     * Set by a press inside the highlight and cleared once the pointer leaves it; while set, held
     * or released input inside is let through.
     */
    public boolean tracking;
    public MonsterStateTask() {
        this.enabled = true;
        this.client = GameState.getInstance();
        // Step 0 is queued, so the first runTasks call centres the view.
        this.height = 0;
        this.effectId = 3019;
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
     * Returns no rectangle while a step change is queued, the widget is detached or the client
     * screens have pending tasks, so neither the highlight nor the pass-through input is active
     * during transitions. Step 1 uses the city scene's sky door, and steps 2 and 3 use items 0 and
     * 1 of the door world screen found by its sub-screen id.
     */
    private Rect computeBounds() {
        Rect bounds = null;
        if (this.height < 0 && !this.detached && !this.client.screens.hasPendingTasks() && !Widget.hasPending(this.client.screens)) {
            switch (this.width) {
                case 1: {
                    CityScene screen = (CityScene) Group.findChildAt(this.client.screens, this.client.cityScreenId, true);
                    // Without a city scene the result stays null, so nothing is framed and all
                    // input is consumed.
                    if (screen != null)
                        return screen.skyDoor.getBounds();
                    break;
                }
                case 2: {
                    Text subScreenId1 = DoorWorldScreen.createSubScreenId();
                    return Group.getItemAt(this.client.screens, subScreenId1, 0);
                }
                case 3: {
                    Text subScreenId2 = DoorWorldScreen.createSubScreenId();
                    return Group.getItemAt(this.client.screens, subScreenId2, 1);
                }
            }
        }
        return bounds;
    }
    @Override
    public final void draw(Canvas2 canvas) {
        Rect r = this.computeBounds();
        if (r != null) {
            // The frame colour is blended from the widget's opacity and pointer state on every
            // draw.
            int color = Canvas2.blend(opacity, pointerState);
            this.client.highlighter.drawFrame(canvas, r.x, r.y, r.width, r.height, color);
        }
    }
    @Override
    public final void runTasks() {
        Widget.updateTasks(this);
        // A queued step in height becomes the current step in width, height goes back to -1 and
        // ticks to 0, so entry actions run only once.
        if (this.height >= 0) {
            this.width = this.height;
            this.height = -1;
            this.ticks = 0;
            switch (this.width) {
                case 0: {
                    CityScene screen = (CityScene) Group.findChildAt(this.client.screens, this.client.cityScreenId, true);
                    screen.centerOn(16, -7);
                    break;
                }
            }
        }
        switch (this.width) {
            case 0: {
                // From the fourth call of step 0 (ticks is 0 on entry), the task waits for the
                // client screens to have no children, calling refreshDisplays once at tick 30
                // while they do. Example: with screens open until tick 40, the refresh happens at
                // tick 30 and step 1 is queued on the first tick the list is empty.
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
                Text subScreenId1 = DoorWorldScreen.createSubScreenId();
                DoorWorldScreen door1 = (DoorWorldScreen) Group.findChildAt(this.client.screens, subScreenId1, true);
                // A missing door world screen, or one whose width is not yet 4, keeps the task in
                // step 1.
                if (door1 != null && door1.width == 4)
                    this.height = 2;
                break;
            }
            case 2: {
                Text subScreenId2 = DoorWorldScreen.createSubScreenId();
                DoorWorldScreen door2 = (DoorWorldScreen) Group.findChildAt(this.client.screens, subScreenId2, true);
                // Once the door screen is gone or its detail screen exists the
                // task goes to its last step.
                if (door2 == null || door2.detailScreen != null)
                    this.height = 4;
                break;
            }
            case 3: {
                Text subScreenId3 = DoorWorldScreen.createSubScreenId();
                DoorWorldScreen door3 = (DoorWorldScreen) Group.findChildAt(this.client.screens, subScreenId3, true);
                if (door3 == null)
                    this.height = 4;
                break;
            }
            case 4: {
                // Removing the widget ends the guided step; computeBounds has no case for step 4,
                // so from here all input is consumed.
                this.container.removeChild(this, null);
                break;
            }
        }
        ++this.ticks;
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
                        // a drag returns early and escapes Input.consume; moving outside clears
                        // tracking until the next press.
                        if (Input.isHeld(134217728) || Input.isReleased(134217728))
                            return;
                    }
                } else
                    this.tracking = false;
            }
        }
        // Everything else is swallowed, so only the highlighted control can be used.
        Input.consume();
    }
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
