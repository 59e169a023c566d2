/*
 * Plays the fight animation as a guided step widget. On its first tick it reads entry 0 of the
 * fight animation package as JSON, wraps it in a non-interactive result screen and dispatches that
 * to the battle simulator. It then waits until the city scene is found among the client screens
 * and removes itself. While it waits, it consumes pointer input on every tick, except a press on
 * screen that is held or released without dragging, which is left for other widgets.
 */
package app.bot.task;

import app.arena.rank.GridPosition;
import app.game.battle.BattleSimulator;
import app.battle2.MatchInfo;
import app.config.GameState;
import app.game.behavior.CityScene;
import app.json.JsonObject;
import app.match.screen.ResultScreen;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.resource.loader.ResourceTable;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Step that loads the fight animation package, starts its playback and
 * finishes once the city scene is present again.
 *
 */
public final class LoadFightAnimationTask extends Widget {
    public GameState client = (GameState) sharedState;
    public int ticks;
    public Listener target;
    /**
     * Set by a press inside the pointer area and cleared when the pointer leaves it; while set, a
     * held or released press inside is not consumed.
     */
    public boolean loaded;
    public LoadFightAnimationTask() {
        this.enabled = true;
        this.client = GameState.getInstance();
        // Step 0 is queued here, so the first runTasks call enters it and loads the animation.
        this.height = 0;
    }
    @Override
    public final void update() {
        // Tells the listener the step is over; nothing happens when no listener was given.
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
    @Override
    public final void runTasks() {
        Widget.updateTasks(this);
        // A non-negative height is the step queued for this tick. It becomes the current step in
        // width, the queue is cleared with -1 and the tick count restarts, so the entry work below
        // runs once per step.
        if (this.height >= 0) {
            this.width = this.height;
            this.height = -1;
            this.ticks = 0;
            switch (this.width) {
                case 0: {
                    Text path = new Text("data/fightanimate.pak");
                    ResourceTable loader = new ResourceTable();
                    loader.loadAd(path);
                    // The first entry of the loaded package holds the JSON text that becomes the
                    // animation's match data.
                    Text content = Text.fromByteBuf(loader.getEntry(0));
                    JsonObject json = new JsonObject();
                    json.parse(content);
                    GridPosition grid = new GridPosition();
                    ResultScreen animation = new ResultScreen();
                    animation.economy = grid;
                    animation.interactive = false;
                    MatchInfo event = new MatchInfo();
                    event.isOwn = true;
                    event.data = json;
                    animation.enabled = false;
                    animation.info = event;
                    BattleSimulator.dispatchEvent(animation, null, true);
                    break;
                }
            }
        }
        switch (this.width) {
            case 0: {
                // ticks is 0 on the entry call, so the city scene lookup first runs on the fourth
                // call of this step.
                if (this.ticks > 2) {
                    CityScene screen = (CityScene) Group.findChildAt(this.client.screens, this.client.cityScreenId, true);
                    if (screen != null)
                        this.container.removeChild(this, null);
                }
                break;
            }
        }
        ++this.ticks;
        // The pointer area is the full scaled screen, and only while no step change is queued, the
        // widget is attached and the client screens have no pending tasks. Otherwise it stays null
        // and all input is consumed.
        Rect r = null;
        if (this.height >= 0) {
            r = null;
        } else if (this.detached) {
            r = null;
        } else if (this.client.screens.hasPendingTasks()) {
            r = null;
        } else if (Widget.hasPending(this.client.screens)) {
            r = null;
        } else {
            switch (this.width) {
                case 0:
                    r = new Rect();
                    r.x = 0;
                    r.y = 0;
                    r.width = ScreenMetrics.getScaledWidth();
                    r.height = ScreenMetrics.getScaledHeight();
                    break;
            }
        }
        if (r != null) {
            if (Input.isPressed(134217728))
                this.loaded = true;
            // A held or released press inside the area that is not a drag returns before
            // Input.consume, so that input reaches other widgets; leaving the area clears loaded.
            if (this.loaded) {
                int pointerX = Input.getX();
                int pointerY = Input.getY();
                if (Rect.contains(r.x, r.y, r.width, r.height, pointerX, pointerY)) {
                    if (!Input.isDragging()) {
                        if (Input.isHeld(134217728) || Input.isReleased(134217728))
                            return;
                    }
                } else
                    this.loaded = false;
            }
        }
        // Any other input of this tick is swallowed, so the screens below do not react to it.
        Input.consume();
    }
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
    @Override
    public final void draw(Canvas2 canvas) {
    }
}
