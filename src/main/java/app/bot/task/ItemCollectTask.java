/*
 * Walks the player through opening a menu entry and then a scene whose save level and level exp
 * are tracked until the level reaches limit. Each step frames one UI element and consumes pointer
 * input outside it. The inherited width holds the current step and height holds a requested next
 * step, or -1 when none is pending. runTasks applies a requested step, checks that step's exit
 * condition against the screen stack, and filters input through the rectangle from buildAction,
 * which draw frames. With repeat set, the menu stage jumps straight to step 10, which ends through
 * DialogManager.show once the cue screen closes.
 */
package app.bot.task;

import app.config.GameState;
import app.dialog.DialogManager;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.screen.GameScreen;
import app.pet.feed.FeedScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ItemCollectTask extends Widget
{
    public GameState client;

    /**
     * When true, step 2 goes straight to step 10, skipping the menu entry and the scene steps.
     */
    public boolean repeat;
    /**
     * Added to 2000 to choose the menu item framed in step 3.
     */
    public int count;
    /**
     * Level at or above which steps 6 and 7 move to step 10.
     */
    public int limit;
    /**
     * Listener called with null from update.
     */
    public Listener callback;
    /**
     * Level exp read from GameScreen when step 6 or 7 is entered. A later scene reading that
     * differs from it counts as progress.
     */
    public int lastValue;
    /**
     * Ticks since the current step was applied. Step 0 waits on it, and it is reset on every step
     * change.
     */
    public int ticks;
    /**
     * Set by a press and cleared when the pointer leaves the frame.
     */
    public boolean pendingClick;

    public ItemCollectTask()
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
                    bounds = Group.getItemAt(this.client.screens, this.client.farmId, 13);
                    break;
                case 2:
                    bounds = Group.getItemAt(this.client.screens, this.client.workId, 13);
                    break;
                case 3:
                {
                    // A count of 0 gives menu item 2000; a count of 3 gives 2003.
                    int tier = this.count + 2000;
                    bounds = Group.getItemAt(this.client.screens, this.client.menuId, tier);
                    break;
                }
                case 6:
                    bounds = Group.getItemAt(this.client.screens, this.client.feedId, 24);
                    break;
                case 7:
                    bounds = Group.getItemAt(this.client.screens, this.client.feedId, 24);
                    break;
                case 8:
                    bounds = Group.getItemAt(this.client.screens, this.client.feedId, 23);
                    break;
                case 9:
                    bounds = Group.getItemAt(this.client.screens, this.client.dialogId, 3);
                    break;
                case 10:
                    // Step 10 frames a rectangle computed by the screen layer instead of an item
                    // on a particular screen.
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

        // Applies the requested step: it becomes current, height returns to -1 and ticks restart.
        // Requesting the current step again (7 from step 7) also passes through here.
        if (this.height >= 0)
        {
            this.width = this.height;
            this.height = -1;
            this.ticks = 0;

            switch (this.width)
            {
                // Entering step 6 or 7 stores the current level exp in lastValue. If GameScreen
                // has no instance, the previous value is kept.
                case 6:
                case 7:
                    GameScreen screen = GameScreen.getInstance();
                    if (screen != null)
                    {
                        this.lastValue = screen.currentModel.getLevelExp();
                    }
                    break;
                default:
                    break;
            }
        }

        switch (this.width)
        {
            case 0:
                // Step 0 waits at least three ticks and until no screen is open. While screens
                // remain, displays are refreshed once, on tick 30.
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
                if (Group.findChildAt(this.client.screens, this.client.workId, true) != null)
                {
                    this.height = 2;
                }
                break;
            case 2:
                // Once the menu screen is up, repeat decides between the menu item (step 3) and
                // the final step 10.
                if (Group.findChildAt(this.client.screens, this.client.menuId, true) != null)
                {
                    if (this.repeat)
                    {
                        this.height = 10;
                    }
                    else
                    {
                        this.height = 3;
                    }
                }
                break;
            case 3:
                // The cue screen appearing moves to step 6.
                if (Group.findChildAt(this.client.screens, this.client.cueId, true) != null)
                {
                    this.height = 6;
                }
                break;
            case 6:
            {
                // A blocker screen at any of steps 6 to 8 sends the task to step 10.
                if (this.client.screens.findChild(this.client.blockerId, true) != null)
                {
                    this.height = 10;
                }
                else
                {
                    Widget feedWidget = Group.findChildAt(this.client.screens, this.client.feedId, true);
                    if (feedWidget != null)
                    {
                        FeedScene scene = (FeedScene)feedWidget;
                        int used = scene.save.getLevel();
                        int value = scene.save.getLevelExp();

                        // Decisions wait until the scene has no pending actions. For example, with
                        // limit 3 and lastValue 40: level 2 with exp 55 moves to step 7, which
                        // stores a fresh value; level 2 with exp 40 and cdIsRed 1 moves to step 8;
                        // level 3 moves to step 10.
                        if (scene.pendingActions <= 0)
                        {
                            // Step 6 stops once used reaches limit, as step 7 does at
                            // used >= limit. With limit 3, both steps stop at 3.
                            if (used >= this.limit)
                            {
                                this.height = 10;
                            }
                            else if (value != this.lastValue)
                            {
                                this.height = 7;
                            }
                            else if (scene.save.cdIsRed == 1)
                            {
                                this.height = 8;
                            }
                        }
                    }
                }
                break;
            }
            case 7:
            {
                if (this.client.screens.findChild(this.client.blockerId, true) != null)
                {
                    this.height = 10;
                }
                else
                {
                    Widget feedWidget = Group.findChildAt(this.client.screens, this.client.feedId, true);
                    if (feedWidget != null)
                    {
                        FeedScene scene = (FeedScene)feedWidget;
                        int used = scene.save.getLevel();
                        int value = scene.save.getLevelExp();

                        if (scene.pendingActions <= 0)
                        {
                            // Setting height to 7 here re-enters step 7, so the stored exp and
                            // ticks are refreshed after each change in level exp.
                            if (used >= this.limit)
                            {
                                this.height = 10;
                            }
                            else if (value != this.lastValue)
                            {
                                this.height = 7;
                            }
                            else if (scene.save.cdIsRed == 1)
                            {
                                this.height = 8;
                            }
                        }
                    }
                }
                break;
            }
            case 8:
                // Step 8 waits for the dialog screen to open (step 9) unless a blocker appears
                // first.
                if (this.client.screens.findChild(this.client.blockerId, true) != null)
                {
                    this.height = 10;
                }
                else if (this.client.screens.findChild(this.client.dialogId, true) != null)
                {
                    this.height = 9;
                }
                break;
            case 9:
                // Closing the dialog returns to step 7, which stores a new level exp.
                if (this.client.screens.findChild(this.client.dialogId, true) == null)
                {
                    this.height = 7;
                }
                break;
            case 10:
                // The task ends once the cue screen is gone.
                if (Group.findChildAt(this.client.screens, this.client.cueId, true) == null)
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
