/*
 * Leads the player to the building with id targetId and onto its map screen, framing one UI
 * element per step and consuming pointer input outside it. The inherited width holds the current
 * step and height the requested step, -1 once applied. runTasks applies any request, checks the
 * step's condition, and then filters input through the rectangle from buildAction, which draw also
 * frames. Step 0 centres the city and waits for open screens to close. Step 1 waits for the map
 * screen to show the target, and step 2 frames a map item and ends the task when that screen
 * closes.
 */
package app.bot.task;

import app.config.GameState;
import app.dialog.DialogManager;
import app.game.behavior.CityScene;
import app.battle.scene.BattleScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

public final class WaitForTargetTask extends Widget
{
    public GameState client;
    /**
     * Listener called with null from update.
     */
    public Listener owner;

    /**
     * Used both as the buildingsCache id and as the type id expected under the map's centre.
     */
    public int targetId;
    /**
     * Ticks since the current step was applied; step 0 waits on it.
     */
    public int ticks;
    /**
     * Set by a press and cleared when the pointer leaves the frame.
     */
    public boolean pendingClick;

    public WaitForTargetTask()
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
        if (this.owner != null)
        {
            this.owner.onComplete(null);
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
        // Frames appear only after a requested step has been applied, while the task is attached,
        // and when the screen stack has no queued tasks.
        if (this.height < 0
            && !this.detached
            && !this.client.screens.hasPendingTasks()
            && !Widget.hasPending(this.client.screens))
        {
            switch (this.width)
            {
                case 1:
                {
                    // The building is looked up again on each call, so the frame follows its
                    // current city item.
                    LandObject building = this.client.buildingsCache.findById(this.targetId);
                    if (building != null)
                    {
                        bounds = Group.getItemAt(
                            this.client.screens,
                            this.client.cityScreenId,
                            building.itemId
                        );
                    }
                    break;
                }
                case 2:
                    bounds = Group.getItemAt(this.client.screens, this.client.mapId, 9);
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

        if (this.height >= 0)
        {
            // Applies the requested step: it becomes current, height drops to -1 and ticks
            // restart.
            this.width = this.height;
            this.height = -1;
            this.ticks = 0;

            switch (this.width)
            {
                case 0:
                {
                    // Entering step 0 centres the city on the building when it exists; the
                    // centring is skipped if the city widget is missing. An unknown id ends the
                    // task at once through DialogManager.show.
                    LandObject building = this.client.buildingsCache.findById(this.targetId);
                    if (building != null)
                    {
                        CityScene cityScene = (CityScene)Group.findChildAt(
                            this.client.screens,
                            this.client.cityScreenId,
                            true
                        );
                        if (cityScene != null) cityScene.centerOn(building.posX, building.posY);
                    }
                    else
                    {
                        DialogManager.show(this, null);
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
                // Step 0 waits at least three ticks and until no screen is open, refreshing
                // displays once on tick 30.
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
            {
                // When the map screen opens, the building at its centre is checked; left 100 and
                // screenX 640 give x = 420. Only the target type advances to step 2, and anything
                // else restarts at step 0.
                Widget mapWidget = this.client.screens.findChild(this.client.mapId, true);
                if (mapWidget != null)
                {
                    CityScene cityScene = (CityScene)Group.findChildAt(
                        this.client.screens,
                        this.client.cityScreenId,
                        true
                    );
                    int centerX = mapWidget.left + (mapWidget.screenX / 2);
                    int centerY = mapWidget.top + (mapWidget.screenY / 2);

                    LandObject building = cityScene.getBuildingAt(centerX, centerY);
                    if (building == null)
                    {
                        this.height = 0;
                    }
                    else if (building.type.id == this.targetId)
                    {
                        this.height = 2;
                    }
                    else
                    {
                        this.height = 0;
                    }
                }
                break;
            }
            case 2:
            {
                // The map screen child is read as a BattleScene. Its closing ends the task, while
                // a different building under its centre sends the task back to step 0.
                BattleScene battleScene = (BattleScene)this.client.screens.findChild(
                    this.client.mapId,
                    true
                );

                if (battleScene == null)
                {
                    DialogManager.show(this, null);
                }
                else
                {
                    CityScene cityScene = (CityScene)Group.findChildAt(
                        this.client.screens,
                        this.client.cityScreenId,
                        true
                    );
                    int centerX = battleScene.left + (battleScene.screenX / 2);
                    int centerY = battleScene.top + (battleScene.screenY / 2);

                    LandObject building = cityScene.getBuildingAt(centerX, centerY);
                    if (building != null && building.type.id != this.targetId)
                    {
                        this.height = 0;
                    }
                }
                break;
            }
            default:
                break;
        }

        this.ticks++;
        Rect bounds = this.buildAction();
        if (bounds != null)
        {
            // A press anywhere sets pendingClick; it is cleared below when the pointer is outside
            // the frame.
            if (Input.isPressed(134217728))
            {
                this.pendingClick = true;
            }

            if (this.pendingClick)
            {
                int mx = Input.getX();
                int my = Input.getY();

                // A release or hold inside the frame, without dragging, returns before
                // Input.consume, leaving that event for the widget underneath.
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

    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
}
