/*
 * Leads the player from the city to the building whose type id is targetId, then through its map
 * screen and the battle HUD and result screens. Each step frames one UI element and consumes
 * pointer input outside it. The inherited width is the current step and height the requested next
 * step, -1 once applied. runTasks applies the request, tests the current step's condition against
 * the screen stack and city scene, and filters input through the rectangle that buildAction also
 * supplies to draw. Steps 1 and 2 fall back to step 0 when the building under the map's centre is
 * not the target, and step 4 picks a stage id once and reads its grid position from the game
 * record.
 */
package app.bot.task;

import app.config.GameState;
import app.dialog.DialogManager;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.battle3.GameRecord;
import app.battle3.GridPosition;
import app.battle3.StageData;
import app.pet.team.DataUtil;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.dungeon.stage.MapArea;
import game.village.model.LandObject;

public final class QuestProgressTask extends Widget
{
    public GameState client;
    /**
     * Listener called with null from update.
     */
    public Listener owner;

    /**
     * Ticks since the current step was applied; step 0 waits on it.
     */
    public int ticks;
    public boolean pendingClick;
    /**
     * Passed to buildingsCache.positionOf and compared with the type id of the building under the
     * map's centre.
     */
    public int targetId;
    /**
     * Stage id chosen at step 4. A value of 0 means not yet chosen; -1 marks an empty id list, so
     * the choice is not repeated.
     */
    public int itemId;

    public QuestProgressTask()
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
                    // Frames the city item of the building at targetId's position, or nothing if
                    // either lookup fails.
                    Point2 pos = this.client.buildingsCache.positionOf(this.targetId);
                    if (pos != null)
                    {
                        LandObject building = this.client.buildingsCache.findAt(pos.x, pos.y);
                        if (building != null)
                        {
                            bounds = Group.getItemAt(
                                this.client.screens,
                                this.client.cityScreenId,
                                building.itemId
                            );
                        }
                    }
                    break;
                }
                case 2:
                    bounds = Group.getItemAt(this.client.screens, this.client.mapId, 23);
                    break;
                case 3:
                    bounds = Group.getItemAt(this.client.screens, this.client.battleDoneId, 1000);
                    break;
                case 4:
                    bounds = Group.getItemAt(this.client.screens, this.client.battleHudId, 1000);
                    break;
                case 8:
                    // Steps 8 and 9 frame the same layer rectangle.
                    bounds = this.client.screens.layer.computeRect(10);
                    break;
                case 9:
                    bounds = this.client.screens.layer.computeRect(10);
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
                    // Entering step 0 centres the city on targetId's position when there is one,
                    // and skips the centring if the city widget is missing. Having no position, or
                    // no building at that position, ends the task at once through
                    // DialogManager.show.
                    Point2 pos = this.client.buildingsCache.positionOf(this.targetId);
                    if (pos != null)
                    {
                        CityScene cityScene = (CityScene)Group.findChildAt(
                            this.client.screens,
                            this.client.cityScreenId,
                            true
                        );
                        if (cityScene != null) cityScene.centerOn(pos.x, pos.y);
                        
                        LandObject building = this.client.buildingsCache.findAt(pos.x, pos.y);
                        if (building == null)
                        {
                            DialogManager.show(this, null);
                        }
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
                // When the map screen opens, the point at its centre is looked up in the city;
                // left 100 and screenX 640 give 100 + 320 = 420. Only the target building type
                // advances to step 2; any other result restarts at step 0.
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
                Widget mapWidget = this.client.screens.findChild(this.client.mapId, true);
                // The map screen closing moves on to step 3. While it is open, a different
                // building under its centre restarts the sequence, but an empty spot does not.
                if (mapWidget == null)
                {
                    this.height = 3;
                }
                else
                {
                    CityScene cityScene = (CityScene)Group.findChildAt(
                        this.client.screens,
                        this.client.cityScreenId,
                        true
                    );
                    int centerX = mapWidget.left + (mapWidget.screenX / 2);
                    int centerY = mapWidget.top + (mapWidget.screenY / 2);

                    LandObject building = cityScene.getBuildingAt(centerX, centerY);
                    if (building != null && building.type.id != this.targetId)
                    {
                        this.height = 0;
                    }
                }
                break;
            }
            case 3:
                // The battle HUD appearing moves to step 4.
                if (Group.findChildAt(this.client.screens, this.client.battleHudId, true) != null)
                {
                    this.height = 4;
                }
                break;
            case 4:
                // If the battle HUD closes first, step 7 waits for the reward screen instead.
                if (Group.findChildAt(this.client.screens, this.client.battleHudId, true) == null)
                {
                    this.height = 7;
                }
                else
                {
                    if (this.itemId == 0)
                    {
                        // The stage id is picked only once: the configured dungeon ids are copied,
                        // sorted with DataUtil.sortIds, and the first entry is parsed; an empty
                        // list gives -1.
                        ObjectList ids = this.client.dungeonConfig.ids.copy();
                        DataUtil.sortIds(ids, true);
                        this.itemId = ids.size() > 0
                            ? Integer.parseInt(((Text)ids.get(0)).value)
                            : -1;
                    }

                    GridPosition pos = null;
                    GameRecord record = this.client.gameRecord;
                    int stageId = this.itemId;
                    // Stage data is keyed by the id divided by 100, so stage 1203 is found under
                    // 12. Its position is then read under the full id 1203, from bonusTiles for
                    // elite ids or normalTiles otherwise.
                    StageData stageData = (StageData)record.extras.get(Text.valueOf(stageId / 100));

                    if (stageData != null)
                    {
                        Text key = Text.valueOf(stageId);
                        if (MapArea.isEliteId(stageId))
                        {
                            pos = (GridPosition)stageData.bonusTiles.get(key);
                        }
                        else
                        {
                            pos = (GridPosition)stageData.normalTiles.get(key);
                        }
                    }

                    // A recorded position with a column above 0 moves to step 8.
                    if (pos != null && pos.column > 0)
                    {
                        this.height = 8;
                    }
                }
                break;
            case 7:
                // Step 7 waits for the reward screen to close.
                if (Group.findChildAt(this.client.screens, this.client.rewardId, true) == null)
                {
                    this.height = 8;
                }
                break;
            case 8:
                // Step 8 waits for the battle HUD to close, and step 9 waits for the result screen
                // to close before ending the task.
                if (Group.findChildAt(this.client.screens, this.client.battleHudId, true) == null)
                {
                    this.height = 9;
                }
                break;
            case 9:
                if (Group.findChildAt(this.client.screens, this.client.battleDoneId, true) == null)
                {
                    DialogManager.show(this, null);
                }
                break;
            default:
                break;
        }

        this.ticks++;
        // Step 7 skips both the frame and the input filtering, so Input.consume is not called
        // while it waits.
        if (this.width != 7)
        {
            Rect bounds = this.buildAction();
            if (bounds != null)
            {
                // A press anywhere sets pendingClick; it is cleared below when the pointer is
                // outside the frame.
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

            Input.consume();
        }
    }

    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
}
