/*
 * Guides the player through a fixed series of screens by framing one UI element per step and
 * consuming pointer input outside it. The current step is kept in the inherited width field. The
 * height field holds a requested next step, or -1 once that step has been applied. Each runTasks
 * call applies any requested step, checks the current step's exit condition against the screen
 * stack, and then filters input against the rectangle from buildAction, which draw also frames.
 * Terminal paths call DialogManager.show(this, null), and update passes completion to callback.
 */
package app.bot.task;

import app.config.GameState;
import app.dialog.DialogManager;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.controller.StageController;
import game.village.model.LandObject;

public final class ClickQuestTask extends Widget
{
    public GameState client;

    /**
     * Building id looked up in buildingsCache when step 0 is entered; step 3 derives the tab from
     * it and step 4 the item id.
     */
    public int targetId;
    /**
     * Centring point used only when buildingsCache has no building with targetId.
     */
    public int targetX;
    public int targetY;
    /**
     * Listener called with null from update.
     */
    public Listener callback;
    /**
     * Ticks since the current step was applied; it is reset to 0 on every step change. Step 0 uses
     * it to wait at least three ticks and to refresh displays once, at tick 30.
     */
    public int ticks;
    /**
     * Set by a press and cleared when the pointer leaves the frame, so a release is passed through
     * only if the pointer stayed on the highlighted area.
     */
    public boolean pendingClick;

    public ClickQuestTask()
    {
        this.enabled = true;
        this.client = GameState.getInstance();
        // Requests step 0, which the first runTasks call applies.
        this.height = 0;
    }

    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    public final void update()
    {
        if (this.callback != null)
        {
            this.callback.onComplete(null);
        }
    }

    public final Widget findChild(Text name, boolean unused)
    {
        return null;
    }

    public final Rect findById(int id)
    {
        return null;
    }

    // Area to highlight for the current step, or null when nothing is shown
    private Rect buildAction()
    {
        Rect bounds = null;
        // No frame is returned while a step change is still pending (height >= 0), while the task
        // is detached, or while the screen stack has queued tasks, so the frame never lands on a
        // screen that is still opening.
        if (this.height < 0
            && !this.detached
            && !this.client.screens.hasPendingTasks()
            && !Widget.hasPending(this.client.screens))
        {
            switch (this.width)
            {
                case 1:
                    bounds = Group.getItemAt(this.client.screens, this.client.farmId, 13);
                    break;
                case 2:
                    bounds = Group.getItemAt(this.client.screens, this.client.workId, 5);
                    break;
                case 3:
                {
                    // Items on the building screen are offset by 1000 from the tier that
                    // StageController.tierOf returns; a tier of 2 gives item 1002.
                    int tier = StageController.tierOf(this.targetId) + 1000;
                    bounds = Group.getItemAt(this.client.screens, this.client.buildingId, tier);
                    break;
                }
                case 4:
                {
                    // The last three digits choose the entry: targetId 3005 gives 5 + 2000 - 1 =
                    // 2004, so entry n maps to item 1999 + n.
                    int id = (this.targetId % 1000) + 2000 - 1;
                    bounds = Group.getItemAt(this.client.screens, this.client.buildingId, id);
                    break;
                }
                case 5:
                    bounds = Group.getItemAt(this.client.screens, this.client.mapId, 1);
                    break;
                default:
                    break;
            }
        }

        return bounds;
    }

    public final void draw(Canvas2 canvas)
    {
        Rect bounds = this.buildAction();
        if (bounds != null)
        {
            int tint = Canvas2.blend(this.opacity, this.pointerState);
            this.client.highlighter.drawFrame(
                canvas,
                bounds.x,
                bounds.y,
                bounds.width,
                bounds.height,
                tint
            );
        }
    }

    public final void runTasks()
    {
        Widget.updateTasks(this);

        // Applies the requested step: it becomes current, height drops to -1 to mark it applied,
        // and ticks restart.
        if (this.height >= 0)
        {
            this.width = this.height;
            this.height = -1;
            this.ticks = 0;

            switch (this.width)
            {
                case 0:
                {
                    // Entering step 0 with a known building centres the city on it and ends the
                    // task at once through DialogManager.show. Without a building, the city is
                    // centred on targetX/targetY and the sequence carries on.
                    LandObject building = this.client.buildingsCache.findById(this.targetId);
                    if (building != null)
                    {
                        // A missing city widget skips the centring.
                        CityScene cityScene = (CityScene)Group.findChildAt(
                            this.client.screens,
                            this.client.cityScreenId,
                            true
                        );
                        if (cityScene != null) cityScene.centerOn(building.posX, building.posY);
                        DialogManager.show(this, null);
                    }

                    else
                    {
                        CityScene cityScene = (CityScene)Group.findChildAt(
                            this.client.screens,
                            this.client.cityScreenId,
                            true
                        );
                        cityScene.centerOn(this.targetX, this.targetY);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        switch (this.width)
        {
            case 0:
                // Step 0 waits at least three ticks and until no screen is open on the stack.
                // While screens remain, displays are refreshed once, on tick 30.
                if (this.ticks > 2)
                {
                    if (this.client.screens.children.size() > 0)
                    {
                        if (this.ticks == 30)
                        {
                            this.client.refreshDisplays();
                        }
                    }
                    else
                    {
                        this.height = 1;
                    }
                }
                break;
            case 1:
                // Each following step advances only when the screen it expects appears: the work
                // screen leads to step 2 and the building screen to step 3.
                if (Group.findChildAt(this.client.screens, this.client.workId, true) != null)
                {
                    this.height = 2;
                }
                break;
            case 2:
                if (this.client.screens.findChild(this.client.buildingId, true) != null)
                {
                    this.height = 3;
                }
                break;
            case 3:
            {
                StageController controller = (StageController)this.client.screens.findChild(this.client.buildingId, true);
                if (controller != null)
                {
                    int tier = StageController.tierOf(this.targetId);
                    // Step 4 is reached only once the building screen's selected tab matches the
                    // target's tier. If the building screen closes, the sequence restarts from
                    // step 0.
                    if (controller.mode.selectedIndex == tier)
                    {
                        this.height = 4;
                    }
                }
                else
                {
                    this.height = 0;
                }
                break;
            }
            case 4:
                if (this.client.screens.findChild(this.client.mapId, true) != null)
                {
                    this.height = 5;
                }
                break;
            case 5:
                // The map screen closing after step 5 ends the task.
                if (this.client.screens.findChild(this.client.mapId, true) == null)
                {
                    DialogManager.show(this, null);
                }
                break;
            default:
                break;
        }

        this.ticks++;
        Rect bounds = this.buildAction();
        if (bounds != null)
        {
            // A press anywhere sets pendingClick; the check below clears it when the pointer is
            // outside the frame.
            if (Input.isPressed(134217728))
            {
                this.pendingClick = true;
            }

            if (this.pendingClick)
            {
                int mx = Input.getX();
                int my = Input.getY();

                // A release or hold inside the frame, without dragging, returns early and skips
                // Input.consume, so that event is left for the widget underneath.
                if (Rect.contains(bounds.x, bounds.y, bounds.width, bounds.height, mx, my))
                {
                    if (!Input.isDragging()
                        && (Input.isReleased(134217728)
                            || Input.isHeld(134217728)))
                    {
                        return;
                    }
                }
                else
                {
                    this.pendingClick = false;
                }
            }
        }

        // Reached on every other tick, including ticks of steps that have no frame.
        Input.consume();
    }

    /**
     * Checks queued actions on this task itself, the same test buildAction applies to the screen
     * stack.
     */
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
}
